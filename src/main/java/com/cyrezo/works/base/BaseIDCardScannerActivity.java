package com.cyrezo.works.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.obdeLor.ActiveCallBack;
import com.obdeLor.EidUserInfo;
import com.obdeLor.OTGReadCardAPI;
import com.obdeLor.PassportInfo;
import com.obdeLor.Serverinfo;
import com.cyrezo.GAService.GACacheService;
import com.cyrezo.GAService.GALocationservice;
import com.cyrezo.activity.DeviceListActivity;
import com.cyrezo.custom.MobileNO;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.info.Identityinfo;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.utils.IDCard;
import com.cyrezo.utils.NationUtil;
import com.cyrezo.works.model.WebDataModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 身份证读卡基类，支持NFC、蓝牙和USB读卡
 * 子类提供：
 * 1.手机号码输入框
 * 2.身份证号码输入框
 */
public abstract class BaseIDCardScannerActivity extends BaseLocationActivity implements ActiveCallBack {

    /**
     * Subclass field for the phone number; it may return null, which text() turns into empty text.
     */
    protected abstract EditText telephone();

    /**
     * Subclass field for the ID number; verify checks it, and when it is non-null a successful
     * read fills it and disables it.
     */
    protected abstract EditText identity();


    /**
     * 读卡成功后的处理
     *
     * @param webmodel 读卡得到的数据
     */
    protected abstract void success(WebDataModel webmodel);


    //NFC
    private Intent inintent = null;
    private NfcAdapter mAdapter = null;
    private PendingIntent pi = null;
    private IntentFilter tagDetected = null;
    /**
     * Holds the activity only weakly, so a queued read message does not keep a destroyed screen
     * alive.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * REQUEST_ENABLE_BT is used for the system enable-Bluetooth prompt, whose result
     * onActivityResult does not handle; SETTING_BT is used for the device list, whose result
     * supplies the reader address.
     */
    private int REQUEST_ENABLE_BT = 2;
    public String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * MAC of the Bluetooth reader, set from the device list result and passed to the API before
     * each Bluetooth read; empty until a device is chosen.
     */
    public String addressmac = "";
    private int SETTING_BT = 22;
    private BluetoothAdapter btAdapt;


    /**
     * Only a broadcast with this action and a granted permission starts a USB read in
     * mUsbReceiver.
     */
    private String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private String SNID;
    private String DNID;

    private OTGReadCardAPI ReadCardAPI;

    private Identityinfo identityinfo = new Identityinfo();
    private String VERTIFY_PHONE = "手机号码不正确";
    private String VERTIFY_ID = "身份证不正确";
    private String VERTIFY_OK = "";


