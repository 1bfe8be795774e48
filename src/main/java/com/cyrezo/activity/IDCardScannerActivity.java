package com.cyrezo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeLor.ActiveCallBack;
import com.obdeLor.EidUserInfo;
import com.obdeLor.OTGReadCardAPI;
import com.obdeLor.PassportInfo;
import com.obdeLor.Serverinfo;
import com.tencent.qcloud.timchat.R;
import com.cyrezo.GAService.GACameraService;
import com.cyrezo.GAService.GAUtilsService;
import com.cyrezo.api.ApiClient;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.custom.Imageys;
import com.cyrezo.custom.MobileNO;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.info.Identityinfo;
import com.cyrezo.model.COMPhoneVerificationResponse;
import com.cyrezo.model.DBWoinfo;
import com.cyrezo.ty.BaseActivity;
import com.cyrezo.utils.IDCard;
import com.cyrezo.utils.NationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class IDCardScannerActivity extends BaseActivity implements View.OnClickListener, ActiveCallBack {

    private Intent inintent = null;
    private NfcAdapter mAdapter = null;
    private PendingIntent nfcPendingIntent = null;
    private IntentFilter tagDetected = null;
    private String[][] mTechLists;
    /**
     * Static, so it holds the value given to IntentToWhere before this activity exists; init shows
     * it as the header title.
     */
    private static String mytitle;
    private final Handler mHandler = new MyHandler(this);
    private int REQUEST_ENABLE_BT = 2;
    /**
     * Read path: 1 is NFC, 2 is Bluetooth and 3 is USB OTG. GetMode loads it from preferences, and
     * it changes whenever a read path starts. The NFC listener in onResume and onPause and the
     * retries in retryBL depend on it.
     */
    private int mode = 1;
    public String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * The Bluetooth device address returned by DeviceListActivity; it is handed to setmac before
     * every Bluetooth read.
     */
    public String addressmac = "";
    private int SETTING_BT = 22;
    /**
     * The broadcast action that mUsbReceiver listens for; a granted permission that carries a
     * device starts an OTG read.
     */
    private String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private Dialog dialog;
    TextView tvClient;
    EditText edid;
    EditText edphone;
    ImageView idimg;
    ImageButton deicon;
    ImageButton lcicon;
    ImageButton phicon;
    Button nextid;
    public EditText name;
    EditText edname;
    /**
     * The record built up on this screen and sent to the next activity. reuse is "true" only when
     * the data came from the server lookup.
     */
    private Identityinfo identityinfo = new Identityinfo();
    private int TAKEPIC_ONE = 233;
    private int TAKEPIC_TWO = 2333;
    /**
     * Set to 1 when the next activity is started and back to 0 in onResume in NFC mode; while it
     * is 1, a new NFC intent starts no read.
     */
    private int repr = 0;
    /**
     * verify returns one of these messages, and onClick compares its result with VERTIFY_OK to
     * decide whether to go on.
     */
    private String VERTIFY_PHONE = "手机号码不正确";
    private String VERTIFY_ID = "身份证不正确";
    private String VERTIFY_NAME = "请填写姓名";
    private String VERTIFY_IDPIC = "请拍摄现场照片";
    private String VERTIFY_OK = "";
    /**
     * The card portrait, either a file path from a card read or a URL from the lookup. When it is
     * empty, onClick takes the manual-entry branch.
     */
    private String PIC1 = "";
    /**
     * Path of the live photo from the camera, set in onActivityResult.
     */
    private String PIC2 = "";
    /**
     * Copied from the reader after a successful card read and passed on as extras; they stay null
     * if no card was read.
     */
    private String DNID, SNID;
    RelativeLayout personimg;
    Bitmap cardPortrait;
    private OTGReadCardAPI ReadCardAPI;
    private BluetoothAdapter btAdapt;
    private String szuserid = "厂商五";
    /**
     * Static. Its class is launched by the next button, and the instance itself is finished
     * together with this activity when leaving is confirmed.
     */
    public static Activity myactivity = null;
    public static Activity idactivity = null;
    RelativeLayout rlPhoto;
    TextView tvPhoto;

    /**
     * Binds the views and sends clicks from the next button, the three clear icons, the card photo
     * and the live-photo area to onClick.
     */
    private void initView() {
        edid = (EditText) findViewById(R.id.edid);
        edname = (EditText) findViewById(R.id.edname);
        idimg = (ImageView) findViewById(R.id.idimg);
        deicon = (ImageButton) findViewById(R.id.deicon);
        lcicon = (ImageButton) findViewById(R.id.lcicon);
        edphone = (EditText) findViewById(R.id.edphone);
        phicon = (ImageButton) findViewById(R.id.phicon);
        nextid = (Button) findViewById(R.id.nextid);
        personimg = (RelativeLayout) findViewById(R.id.personimg);
        rlPhoto = (RelativeLayout) findViewById(R.id.rl_photo);
        tvPhoto = (TextView) findViewById(R.id.tv_photo);
        tvClient = (TextView) findViewById(R.id.tv_client);
        findViewById(R.id.nextid).setOnClickListener(this);
        findViewById(R.id.deicon).setOnClickListener(this);
        findViewById(R.id.lcicon).setOnClickListener(this);
        findViewById(R.id.phicon).setOnClickListener(this);
        findViewById(R.id.idimg).setOnClickListener(this);
        findViewById(R.id.personimg).setOnClickListener(this);
    }

    /**
     * The next button validates with verify and shows the first failure as a toast; the clear
     * icons empty their fields, and the live-photo area opens the camera.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextid) {
            if (myactivity != null) {
                String tips = verify();
                if (tips.equals(VERTIFY_OK)) {
                    // Blocks NFC intents from starting reads while the next activity is in front.
                    repr = 1;
                    // Starts a new instance of myactivity's class, not the existing instance.
                    Intent intent = new Intent(this, myactivity.getClass());
                    Bundle mBundle = new Bundle();
                    // Phone number and live photo are always taken from the screen, so they
                    // replace anything the lookup filled in.
                    identityinfo.customer_mobile_phone_number = edphone.getText().toString();
                    identityinfo.customer_identity_card_photos = PIC2;

                    // PIC1 is empty when neither a card read nor the server lookup supplied a
                    // portrait (manual entry, or a card without a photo). idtype is left alone when
                    // reuse is "true" so the server-lookup type "3" survives.
                    if (PIC1.equals("")) {
                        if (!identityinfo.reuse.equals("true")) {
                            identityinfo.idtype = "2";
                        }
                        identityinfo.field_identification_code = "PHTG";
                        String str = edid.getText().toString().trim();
                        // Gender comes from the second-to-last character: for an ID ending in
                        // 0023, the character at length-2 is 2, which is even, so the gender code
                        // becomes "2"; an odd digit gives "1".
                        int sexnum = Integer.valueOf(str.substring(str.length() - 2, str.length() - 1));
                        if (sexnum % 2 == 0) {
                            identityinfo.customer_identity_card_gender_code = "2";
                        } else {
                            identityinfo.customer_identity_card_gender_code = "1";
                        }
                    }
                    // ID number and name are read from the fields after either branch has run, so
                    // they are the values that get sent.
                    identityinfo.customer_identification_number = edid.getText().toString().trim();
                    identityinfo.customer_name = edname.getText().toString().trim();
                    mBundle.putParcelable("identityinfo", identityinfo);
                    intent.putExtras(mBundle);
                    // Both extras are null unless a card read succeeded.
                    intent.putExtra("SNID", SNID);
                    intent.putExtra("DNID", DNID);
                    startActivity(intent);
                    Log.v("7777777", "wwwwwwwwww" + identityinfo.customer_mobile_phone_number);
                    Log.v("7777777", "snid>>>" + SNID);
                    Log.v("7777777", "dnid>>>" + DNID);
                } else {
                    Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                }

            }
        } else if (v.getId() == R.id.deicon) {
            edid.setText("");
        } else if (v.getId() == R.id.lcicon) {
            edname.setText("");
        } else if (v.getId() == R.id.phicon) {
            edphone.setText("");
        } else if (v.getId() == R.id.idimg) {
            // clicking the ID photo does nothing
        } else if (v.getId() == R.id.personimg) {
            // The camera result comes back to onActivityResult with TAKEPIC_TWO, which sets PIC2.
            GACameraService.takeCamera(GACameraService.CA_TYPE.CA_ORDINARY, this, TAKEPIC_TWO);
        }
    }

    /**
     * The reader's callbacks. Progress is ignored, and the three getters below return null, so no
     * eID user info, PIN or passport data is given to the reader.
     */
    @Override
    public void readProgress(int i) {

    }

    @Override
    public EidUserInfo GetEidUserInfo() {
        return null;
    }

    @Override
    public String GetEidPin(int i) {
        return null;
    }

    @Override
    public PassportInfo GetPassportUserInfo() {
        return null;
    }

    /**
     * Does the same as onNewIntent: it stores the intent, switches to NFC mode and queues a read
     * unless repr is 1.
     */
    @Override
    public void onPacNewIntent(Intent intent) {
        inintent = intent;
        mode = 1;
        if (repr != 1) {
            // The read is queued instead of called directly, so it runs from the handler's loop
            // after this callback returns.
            mHandler.sendEmptyMessageDelayed(1, 0L);
        }

    }


    /**
     * initView has to run before init, because init writes intent extras into the views and
     * attaches listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idget);
        initView();
        init();
    }


    /**
     * Checks run in order (phone, ID, name, photo), and only the first failure is returned. For
     * example, a valid phone and ID with an empty name gives VERTIFY_NAME even if the photo is
     * missing. The photo is required only while rlPhoto is shown, and a card or lookup portrait in
     * PIC1 alone is enough.
     */
    public String verify() {
        return (!MobileNO.getInstance().isMobileNO(edphone.getText().toString().trim())) ?
                VERTIFY_PHONE : (!IDCard.getInstance().verify(edid.getText().toString().trim())) ?
                VERTIFY_ID : (TextUtils.isEmpty(edname.getText().toString().trim())) ?
                VERTIFY_NAME : (rlPhoto.isShown() && PIC2.equals("") && PIC1.equals("")) ?
                VERTIFY_IDPIC : VERTIFY_OK;
    }

    /**
     * Builds what foreground dispatch needs, so it must run before startNFC_Listener. The
     * SINGLE_TOP pending intent sends tags back to this instance through onNewIntent, and the tech
     * list accepts only NfcB tags. If NFC is switched off in mode 1, it shows a toast and nothing
     * more.
     */
    private void init_NFC() {
        nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        tagDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
        mTechLists = new String[][]{new String[]{NfcB.class.getName()}};
        if (mode == 1) {
            if (mAdapter != null) {
                if (!mAdapter.isEnabled()) {
                    Toast.makeText(this, "NFC尚未开启", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Static setter for the target activity and the header title.
     */
    public static void IntentToWhere(String title, Activity activity) {
        IDCardScannerActivity.myactivity = activity;
        IDCardScannerActivity.mytitle = title;
    }

    /**
     * Callers check that mAdapter is non-null, and init_NFC must already have built the pending
     * intent, filter and tech list.
     */
    private void startNFC_Listener() {
        mAdapter.enableForegroundDispatch(this, nfcPendingIntent, new IntentFilter[]{tagDetected}, mTechLists);
    }

    private void stopNFC_Listener() {
        mAdapter.disableForegroundDispatch(this);
    }

    /**
     * On confirm it stops NFC dispatch, asks to turn Bluetooth on if it is off, and opens
     * DeviceListActivity. That activity's SETTING_BT result stores the address and starts a
     * Bluetooth read.
     */
    public void BlueScan() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("未设置蓝牙读卡设备！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (mAdapter != null) {
                            stopNFC_Listener();
                        }
                        if (!btAdapt.isEnabled()) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        }
                        Intent serverIntent = new Intent(IDCardScannerActivity.this, DeviceListActivity.class);
                        startActivityForResult(serverIntent, SETTING_BT);

                    }
                }).show();

    }

    /**
     * The read path is saved under the "NFCmode" preferences and defaults to 1 (NFC) when nothing
     * is stored.
     */
    public void GetMode() {
        SharedPreferences read = getSharedPreferences("NFCmode", Context.MODE_PRIVATE);
        mode = read.getInt("mode", 1);
    }


    /**
     * Order matters here: GetMode has to run before the NFC check and the mode 2 prompt below. The
     * receiver registered here is unregistered in onDestroy.
     */
    public void init() {
        idactivity = this;

        if (getIntent().getStringExtra("client") != null) {
            tvClient.setText(getIntent().getStringExtra("client"));
        }
        if (getIntent().getStringExtra("nextid") != null) {
            nextid.setText(getIntent().getStringExtra("nextid"));
        }
        // The extra defaults to true, so the photo section is shown, and made mandatory by verify,
        // unless the caller turns it off.
        if (getIntent().getBooleanExtra("rlphoto", true)) {
            rlPhoto.setVisibility(View.VISIBLE);
        } else {
            rlPhoto.setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra("tvphoto") != null) {
            tvPhoto.setText(getIntent().getStringExtra("tvphoto"));
            // A custom photo label also becomes the message verify shows when the photo is
            // missing.
            VERTIFY_IDPIC = "请" + getIntent().getStringExtra("tvphoto");
        }

        // Gives reuse a value before onClick calls equals on it; only the server lookup sets it to
        // "true".
        identityinfo.reuse = "false";
        final View view = findViewById(R.id.mainheader_leftimg);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IDCardScannerActivity.this.Turnback();
            }
        });
        setHeaderTitle(mytitle);
        GetMode();
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        registerReceiver(mUsbReceiver, filter);
        btAdapt = BluetoothAdapter.getDefaultAdapter();
        // The reader reports back to this activity through the ActiveCallBack methods.
        ReadCardAPI = new OTGReadCardAPI(getApplicationContext(), this);
        ArrayList<Serverinfo> twoCardServerlist = new ArrayList<Serverinfo>();
        twoCardServerlist.add(
                new Serverinfo("idserver.example", 12345));
        // Registers a single server entry; the second argument is null.
        ReadCardAPI.setServerInfo(twoCardServerlist, null);

        // When the device has no NFC and the reader reports no PICC open flag, mode 1 shows a
        // dialog saying NFC is not supported.
        mAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        if (mAdapter != null) {
            init_NFC();
        } else {
            if (!ReadCardAPI.isPiccOpenFlag()) {
                if (mode == 1) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("本机不支持NFC功能！")
                            .setPositiveButton("确定", null).show();
                }
            }
        }
        // Bluetooth mode asks for a reader device straight away.
        if (mode == 2) {
            BlueScan();
        }

        edid.addTextChangedListener(watcher);
        edname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(edname.getText())) {
                    lcicon.setVisibility(View.VISIBLE);
                } else {
                    lcicon.setVisibility(View.GONE);
                }
            }
        });
        edphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(edphone.getText())) {
                    phicon.setVisibility(View.VISIBLE);
                } else {
                    phicon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Once the field holds exactly 18 characters, the clear icon is shown. If the trimmed number
     * passes IDCard verification, the number is looked up on the server together with the
     * identity_card of the user whose phone is stored in login.txt. A non-empty result fills
     * identityinfo from its first entry, sets reuse "true" and idtype "3", and locks the name and
     * ID fields. Failed calls and empty results change nothing.
     */
    TextWatcher watcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The length is checked on the untrimmed text, while verification uses the trimmed
            // text.
            if (!TextUtils.isEmpty(edid.getText()) && edid.getText().toString().length() == 18) {
                deicon.setVisibility(View.VISIBLE);
                if (IDCard.getInstance().verify(edid.getText().toString().trim())) {
                    SharedPreferences mysp = getSharedPreferences("login.txt", MODE_PRIVATE);
                    // Falls back to the literal "myphone" when no phone is stored.
                    String myphone = mysp.getString("myphone", "myphone");
                    DBWoinfo info = FdtConfig.config().metadata().Selectphone(myphone);
                    // The call runs asynchronously. Retrofit on Android delivers these callbacks
                    // on the main thread, so the views can be updated directly.
                    Call<COMPhoneVerificationResponse> call = ApiClient.getApiClient().findidentity(info.identity_card, edid.getText().toString());
                    call.enqueue(new retrofit2.Callback<COMPhoneVerificationResponse>() {
                        @Override
                        public void onResponse(Call<COMPhoneVerificationResponse> call, Response<COMPhoneVerificationResponse> comPhoneVerificationResponse) {
                            if (comPhoneVerificationResponse.isSuccessful() && comPhoneVerificationResponse.body().success) {
                                if (comPhoneVerificationResponse.body().collection.size() != 0) {
                                    identityinfo.customer_identity_card_portraits = comPhoneVerificationResponse.body().collection.get(0).id_photo_url;
                                    // PIC1 now holds the URL, so verify's photo check passes and
                                    // onClick skips the manual-entry branch.
                                    PIC1 = identityinfo.customer_identity_card_portraits;
                                    identityinfo.customer_name = comPhoneVerificationResponse.body().collection.get(0).name;
                                    identityinfo.customer_identity_card_gender_code = comPhoneVerificationResponse.body().collection.get(0).gender_code;
                                    identityinfo.customer_identity_card_birth_date = comPhoneVerificationResponse.body().collection.get(0).birth_date;
                                    identityinfo.customer_identity_card_ethnicity_code = comPhoneVerificationResponse.body().collection.get(0).ethnicity;
                                    identityinfo.customer_identity_card_issuing_authority_name = comPhoneVerificationResponse.body().collection.get(0).issuing_authority;
                                    identityinfo.customer_identity_card_validity_from_date = comPhoneVerificationResponse.body().collection.get(0).validity_from_date;
                                    identityinfo.customer_identity_card_validity_thru_date = comPhoneVerificationResponse.body().collection.get(0).validity_thru_date;
                                    identityinfo.customer_identity_card_address = comPhoneVerificationResponse.body().collection.get(0).pemanent_address;
                                    identityinfo.customer_identification_number = comPhoneVerificationResponse.body().collection.get(0).id_number;
                                    identityinfo.customer_mobile_phone_number = comPhoneVerificationResponse.body().collection.get(0).phone_number;
                                    identityinfo.reuse = "true";
                                    identityinfo.idtype = "3";
                                    edname.setText(identityinfo.customer_name);
                                    // This fills the phone field, but onClick reads edphone again,
                                    // so the user can still change the number.
                                    edphone.setText(identityinfo.customer_mobile_phone_number);
                                    LoadingImgUtil.loadimgDefoOption(identityinfo.customer_identity_card_portraits, idimg);
                                    // Locks the ID and name fields and swaps the clear icons for
                                    // lock icons, so the fetched values can't be edited.
                                    edid.setEnabled(false);
                                    lcicon.setImageResource(R.mipmap.ksdj_icon_lock);
                                    deicon.setImageResource(R.mipmap.ksdj_icon_lock);
                                    lcicon.setClickable(false);
                                    deicon.setClickable(false);
                                    edname.setEnabled(false);
                                    idimg.setClickable(false);

                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<COMPhoneVerificationResponse> call, Throwable throwable) {

                        }
                    });
                } else {
                    Toast.makeText(IDCardScannerActivity.this, "身份证不正确", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any length other than 18 hides the clear icon and does no lookup.
                deicon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs the read that matches msg.what: 1 is NFC with the latest intent, 2 is Bluetooth with
     * the stored address, and 3 is OTG, but only after ConnectStatus returns something other than
     * 0 or 2. Results 2, 41, 42 and 43 show a dialog and call retryBL, 90 copies the card data
     * into identityinfo, and any other result changes nothing.
     */
    public void todo(Message msg) {

        int tt = 0;

        switch (msg.what) {
            case 1:
                tt = ReadCardAPI.NfcReadCard(szuserid, inintent);
                Log.e("For TestNFC", " ReadCard TT=" + tt);
                break;
            case 2:
                ReadCardAPI.setmac(addressmac);
                tt = ReadCardAPI.BtReadCard(szuserid, btAdapt);
                Log.e("For TestBL", " ReadCard TT=" + tt);
                break;
            case 3:
                tt = ReadCardAPI.ConnectStatus();
                Log.e("For TestCS", " ConnectStatus TT=" + tt);
                // Status 0 only shows a dialog. Status 2 leaves tt at 2, so the timeout dialog
                // below is shown and retryBL is called.
                if (tt == 0) {
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("设备未连接！").setPositiveButton("确定", null).show();
                } else if (tt == 2) {
                    // timeout, reported below
                } else {
                    tt = ReadCardAPI.OTGReadCard(szuserid);
                    Log.e("For TestOTG", " ReadCard TT=" + tt);
                }
                break;
        }
        if (tt == 2) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("接收数据超时！").setPositiveButton("确定", null).show();
            // retryBL does something only in Bluetooth mode; other modes wait for a new tag or
            // device.
            retryBL();
        }
        if (tt == 41) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("读卡失败！").setPositiveButton("确定", null).show();
            retryBL();
        }
        if (tt == 42) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("网络连接错误,请重试！").setPositiveButton("确定", null).show();
            retryBL();
        }
        if (tt == 43) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("服务器忙！").setPositiveButton("确定", null).show();
            retryBL();
        }
        // The branch that copies a successfully read card into identityinfo and the views.
        if (tt == 90) {
            // The watcher is removed first. Otherwise writing the card number into edid would
            // start the server lookup, which would set reuse to "true" and overwrite the card
            // data.
            edid.removeTextChangedListener(watcher);
            identityinfo.reuse = "false";
            identityinfo.customer_identification_number = ReadCardAPI.CardNo().trim();
            identityinfo.customer_name = ReadCardAPI.Name().trim();
            identityinfo.customer_identity_card_address = ReadCardAPI.Address().trim();
            // "INFC" marks data from a card read; the manual branch in onClick sets "PHTG"
            // instead.
            identityinfo.field_identification_code = "INFC";
            // Characters 0–7 of Activity() are the from date and 9–16 the thru date, both
            // yyyyMMdd, with the character at index 8 skipped. For example, 20150301 becomes
            // 2015-03-01. A long-term card (长期) keeps that text as its thru date.
            identityinfo.customer_identity_card_validity_from_date = ReadCardAPI.Activity().subSequence(0, 8).toString().substring(0, 4) + "-" + ReadCardAPI.Activity().subSequence(0, 8).toString().substring(4, 6) + "-" + ReadCardAPI.Activity().subSequence(0, 8).toString().substring(6, 8);
            identityinfo.customer_identity_card_validity_thru_date = ReadCardAPI.Activity().length() < 17 ? ReadCardAPI.Activity().substring(9) : ReadCardAPI.Activity().subSequence(9, 17).toString().substring(0, 4) + "-" + ReadCardAPI.Activity().subSequence(9, 17).toString().substring(4, 6) + "-" + ReadCardAPI.Activity().subSequence(9, 17).toString().substring(6, 8);
            // Born() is read as yyyyMMdd, so 19900115 becomes 1990-01-15.
            identityinfo.customer_identity_card_birth_date = ReadCardAPI.Born().substring(0, 4) + "-" + ReadCardAPI.Born().substring(4, 6) + "-" + ReadCardAPI.Born().substring(6, 8);
            // The nation name is joined with 族 before NationUtil turns it into the ethnicity code.
            identityinfo.customer_identity_card_ethnicity_code = NationUtil.nationTransfor(ReadCardAPI.NationL().trim() + "族");
            String sex;
            // Only an exact match with 男 gives "1"; every other value, including text with extra
            // spaces, gives "2".
            if (ReadCardAPI.SexL().equals("男")) {
                sex = "1";
            } else {
                sex = "2";
            }
            identityinfo.customer_identity_card_gender_code = sex;
            identityinfo.customer_identity_card_issuing_authority_name = ReadCardAPI.Police().trim();
            // An empty image array gives a null bitmap, and saveMyBitmap then returns "", so PIC1
            // stays empty.
            cardPortrait = Bytes2Bimap(ReadCardAPI.GetImage());
            PIC1 = saveMyBitmap(cardPortrait);
            identityinfo.customer_identity_card_portraits = PIC1;
            // idtype is "1" for a card read, "2" for manual entry (set in onClick) and "3" for a
            // server lookup.
            identityinfo.idtype = "1";
            edname.setText(ReadCardAPI.Name().trim());
            edid.setText(ReadCardAPI.CardNo().trim());
            SNID = ReadCardAPI.GetSNID();
            DNID = ReadCardAPI.GetDNID();
            idimg.setBackground(new BitmapDrawable(cardPortrait));
            edid.setEnabled(false);
            lcicon.setImageResource(R.mipmap.ksdj_icon_lock);
            deicon.setImageResource(R.mipmap.ksdj_icon_lock);
            lcicon.setClickable(false);
            deicon.setClickable(false);
            edname.setEnabled(false);
            idimg.setClickable(false);
            // Called only after every getter above has been read.
            ReadCardAPI.release();
        }
    }

    /**
     * Splits the string into two-character pairs and joins them in reverse order. Each step takes
     * substring(2i, 2i+2), so "A1B2C3" becomes "C3B2A1". With an odd length, the last character is
     * dropped because only length/2 pairs are taken.
     */
    public String ChangeSNID(String snid) {
        String nid = "";
        int i, st = 0, se = 2;
        java.util.ArrayList<String> ss = new java.util.ArrayList<String>();
        for (i = 0; i < (snid.length() / 2); i++) {
            String s1 = snid.substring(i + st, i + se);
            st++;
            se++;
            ss.add(s1);

        }
        for (i = ss.size() - 1; i >= 0; i--) {
            nid += ss.get(i);
        }
        return nid;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a new file in the app's external Pictures
     * folder and returns its absolute path. The timestamp prefix plus createTempFile's random
     * suffix keep two saves in the same second from overwriting each other.
     */
    public String saveMyBitmap(Bitmap mBitmap) {
        if (mBitmap == null) return ""; // a card without a photo gives no portrait file
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File f = null;
        try {
            f = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);//把位图的压缩信息写入到一个指定的输出流中  压缩比
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (f.getAbsolutePath());
    }

    /**
     * Only in Bluetooth mode: five seconds later it either asks to turn Bluetooth on or queues a
     * new message 2 read with the stored address.
     */
    public void retryBL() {
        if (mode == 2) {
            // Posted on mHandler, so onDestroy drops a retry that has not run yet.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!btAdapt.isEnabled()) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                    } else {
                        mode = 2;
                        mHandler.sendEmptyMessageDelayed(2, 0L);
                    }
                }
            }, 5000);
        }
    }


    /**
     * Foreground dispatch is active only while the activity is resumed, and onPause turns it off
     * again. Resetting repr lets a new tag start a read after the user returns from the next
     * activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mode == 1) {
            repr = 0;
            if (mAdapter != null) {
                startNFC_Listener();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mode == 1) {
            if (mAdapter != null) {
                stopNFC_Listener();
            }
        }
    }

    /**
     * Unregisters the receiver registered in init. Removing all callbacks and messages drops any
     * queued read or pending retry.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mUsbReceiver);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Tags arrive here because the pending intent uses SINGLE_TOP; the read is queued unless the
     * next activity has already been started.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        inintent = intent;
        mode = 1;
        if (repr != 1) {
            mHandler.sendEmptyMessageDelayed(1, 0L);
        }
    }


    /**
     * Back goes through the same confirmation dialog as the header's back icon.
     */
    @Override
    public void onBackPressed() {
        Turnback();
    }

    /**
     * Shows a confirmation dialog that can't be cancelled, so only its two buttons close it.
     * Cancel dismisses the dialog held in the dialog field; confirm finishes myactivity, if it is
     * set, and then this activity.
     */
    public void Turnback()

    {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_base, null);
        Button dialogBtSure = (Button) view.findViewById(R.id.dialog_bt_sure);
        Button dialogBtCl = (Button) view.findViewById(R.id.dialog_bt_cl);
        dialogBtCl.setVisibility(View.VISIBLE);
        TextView dialogTitlename = (TextView) view.findViewById(R.id.dialog_titlename);
        TextView dialogTips = (TextView) view.findViewById(R.id.dialog_tips);
        ImageView dialogBgimg = (ImageView) view.findViewById(R.id.dialog_bgimg);
        dialogBgimg.setBackgroundResource(R.mipmap.ask);
        dialogTitlename.setText("确定返回吗?");
        dialogTitlename.setTextColor(getResources().getColor(R.color.btn_nomorlbg));
        dialogTips.setText("返回后所填数据将全部清空");
        dialogBtCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogBtSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myactivity != null) {
                    myactivity.finish();
                }
                finish();
            }
        });
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Holds the activity only weakly, so a pending message doesn't keep it alive; a message that
     * arrives after the activity is gone is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<IDCardScannerActivity> mActivity;

        public MyHandler(IDCardScannerActivity activity) {
            mActivity = new WeakReference<IDCardScannerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            System.out.println(msg);
            if (mActivity.get() != null) {
                mActivity.get().todo(msg);
            }
        }
    }

    /**
     * Only RESULT_OK is handled. SETTING_BT stores the chosen device and starts a Bluetooth read,
     * TAKEPIC_ONE sets PIC1 and shows it in idimg, and TAKEPIC_TWO sets PIC2 and shows it in
     * personimg. Both photos are shown scaled with 250 and 310 as the arguments to ratio.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Log.v("aaaaaaaaaaaaaaaaaaaaaa", resultCode + "");
            Log.v("aaaaaaaaaaaaaaaaaaaaaa", requestCode + "");
            if (requestCode == SETTING_BT) {
                String address = data.getStringExtra(EXTRA_DEVICE_ADDRESS);
                addressmac = address;
                ReadCardAPI.setmac(addressmac);
                mode = 2;
                mHandler.sendEmptyMessageDelayed(2, 0L);
            }
            if (requestCode == TAKEPIC_ONE) {
                PIC1 = GACameraService.getCurrentPhotoPath();
                idimg.setImageBitmap(Imageys.getInstance().ratio(PIC1, 250, 310));
            }
            if (requestCode == TAKEPIC_TWO) {
                // PIC2 stores what GAUtilsService.Imageto returns for the photo path, not the raw
                // camera path.
                PIC2 = GAUtilsService.Imageto(GACameraService.getCurrentPhotoPath());
                personimg.setBackground(new BitmapDrawable(Imageys.getInstance().ratio(PIC2, 250, 310)));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty array gives null, and BitmapFactory.decodeByteArray also returns null for bytes it
     * can't decode, so callers must allow for a null bitmap.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * When USB permission is granted and a device is attached to the broadcast, it switches to OTG
     * mode and queues message 3, which checks the connection before reading.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            mode = 3;
                            mHandler.sendEmptyMessageDelayed(3, 0L);
                        }
                    }
                }
            }
        }
    };

    /**
     * Decodes a bitmap from a file path. A missing file prints a stack trace and gives null, and
     * undecodable data also gives null.
     */
    public static Bitmap getLoacalBitmap(String url) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
