package com.cyrezo.foundation;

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
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.obdeLor.ActiveCallBack;
import com.obdeLor.EidUserInfo;
import com.obdeLor.OTGReadCardAPI;
import com.obdeLor.PassportInfo;
import com.obdeLor.Serverinfo;
import com.cyrezo.GAService.GACacheService;
import com.cyrezo.GAService.GALocationservice;
import com.cyrezo.activity.DeviceListActivity;
import com.cyrezo.api.ApiClient;
import com.cyrezo.custom.MobileNO;
import com.cyrezo.info.Identityinfo;
import com.cyrezo.model.COMPhoneVerificationResponse;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.utils.IDCard;
import com.cyrezo.utils.NationUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The ActiveCallBack methods are stubbed here: the getters return null and readProgress ignores
 * progress.
 */
public abstract class BaseIDCardScannerActivity extends AppCompatActivity implements ActiveCallBack {

    /**
     * NFC适配器
     */
    private NfcAdapter mAdapter = null;
    /**
     * Built in init_NFC only when an NFC adapter exists; it relaunches this same activity class
     * with SINGLE_TOP, so a tag reaches onNewIntent of the running instance.
     */
    private PendingIntent pi = null;
    /**
     * Matches ACTION_TECH_DISCOVERED, and together with mTechLists (NfcB only) it limits
     * foreground dispatch to tags that expose NfcB.
     */
    private IntentFilter tagDetected = null;
    private String[][] mTechLists;
    private Intent inintent = null;
    /**
     * 读卡控件
     */
    private OTGReadCardAPI ReadCardAPI;
    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter btAdapt;
    private final Handler mHandler = new MyHandler(this);
    /**
     * Request code for the enable-Bluetooth screen; onActivityResult handles only SETTING_BT, so
     * this result is not checked.
     */
    private int REQUEST_ENABLE_BT = 2;
    /**
     * Extra key used to read the chosen device address from the DeviceListActivity result.
     */
    public String EXTRA_DEVICE_ADDRESS = "device_address";
    public String addressmac = "";
    private int SETTING_BT = 22;//蓝牙搜索页面
    /**
     * Reader identifiers copied from ReadCardAPI after a read that filled identityinfo.
     */
    private String SNID;
    private String DNID;
    /**
     * Broadcast action the USB receiver listens for; the receiver is registered in initialize and
     * unregistered in onDestroy.
     */
    private String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * 读卡信息
     */
    private Identityinfo identityinfo = new Identityinfo();
    /**
     * 页面提示信息
     */
    private String VERTIFY_PHONE = "手机号码不正确";
    /**
     * Results of verify(); a caller compares against VERTIFY_OK to know both fields passed.
     */
    private String VERTIFY_ID = "身份证不正确";
    private String VERTIFY_OK = "";
    /**
     * User string passed unchanged to every NfcReadCard, BtReadCard and OTGReadCard call.
     */
    private String szuserid = "厂商五";
    /**
     * Active reader path; each trigger overwrites it, and onResume and onPause manage NFC dispatch
     * only while it equals MODE_TYPE_NFC.
     */
    private int mode = MODE_TYPE_NFC;
    private static final int MODE_TYPE_NFC = 1;
    private static final int MODE_TYPE_BLUETOOTH = 2;
    private static final int MODE_TYPE_USB = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from initialize is shown through prompt instead of crashing, but setup
        // stops at the failing step, so later fields such as mAdapter may stay null.
        try {
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
            prompt(e.getMessage());
        }
    }

    /**
     * May return null; each use in this class is null-checked or goes through text().
     */
    protected abstract EditText telephone();

    protected abstract EditText identity();

    /**
     * Shows a user message; called from onCreate, the NFC setup and the identity checks.
     */
    protected abstract void prompt(String msg);

    /**
     * Called after a card read has filled identityinfo and the identity field, before the reader
     * is released.
     */
    protected abstract void success();

    @Override
    public String GetEidPin(int nCardVer) {
        return null;
    }

    @Override
    public PassportInfo GetPassportUserInfo() {
        return null;
    }

    @Override
    public EidUserInfo GetEidUserInfo() {
        return null;
    }

    @Override
    public void readProgress(int nCurrVal) {

    }

    /**
     * Mirrors onNewIntent: stores the intent, switches to NFC and queues an NFC read.
     */
    @Override
    public void onPacNewIntent(Intent intent) {
        inintent = intent;
        mode = MODE_TYPE_NFC;
        mHandler.sendEmptyMessageDelayed(MODE_TYPE_NFC, 0);
    }

    /**
     * 验证手机号及身份证是否可用
     */
    public String verify() {
        // The phone is checked first, so when both fields are wrong only VERTIFY_PHONE is
        // returned; text() turns a null field into an empty string before validation.
        return !MobileNO.getInstance().isMobileNO(text(telephone())) ? VERTIFY_PHONE
                : !IDCard.getInstance().verify(text(identity())) ? VERTIFY_ID
                : VERTIFY_OK;
    }


    private void init_NFC() {
        pi = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        tagDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
        mTechLists = new String[][]{new String[]{NfcB.class.getName()}};
        // Only warns: a present but disabled adapter still gets the dispatch objects, so turning
        // NFC on later needs no new setup.
        if (mode == MODE_TYPE_NFC && mAdapter != null && !mAdapter.isEnabled()) {
            prompt("NFC尚未开启");
        }

    }

    /**
     * Description : 注册nfc监听
     */
    protected void startNFC_Listener() throws Exception {
        try {
            // Precondition: init_NFC has run, so pi and tagDetected are set. An
            // IllegalStateException, which Android raises when the activity is not in the
            // foreground, is reported through prompt; other exceptions go to the caller.
            mAdapter.enableForegroundDispatch(this, pi, new IntentFilter[]{tagDetected}, mTechLists);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            prompt("页面未就绪，开启NFC失败");
        }
    }

    /**
     * Description : 移除nfc监听
     */
    protected void stopNFC_Listener() throws Exception {
        // Pairs with enableForegroundDispatch; callers check mAdapter first.
        mAdapter.disableForegroundDispatch(this);
    }

    /**
     * Asks the user to set up a Bluetooth reader. Confirming turns off NFC dispatch, asks to
     * enable Bluetooth if it is off, and opens DeviceListActivity, whose result arrives in
     * onActivityResult.
     */
    public void BlueScan() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("未设置蓝牙读卡设备！")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mAdapter != null) {
                                    try {
                                        // Exceptions are only logged so that the Bluetooth setup
                                        // below still runs.
                                        stopNFC_Listener();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!btAdapt.isEnabled()) {
                                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                                }
                                // Started whether or not Bluetooth was just requested, so both
                                // activities may be launched one after the other.
                                Intent serverIntent = new Intent(BaseIDCardScannerActivity.this, DeviceListActivity.class);
                                startActivityForResult(serverIntent, SETTING_BT);
                            }
                        }
                ).show();
    }

    public void GetMode() {
        // Reads the mode saved in the NFCmode preferences; nothing in this class writes it.
        SharedPreferences myprefs = getSharedPreferences("NFCmode", MODE_PRIVATE);
        // With no saved preference, the mode is NFC.
        mode = myprefs.getInt("mode", MODE_TYPE_NFC);
    }

    public void initialize() throws Exception {
        // A new read starts as not reused; initIdentity sets "true" when the data comes from the
        // server.
        identityinfo.reuse = "false";
        //查询读卡模式
        GetMode();
        //注册USB权限广播
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Registered for the life of the activity; onDestroy unregisters it.
        registerReceiver(mUsbReceiver, filter);
        //初始化蓝牙
        btAdapt = BluetoothAdapter.getDefaultAdapter();
        //读卡设备初始化
        ReadCardAPI = new OTGReadCardAPI(getApplicationContext(), this);
        ArrayList<Serverinfo> twoCardServerlist = new ArrayList<Serverinfo>();
        twoCardServerlist.add(new Serverinfo("id.cardserver.example", 12345));
        // Hands the reader API a single server entry and passes null as the second setServerInfo
        // argument.
        ReadCardAPI.setServerInfo(twoCardServerlist, null);
        //初始化NFC
        mAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        if (mAdapter != null) {
            init_NFC();
        } else {
            // The no-NFC warning is shown only when NFC mode is chosen and isPiccOpenFlag reports
            // false.
            if (!ReadCardAPI.isPiccOpenFlag() && mode == MODE_TYPE_NFC) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("本机不支持NFC功能！")
                        .setPositiveButton("确定",
                                null).show();
            }
        }
        //蓝牙读卡
        if (mode == MODE_TYPE_BLUETOOTH) {
            // Bluetooth mode asks for a reader right away, because addressmac starts empty on each
            // launch.
            BlueScan();
        }
    }

    /***
     * 判端身份证号，获得资源
     */
    private void initIdentity() {
        // Watches the identity field. Once a valid 18-character number is typed, it looks up an
        // earlier record on the server and, on a match, fills identityinfo from it in place of a
        // card read.
        if (identity() != null) {
            identity().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only input of exactly 18 characters is checked, so partial typing triggers
                    // nothing.
                    if (identity() != null && !TextUtils.isEmpty(text(identity())) && text(identity()).length() == 18) {
                        if (!IDCard.getInstance().verify(text(identity()))) {
                            prompt("身份证不正确");
                        } else {
                            final SharedPreferences myprefs = getSharedPreferences("login.txt", MODE_PRIVATE);
                            // Returns an empty string when the key is absent; the value is passed
                            // to Selectphone as its phone argument.
                            String userId = myprefs.getString("user_id", "");
                            DBWoinfo info = FdtConfig.config().metadata().Selectphone(userId);
                            if (info != null) {
                                // Sends the stored record's identity_card together with the typed
                                // number.
                                Call<COMPhoneVerificationResponse> call = ApiClient.getApiClient().findidentity(info.identity_card, text(identity()));
                                call.enqueue(new retrofit2.Callback<COMPhoneVerificationResponse>() {
                                    @Override
                                    public void onResponse(Call<COMPhoneVerificationResponse> call, Response<COMPhoneVerificationResponse> response) {
                                        // Requires HTTP success, the body's success flag and at
                                        // least one entry; only the first entry of collection is
                                        // used.
                                        if (response.isSuccessful() && response.body().success && response.body().collection.size() != 0) {
                                            identityinfo.customer_identity_card_portraits = response.body().collection.get(0).id_photo_url;
                                            identityinfo.customer_name = response.body().collection.get(0).name;
                                            identityinfo.customer_identity_card_gender_code = response.body().collection.get(0).gender_code;
                                            identityinfo.customer_identity_card_birth_date = response.body().collection.get(0).birth_date;
                                            identityinfo.customer_identity_card_ethnicity_code = response.body().collection.get(0).ethnicity;
                                            identityinfo.customer_identity_card_issuing_authority_name = response.body().collection.get(0).issuing_authority;
                                            identityinfo.customer_identity_card_validity_from_date = response.body().collection.get(0).validity_from_date;
                                            identityinfo.customer_identity_card_validity_thru_date = response.body().collection.get(0).validity_thru_date;
                                            identityinfo.customer_identity_card_address = response.body().collection.get(0).pemanent_address;
                                            identityinfo.customer_identification_number = response.body().collection.get(0).id_number;
                                            identityinfo.customer_mobile_phone_number = response.body().collection.get(0).phone_number;
                                            // Marks the data as reused server data with id type 3,
                                            // where the card path sets "false" and "1".
                                            identityinfo.reuse = "true";
                                            identityinfo.idtype = "3";//3：已有身份证
                                            if (telephone() != null) {
                                                telephone().setText(identityinfo.customer_mobile_phone_number);
                                            }
                                            // Locks the field so the watcher cannot fire again
                                            // with different input.
                                            identity().setEnabled(false);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<COMPhoneVerificationResponse> call, Throwable t) {

                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread from mHandler. Each branch stores the reader's result code in tt,
     * and the checks after the switch act on it whichever reader produced it; a code with no
     * check, such as 0, does nothing more.
     */
    public void todo(Message msg) {
        int tt = 0;
        switch (msg.what) {
            case MODE_TYPE_NFC:
                // Uses the intent saved by onNewIntent or onPacNewIntent.
                tt = ReadCardAPI.NfcReadCard(szuserid, inintent);
                Log.e("For TestNFC", " ReadCard TT=" + tt);
                break;
            case MODE_TYPE_BLUETOOTH:
                // The MAC is set again before each read, so a retry uses the last chosen device.
                ReadCardAPI.setmac(addressmac);
                tt = ReadCardAPI.BtReadCard(szuserid, btAdapt);
                Log.e("For TestBL", " ReadCard TT=" + tt);
                break;
            case MODE_TYPE_USB:
                tt = ReadCardAPI.ConnectStatus();
                Log.e("For TestCS", " ConnectStatus TT=" + tt);
                // A status of 0 shows the not-connected dialog and stops; tt stays 0, so none of
                // the later checks fires.
                if (tt == 0) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("设备未连接！")
                            .setPositiveButton("确定",
                                    null).show();
                    break;
                }
                // A status of 2 skips the read and falls through to the timeout dialog below; any
                // other status tries the OTG read.
                if (tt != 2) {
                    tt = ReadCardAPI.OTGReadCard(szuserid);
                    Log.e("For TestOTG", " ReadCard TT=" + tt);
                }
                break;
        }

        // Each error dialog is followed by retryBL, which acts only in Bluetooth mode.
        if (tt == 2) {//超时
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

        // Code 90 is the only path that copies card data, calls success() and releases the reader.
        if (tt == 90) {
            // 更新赋值和界面显示
            identityinfo.reuse = "false";
            identityinfo.customer_identification_number = ReadCardAPI.CardNo().trim();
            identityinfo.customer_name = ReadCardAPI.Name().trim();
            identityinfo.customer_identity_card_address = ReadCardAPI.Address().trim();
            identityinfo.field_identification_code = "INFC";
            // Activity() starts with an 8-digit start date; for example "20150101-20350101" gives
            // a from-date of "2015-01-01".
            identityinfo.customer_identity_card_validity_from_date = ReadCardAPI.Activity().subSequence(0, 8).toString().substring(0, 4)
                    + "-" + ReadCardAPI.Activity().subSequence(0, 8).toString().substring(4, 6) + "-" + ReadCardAPI.Activity().subSequence(0, 8).toString().substring(6, 8);
            // The end date starts at index 9. With at least 17 characters it is formatted the same
            // way ("2035-01-01" above); otherwise the text from index 9 on is kept unchanged.
            identityinfo.customer_identity_card_validity_thru_date = ReadCardAPI.Activity().length() < 17 ? ReadCardAPI.Activity().substring(9) : ReadCardAPI.Activity().subSequence(9, 17).toString().substring(0, 4)
                    + "-" + ReadCardAPI.Activity().subSequence(9, 17).toString().substring(4, 6) + "-" + ReadCardAPI.Activity().subSequence(9, 17).toString().substring(6, 8);
            // Born() is read as yyyyMMdd, so "19900512" becomes "1990-05-12".
            identityinfo.customer_identity_card_birth_date = ReadCardAPI.Born().substring(0, 4) + "-" + ReadCardAPI.Born().substring(4, 6) + "-"
                    + ReadCardAPI.Born().substring(6, 8);
            // A suffix is appended to the nation name before it is mapped to a code.
            identityinfo.customer_identity_card_ethnicity_code = NationUtil.nationTransfor(ReadCardAPI.NationL().trim() + "族");
            // Only the exact value 男 gives "1"; any other value gives "2".
            identityinfo.customer_identity_card_gender_code = ReadCardAPI.SexL().equals("男") ? "1" : "2";
            identityinfo.customer_identity_card_issuing_authority_name = ReadCardAPI.Police().trim();
            // An empty image array yields a null bitmap, and saveMyBitmap then writes no file.
            identityinfo.customer_identity_card_portraits = saveMyBitmap(Bytes2Bimap(ReadCardAPI.GetImage()));
            identityinfo.idtype = "1";//1：身份证
            SNID = ReadCardAPI.GetSNID();
            DNID = ReadCardAPI.GetDNID();
            if (identity() != null) {
                identity().setText(ReadCardAPI.CardNo().trim());
                identity().setEnabled(false);
            }
            // success() runs before release(), so the subclass reacts while the reader is still
            // open.
            success();
            ReadCardAPI.release();
        }
    }

    /**
     * Splits s into two-character pieces and joins them in reverse order, so "A1B2C3" gives
     * "C3B2A1". The loop runs s.length()/2 times, so an odd last character is dropped and an empty
     * input gives an empty result.
     */
    public String ChangeSNID(String s) {
        String nid = "";
        int st = 0;
        int se = 2;
        ArrayList<String> ss = new ArrayList<String>();
        for (int i = 0; i < s.length() / 2; i++) {
            // The start index is i+st and st always equals i, so pieces begin at 2*i and never
            // overlap.
            String s1 = s.substring(i + st, i + se);
            st = st + 1;
            se = se + 1;
            ss.add(s1);
        }
        for (int i = ss.size() - 1; i >= 0; i--) {
            nid = nid + ss.get(i);
        }
        return nid;
    }

    /**
     * Only in Bluetooth mode: after 5 seconds it asks to enable Bluetooth if it is off, or else
     * queues another Bluetooth read.
     */
    public void retryBL() {
        if (mode == MODE_TYPE_BLUETOOTH) {
            // Posted on mHandler, so onDestroy drops a retry that has not run yet.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!btAdapt.isEnabled()) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                    } else {
                        mode = MODE_TYPE_BLUETOOTH;
                        mHandler.sendEmptyMessageDelayed(MODE_TYPE_BLUETOOTH, 0);
                    }
                }
            }, 5000);
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BaseIDCardScannerActivity> mActivity;

        MyHandler(BaseIDCardScannerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().todo(msg);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Foreground dispatch is enabled only while the activity is resumed and in NFC mode, which
        // enableForegroundDispatch requires.
        if (mode == MODE_TYPE_NFC && mAdapter != null) {//NFC读卡设备
            try {
                startNFC_Listener();
            } catch (Exception e) {
                e.printStackTrace();
                prompt(e.getMessage());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, because dispatch has to be disabled before the activity leaves the
        // foreground.
        if (mode == MODE_TYPE_NFC && mAdapter != null)//NFC读卡设备:取消监听
            try {
                stopNFC_Listener();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onDestroy() {
        // All cleanup shares one try, so if an early step throws, the later steps are skipped.
        try {
            unregisterReceiver(mUsbReceiver);
            mHandler.removeCallbacksAndMessages(null);
            GALocationservice.getInstance(this).stop();
            // Clears the pictures directory where saveMyBitmap writes portrait files.
            GACacheService.deleteFolderFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tag intents arrive here because the PendingIntent uses SINGLE_TOP; switching mode to NFC
        // overrides an earlier Bluetooth or USB choice.
        inintent = intent;
        mode = MODE_TYPE_NFC;
        mHandler.sendEmptyMessageDelayed(MODE_TYPE_NFC, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful device pick is handled: its address is stored and passed to the
        // reader, and a Bluetooth read is queued.
        if (resultCode == RESULT_OK && requestCode == SETTING_BT) {
            String address = data.getStringExtra(EXTRA_DEVICE_ADDRESS);
            addressmac = address;
            ReadCardAPI.setmac(address);
            mode = MODE_TYPE_BLUETOOTH;
            mHandler.sendEmptyMessageDelayed(MODE_TYPE_BLUETOOTH, 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取 editText 文本
     */
    private String text(EditText editText) {
        // Returns the trimmed text, or an empty string for a null field.
        return editText == null ? "" : editText.getText().toString().trim();
    }


    //----------USB-OTG--------------------------------------
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on the permission broadcast, and only when permission was granted and the
            // intent carries a device; it then sets USB mode and queues a USB read.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            mode = MODE_TYPE_USB;
                            mHandler.sendEmptyMessageDelayed(MODE_TYPE_USB, 0);
                        }
                    }
                }
            }
        }
    };


    public Bitmap Bytes2Bimap(byte[] b) {

        // An empty array gives null; BitmapFactory also returns null when the bytes cannot be
        // decoded.
        if (b.length != 0) {

            return BitmapFactory.decodeByteArray(b, 0, b.length);

        } else {

            return null;

        }

    }


    /**
     * Writes the bitmap as a quality-100 JPEG to a uniquely named temp file in the app's external
     * pictures directory and returns its absolute path; onDestroy deletes that directory.
     */
    public String saveMyBitmap(Bitmap mBitmap) {
        if (mBitmap == null) return ""; // a card without a photo gives no portrait file

        // The timestamp forms the prefix, and createTempFile adds a random part, so two saves in
        // the same second do not clash.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File f = null;
        try {
            f = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();

    }
}
