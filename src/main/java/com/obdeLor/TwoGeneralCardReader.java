/*
 * Reads identity documents over NFC or through an ApduRelay. It handles three kinds: a
 * second-generation ID card through the native JNIReadTwoCard reader, a passport through
 * PassportReader, and an EID card through EidReader. readCardWithType is the entry point. It
 * detects the card type when asked for eUnKwon, then dispatches; readCard passes the transport
 * plus device identifiers to the native reader and decodes its output with parseCardInfo. The
 * constructor registers this instance as JNIReadTwoCard's static callback, whose methods move
 * length-prefixed command buffers to the card or over USB bulk endpoints. Results land in
 * twoCardInfo and passportInfo, which are zeroed before each read.
 */
package com.obdeLor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ivsign.android.IDCReader.IDCReaderSDK;
import com.readEIDCard.AppType;
import com.readEIDCard.EidReader;
import com.brariVik.PassportReader;
import com.brariVik.ePassportInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.jmrtd.ApduRelay;

public final class TwoGeneralCardReader
  implements EidReader.EidInfoProvider, ExtendIdCallback, PassportReader.PassportInfoProvider
{
  /**
   * Needed for NFC setup, the device id and the app files directory. When it is null, no NFC
   * filters are built and getDeviceId returns an empty string.
   */
  Context context = null;
  JNIReadTwoCard cardReader = null;
  EidReader eidReader = null;
  private PassportReader passportReader = null;
  ePassportInfo passportInfo = null;
  TwoCardInfo twoCardInfo = null;
  int cardStatus = 0;

  /**
   * USB handles used only by onResult, which returns false while the connection or either endpoint
   * is null.
   */
  private UsbManager usbManager = null;
  private UsbDevice usbDevice = null;
  private UsbInterface usbInterface = null;
  private UsbDeviceConnection usbConnection = null;
  private UsbEndpoint outEndpoint = null;
  private UsbEndpoint inEndpoint = null;
  private PendingIntent pendingIntent = null;

  private final int tagOne = 1306;
  private final int tagTwo = 20763;

  /**
   * The filters and tech lists stay null unless the constructor found an enabled NFC adapter.
   */
  private NfcAdapter nfcAdapter = null;
  private IntentFilter[] intentFilters;
  private String[][] techLists;
  private int selectedTech = -1;

  private Handler handler = null;

  /**
   * Chooses the working directory for photo decoding: the app's private files directory when true,
   * a fixed sdcard path when false.
   */
  boolean useAppDirectory = true;

  /**
   * Records the type most recently dispatched by readCard or readCardWithType.
   */
  eCardType cardType = eCardType.eUnKwon;

  private ActiveCallBack callBack = null;

  /**
   * When true, card commands go through an ApduRelay instead of NfcB, and onResult succeeds
   * without touching USB.
   */
  boolean passportChannel = false;

  int lastError = 0;

  public TwoGeneralCardReader(Context context, ActiveCallBack back)
  {
    this.callBack = back;
    this.context = context;
    this.cardReader = new JNIReadTwoCard();
    this.passportReader = new PassportReader();
    this.eidReader = new EidReader();
    this.twoCardInfo = new TwoCardInfo();
    this.passportInfo = new ePassportInfo();
    // The callback slot is static, so the most recently constructed reader is the one the native
    // reader reaches.
    JNIReadTwoCard.m_lotusCallBack = this;
    handler = new Handler()
    {
      @Override
      public final void handleMessage(Message msg)
      {
        super.handleMessage(msg);
      }
    };
    // The NFC filters are set up only once here; an adapter enabled later is not picked up by this
    // instance.
    if (this.context != null){
      this.nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
      if ((this.nfcAdapter != null) && (this.nfcAdapter.isEnabled()))
      {
        IntentFilter intentFilter0;
        IntentFilter intentFilter1;
        IntentFilter intentFilter2;
        intentFilter0 = new IntentFilter("android.nfc.action.TECH_DISCOVERED");
        intentFilter1 = new IntentFilter("android.nfc.action.NDEF_DISCOVERED");
        intentFilter2 = new IntentFilter("android.nfc.action.TAG_DISCOVERED");
        intentFilter1.addCategory("*/*");
        this.intentFilters = new IntentFilter[] { intentFilter0, intentFilter1, intentFilter2 };
        // Each tech is in its own inner array, so under Android's matching rules a tag having any
        // one of the four techs matches.
        this.techLists = new String[][] { { MifareClassic.class.getName() }, { NfcB.class.getName() }, { IsoDep.class.getName() }, { NfcA.class.getName() } };
      }
    }
  }

  /**
   * These three provider methods forward to the ActiveCallBack and return null when none was
   * supplied.
   */
  @Override
  public final PassportInfo GetPassportUserInfo()
  {
    if (this.callBack == null)
      return null;
    return this.callBack.GetPassportUserInfo();
  }

  @Override
  public final String getEidPin(int cardVersion)
  {
    if (this.callBack == null)
      return null;
    return this.callBack.GetEidPin(cardVersion);
  }

  @Override
  public final EidUserInfo GetEidUserInfo()
  {
    if (this.callBack == null)
      return null;
    return this.callBack.GetEidUserInfo();
  }

  /**
   * Returns an empty string when there is no context or no TelephonyManager, or when the lookup
   * throws, for example for lack of permission.
   */
  String getDeviceId()
  {
    if (this.context == null)
      return "";
    String str = "";
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
      if (telephonyManager != null){
        str =  telephonyManager.getDeviceId();
      }else{
        str = "";
      }
    }catch(Exception e){
      str = "";
    }
    return str;
  }

  /**
   * Queries the Android system property "ro.boot.serialno". Any failure, including a null result
   * that makes isEmpty throw, yields an empty string.
   */
  static String getSerialNumber()
  {
    String[] keys = { "ro.boot.serialno", "ro.serialno" };
    String result;
    try
    {
      String key = keys[0];
      try
      {
        // Reflection is used because android.os.SystemProperties is not part of the public SDK.
        result = (String)Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
      }catch( Exception e ){
        e.printStackTrace();
        result = "";
      }
      if (result.isEmpty())
      {
        result = "";
      }
    }catch( Exception e ){
      result = "";
    }

    return result;
  }

  /**
   * Returns the first line of the wlan0 address file, trimmed. It returns an empty string when the
   * command prints nothing or fails with an IOException.
   */
  static String getMacAddress()
  {
    String mac = "";
    String line = "";
    try
    {
      Runtime runtime = Runtime.getRuntime();
      Process process = runtime.exec("cat /sys/class/net/wlan0/address ");
      InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
      LineNumberReader lineReader = new LineNumberReader(streamReader);
      // Trace: line starts as "", so the first pass reads a line. A null read loops once more and
      // then returns mac, still "". A non-null read leaves the loop and is trimmed.
      do
      {
        if (line == null)
          return mac;
        line = lineReader.readLine();
      } while (line == null);
      mac = line.trim();
    }catch(IOException e){
      e.printStackTrace();
    }
    return mac;
  }

  /**
   * Native callback for USB transport. With success true it fills info from the device and
   * prefixes it with its length; otherwise it sends the first 64 bytes of info. It returns true
   * only when a full 64-byte transfer happened.
   */
  @Override
  public final boolean onResult(boolean success, byte[] info)
  {
    if (passportChannel == true)
      return true;
    int len = info.length;
    if ((this.usbConnection == null) || (this.inEndpoint == null) || (this.outEndpoint == null))
      return false;
    // 65 bytes are needed because a 64-byte block is shifted up one position to make room for the
    // length prefix.
    if (len < 65)
      return false;
    if (true == success)
    {
      // Clearing the first byte lets a non-zero first byte signal that data arrived. Polling runs
      // up to 3001 attempts at 3000 ms each, stopping early on an empty or failed transfer.
      info[0] = 0;
      int i = 0;
      int infoLength;
      do{
        infoLength = usbConnection.bulkTransfer(outEndpoint, info, 64, 3000);
        if (infoLength <= 0)
          break;
        if (info[0] != 0)
        {
          // Example: a 64-byte transfer moves bytes 0..63 to 1..64, then info[0] becomes 64.
          System.arraycopy(info, 0, info, 1, infoLength);
          info[0] = (byte)infoLength;
          break;
        }
        i++;
      }while(i <= 3000);
      return (infoLength == 64);
    }
    // The non-success path sends the buffer as is rather than waiting for data.
    int  outLength = usbConnection.bulkTransfer(inEndpoint, info, 64, 3000);
    return (outLength == 64);
  }

  /**
   * Bridges native card commands to the card. info arrives as a length byte followed by a command
   * and is overwritten with a length byte followed by the reply. It returns false on a missing
   * transport, an empty reply or a reply that does not fit.
   */
  @Override
  public final boolean callBackExtendIdDeviceProcess(Object transport, byte[] info)
  {
    // info[0] is read as a signed byte, so commands longer than 127 bytes cannot be framed.
    byte[] command = new byte[info[0]];
    System.arraycopy(info, 1, command, 0, info[0]);
    // The command bytes are cleared so stale data never trails a shorter reply.
    for (int i = 0; i < info[0] + 1; i++)
      info[i] = 0;
    byte[] reply = null;
    // The transport's type must match passportChannel: an ApduRelay when it is true, an NfcB
    // otherwise. A mismatch throws ClassCastException.
    if(passportChannel == true){
      ApduRelay relay = (ApduRelay)transport;
      if (relay == null)
        return false;
      reply = relay.RequestCmd(transport, command);
    }
    else{
      if (transport == null)
        return false;
      NfcB nfcB = (NfcB)transport;
      if (nfcB == null)
        return false;
      try{
        reply = nfcB.transceive(command);
      }catch(IOException e){
        reply = null;
        e.printStackTrace();
      }

    }
    // JNIReadTwoCard.isZero decides which replies count as empty. A transceive IOException leaves
    // reply null and is judged the same way.
    if (JNIReadTwoCard.isZero(reply))
      return false;
    int respLength;
    // A reply ending in 90 00 00 loses its last byte. Example: 5 bytes ending 90 00 00 become 4
    // bytes ending 90 00. Other replies are kept whole.
    if (reply.length > 2){
      if (((byte)0x90 == reply[(-3 + reply.length)]) && (reply[(-2 + reply.length)] == 0) && (reply[(-1 + reply.length)] == 0))
          respLength = -1 + reply.length;
      else
          respLength = reply.length;
    }
    else
    	respLength = reply.length;
    // The length must fit in one signed byte, and the reply plus its prefix must fit in info.
    if (respLength > Byte.MAX_VALUE || respLength + 1 > info.length)
      return false;
    info[0] = (byte)respLength;
    System.arraycopy(reply, 0, info, 1, respLength);
    return true;
  }

  /**
   * Reads a second-generation ID card and returns 90 on success, 41 otherwise. On success
   * twoCardInfo is replaced by the decoded result; on failure it stays zeroed.
   */
  public final int readCard(String userId, Intent intent, ApduRelay relay)
  {
    lastError = 0;
    // 41 is the failure code shared with readCardWithType.
    int result = 41;
    cardType = eCardType.eTwoGeneralCard;
    if (cardReader == null)
      return result;
    java.lang.Object transport = relay;
    NfcB nfcB = null;
    if (intent != null)
    {
      intent.getAction();
      // The tag from the intent takes precedence over relay as the transport passed to the native
      // reader.
      nfcB = NfcB.get((Tag) intent.getParcelableExtra("android.nfc.extra.TAG"));
      if (nfcB == null)
        return result;
      try
      {
        nfcB.connect();
        if (!nfcB.isConnected()) {
          return result;
        }
      }catch( IOException e){
        e.printStackTrace();
      }
      transport = nfcB;
    }

    // Both result holders are cleared first so a failed read never leaves data from an earlier
    // card.
    twoCardInfo.Zero();
    passportInfo.Zero();
    TwoCardByteArray cardByteArray = new com.obdeLor.TwoCardByteArray();
    // The native reader receives the transport together with the MAC address, serial number,
    // device id and caller's user id. It fills cardByteArray.
    boolean success = cardReader.getTwoCardInfo(transport, getMacAddress(), getSerialNumber(), getDeviceId(), userId, cardByteArray);
    // The tag is closed only if this method opened it; a relay is left to the caller.
    if (nfcB != null)
    {
      if (nfcB.isConnected())
      {
        try
        {
          nfcB.close();
        }catch( IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    if(success){
      result = 90;
      twoCardInfo = parseCardInfo(cardByteArray);
    }
    return result;
  }

  /**
   * Decodes each native field as UTF-16LE text, trimmed. It maps the nation and sex codes to
   * Chinese labels, copies the fingerprint bytes and decodes the photo through IDCReaderSDK. Only
   * UnsupportedEncodingException is caught; parse and substring errors reach the caller.
   */
  TwoCardInfo parseCardInfo(TwoCardByteArray cardByteArray)
  {
    String nation = "";
    String str2 = "";
    TwoCardInfo twoCardInfo0= new TwoCardInfo();
    try{
      twoCardInfo0.szSNID = new String(cardByteArray.arrSNID, 0, cardByteArray.arrSNID.length, "UTF-16LE").trim();
      twoCardInfo0.szDNID = new String(cardByteArray.arrDNID, 0, cardByteArray.arrDNID.length, "UTF-16LE").trim();
      twoCardInfo0.szTwoIdNo = new String(cardByteArray.arrTwoIdNo, 0, cardByteArray.arrTwoIdNo.length, "UTF-16LE").trim();
      twoCardInfo0.szTwoIdName = new String(cardByteArray.arrTwoIdName, 0, cardByteArray.arrTwoIdName.length, "UTF-16LE").trim();
      twoCardInfo0.szTwoIdAddress = new String(cardByteArray.arrTwoIdAddress, 0, cardByteArray.arrTwoIdAddress.length, "UTF-16LE").trim();
      twoCardInfo0.szTwoIdValidityPeriodBegin = new String(cardByteArray.arrTwoIdValidityPeriodBegin, 0, cardByteArray.arrTwoIdValidityPeriodBegin.length, "UTF-16LE").trim();
      twoCardInfo0.szTwoIdValidityPeriodEnd = new String(cardByteArray.arrTwoIdValidityPeriodEnd, 0, cardByteArray.arrTwoIdValidityPeriodEnd.length, "UTF-16LE").trim();
      twoCardInfo0.szTwoIdBirthday = new String(cardByteArray.arrTwoIdBirthday, 0, cardByteArray.arrTwoIdBirthday.length, "UTF-16LE").trim();
      String birthday = twoCardInfo0.szTwoIdBirthday;
      // Expects at least eight characters as yyyyMMdd, so "19900105" becomes "1990年01月05日";
      // shorter text throws StringIndexOutOfBoundsException.
      twoCardInfo0.szTwoIdBirthdayL = (birthday.substring(0, 4) + "年" + birthday.substring(4, 6) + "月" + birthday.substring(6, 8) + "日");
      // The code must be numeric, or NumberFormatException is thrown. Codes 1 to 56, 97 and 98 get
      // a name; any other number leaves the name empty.
      switch (Integer.parseInt(new String(cardByteArray.arrTwoIdNation, 0, cardByteArray.arrTwoIdNation.length, "UTF-16LE").trim()))
      {
      default:
        break;
      case 1:
        nation = "汉";
        break;
      case 2:
        nation = "蒙古";
        break;
      case 3:
        nation = "回";
        break;
      case 4:
        nation = "藏";
        break;
      case 5:
        nation = "维吾尔";
        break;
      case 6:
        nation = "苗";
        break;
      case 7:
        nation = "彝";
        break;
      case 8:
        nation = "壮";
        break;
      case 9:
        nation = "布依";
        break;
      case 10:
        nation = "朝鲜";
        break;
      case 11:
        nation = "满";
        break;
      case 12:
        nation = "侗";
        break;
      case 13:
        nation = "瑶";
        break;
      case 14:
        nation = "白";
        break;
      case 15:
        nation = "土家";
        break;
      case 16:
        nation = "哈尼";
        break;
      case 17:
        nation = "哈萨克";
        break;
      case 18:
        nation = "傣";
        break;
      case 19:
        nation = "黎";
        break;
      case 20:
        nation = "傈僳";
        break;
      case 21:
        nation = "佤";
        break;
      case 22:
        nation = "畲";
        break;
      case 23:
        nation = "高山";
        break;
      case 24:
        nation = "拉祜";
        break;
      case 25:
        nation = "水";
        break;
      case 26:
        nation = "东乡";
        break;
      case 27:
        nation = "纳西";
        break;
      case 28:
        nation = "景颇";
        break;
      case 29:
        nation = "柯尔克孜";
        break;
      case 30:
        nation = "土";
        break;
      case 31:
        nation = "达斡尔";
        break;
      case 32:
        nation = "仫佬";
        break;
      case 33:
        nation = "羌";
        break;
      case 34:
        nation = "布朗";
        break;
      case 35:
        nation = "撒拉";
        break;
      case 36:
        nation = "毛南";
        break;
      case 37:
        nation = "仡佬";
        break;
      case 38:
        nation = "锡伯";
        break;
      case 39:
        nation = "阿昌";
        break;
      case 40:
        nation = "普米";
        break;
      case 41:
        nation = "塔吉克";
        break;
      case 42:
        nation = "怒";
        break;
      case 43:
        nation = "乌孜别克";
        break;
      case 44:
        nation = "俄罗斯";
        break;
      case 45:
        nation = "鄂温克";
        break;
      case 46:
        nation = "德昂";
        break;
      case 47:
        nation = "保安";
        break;
      case 48:
        nation = "裕固";
        break;
      case 49:
        nation = "京";
        break;
      case 50:
        nation = "塔塔尔";
        break;
      case 51:
        nation = "独龙";
        break;
      case 52:
        nation = "鄂伦春";
        break;
      case 53:
        nation = "赫哲";
        break;
      case 54:
        nation = "门巴";
        break;
      case 55:
        nation = "珞巴";
        break;
      case 56:
        nation = "基诺";
        break;
      case 97:
        nation = "其他";
        break;
      case 98:
        nation = "外国血统中国籍人士";
      }
      twoCardInfo0.szTwoIdNation = nation;
      // The numeric code is kept alongside the label so callers can compare codes without text.
      twoCardInfo0.nTwoIdNation = Integer.parseInt(new String(cardByteArray.arrTwoIdNation, 0, cardByteArray.arrTwoIdNation.length, "UTF-16LE").trim());
      twoCardInfo0.szTwoIdSignedDepartment = new String(cardByteArray.arrTwoIdSignedDepartment, 0, cardByteArray.arrTwoIdSignedDepartment.length, "UTF-16LE").trim();
      String sexCode = new String(cardByteArray.arrTwoIdSex, 0, cardByteArray.arrTwoIdSex.length, "UTF-16LE").trim();
      // Only "1" maps to 男; every other value maps to 女, though nTwoIdSex still holds the parsed
      // number.
      if(sexCode.equals("1"))
      {
        twoCardInfo0.szTwoIdSex = "男";
      }
      else{
        twoCardInfo0.szTwoIdSex = "女";
      }
      twoCardInfo0.nTwoIdSex = Integer.parseInt(sexCode);
      twoCardInfo0.arrTwoIdFingerprint = new byte[cardByteArray.arrTwoIdFingerprint.length];
      System.arraycopy(cardByteArray.arrTwoIdFingerprint, 0, twoCardInfo0.arrTwoIdFingerprint, 0, cardByteArray.arrTwoIdFingerprint.length);
      // With useAppDirectory true, context must be non-null or this throws NullPointerException.
      if (useAppDirectory)
        str2 = context.getApplicationContext().getFilesDir().getAbsolutePath();
      else
        str2 = "/sdcard/zdht";
      File file = new File(str2);
      boolean bool = false;
      // An existing directory counts as usable; the printed message only reports that creation was
      // skipped.
      if (file.exists())
      {// 目录存在
          System.out.println("创建目录失败，目标目录已存在！");
          bool = true;
      }else{
        String dirPath = str2;
        if (!dirPath.endsWith(File.separator))
        {// 结尾是否以"/"结束
            dirPath = dirPath + File.separator;
        }
        if (file.mkdirs())
        {// 创建目标目录
            System.out.println("创建目录成功！" + dirPath);
            bool = true;
        }else{
            System.out.println("创建目录失败！");
        }
      }
      // Photo decoding is skipped entirely when the directory is neither present nor creatable,
      // leaving arrTwoIdPhoto unset.
      if(bool)
      {
          String str = str2 + zp_bmp;
          // A leftover zp.bmp is removed so an older card's image cannot be read as this card's
          // photo.
          file = new File(str);
          if (file.exists())
              file.delete();
          // The decoder's data and licence files are copied from bundled resources into the
          // directory only when absent, via copyAsset.
          InputStream input = getClass().getResourceAsStream("/res/raw/base.dat");
          copyAsset(input, str2 + base_dat);
          input = getClass().getResourceAsStream("/res/raw/license.lic");
          copyAsset(input, str2 + license_lic);
          try {
              // The decoder is initialised with the directory path plus a trailing slash. The
              // bitmap is then read from zp.bmp in that directory.
              int j = IDCReaderSDK.wltInit(str2 + "/");
              // licence data for the photo decoder
              byte[] r = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
              // The photo is taken only when init returns 0 and decoding returns 1. Any exception
              // from the decoder is swallowed, so the other fields are still returned.
              if (0 == j && 1 == IDCReaderSDK.wltGetBMP(cardByteArray.arrTwoIdPhoto, r)) {
                file = new File(str);
                if (file.exists()) {
                    try {
                        // The whole file is read with one read call into an array sized to the
                        // file length.
                        twoCardInfo0.arrTwoIdPhoto = new byte[(int) file.length()];
                        file = new File(str);
                        InputStream inStream = new FileInputStream(file);
                        inStream.read(twoCardInfo0.arrTwoIdPhoto);
                        inStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
              }
          }
          catch (Exception localException) {
          }
          // The bitmap is deleted after reading, so no photo file stays on disk.
          file = new File(str);
          if (file.exists())
            file.delete();
      }
    }catch(UnsupportedEncodingException e){
      e.printStackTrace();
    }
    return twoCardInfo0;
  }

  /**
   * Probes the card in a fixed order: ID card, then passport, then EID. The first match wins;
   * anything else gives eUnKwon.
   */
  eCardType detectCardType(Intent intent, ApduRelay relay)
  {
      eCardType declaredCardType = eCardType.eUnKwon;
    // With an intent, only TECH_DISCOVERED intents carrying a tag are probed; without one, the
    // relay is probed in the same order.
    if (intent != null)
    {
      try
      {
        String action = intent.getAction();
        if(!action.equals("android.nfc.action.TECH_DISCOVERED")){
          return declaredCardType;
        }
        Parcelable parcel = intent.getParcelableExtra("android.nfc.extra.TAG");
        if(parcel == null){
          return declaredCardType;
        }
        Tag tag = (Tag)parcel;

        // The NfcB probe is tried only for tags listing NfcB. A failed connect or probe falls
        // through to the passport and EID checks.
        if(Arrays.asList(tag.getTechList()).contains("android.nfc.tech.NfcB")){
            NfcB nfcB = NfcB.get(tag);
            try
            {
              nfcB.connect();
              if(nfcB.isConnected()){
                if(cardReader.isTwoCard(nfcB)){
                    declaredCardType = eCardType.eTwoGeneralCard;
                    Log.i("CardType", "卡片类型为身份证！");
                }
              }
            }
            catch (IOException e){
                declaredCardType = eCardType.eUnKwon;
                e.printStackTrace();
            }
            // An IOException from close lands in the outer catch and returns the type found so
            // far.
            if (nfcB.isConnected()){
                nfcB.close();
            }
            if(declaredCardType == eCardType.eTwoGeneralCard){
                return declaredCardType;
            }
        }
        if(PassportReader.testConnection(tag, relay))
        {
            declaredCardType = eCardType.ePassportCard;
            Log.i("CardType", "卡片类型为护照！");
            return declaredCardType;
        }
        else if (EidReader.isEidCard(tag))
        {
            declaredCardType = eCardType.eEidCard;
            Log.i("CardType", "卡片类型为EID！");
            return declaredCardType;
        }
        else
        {
            declaredCardType = eCardType.eUnKwon;
            Log.i("CardType", "本系统不支持此卡片类型读取！");
            return declaredCardType;
        }
      }
      catch (Exception e)
      {
        // Any unexpected failure, such as an intent with no action, yields the type decided so
        // far, normally eUnKwon.
        return declaredCardType;
      }
    }
    else if(cardReader.isTwoCard(relay)){
      declaredCardType = eCardType.eTwoGeneralCard;
      Log.i("CardType", "卡片类型为身份证！");
      return declaredCardType;
    }
    else if(PassportReader.testConnection(null, relay)){
      declaredCardType = eCardType.ePassportCard;
      Log.i("CardType", "卡片类型为护照！");
      return declaredCardType;
    }
    else if(EidReader.isEidCard(null)){
        declaredCardType = eCardType.eEidCard;
        Log.i("CardType", "卡片类型为EID！");
    }
    else{
        declaredCardType = eCardType.eUnKwon;
        Log.i("CardType", "本系统不支持此卡片类型读取！");
    }
    return declaredCardType;
  }

  /**
   * Dispatches on requestedType, detecting it first when eUnKwon. EID and ID-card reads return 90
   * or 41; the passport read returns PassportReader's own code.
   */
  public final int readCardWithType(String userId, Intent intent, ApduRelay relay, AppType appType, eCardType requestedType)
  {
    int result = 41;
    lastError = 0;
    eCardType type = requestedType;
    // Detection uses the same intent and relay the read will use.
    if (requestedType == eCardType.eUnKwon){
    	type = detectCardType(intent, relay);
  	}
    // The EID path still requires cardReader, even though only eidReader is used.
    if(type == eCardType.eEidCard){
      if (cardReader == null)
        return result;
      cardType = type;
      lastError = 0;
      String cardInfoJson;
      if (cardReader != null)
      {
        if (eidReader == null)
          eidReader = new EidReader();
        if (eidReader != null)
        {
          twoCardInfo.Zero();
          passportInfo.Zero();
          cardInfoJson = eidReader.readEid(intent, this, appType);
          // Success means EidReader returned a non-empty JSON string; a null return would throw
          // here.
          if (cardInfoJson.length() > 0)
            return 90;
        }
      }
      return result;
    }
    if (type == eCardType.ePassportCard)
    {
      if (cardReader == null)
        return result;
      cardType = type;
      lastError = 0;
      if (passportReader == null)
        passportReader = new PassportReader();
      if (passportReader != null)
      {
        twoCardInfo.Zero();
        passportInfo.Zero();
        // passportInfo is filled in place, and passportChannel tells PassportReader whether to use
        // the relay.
        result = passportReader.readPassport(intent, this, relay, passportChannel, passportInfo);
      }
      return result;
    }
    if(type == eCardType.eTwoGeneralCard){
      cardType = type;
      return readCard(userId, intent, relay);
    }
    // An undetected or unsupported type returns 41 without touching cardType or the result
    // holders.
    return result;
  }

  /**
   * Copies input to path in 1 KB chunks when path does not yet exist, closing both streams at end
   * of input. An existing file returns true without reading input; any exception returns false.
   */
  private static boolean copyAsset(InputStream input, String path)
  {
    if (!new File(path).exists())
      try
      {
        OutputStream output = new FileOutputStream(path);
        byte[] buffer = new byte[1024];
        while (true){
          int n = input.read(buffer);
          if (n <= 0)
          {
            input.close();
            output.close();
            return true;
          }
          output.write(buffer, 0, n);
        }
      }
      catch (Exception e)
      {
        return false;
      }
    return true;
  }

  /**
   * Each name begins with a slash because it is appended directly to a directory path.
   */
  static final String base_dat = "/base.dat";
  static final String license_lic = "/license.lic";
  static final String zp_bmp = "/zp.bmp";

}
