/*
 * About screen that shows the app name and a "V"-prefixed version from GASystemEnvironmentService.
 * One click handler opens LXwmActivity for the contact row and TermsOfUseActivity for the terms
 * item.
 */
package com.cyrezo.shezhi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.GAService.GASystemEnvironmentService;
import com.cyrezo.ty.BaseActivity;

public class GywmActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout relativeGywm;
	TextView gywmTk,appname,versoncode;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gywm);
        initView();
        init();
    }
    private void initView(){
    	relativeGywm=(RelativeLayout) findViewById(R.id.relative_gywm);
    	gywmTk=(TextView) findViewById(R.id.gywm_tk);
    	appname=(TextView) findViewById(R.id.appname);
    	versoncode=(TextView) findViewById(R.id.versoncode);
    	// Both views share this activity as their listener, so onClick tells them apart by view
    	// id.
    	findViewById(R.id.relative_gywm).setOnClickListener(this);
    	findViewById(R.id.gywm_tk).setOnClickListener(this);
    }
	public void init() {
		setHeaderleftTurnBack("设置");
		setHeaderTitle("关于我们");
		appname.setText(GASystemEnvironmentService.getInstance(this).getAppInfo().name);
		// The version gets a "V" prefix, e.g. version 1.2 displays ending in "V1.2".
		versoncode.setText("版本号:V"+ GASystemEnvironmentService.getInstance(this).getAppInfo().version);
	}
	@Override
	public void onClick(View v) {
		// Ids matched by neither branch are ignored.
		if(v.getId()==R.id.relative_gywm){
			Intent intent=new Intent(GywmActivity.this,LXwmActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.gywm_tk){
			Intent intent=new Intent(GywmActivity.this,TermsOfUseActivity.class);
			startActivity(intent);
		}
	}
}
