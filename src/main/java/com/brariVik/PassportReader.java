/*
 * Reads an electronic passport over NFC, or through a relay in emulation mode, and fills an
 * ePassportInfo with MRZ fields, the face image and issuer data. readPassport checks the provider
 * and the intent. readCardData then derives an access key from passport number, birth date and
 * expiry date, tries PACE from EF.CardAccess and falls back to BAC, and reads EF.COM, EF.SOD, DG1,
 * DG2 and DG11. Each file is handed to fillFromLds or to the image decoder. Failures set the
 * static errorMessage and return 41, success returns 90; testConnection is a separate probe that
 * only opens the service and selects the applet.
 */
package com.brariVik;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.obdeLor.PassportInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.RelayCardService;

import org.jmrtd.ApduRelay;
import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.DG11File;
import org.jmrtd.lds.DG12File;
import org.jmrtd.lds.DG14File;
import org.jmrtd.lds.DG15File;
import org.jmrtd.lds.DG2File;
import org.jmrtd.lds.DG3File;
import org.jmrtd.lds.DG4File;
import org.jmrtd.lds.DG5File;
import org.jmrtd.lds.DG6File;
import org.jmrtd.lds.DG7File;
import org.jmrtd.lds.DataGroup;
import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;
import org.jmrtd.lds.LDS;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.VendorDG1File;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Read passport
 */


public final class PassportReader {

    private final String TAG = "TAG";

    // 错误提示
    private static String errorMessage = "";

