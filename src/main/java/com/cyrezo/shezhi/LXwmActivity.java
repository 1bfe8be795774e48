/*
 * Contact screen whose text view shows an HTML link, made tappable by setting LinkMovementMethod.
 */
package com.cyrezo.shezhi;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.ty.BaseActivity;

public class LXwmActivity extends BaseActivity {
	TextView officalweb;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lxwm);
        officalweb=(TextView) findViewById(R.id.officalweb);
        init();
	}
	public void init() {
		setHeaderleftTurnBack("关于我们");
		setHeaderTitle("联系我们");
		// fromHtml turns the anchor into a link span, but it only responds to taps once the
		// movement method below is set.
		officalweb.setText(Html.fromHtml("官网:<a href=\"http://www.company.example\">www.company.example</a>"));
		officalweb.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
