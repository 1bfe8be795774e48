/*
 * Shows a screen-lock on/off switch whose state is the boolean LockStatus in the ScreenLockStatus
 * preferences. On creation the views are bound, then init registers the static instance, shows
 * progress when a code extra is present, and calls initSetLock to set the switch image and the
 * locked field from the stored flag. Each switch click flips the image, label and field and saves
 * the new value, while the reset row opens ScreenLockActivity.
 */
package com.cyrezo.shezhi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.ty.BaseActivity;

//锁屏密码screen lock
public class ScreenLockMainActivity extends BaseActivity implements View.OnClickListener
{
    ImageView lockSwitch;
    TextView  lockText;
    RelativeLayout relativePassreset;
    /**
     * Holds the inverse of the stored flag, so it is true when the switch shows the closed image.
     */
    boolean locked;
    /**
     * Assigned in init, so it refers to the most recently created instance of this page.
     */
    public static ScreenLockMainActivity instance  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenlockmain);
        initView();
        init();
    }

    private void initView()
    {
        lockSwitch = (ImageView) findViewById(R.id.lock_switch);
        relativePassreset= (RelativeLayout) findViewById(R.id.relative_passreset);
        lockText= (TextView) findViewById(R.id.lock_text);
        findViewById(R.id.lock_switch).setOnClickListener(this);
        findViewById(R.id.relative_passreset).setOnClickListener(this);
    }

    public void init()
    {
        setHeaderleftTurnBack("设置");
        setHeaderTitle("锁屏密码");
        Intent intent = getIntent();
        instance = ScreenLockMainActivity.this;
        String recode = intent.getStringExtra("code");
        if(!TextUtils.isEmpty(recode))
        {
            // Only a non-empty code extra shows the progress display; a missing or empty extra
            // skips it.
            showProgress(ScreenLockMainActivity.this, 1, "");
        }
        initSetLock();

    }

    public void initSetLock()
    {
            SharedPreferences sp = getSharedPreferences("ScreenLockStatus", MODE_PRIVATE);
            // A missing key defaults to true, so a first run shows the open image and sets locked
            // to false.
            Boolean lockstate = sp.getBoolean("LockStatus", true);
            locked = !lockstate;
            if (lockstate)
            {
                lockSwitch.setImageResource(R.mipmap.open);
            }
            else
            {
                lockSwitch.setImageResource(R.mipmap.close);
            }
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.lock_switch)
        {
            // For example, with stored false, locked is true, so a click shows open, sets locked
            // false and saves true.
            if (locked)
            {
                lockSwitch.setImageResource(R.mipmap.open);
                lockText.setText(R.string.shezhi_lockopen);
                locked = false;
                SaveLockStatus(true);
            }
            else
            {
                lockSwitch.setImageResource(R.mipmap.close);
                lockText.setText(R.string.shezhi_lockclose);
                locked = true;
                SaveLockStatus(false);
            }
        }
        else if (v.getId() == R.id.relative_passreset)
        {
            Intent intent = new Intent(this, ScreenLockActivity.class);
            startActivity(intent);
        }
    }

    public void SaveLockStatus(Boolean b)
    {
        SharedPreferences sp = getSharedPreferences("ScreenLockStatus", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();  //获取编辑器
        editor.putBoolean("LockStatus", b);
        // commit writes synchronously, so the new value is stored before a later initSetLock reads
        // it.
        editor.commit();
    }
}
