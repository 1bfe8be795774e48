/*
 * Shows one message's title, content and time from the launching intent, plus a sign-off button.
 * The intent's "qs" extra decides the button's initial look, with "是" meaning signed. Tapping the
 * button turns an unsigned message into a signed one in this screen only.
 */
package com.cyrezo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.ty.BaseActivity;

public class MPSdetailActivity extends BaseActivity {
	Button mpsQs;
	TextView mpsdTitle;
	TextView mpsdTime;
	TextView mpsdContent;
	/**
	 * Sign state read from the "qs" extra. "是" means signed and any other value means unsigned;
	 * the click handler is the only other writer.
	 */
	String sq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_mps);
		initView();
		// initView must run first because init writes into the views it looks up.
		init();

	}

	private void initView() {
		mpsQs = (Button) findViewById(R.id.mps_qs);
		mpsdTitle = (TextView) findViewById(R.id.mpsd_title);
		mpsdTime = (TextView) findViewById(R.id.mpsd_time);
		mpsdContent = (TextView) findViewById(R.id.mpsd_content);
		findViewById(R.id.mps_qs).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap restyles the button and records the message as signed, so tapping again
				// shows the toast.
				if (sq.equals("是")){
					Toast.makeText(MPSdetailActivity.this, "已签收了", Toast.LENGTH_SHORT).show();
				}else {
					mpsQs.setText("已签收");
					mpsQs.setTextColor(Color.parseColor("#fde9cd"));
					mpsQs.setBackgroundColor(Color.parseColor("#fad292"));
					sq = "是";
				}
			}
		});

	}

	public void init() {
		setHeaderleftTurnBack("返回");
		setHeaderTitle("消息详情");

		Intent intent = getIntent();
		mpsdTitle.setText(intent.getStringExtra("title"));
		mpsdContent.setText(intent.getStringExtra("content"));
		mpsdTime.setText(intent.getStringExtra("time"));
		sq = intent.getStringExtra("qs");
		// Uses the same text and colours as the click handler, so a message that arrives already
		// signed looks the same as one signed here.
		if (sq.equals("是")){
			mpsQs.setText("已签收");
			mpsQs.setTextColor(Color.parseColor("#fde9cd"));
			mpsQs.setBackgroundColor(Color.parseColor("#fad292"));
		}
	}
}
