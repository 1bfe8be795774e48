/*
 * Unlock screen: the code typed across four auto-advancing boxes is compared with the "pass" that
 * ConfirmScreenLockActivity saved in ScreenLockFirst, and a match just finishes this activity.
 * Back is overridden so the screen can't be dismissed without the code. The first press opens an
 * exit window of about two seconds, timed by a background thread. A second press inside that
 * window stops the QavsdkControl context and calls ExitApplication.exit.
 */
package com.cyrezo.shezhi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.avsdk.control.QavsdkControl;
import com.tencent.qcloud.timchat.R;
import com.tencent.qcloud.timchat.TIMApplication;
import com.cyrezo.custom.ExitApplication;
import com.cyrezo.ty.BaseActivity;

/**
 * 锁屏解锁
 * */
public class LockActivity extends BaseActivity{
	EditText edit_fzmmone,edit_fzmmtwo,edit_fzmmthree,edit_fzmmfour;
	Button btnSure;
	String pass;
	/**
	 * Set by the first back press; cleared by the timer thread or by the exiting press.
	 */
	boolean exit;
	/**
	 * Seconds left in the back-press window, counted down by the timer thread.
	 */
	int countdown=0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        initView();
        init();
    }
    private void initView(){
    	edit_fzmmone=(EditText) findViewById(R.id.edit_fzmmone);
    	edit_fzmmtwo=(EditText) findViewById(R.id.edit_fzmmtwo);
    	edit_fzmmthree=(EditText) findViewById(R.id.edit_fzmmthree);
    	edit_fzmmfour=(EditText) findViewById(R.id.edit_fzmmfour);
    	btnSure=(Button) findViewById(R.id.btn_sure);
    	findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All four boxes must be filled; otherwise a toast is shown and nothing is
				// checked.
				if(TextUtils.isEmpty(edit_fzmmone.getText())||TextUtils.isEmpty(edit_fzmmtwo.getText())||TextUtils.isEmpty(edit_fzmmthree.getText())||TextUtils.isEmpty(edit_fzmmfour.getText())){
					Toast.makeText(LockActivity.this,"请输入完整锁屏密码" , Toast.LENGTH_SHORT).show();
				}else{
					pass=edit_fzmmone.getText().toString()+edit_fzmmtwo.getText().toString()
							+edit_fzmmthree.getText().toString()+edit_fzmmfour.getText().toString();
					SharedPreferences sp=getSharedPreferences("ScreenLockFirst",MODE_PRIVATE);
					// A wrong code leaves the screen open with a toast.
					if(pass.equals(sp.getString("pass", ""))){
						finish();
					}else{
						Toast.makeText(LockActivity.this,"解锁密码不正确" , Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
    }
    public void init() {
    	// Registering lets ExitApplication.exit close this screen together with the others.
    	ExitApplication.getInstance().addActivity(this);
    	edit_fzmmone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The first box only moves forward, since no box comes before it.
				if(s.length()==1){
					edit_fzmmtwo.requestFocus();
					edit_fzmmtwo.setSelection(edit_fzmmtwo.length());
				}
			}
		});
	    edit_fzmmtwo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Length one advances; any other length, e.g. zero after a delete, returns to box
				// one.
				if(s.length()==1){
					edit_fzmmthree.requestFocus();
					edit_fzmmthree.setSelection(edit_fzmmthree.length());
				}else{
					edit_fzmmone.requestFocus();
					edit_fzmmone.setSelection(edit_fzmmone.length());
				}
			}
		});
	    edit_fzmmthree.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()==1){
					edit_fzmmfour.requestFocus();
					edit_fzmmfour.setSelection(edit_fzmmfour.length());
				}else{
					edit_fzmmtwo.requestFocus();
					edit_fzmmtwo.setSelection(edit_fzmmtwo.length());
				}
			}
		});
	    edit_fzmmfour.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the last box steps back to the third; any text hides the keyboard.
				if(s.length()==0){
					edit_fzmmthree.requestFocus();
					edit_fzmmthree.setSelection(edit_fzmmthree.length());
				}else{
					//隐藏软键盘
		            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(edit_fzmmfour.getWindowToken(),0);
				}
			}
		});
	}
    @Override
	public void onBackPressed() {
		// Second press while the window is open: quit the app.
		if(exit){
			exit = false;
			//点击双次退出
			try {
	    		// If this throws NullPointerException it is caught and printed, so the exit below
	    		// still runs.
	    		QavsdkControl mQavsdkControl = TIMApplication.getInstance().getQavsdkControl();
	    		mQavsdkControl.stopContext();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
			ExitApplication.getInstance().exit();
		}else{
			Toast.makeText(LockActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			exit = true;
		    countdown = 1;
	        // Trace: countdown starts at 1; after one second it is 0, still >= 0, so after another
	        // second it is -1 and exit resets, about two seconds in all.
	        new Thread(new Runnable() {
				
				@Override
				public void run() {
					countdown = 1;
					while(countdown >= 0){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						countdown --;
					}
					if (countdown == -1) {
						exit = false;
					}
				}
			}).start();
		}
	}
}
