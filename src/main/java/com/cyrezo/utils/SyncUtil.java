/*
 * Fills in a contact's name and avatar for a user id. It reads the local DBContactsinfo row first,
 * and only when none exists asks the server through ApiClient.findusers, using the
 * practitioner_profile from the stored DBMtadatainfo. The three sync methods share this lookup: a
 * local hit is used at once, while a miss is answered later in a Retrofit callback. That callback
 * builds a new row from a single match, saves it, and then refreshes the given fragment or views.
 * Network failures and results other than exactly one match are dropped silently, leaving the UI
 * untouched. relogin is separate: it signs the stored account for a phone into the Tencent IM SDK.
 */
package com.cyrezo.utils;

import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.cyrezo.api.ApiClient;
import com.cyrezo.custom.ImageLoad.LoadingImgUtil;
import com.cyrezo.custom.contactslist.CharacterParser;
import com.cyrezo.foundation.BaseContactsFragment;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.COMFindusersResponse;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBMtadatainfo;
import com.cyrezo.model.DBWoinfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 同步姓名和头像
 */

public class SyncUtil {

    /**
     * Makes sure a contact row exists for userid and records myphone on it, then asks the
     * fragment, if one is given, to refresh. When the row is missing, the refresh happens only
     * after the server reply arrives, so this method returns before the data is saved.
     */
    public static void syncContractInfo(final String myphone, final String userid, final BaseContactsFragment contacts) {
        DBContactsinfo contactsinfo = DBContactsinfo.getbyuserid(userid);//如果得到user对象
        if (contactsinfo == null) {
            DBMtadatainfo mtadatainfo = DBMtadatainfo.Select();
            // enqueue runs the request asynchronously, so everything in onResponse happens after
            // this method has already returned.
            Call<COMFindusersResponse> call = ApiClient.getApiClient().findusers(mtadatainfo.practitioner_profile, "", userid, 1, 1000);
            call.enqueue(new Callback<COMFindusersResponse>() {

                @Override
                public void onResponse(Call<COMFindusersResponse> call, Response<COMFindusersResponse> response) {
                    //返回正常
                    if (response.isSuccessful() && response.body().success && response.body().collection.size() != 0 && response.body().collection.size() == 1) {
                        // The guard needs HTTP success, the body's success flag and exactly one
                        // match; the size != 0 test is already covered by size == 1. Zero or
                        // several matches save nothing and skip the refresh.
                        COMFindusersResponse.Collections userinfo = response.body().collection.get(0);
                        CharacterParser characterParser = CharacterParser.getInstance();
                        // A new row always starts with message and singlechat set to "no".
                        DBContactsinfo contactsinfo = new DBContactsinfo();
                        contactsinfo.myphone = myphone;
                        contactsinfo.userid = userinfo.practitionerId;
                        contactsinfo.phone = userinfo.phoneNumber;
                        contactsinfo.name = userinfo.name;
                        contactsinfo.message = "no";
                        contactsinfo.singlechat = "no";
                        contactsinfo.pic = userinfo.headPhotoUrl;
                        // Only genderCode "1" maps to male; every other code becomes female.
                        if(userinfo.genderCode.equals("1")){
                            contactsinfo.sex = "男";
                        }else {
                            contactsinfo.sex = "女";
                        }
                        // The sort letter is the first pinyin letter in upper case, or "#". For
                        // example, "zhang" gives "Z", and a name whose pinyin starts with "1" or
                        // is empty gives "#".
                        String pinyin = characterParser.getSelling(userinfo.name);
                        String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            contactsinfo.sortletters = sortString.toUpperCase();
                        } else {
                            contactsinfo.sortletters = "#";
                        }
                        // The row is saved before updateConstacts is called, so the refresh is
                        // triggered only after the new contact is stored.
                        contactsinfo.save();
                        if(contacts != null){
                            contacts.updateConstacts();
                        }
                    }
                }

                @Override
                public void onFailure(Call<COMFindusersResponse> call, Throwable t) {
                }
            });
        } else {
            // For an existing row only myphone changes; the stored name and picture are not
            // refreshed from the server.
            contactsinfo.myphone = myphone;
            contactsinfo.save();
            if(contacts != null){
                contacts.updateConstacts();
            }

        }

    }

    /**
     * Shows the contact's name and round avatar in the given views. On a local hit this happens
     * immediately; otherwise it happens only if the server returns exactly one match.
     */
    public static void syncNameAndPic(final String userid, final TextView name, final ImageView pic) {
        DBContactsinfo contactsinfo = DBContactsinfo.getbyuserid(userid);//如果得到user对象
        if (contactsinfo == null) {
            DBMtadatainfo mtadatainfo = DBMtadatainfo.Select();
            Call<COMFindusersResponse> call = ApiClient.getApiClient().findusers(mtadatainfo.practitioner_profile, "", userid, 1, 1000);
            call.enqueue(new Callback<COMFindusersResponse>() {

                @Override
                public void onResponse(Call<COMFindusersResponse> call, Response<COMFindusersResponse> response) {
                    //返回正常
                    if (response.isSuccessful() && response.body().success && response.body().collection.size() != 0 && response.body().collection.size() == 1) {
                        COMFindusersResponse.Collections userinfo = response.body().collection.get(0);
                        CharacterParser characterParser = CharacterParser.getInstance();
                        DBContactsinfo contactsinfo = new DBContactsinfo();
                        // Unlike syncContractInfo, rows created here store an empty myphone.
                        contactsinfo.myphone = "";
                        contactsinfo.userid = userinfo.practitionerId;
                        contactsinfo.phone = userinfo.phoneNumber;
                        contactsinfo.name = userinfo.name;
                        contactsinfo.message = "no";
                        contactsinfo.singlechat = "no";
                        contactsinfo.pic = userinfo.headPhotoUrl;
                        if(userinfo.genderCode.equals("1")){
                            contactsinfo.sex = "男";
                        }else {
                            contactsinfo.sex = "女";
                        }
                        String pinyin = characterParser.getSelling(userinfo.name);
                        String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            contactsinfo.sortletters = sortString.toUpperCase();
                        } else {
                            contactsinfo.sortletters = "#";
                        }
                        contactsinfo.save();
                        name.setText(contactsinfo.name);
                        LoadingImgUtil.loadimgAnimateOptionRound(contactsinfo.pic,pic);
                    }
                }

                @Override
                public void onFailure(Call<COMFindusersResponse> call, Throwable t) {
                }
            });
        } else {
            name.setText(contactsinfo.name);
            LoadingImgUtil.loadimgAnimateOptionRound(contactsinfo.pic,pic);
        }

    }

    /**
     * Same lookup as syncNameAndPic, plus an invitation line in request. isSend picks "waiting for
     * X to accept" versus "X sent an invitation", and audioonly picks audio (音频) versus video
     * (视频). Example: isSend false, audioonly true and name X give "X发来音频聊天邀请...".
     */
    public static void syncCallAnswerNameAndPic(final String userid, final TextView name, final TextView request, final ImageView pic, final boolean isSend, final boolean audioonly) {
        DBContactsinfo contactsinfo = DBContactsinfo.getbyuserid(userid);//如果得到user对象
        if (contactsinfo == null) {
            DBMtadatainfo mtadatainfo = DBMtadatainfo.Select();
            Call<COMFindusersResponse> call = ApiClient.getApiClient().findusers(mtadatainfo.practitioner_profile, "", userid, 1, 1000);
            call.enqueue(new Callback<COMFindusersResponse>() {

                @Override
                public void onResponse(Call<COMFindusersResponse> cal, Response<COMFindusersResponse> response) {
                    //返回正常
                    if (response.isSuccessful() && response.body().success && response.body().collection.size() != 0 && response.body().collection.size() == 1) {
                        COMFindusersResponse.Collections userinfo = response.body().collection.get(0);
                        CharacterParser characterParser = CharacterParser.getInstance();
                        DBContactsinfo contactsinfo = new DBContactsinfo();
                        contactsinfo.myphone = "";
                        contactsinfo.userid = userinfo.practitionerId;
                        contactsinfo.phone = userinfo.phoneNumber;
                        contactsinfo.name = userinfo.name;
                        contactsinfo.message = "no";
                        contactsinfo.singlechat = "no";
                        contactsinfo.pic = userinfo.headPhotoUrl;
                        if(userinfo.genderCode.equals("1")){
                            contactsinfo.sex = "男";
                        }else {
                            contactsinfo.sex = "女";
                        }
                        String pinyin = characterParser.getSelling(userinfo.name);
                        String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            contactsinfo.sortletters = sortString.toUpperCase();
                        } else {
                            contactsinfo.sortletters = "#";
                        }
                        contactsinfo.save();
                        name.setText(contactsinfo.name);
                        // This label and invitation text are built the same way in the local-hit
                        // branch below, so a change to one must be copied to the other.
                        String call;
                        if (audioonly) {
                            call = "音频";
                        } else {
                            call = "视频";
                        }
                        if (isSend) {
                            request.setText("等待" + contactsinfo.name + "接受" + call + "聊天邀请...");
                        } else {
                            request.setText(contactsinfo.name + "发来" + call + "聊天邀请...");
                        }
                        LoadingImgUtil.loadimgAnimateOptionRound(contactsinfo.pic,pic);
                    }
                }

                @Override
                public void onFailure(Call<COMFindusersResponse> call, Throwable t) {
                }
            });
        } else {
            name.setText(contactsinfo.name);
            String call;
            if (audioonly) {
                call = "音频";
            } else {
                call = "视频";
            }
            if (isSend) {
                request.setText("等待" + contactsinfo.name + "接受" + call + "聊天邀请...");
            } else {
                request.setText(contactsinfo.name + "发来" + call + "聊天邀请...");
            }
            LoadingImgUtil.loadimgAnimateOptionRound(contactsinfo.pic,pic);
        }

    }

    /**
     * Finds the DBWoinfo stored for myphone through FdtConfig and logs its userid into the Tencent
     * IM SDK with its stored usersig. The account type and third-party app id come from Constant
     * as strings. Both callbacks are empty, so the caller is never told whether the login
     * succeeded.
     */
    public static void relogin(String myphone) {
        DBWoinfo wo = FdtConfig.config().metadata().Selectphone(myphone);
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(Constant.ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(Constant.SDK_APPID));
        user.setIdentifier(wo.userid);
        TIMManager.getInstance().login(Constant.SDK_APPID, //SDKAppId,详见在即时通信 IM 控制台申请时腾讯云颁发给您的 SDKAppId。
                user,                      //用户帐号结构体
                wo.usersig,               //校验帐号合法性的关键信息
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                    }
                    @Override
                    public void onSuccess() {
                    }

                });
    }
}
