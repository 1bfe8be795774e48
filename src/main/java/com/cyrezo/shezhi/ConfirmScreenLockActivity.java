/*
 * Second step of setting a four-digit screen-lock code: the code typed on the first screen arrives
 * as the "pass" extra, and the user types it again here. The button compares the two entries. On a
 * match it opens ScreenLockMainActivity with "code" set to "1", stores the code and a first-setup
 * flag in ScreenLockFirst, marks the lock on in ScreenLockStatus, and closes itself and the
 * first-entry screen. On a mismatch or an empty box it only shows a toast.
 */
package com.cyrezo.shezhi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.ty.BaseActivity;

public class ConfirmScreenLockActivity extends BaseActivity{
	EditText edit_fzmmone,edit_fzmmtwo,edit_fzmmthree,edit_fzmmfour;
	Button btnSure;
	TextView screenlockText;
	/**
	 * pass is the first entry and repass the one typed here; savefirst writes repass, so it must
	 * be set before that call.
	 */
	String pass,repass;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenlock);
        initView();
        init();
    }
    private void initView(){
    	edit_fzmmone=(EditText) findViewById(R.id.edit_fzmmone);
    	edit_fzmmtwo=(EditText) findViewById(R.id.edit_fzmmtwo);
    	edit_fzmmthree=(EditText) findViewById(R.id.edit_fzmmthree);
    	edit_fzmmfour=(EditText) findViewById(R.id.edit_fzmmfour);
    	btnSure=(Button) findViewById(R.id.btn_sure);
    	screenlockText=(TextView) findViewById(R.id.screenlock_text);
    	
    	findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(edit_fzmmone.getText())||TextUtils.isEmpty(edit_fzmmtwo.getText())
						||TextUtils.isEmpty(edit_fzmmthree.getText())||TextUtils.isEmpty(edit_fzmmfour.getText())){
					Toast.makeText(ConfirmScreenLockActivity.this,"请输入完整锁屏密码" , Toast.LENGTH_SHORT).show();
				}else{
					// Joins the boxes in order, e.g. 1, 2, 3, 4 gives "1234", then compares it
					// with pass by String.equals.
					repass=edit_fzmmone.getText().toString()+edit_fzmmtwo.getText().toString()
							+edit_fzmmthree.getText().toString()+edit_fzmmfour.getText().toString();
					if(pass.equals(repass)){
						Intent intent_ScreenLockMainActivity=new Intent(ConfirmScreenLockActivity.this,ScreenLockMainActivity.class);
						intent_ScreenLockMainActivity.putExtra("code", "1");
						startActivity(intent_ScreenLockMainActivity);
						// notfirst is read before savefirst sets it. So the existing
						// ScreenLockMainActivity instance is finished only when a code was set up
						// before, leaving the one just started.
						if(getSharedPreferences("ScreenLockFirst",MODE_PRIVATE).getBoolean("notfirst", false)){
							ScreenLockMainActivity.instance.finish();
						}
						savefirst();
						SaveLockStatus(true);
						finish();
						// Closes the first-entry screen through the static instance it set in its
						// own init.
						ScreenLockActivity.instance.finish();
					}else{
						Toast.makeText(ConfirmScreenLockActivity.this,"两次密码不一致" , Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
    }
	public void init() {
		setHeaderTitle("设置锁屏密码");
		setHeaderleftTurnBack("返回");
		btnSure.setText("完成");
		screenlockText.setText("请再次输入锁屏密码");
		pass=getIntent().getStringExtra("pass");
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
				// Advances once this box holds one character; setSelection puts the cursor after
				// any text already in the next box.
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
				// Any length other than one, such as zero after deleting the digit, sends focus
				// back to the first box.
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
				// On the last box, emptying it steps back to the third box, and any text hides the
				// soft keyboard instead.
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
	/**
	 * Writes the confirmed code under "pass" with notfirst true; LockActivity reads this "pass" to
	 * unlock, and commit writes before the screen closes.
	 */
	public void savefirst(){
		SharedPreferences sp=getSharedPreferences("ScreenLockFirst",MODE_PRIVATE);
		SharedPreferences.Editor editor= sp.edit();
		editor.putBoolean("notfirst", true);
		editor.putString("pass", repass);
		editor.commit();
	}
	/**
	 * The on/off state is kept apart from the code, in its own ScreenLockStatus file.
	 */
	public void SaveLockStatus(Boolean LockStatus){
		SharedPreferences sp=getSharedPreferences("ScreenLockStatus",MODE_PRIVATE);
		SharedPreferences.Editor editor= sp.edit();
		editor.putBoolean("LockStatus", LockStatus);
		editor.commit();
	}
}