    static {
        // Position 1 puts the SpongyCastle provider ahead of all installed providers, so JCA
        // algorithm lookups made while reading resolve to it first. This runs once, when the class
        // is loaded.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * Set in the constructor and only tested for null in the DG1 branch of fillFromLds.
     */
    private ReaderState state;

    // 读取护照用户信息接口
    public interface PassportInfoProvider {
        /**
         * Supplies the szPassportNO, szBirthday and szEndDate values that readPassport passes on
         * to build the access key. Returning null makes readPassport fail with 41.
         */
        PassportInfo GetPassportUserInfo();
    }


    public PassportReader() {
        state = new ReaderState();
    }

    /**
     * 获取错误提示
     *
     * @return 读取护照的错误提示
     */
    public static String getErrorInfo() {
        // The message lives in a static field shared by all instances. Each failure overwrites it
        // and a successful read does not clear it, so it may describe an earlier attempt.
        return errorMessage;
    }

    /**
     * 读取护照信息
     *
     * @param intent        安卓NFC事件消息对象
     * @param passportInfoProvider 提供必需信息的接口
     * @param callBack      NFC读卡回调对象
     * @param isEmulation   是否进行读取模拟器的模拟护照
     * @param passportInfo  返回的护照信息
     * @return 页面状态常量
     */
    public final int readPassport(Intent intent, PassportInfoProvider passportInfoProvider, ApduRelay callBack, boolean isEmulation, ePassportInfo passportInfo) {
        // 判断必需接口
        if (passportInfoProvider == null) {
            // Checks run in order: missing provider, then null info, then the intent. Each failure
            // sets its own message and returns 41, the same code readCardData uses for its
            // failures.
            errorMessage = "无法获取读取护照的必需信息!";
            return 41;
        }

        // 获取数据
        PassportInfo passportUserInfo = passportInfoProvider.GetPassportUserInfo();
        if (passportUserInfo == null) {
            errorMessage = "获取读取护照的必需信息失败!";
            return 41;
        }

        // 获取NFC数据并读取
        if (intent != null) {
            try {
                // If getAction() returns null, equals throws, and the catch below reports the
                // generic read error instead of the connection message.
                if (intent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
                    if (intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null) {
                        Tag myTag = (Tag) intent.getExtras().getParcelable(NfcAdapter.EXTRA_TAG);
                        // The tag is wrapped as IsoDep and readCardData's code (41 or 90) is
                        // returned directly, with no further checks here.
                        return readCardData(IsoDep.get(myTag), callBack, isEmulation, passportUserInfo.szPassportNO, passportUserInfo.szBirthday, passportUserInfo.szEndDate, passportInfo);
                    } else {
                        errorMessage = "获取NFC句柄失败!";
                    }
                } else {
                    errorMessage = "获取NFC连接状态失败!";
                }
            } catch (Exception e) {
                errorMessage = "读取过程出现异常!";
            }
        } else {
            // 是否是模拟环境
            if (isEmulation) {
                // Emulation without an intent passes a null IsoDep; readCardData then ignores it
                // and uses the relay card service.
                return readCardData(null, callBack, isEmulation, passportUserInfo.szPassportNO, passportUserInfo.szBirthday, passportUserInfo.szEndDate, passportInfo);
            }
            else {
                errorMessage = "NFC功能没有打开";
            }
        }

        // Reached on every failure path in this method, after errorMessage has been set.
        return 41;
    }



    /**
     * 测试卡片数据的读取
     *
     *
     * @param tag      安卓NFC句柄对象
     * @param callBack NFC读卡回调对象
     * @return 测试卡片数据的读取是否成功 成功：true，失败: false
     */
    public static boolean testConnection(Tag tag, ApduRelay callBack) {

        // Starts true and flips to false on any exception from creating the service, opening it or
        // selecting the applet.
        boolean isConnected = true;
        IsoDep isoDep = null;
        PassportService passportService = null;

        // read data from passport
        try {
            RelayCardService cardService;
            if (tag != null) {
                isoDep = IsoDep.get(tag);
                cardService = RelayCardService.getInstance(isoDep);
            } else {
                // With no tag, the relay service is used and the callback attached, mirroring
                // readCardData's emulation path.
                cardService = RelayCardService.getInstance("");
                if (cardService != null) {
                    cardService.setCallBack(null, callBack);
                }
            }

            passportService = new PassportService(cardService);

            // open service
            passportService.open();

            // True is passed without any prior PACE or BAC; only whether the exchange throws is
            // tested.
            passportService.sendSelectApplet(true);

        } catch (Exception e) {
            isConnected = false;
            e.printStackTrace();
        }

        // close service
        if (passportService != null) {
            // Cleanup runs whether or not the probe failed. The service is closed before the
            // IsoDep, so the NFC connection is released last.
            passportService.close();
        }

        // free card
        if (isoDep != null) {
            try {
                isoDep.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isConnected;
    }

    /**
     * 读取护照数据
     *
     * @param isoDep        安卓NFC句柄对象
     * @param callBack      NFC读卡回调对象
     * @param isEmulation   是否读取模拟器的模拟护照
     * @param passportNum   护照号码
     * @param birtDate      生日
     * @param documentExpDate  有效期
     * @param passportInfo  返回的护照信息
     * @return 页面状态常量
     */
    private int readCardData(IsoDep isoDep, ApduRelay callBack, boolean isEmulation, String passportNum, String birtDate, String documentExpDate, ePassportInfo passportInfo) {

        try {
            // 由护照号码、生日和有效期生成访问密钥
            BACKey bacKey = new BACKey(passportNum, birtDate, documentExpDate);

            // Setup Passport
            RelayCardService cardService;
            // In emulation the isoDep argument is ignored and commands go through the relay
            // callback.
            if (isEmulation) {
                cardService = RelayCardService.getInstance("");
                // Set Call back
                cardService.setCallBack(null, callBack);
            } else {
                cardService = RelayCardService.getInstance(isoDep);
            }

            // open Service
            cardService.open();

            // set Passport Card Service
            PassportService passportService = new PassportService(cardService);
            passportService.open();

            // 只有PACE认证成功才跳过BAC
            boolean hasPACESucceeded = false;
            // Any failure while reading EF.CardAccess or running PACE is only logged. This leaves
            // hasPACESucceeded false, so the BAC path below is taken.
            try {
                // 读取卡片的安全信息
                CardAccessFile cardAccessFile = new CardAccessFile(passportService.getInputStream(PassportService.EF_CARD_ACCESS));
                Collection<SecurityInfo> securityInfos = cardAccessFile.getSecurityInfos();

                List<PACEInfo> paceInfos = new ArrayList<PACEInfo>(securityInfos.size());
                for (SecurityInfo securityInfo : securityInfos) {
                    if (!(securityInfo instanceof PACEInfo)) {
                        continue;
                    }
                    paceInfos.add((PACEInfo)securityInfo);
                }

                if (paceInfos.size() > 0) {
                    // Only the first PACEInfo found is tried; if it fails, the others are not
                    // attempted.
                    PACEInfo paceInfo = paceInfos.iterator().next();

                    // 使用访问密钥认证
                    passportService.doPACE(bacKey, paceInfo.getObjectIdentifier(), PACEInfo.toParameterSpec(paceInfo.getParameterId()));
                    hasPACESucceeded = true;
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }

            // The flag tells the service whether a PACE channel is already set up when the applet
            // is selected.
            passportService.sendSelectApplet(hasPACESucceeded);

            if (!hasPACESucceeded) {
                // Reading one byte of EF.COM acts as a probe: if the card allows it, no BAC is
                // done; if it throws, BAC runs with the same key. A failure inside doBAC reaches
                // the outer catch and returns 41.
                try {
                    CardFileInputStream  comProbe = passportService.getInputStream(PassportService.EF_COM);
                    comProbe.read();
                } catch (Exception e) {
                    passportService.doBAC(bacKey);
                }
            }

            // 读取的文件集合
            LDS fileSet = new LDS();

            // EF.COM
            CardFileInputStream comStream = passportService.getInputStream(PassportService.EF_COM);
            fileSet.add(PassportService.EF_COM, comStream, comStream.getLength());

            // EF.SOd
            CardFileInputStream sodStream = passportService.getInputStream(PassportService.EF_SOD);
            fileSet.add(PassportService.EF_SOD,sodStream, sodStream.getLength());

            // EF.DG1 MRZ
            CardFileInputStream dg1Stream = passportService.getInputStream(PassportService.EF_DG1);
            fileSet.add(PassportService.EF_DG1, dg1Stream, dg1Stream.getLength());

            // EF.DG2 Face Image
            CardFileInputStream dg2Stream = passportService.getInputStream(PassportService.EF_DG2);
            fileSet.add(PassportService.EF_DG2, dg2Stream, dg2Stream.getLength());

            // EF.DG11
            CardFileInputStream dg11Stream = passportService.getInputStream(PassportService.EF_DG11);
            fileSet.add(PassportService.EF_DG11, dg11Stream, dg11Stream.getLength());

            // sort
            List<Short> tags = fileSet.getFileList();
            // Sorting fixes the order in which the cases below run. The SOD branch of fillFromLds
            // reads szPaperType, which the DG1 branch sets, so their relative order affects which
            // fields get filled. EF.COM has no case and is skipped.
            Collections.sort(tags);

            Log.e("TAGDATA", "__________________________\u89e3\u7801\u5b8c\u6210\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");

            for (short tag : tags) {
                switch (tag) {
                    case PassportService.EF_DG1:
                        // DG1 is parsed again from the stored bytes as a VendorDG1File instead of
                        // being taken through getFile.
                        fillFromLds(passportInfo, new VendorDG1File(fileSet.getInputStream(PassportService.EF_DG1)));
                        break;
                    case PassportService.EF_DG2:
                        DG2File dg2File = (DG2File) fileSet.getFile(PassportService.EF_DG2);

                        List<FaceImageInfo> faceInfos = new ArrayList<FaceImageInfo>();
                        // Image infos from every FaceInfo are flattened into one list; only the
                        // first entry is decoded.
                        for (FaceInfo subImage : dg2File.getFaceInfos()) {
                            faceInfos.addAll(subImage.getFaceImageInfos());
                        }

                        if (faceInfos.size() > 0) {
                            // image face
                            try {
                                FaceImageInfo faceInfo = faceInfos.get(0);
                                int imageLength = faceInfo.getImageLength();
                                String mimeType = faceInfo.getMimeType();
                                InputStream imageInputStream = faceInfo.getImageInputStream();

                                DataInputStream dataInputStream = new DataInputStream(imageInputStream);
                                byte[] imageBytes = new byte[imageLength];
                                // Exactly getImageLength bytes are read; a shorter stream throws
                                // EOFException, which is caught below.
                                dataInputStream.readFully(imageBytes);

                                passportInfo.faceImage = PassportImages.decodeImage(new ByteArrayInputStream(imageBytes), imageLength, mimeType);

                            } catch (Exception e) {
                                // Both a decode failure and an empty DG2 become
                                // NullPointerException. The outer catch turns that into
                                // errorMessage and 41, so a missing face image fails the whole
                                // read even after DG1 fields were written.
                                throw new NullPointerException("图片读取失败");
                            }
                        } else {
                            throw new NullPointerException("图片读取为空");
                        }
                        break;
                    case PassportService.EF_DG11:
                        fillFromLds(passportInfo, (DG11File) fileSet.getFile(PassportService.EF_DG11));
                        break;
                    case PassportService.EF_SOD:
                        fillFromLds(passportInfo, fileSet.getSODFile());
                        break;
                    default:
                        break;
                }
            }

            try {
                // A close failure is only printed, and the method still returns 90.
                passportService.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Every exception from the steps above ends here, including the rethrown image errors.
            e.printStackTrace();
            errorMessage = "读取过程出现异常!";
            return 41;
        }

        return 90;
    }

    /**
     * Splits a comma-separated name on ',' and each trimmed piece on '='; e.g. "CN=Doc Signer,
     * O=Ministry, C=XX" gives CN→"Doc Signer", O→"Ministry", C→"XX". A piece such as "a=b=c" keeps
     * only "b", a repeated key keeps the last value, and null input returns null.
     */
    private static Map<String, String> parseSubjectFields(String subjectName) {
        Map<String, String> passportSubject = null;

        if (subjectName != null) {
            Map<String, String> fieldMap = new HashMap<String, String>();

            String[] fields = subjectName.split(",");

            // get fields
            if (fields.length > 0) {
                for (String field : fields) {
                    String[] nameField = field.trim().split("=");
                    // 跳过不含"="的片段（如带引号的值中的逗号）
                    if (nameField.length < 2) {
                        continue;
                    }
                    fieldMap.put(nameField[0], nameField[1]);
                }
                // For non-null input split always returns at least one element, so a map, possibly
                // empty, is returned.
                passportSubject = fieldMap;
            }

        }

        return  passportSubject;
    }



    /**
     * 读取数据
     *
     * @param passportInfo  返回的护照信息
     * @param dgs            从NFC读取到的护照数据
     */
    private void fillFromLds(ePassportInfo passportInfo, LDSFile... dgs) {

        // Only the first argument is examined; any further ones are ignored.
        LDSFile dg = dgs[0];

        // 证书签发者信息
        if (dg instanceof SODFile) {
            SODFile sod = (SODFile)dg;
            // RFC1779 format yields comma-separated KEY=value pairs, the shape parseSubjectFields
            // splits.
            String sIssuer = sod.getIssuerX500Principal().getName("RFC1779");
            Log.i("TAGDATA", "issuerName: " + sIssuer);

            // When DG1 marked the document "CS", the issuer's C value also overwrites szCountry.
            // Otherwise the country from the MRZ stays. Map.get returns null for an absent key, so
            // a missing O or OU appears as the text "null" in szSignedDepartment.
            if (passportInfo.szPaperType.contains("CS")) {
                if (sIssuer != null) {
                    Map<String, String> passportSubject = parseSubjectFields(sIssuer);

                    if (passportSubject != null) {
                        passportInfo.szTypeFullName = passportSubject.get("CN");
                        passportInfo.szSignedDepartment = passportSubject.get("O") + " " + passportSubject.get("OU");
                        passportInfo.szCountry = passportSubject.get("C");
                    }
                }

            } else {
                if (sIssuer != null) {
                    Map<String, String> passportSubject = parseSubjectFields(sIssuer);

                    if (passportSubject != null) {
                        passportInfo.szTypeFullName = passportSubject.get("CN");
                        passportInfo.szSignedDepartment = passportSubject.get("O") + " " + passportSubject.get("OU");
                    }
                }
            }

            try {
                // Logs the document signer's public key as hex and the digest algorithm. A
                // certificate failure is only logged and does not stop the method.
                Log.i(TAG + "[CERT PK]", PassportImages.toHex(sod.getDocSigningCertificate().getPublicKey().getEncoded()));
                Log.i(TAG + "crypto", "DATAGROUP DIGEST ALGORITHM: " + sod.getDigestAlgorithm());
            } catch (CertificateException e) {
                Log.i(TAG + "Error", e.getMessage());
            }
            Log.i("DG", "sod" + sIssuer);
        }
        else if (dg instanceof DataGroup) {
            if (dg instanceof VendorDG1File) {
                VendorDG1File dg1 = (VendorDG1File) dg;
                String MRZInfo = dg1.toString();

                // Drops the first 8 characters, the length of "DG1File ", from the file's text to
                // leave the MRZ string.
                String mrzData = MRZInfo.substring(new String("DG1File ").length());
                if (mrzData.startsWith("CS")) {
                    passportInfo.szPaperType = "CS";
                    // Fields come from fixed offsets in that string: 2–10 document number, 13–18
                    // expiry, 21–26 birth date, 42–59 name, each with '<' fillers removed.
                    // substring(42,60) throws if the string is shorter than 60 characters.
                    passportInfo.szENName = mrzData.substring(42,60).replaceAll("<","");
                    passportInfo.szIdNo = mrzData.substring(2,11).replaceAll("<","");
                    passportInfo.szValidityPeriodEnd = mrzData.substring(13,19).replaceAll("<","");
                    passportInfo.szBirthday = mrzData.substring(21,27).replaceAll("<","");
                } else {
                    if (state != null) {
                        // Otherwise the values come from the parsed MRZInfo. Primary and secondary
                        // identifiers are joined with no separator, and the personal number is
                        // kept unstripped.
                        passportInfo.szENName = (dg1.getMRZInfo().getPrimaryIdentifier() + dg1.getMRZInfo().getSecondaryIdentifier()).replaceAll("<","");
                        passportInfo.szBirthday = (dg1.getMRZInfo().getDateOfBirth()).replaceAll("<","");
                        passportInfo.szSex = dg1.getMRZInfo().getGender().toString().replaceAll("<","");
                        passportInfo.szCountry = dg1.getMRZInfo().getNationality().replaceAll("<","");
                        passportInfo.szIdNo = dg1.getMRZInfo().getDocumentNumber().replaceAll("<","");
                        passportInfo.szValidityPeriodEnd = dg1.getMRZInfo().getDateOfExpiry().replaceAll("<","");
                        passportInfo.szDocumentID = dg1.getMRZInfo().getPersonalNumber();
                    } else {
                        Log.i("SSS", "error when trying to decodificate Data");
                    }
                }
                Log.i("DG", "DG1File" + mrzData);
            }
            // These branches only log the file text after its type prefix; of them, only DG11
            // writes to passportInfo. The callers in this class pass only DG1, DG11 or the SOD.
            if (dg instanceof DG2File) {
                String dg2Data = ((DG2File) dg).toString();
                String faceImgData = dg2Data.substring(new String("DG2File ").length());

                Log.i("DG", "DG2File" + faceImgData);
            }
            if (dg instanceof DG3File) {
                String dg3Data = ((DG3File) dg).toString();
                String fingerData = dg3Data.substring(new String("DG3File ").length());

                Log.i("DG", "DG3File" + fingerData);
            }
            if (dg instanceof DG4File) {
                String dg4Data = ((DG4File) dg).toString();
                String irisImgData = dg4Data.substring(new String("DG4File ").length());

                Log.i("DG", "DG4File" + irisImgData);
            }
            if (dg instanceof DG5File) {
                String dg5Data = ((DG5File) dg).toString();
                String portraitImgData = dg5Data.substring(new String("DG5File ").length());

                Log.i("DG", "DG5File" + portraitImgData);
            }

            if (dg instanceof DG6File) {
                String dg6Data = ((DG6File) dg).toString();
                String reservedData = dg6Data.substring(new String("DG6File ").length());

                Log.i("DG", "DG6File" + reservedData);
            }

            if (dg instanceof DG7File) {
                String dg7Data = ((DG7File) dg).toString();
                String signatureImgData = dg7Data.substring(new String("DG7File ").length());

                Log.i("DG", "DG7File" + signatureImgData);
            }

            if (dg instanceof DG12File) {
                String dg12Data = ((DG12File) dg).toString();
                String fileData = dg12Data.substring(new String("DG12File ").length());

                Log.i("DG", "DG12File" + fileData);
            }

            if (dg instanceof DG14File) {
                String dg14Data = ((DG14File) dg).toString();
                String secureAttbuteData = dg14Data.substring(new String("DG14File ").length());

                Log.i("DG", "DG14File" + secureAttbuteData);
            }
            if (dg instanceof DG15File) {
                String dg15Data = ((DG15File) dg).toString();
                String doctorsPKInfoData = dg15Data.substring(new String("DG15File ").length());

                Log.i("DG", "DG15File" + doctorsPKInfoData);
            }
            if (dg instanceof DG11File) {
                String dg11Data = ((DG11File) dg).toString();
                String personalData = dg11Data.substring(new String("DG11File ").length());

                // 44 is the code of ','. szCNName takes the text from the second character up to
                // the first comma, e.g. "[NAME, ..." gives "NAME". With no comma, indexOf returns
                // -1 and substring throws.
                passportInfo.szCNName = personalData.substring(1, personalData.indexOf(44));

                Log.i("DG", "DG11File" + personalData);
            }


        }
        else {
            // An LDS file that is neither an SOD nor a data group is only logged.
            Log.i("SSS", "Error when trying to read LDS file");
        }
    }

}
