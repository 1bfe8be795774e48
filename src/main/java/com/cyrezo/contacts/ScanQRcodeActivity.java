/*
 * Runs a camera scanner and sends each decoded QR code to a contact screen. onResume creates a
 * CameraManager and opens the camera once the preview surface exists, either at once or from
 * surfaceCreated; opening also creates the CaptureActivityHandler. onPause stops that handler and
 * closes the camera, so this pairing repeats on every resume. Decodes arrive in handleDecode,
 * which beeps and vibrates, checks the network and the format, then routes to adding a stranger,
 * viewing a friend, or viewing the owner's own profile. Rejected scans restart the preview after
 * 1.5 seconds.
 */
package com.cyrezo.contacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.activity.MyBaseActivity;
import com.cyrezo.custom.Internet;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.utils.Constant;
import com.cyrezo.zxing.camera.CameraManager;
import com.cyrezo.zxing.decoding.CaptureActivityHandler;
import com.cyrezo.zxing.decoding.InactivityTimer;
import com.cyrezo.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class ScanQRcodeActivity extends MyBaseActivity implements SurfaceHolder.Callback {
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    /**
     * Whether the preview surface currently exists: set in surfaceCreated, cleared in
     * surfaceDestroyed. onResume checks it to decide between opening the camera now and waiting
     * for the callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null on each resume together with characterSet, and passed as null to the
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Vibration length in milliseconds for each decode.
     */
    private static final long VIBRATE_DURATION = 200L;
    public static final String QR_RESULT = "RESULT";
    private TextView tv_ewm;
    private String myphone;
    CameraManager cameraManager;
    /**
     * Mode from the intent, -1 if absent. Mode 1 changes the back button label; the value is also
     * forwarded to the next screen.
     */
    private int number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanqrcode);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
        tv_ewm = (TextView) findViewById(R.id.tv_ewm);

        final Button erweima_back = (Button) findViewById(R.id.erweima_back);
        erweima_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        number = getIntent().getIntExtra("number", -1);
        if (number == 1) {
            erweima_back.setText("消息");
        } else {
            erweima_back.setText("添加好友");

        }
        // Owner phone used for friend lookups, defaulting to the literal "myphone" when no login
        // is stored.
        SharedPreferences sp = getSharedPreferences("login.txt", 0);
        myphone = sp.getString("myphone", "myphone");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A new CameraManager is made on every resume because onPause closes the previous one's
        // driver; the viewfinder must share the same instance.
        cameraManager = new CameraManager(getApplication());
        viewfinderView.setCameraManager(cameraManager);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, open the camera now; otherwise register for
        // surfaceCreated, which will open it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        // Beep only in normal ringer mode; in silent or vibrate mode the sound is not loaded.
        // Vibration stays on in every mode.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops decoding before the camera closes. Clearing the handler lets initCamera build a
        // new one on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * An open failure of either kind returns quietly and leaves the handler null, so nothing
     * decodes until a later resume succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            cameraManager.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Prevents a second open when onResume already opened the camera on an existing surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Null before the camera opens and after onPause; restartPreviewAfterDelay checks for that.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * Traced routes: no network → toast and restart; DATA_MATRIX or any other non-QR format →
     * toast and restart; QR text whose length is not 36 → toast and restart; text equal to
     * Constant.userid → own profile in mode 6; text that has a contact row for myphone →
     * ContactsxqActivity with that phone; anything else → AddfriendxqActivity with the text as
     * userid. An empty format name returns without restarting, and every routed case finishes this
     * activity.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        if (Internet.getInstance().isOpenNetwork(ScanQRcodeActivity.this))//网络判断
        {
            if (!TextUtils.isEmpty(obj.getBarcodeFormat().toString())) {
                String mBarcodeFormat = obj.getBarcodeFormat().toString();
                if (mBarcodeFormat.equals("DATA_MATRIX")) {
                    Toast.makeText(this, "请扫描二维码", Toast.LENGTH_SHORT).show();
                    RestarSacnQR();
                } else if (mBarcodeFormat.equals("QR_CODE")) {
                    Log.v("scanlog", ">>>二维码");
                    // For example, a 20-character text is rejected here before any database
                    // lookup.
                    if (obj.getText().length() != 36) {
                        Toast.makeText(this, "无法识别", Toast.LENGTH_SHORT).show();
                        RestarSacnQR();
                        return;
                    }
                    if (!obj.getText().equals(Constant.userid)) {
                        DBContactsinfo dBContactsinfo = DBContactsinfo.Selectuserid(myphone, obj.getText());
                        if (dBContactsinfo == null) {//不是好友
                            Intent intent = new Intent(this, AddfriendxqActivity.class);
                            intent.putExtra("userid", obj.getText());
                            intent.putExtra("number", number);//number 1是消息界面过来的
                            startActivity(intent);
                            finish();
                            return;
                        } else {//是好友
                            Intent intent = new Intent(this, ContactsxqActivity.class);
                            intent.putExtra("phone", dBContactsinfo.phone);
                            intent.putExtra("myphone", myphone);
                            intent.putExtra("number", number);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    } else {
                        // The owner's own profile: its phone comes from the metadata lookup, and
                        // mode 6 makes ContactsxqActivity read metadata and hide both buttons.
                        DBWoinfo Loginphone = FdtConfig.config().metadata().Selectuserid(myphone, obj.getText());
                        Intent intent = new Intent(this, ContactsxqActivity.class);
                        intent.putExtra("phone", Loginphone.phone);
                        intent.putExtra("myphone", myphone);
                        intent.putExtra("number", 6);
                        startActivity(intent);
                        finish();
                        return;
                    }

                } else {
                    Toast.makeText(this, "请扫描二维码", Toast.LENGTH_SHORT).show();
                    RestarSacnQR();
                    return;
                }
            } else {
                return;
            }
        } else {
            Toast.makeText(this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT).show();
            RestarSacnQR();
            return;
        }

    }

    /**
     * Waits 1500 ms on a new Handler bound to the calling thread's looper, then posts
     * RESTART_PREVIEW with no further delay. If onPause cleared the handler in the meantime,
     * nothing restarts.
     */
    public void RestarSacnQR() {
        Handler handl = new Handler();
        handl.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartPreviewAfterDelay(0L);
            }
        }, 1500L);
    }

    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(CaptureActivityHandler.RESTART_PREVIEW, delayMS);
        }
    }

    /**
     * Loads qrbeep.ogg from the assets once, at 0.1 volume, and routes the volume keys to the
     * music stream. If loading fails the player is dropped, and later decodes only vibrate.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            try {
                AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg");
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds after each play so the next decode starts the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
