/*
 * Shows a terms-of-use page whose title line is the app name from the system environment service.
 * The body is the configured terms, or the built-in text when none is configured.
 */
package com.cyrezo.shezhi;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.GAService.GASystemEnvironmentService;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.ty.BaseActivity;

public class TermsOfUseActivity extends BaseActivity
{
    TextView termsContent, Appname;
    String defaultTermsText = "　　寄递管家是一款用于快递行业揽件员进行实名登记过程的系统。该系统可以采集寄件人的身份信息，从而实现实名寄件。\n" +
     "　　用户不得利用本软件发表、 传送、 传播、 存储违反国家法律、 危害国家安全、 祖国统一、 社会稳定的内容,或任何不当的、 侮辱诽谤的、 用暴力的及任何国家法律法规政策的内容,不得伪造虚假身份以误导、 欺骗或利用本软件批量发表、传送、传播广告信息。否则,我司将终止用户的使用权限。本应用最终解释权归示例软件公司所有。";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termsofuse);
        termsContent = (TextView) findViewById(R.id.terms_content);
        Appname = (TextView) findViewById(R.id.shenmin_appname);
        // Both views must be bound before init runs, because init writes to them.
        init();
    }

    public void init()
    {
        setHeaderTitle("声明");
        setHeaderleftTurnBack("关于我们");
        Appname.setText(GASystemEnvironmentService.getInstance(TermsOfUseActivity.this).getAppInfo().name);

        // A null or empty configured string selects defaultTermsText; otherwise termOfUse is
        // called a second time and its result is shown.
        termsContent.setText(TextUtils.isEmpty(FdtConfig.config().termOfUse()) ? defaultTermsText : FdtConfig.config().termOfUse());
    }
}