    private String szuserid = "厂商五";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent has started location updates, so latitude and longitude may
        // already be set by the time a card is read.
        initialize();
    }

    /**
     * Callbacks the read API may invoke; progress is ignored and the eID, PIN and passport hooks
     * supply no data.
     */
    @Override
    public void readProgress(int progress) {

    }

    @Override
    public EidUserInfo GetEidUserInfo() {
        return null;
    }

    @Override
    public String GetEidPin(int cardVersion) {
        return null;
    }

    @Override
    public PassportInfo GetPassportUserInfo() {
        return null;
    }

    @Override
    public void onPacNewIntent(Intent intent) {
        // Same effect as onNewIntent: the intent is stored for NfcReadCard before the NFC read is
        // posted, and the mode stays NFC for later onResume and onPause calls.
        inintent = intent;
        mode = MODE_TYPE_NFC;
        mHandler.sendEmptyMessageDelayed(mode, 0);
    }

    /**
     * 验证输入框是否正确
     *
     * @return 错误提示，正确时为空字符串
     */
    public String verify() {
        // The phone is checked first, so when both fields are wrong only the phone message is
        // returned.
        if (!MobileNO.getInstance().isMobileNO(text(telephone()))) {
            return VERTIFY_PHONE;
        }
        if (!IDCard.getInstance().verify(text(identity()))) {
            return VERTIFY_ID;
        }
        return VERTIFY_OK;
    }


    // 初始化 NFC 设置
    private void init_NFC() {
        // NFC Intent到来时回到当前页面
        pi = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // 启动此页面自动监听Tech类型NFC意图
        tagDetected = new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED);
        // The default category together with mTechLists below makes foreground dispatch deliver
        // only NfcB tags to onNewIntent.
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
        // 只允许读取NFC В类型标签
        mTechLists = new String[][]{new String[]{NfcB.class.getName()}};

        // NFC未开启时提示
        if (mode == MODE_TYPE_NFC && mAdapter != null && !mAdapter.isEnabled()) {
            // Only warns; the mode is left as NFC.
            Toast.makeText(this, "NFC尚未开启", Toast.LENGTH_SHORT).show();
        }
    }

    // 开启NFC监听
    protected void startNFC_Listener() {
        if (mAdapter == null) return; // no NFC on this phone (MainActivity's receiver calls this unchecked)
        try {
            // Called from onResume because foreground dispatch needs a resumed activity; otherwise
            // the platform throws IllegalStateException, caught below.
            mAdapter.enableForegroundDispatch(this, pi, new IntentFilter[]{tagDetected}, mTechLists);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(this, "页面未就绪，开启NFC失败！", Toast.LENGTH_SHORT).show();
        }
    }

    // 收起NFC监听
    protected void stopNFC_Listener() {
        if (mAdapter == null) return; // no NFC on this phone
        // Called from onPause to release the foreground dispatch taken in onResume.
        mAdapter.disableForegroundDispatch(this);
    }

    // 提示并选择蓝牙读卡设备
    public void BlueScan() {
        // Confirming stops NFC dispatch, asks to enable Bluetooth if it is off, and opens
        // DeviceListActivity, whose chosen address arrives in onActivityResult under SETTING_BT.
        new AlertDialog.Builder(this)
                .setTitle("提示").setMessage("未设置蓝牙读卡设备！")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (mAdapter != null) {
                                    stopNFC_Listener();
                                }
                                if (!btAdapt.isEnabled()) {
                                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                                }
                                Intent serverIntent = new Intent(BaseIDCardScannerActivity.this, DeviceListActivity.class);
                                startActivityForResult(serverIntent,SETTING_BT);
                            }
                        }).show();
    }

    // 读取保存的读卡模式
    public void GetMode() {
        SharedPreferences pref = getSharedPreferences("NFCmode",
                Context.MODE_PRIVATE);
        // Defaults to NFC when no mode has been saved; this class reads the preference but does
        // not write it.
        mode = pref.getInt("mode", MODE_TYPE_NFC);
    }

    // 初始化
    public void initialize() {

        identityinfo.reuse = "false";
        GetMode();

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);//注册广播接收者
        // Registered for the whole life of the activity and unregistered in onDestroy, so
        // initialize must run only once per instance.
        registerReceiver(mUsbReceiver, filter);
        //获取蓝牙适配器
        btAdapt = BluetoothAdapter.getDefaultAdapter();
        // 获取OTGReadCardAPI实例
        ReadCardAPI = new OTGReadCardAPI(getApplicationContext(), this);

        //设置服务器地址
        ArrayList<Serverinfo> twoCardServerlist = new ArrayList<Serverinfo>();
        twoCardServerlist.add(new Serverinfo("idcard-server.example", 12345));
        // The API gets a list holding one server; the second argument is null.
        ReadCardAPI.setServerInfo(twoCardServerlist, null);

        // 获取NFC实例
        mAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());

        // Without an NFC adapter mAdapter stays null and init_NFC is skipped, so pi, tagDetected
        // and mTechLists stay null; every NFC call site checks mAdapter first.
        if (mAdapter != null) {
            // NFC初始化
            init_NFC();
        } else if (mode == MODE_TYPE_NFC) { // 手机不支持NFC功能
            new AlertDialog.Builder(this)
                    .setTitle("提示").setMessage("本机不支持NFC功能！")
                    .setPositiveButton("确定",
                            null).show();
        }
        // Bluetooth mode prompts for a device on every creation, because addressmac is not kept
        // between runs.
        if (mode == MODE_TYPE_BLUETOOTH) { // 开启蓝牙读卡
            BlueScan();
        }
    }

    // 处理读卡消息
    public void todo(Message msg) {
        // tt stays 0 for an unknown message, so none of the result branches below fire.
        int tt = 0;
        switch (msg.what) {
            case MODE_TYPE_NFC:
                // Uses the intent stored by onNewIntent or onPacNewIntent, which set that field
                // before posting this message.
                tt = ReadCardAPI.NfcReadCard(szuserid,
                        inintent);
                Log.e("For TestNFC", " ReadCard TT=" + tt);

                break;
            case MODE_TYPE_BLUETOOTH:
                // The MAC is set again before each read so a retry uses the latest chosen device.
                ReadCardAPI.setmac(addressmac);
                tt = ReadCardAPI.BtReadCard(szuserid,
                        btAdapt);
                Log.e("For TestBL", " ReadCard TT=" + tt);
                break;
            case MODE_TYPE_USB:
                // A status of 0 shows the not-connected dialog; a status of 2 skips the read and
                // falls into the timeout branch below; any other status runs OTGReadCard.
                tt = ReadCardAPI.ConnectStatus();
                Log.e("For TestCS", " ConnectStatus TT=" + tt);
                if (tt == 0) {

                    new AlertDialog.Builder(this)
                            .setTitle("提示").setMessage("设备未连接！")
                            .setPositiveButton("确定",
                                    null).show();
                } else {
                    if (tt != 2) {
                        tt = ReadCardAPI
                                .OTGReadCard(szuserid);
                        Log.e("For TestOTG", " ReadCard TT=" + tt);
                    }
                }
                break;
            default:
                break;
        }
        // Result codes are shared by all three modes: 2, 41, 42 and 43 each show a dialog and call
        // retryBL, which schedules another attempt only in Bluetooth mode; 90 is the success path,
        // and any other code does nothing more here.
        if (tt == 2) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("接收数据超时！")
                    .setPositiveButton("确定",
                            null).show();
            retryBL();
        }
        if (tt == 41) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("读卡失败！")
                    .setPositiveButton("确定",
                            null).show();
            retryBL();
        }
        if (tt == 42) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("网络连接错误,请重试！")
                    .setPositiveButton("确定",
                            null).show();
            retryBL();
        }
        if (tt == 43) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("服务器忙！")
                    .setPositiveButton("确定",
                            null).show();
            retryBL();
        }
        //读卡成功
        if (tt == 90) {

            //赋值
            identityinfo.reuse = "false";
            // identityinfo is one instance kept across reads, so each success overwrites the
            // fields set here.
            identityinfo.customer_identification_number = ReadCardAPI.CardNo().trim();
            identityinfo.customer_name = ReadCardAPI.Name().trim();
            identityinfo.customer_identity_card_address = ReadCardAPI.Address().trim();
            identityinfo.field_identification_code = "INFC";
            // Characters 0-7 of Activity() are the start date as yyyyMMdd and 9-16 the end date,
            // with character 8 skipped; for example 20150101-20350101 gives 2015-01-01 and
            // 2035-01-01.
            identityinfo.customer_identity_card_validity_from_date = ReadCardAPI
                    .Activity().subSequence(0, 8).toString().substring(0, 4)
                    + "-"
                    + ReadCardAPI.Activity().subSequence(0, 8).toString().substring(4, 6)
                    + "-"
                    + ReadCardAPI.Activity().subSequence(0, 8).toString().substring(6, 8);
            // When the string is shorter than 17 characters, everything from index 9 on is kept as
            // the end date without reformatting.
            identityinfo.customer_identity_card_validity_thru_date = ReadCardAPI.Activity().length() < 17 ? ReadCardAPI.Activity().substring(9) : ReadCardAPI
                    .Activity().subSequence(9, 17).toString().substring(0, 4)
                    + "-"
                    + ReadCardAPI.Activity().subSequence(9, 17).toString().substring(4, 6)
                    + "-"
                    + ReadCardAPI.Activity().subSequence(9, 17).toString().substring(6, 8);

            // Born() is split the same way, e.g. 19900215 becomes 1990-02-15; it needs at least 8
            // characters or substring throws.
            identityinfo.customer_identity_card_birth_date = ReadCardAPI.Born()
                    .substring(0, 4)
                    + "-"
                    + ReadCardAPI.Born().substring(4, 6)
                    + "-"
                    + ReadCardAPI.Born().substring(6, 8);

            // The 族 suffix is appended to the API's ethnicity name before NationUtil maps it to a
            // code.
            identityinfo.customer_identity_card_ethnicity_code = NationUtil.nationTransfor(ReadCardAPI.NationL().trim() + "族");
            // The gender code is 1 only for an exact 男 and 2 for any other value.
            identityinfo.customer_identity_card_gender_code = ReadCardAPI
                    .SexL().equals("男") ? "1" : "2";
            identityinfo.customer_identity_card_issuing_authority_name = ReadCardAPI.Police()
                    .trim();
            // Stores the path of a JPEG written from the card photo, or an empty string when the
            // photo has no bytes or does not decode.
            identityinfo.customer_identity_card_portraits = saveMyBitmap(Bytes2Bimap(ReadCardAPI.GetImage()));
            identityinfo.idtype = "1";

            SNID = ReadCardAPI.GetSNID();
            DNID = ReadCardAPI.GetDNID();

            // The ID field is filled from the card and locked against editing.
            if (identity() != null) {
                identity().setText(ReadCardAPI.CardNo().trim());
                identity().setEnabled(false);
            }

            // release is called only after success returns.
            success(transmit());
            ReadCardAPI.release();
        }
    }

    /**
     * Bundles the last known coordinates, portrait path and card data, plus a session id looked up
     * by the phone saved at login; session_id stays unset when no record matches.
     */
    private WebDataModel transmit() {
        WebDataModel webmodel = new WebDataModel();
        webmodel.latitude = this.latitude;
        webmodel.longitude = this.longitude;
        webmodel.id_photo_url = identityinfo.customer_identity_card_portraits;
        webmodel.identityInfo = identityinfo;
        SharedPreferences preferences = getSharedPreferences("login.txt", MODE_PRIVATE);
        // Falls back to the literal "myphone" when nothing was saved, and that value still goes to
        // the lookup.
        String my_phone = preferences.getString("myphone", "myphone");
        DBWoinfo wf = FdtConfig.config().metadata().Selectphone(my_phone);
        if (wf != null) {
            webmodel.session_id = wf.session_id;
        }
        return webmodel;
    }

    // 蓝牙读卡超时后重试事件
    public void retryBL() {
        // Bluetooth only. After 5 s it either asks to enable Bluetooth or queues another read.
        // Each failed read schedules another retry, so retries continue until a read succeeds,
        // the mode changes or the screen is destroyed.
        if (mode == MODE_TYPE_BLUETOOTH) {
            // Posted on mHandler, so onDestroy drops a retry that has not run yet.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!btAdapt.isEnabled()) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // This request does not start a read by itself, since onActivityResult
                        // acts only on SETTING_BT.
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                    } else {
                        mode = MODE_TYPE_BLUETOOTH;
                        mHandler.sendEmptyMessageDelayed(mode, 0);
                    }
                }
            }, 5000);
        }
    }

    // onResume事件
    public void onResume() {
        super.onResume();

        // Foreground dispatch is taken only while resumed and only in NFC mode; onPause undoes it
        // under the same condition.
        if (mode == MODE_TYPE_NFC && mAdapter != null) {
            startNFC_Listener();
        }
    }

    // onPause事件
    public void onPause() {
        super.onPause();

        if (mode == MODE_TYPE_NFC && mAdapter != null) {
            stopNFC_Listener();
        }
    }

    // 注销广播、停止定位并清理保存的照片
    protected void onDestroy() {
        unregisterReceiver(mUsbReceiver);
        mHandler.removeCallbacksAndMessages(null);
        GALocationservice.getInstance(this).stop();
        try {
            // Deletes the saved portrait files; getExternalFilesDir can return null when external
            // storage is unavailable, hence the caught NullPointerException.
            GACacheService.deleteFolderFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The parent's onDestroy then stops the location client.
        super.onDestroy();
    }

    //NFC切换
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        inintent = intent;
        // A tag switches the mode to NFC whatever mode was saved.
        mode = MODE_TYPE_NFC;
        mHandler.sendEmptyMessageDelayed(MODE_TYPE_NFC, 0);
    }

    //USB消息
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {//获取USB状态广播
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // The lock is on the receiver object; the read itself is posted to mHandler rather
                // than run inside the receiver.
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // A read starts only when permission was granted and the intent carries a
                        // device; otherwise mode stays as it was.
                        if (device != null) {
                            mode = MODE_TYPE_USB;
                            mHandler.sendEmptyMessageDelayed(mode, 0);
                        }
                    }
                }
            }
        }
    };

    //蓝牙选择后回调
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful device choice is handled; a cancelled list leaves mode unchanged and
        // starts no read.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SETTING_BT) {
                String address = data.getStringExtra(EXTRA_DEVICE_ADDRESS);
                addressmac = address;
                ReadCardAPI.setmac(address);
                mode = MODE_TYPE_BLUETOOTH;
                mHandler.sendEmptyMessageDelayed(MODE_TYPE_BLUETOOTH, 0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取输入框的值
    private String text(EditText view) {
        // A null view is treated as empty text.
        if (view == null) {
            return "";
        } else {
            return view.getText().toString().trim();
        }
    }

    // 图片转换
    public Bitmap Bytes2Bimap(byte[] b) {
        // An empty array gives null without decoding; decodeByteArray itself returns null for
        // bytes it cannot decode.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }

    // 保存照片
    public String saveMyBitmap(Bitmap mBitmap) {
        if (mBitmap == null) return ""; // a card without a photo gives no portrait file
        // The timestamp plus createTempFile's random suffix keeps names distinct even for two
        // reads in the same second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);//路径名
        File f = null;
        try {
            f = File.createTempFile(imageFileName, ".jpg", storageDir);//创建临时文件
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Quality 100 is the highest JPEG quality setting.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }

    // 读卡模式
    private static final int MODE_TYPE_NFC = 0x01;
    private static final int MODE_TYPE_BLUETOOTH = 0x02;
    private static final int MODE_TYPE_USB = 0x03;
    private int mode = MODE_TYPE_NFC;

    private static class MyHandler extends Handler {
        private final WeakReference<BaseIDCardScannerActivity> mActivity;

        MyHandler(BaseIDCardScannerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message arriving after the activity has been collected is dropped.
            if (mActivity.get() != null) {
                mActivity.get().todo(msg);
            }
        }
    }

    /**
     * Tech list for foreground dispatch, built in init_NFC; null when the phone has no NFC
     * adapter.
     */
    private String[][] mTechLists;

}
