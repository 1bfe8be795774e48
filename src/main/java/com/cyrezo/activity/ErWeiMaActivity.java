/*
 * Shows a QR code built by ErWeiMaUtils.createQRImage at 720 by 720 from the launching intent's
 * "code" extra, with a back button that closes the screen.
 */
package com.cyrezo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.qcloud.timchat.R;
import com.cyrezo.custom.ErWeiMaUtils;

public class ErWeiMaActivity extends MyBaseActivity {

    Button erweimaBack;
    ImageView erweimaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewm);
        init();
    }

    public void init() {
        erweimaBack = (Button) findViewById(R.id.erweima_back);
        erweimaCode = (ImageView) findViewById(R.id.erweima_code);
        findViewById(R.id.erweima_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ErWeiMaActivity.this.finish();
            }
        });
        // If the intent has no "code" extra, getStringExtra returns null, and that null is what
        // createQRImage receives.
        Bitmap qrCodeBitmap=ErWeiMaUtils.createQRImage(getIntent().getStringExtra("code"),720,720);
        erweimaCode.setImageBitmap(qrCodeBitmap);
    }
}
