/*
 * Declares the Retrofit service for the practitioner API and builds it on demand. getApiClient
 * puts a fixed base URL, Gson conversion and the OkHttp client from ApiMtadata.sslv() into a
 * Retrofit instance, then returns a proxy for TYApiInterface. Callers pass each endpoint's path or
 * full address through the @Url parameter. One interface therefore covers messages, badges,
 * notices, file upload, registration, configuration, user lookup and password flows, and the token
 * request is the only method with a fixed address.
 */
package com.cyrezo.api;

import com.cyrezo.model.COMDetailmessageResponse;
import com.cyrezo.model.COMFindusersResponse;
import com.cyrezo.model.COMLoadmessageResponse;
import com.cyrezo.model.COMNormalsResponse;
import com.cyrezo.model.COMPhoneVerificationResponse;
import com.cyrezo.model.COMRegisterPinCodeRequest;
import com.cyrezo.model.COMRegisterPinCodeResponse;
import com.cyrezo.model.COMRegisterRequest;
import com.cyrezo.model.COMUpdateResponse;
import com.cyrezo.model.COMadverRespone;
import com.cyrezo.model.COMbadgeRespone;
import com.cyrezo.model.COMconfigResponse;
import com.cyrezo.model.COMmessageClassResponse;
import com.cyrezo.model.ChangePasswordInfo;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class ApiClient {
    /**
     * Holds the service from the latest getApiClient call. Each call overwrites it, and nothing
     * else in this class reads it.
     */
    private static TYApiInterface sTYService;
    /**
     * Builds a new Retrofit instance and proxy on every call instead of returning sTYService.
     * Callers that keep the returned object avoid rebuilding it, and the Gson converter maps JSON
     * bodies onto the COM* response types.
     */
    public static TYApiInterface getApiClient() {
        // Retrofit requires the base URL to end with a slash, and this fixed address does.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://practice-api.example:8443/practition-api/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(ApiMtadata.sslv())
                .build();
        sTYService = retrofit.create(TYApiInterface.class);
        return sTYService;
    }
    public interface TYApiInterface {
        /**
         * 获取广播信息
         */
        @GET()
        Call<COMLoadmessageResponse> Loadmessage(@Url String url, @Query("read") Boolean read, @Query("type") int type,
                                                 @Query("publishedAfter") String publishedAfter, @Query("page") int page, @Query("perPage") int perPage);

        /**
         * 获取广播分类
         */
        @GET()
        Call<COMmessageClassResponse> Loadmessageclass(@Url String url, @Query("page") int page, @Query("perPage") int perPage);

        /**
         * 获取广播详情
         */
        @GET()
        Call<COMDetailmessageResponse> Meassagelist(@Url String url);

        /**
         * 表示消息已读
         */
        @GET()
        Call<COMNormalsResponse> Readmessage(@Url String url, @Query("id") String id);

        /**
         * 获取徽章信息。
         */
        @GET()
        Call<COMbadgeRespone> badge(@Url String url);

        /**
         * 获取公告信息。
         */
        @GET()
        Call<COMadverRespone> advertise(@Url String url, @Query("os_type") String os_type, @Query("industry_code") String industry_code);

//    ************************************************文件上传**********************************************************************

        /**
         * 获取文件上传所需的令牌
         */
        @GET("http://storage.example:8585/auth/v1.0")
        @Headers({"X-Storage-User: STORAGE_USER", "X-Storage-Pass: STORAGE_PASSWORD"})
        Call<COMNormalsResponse> UpFileGetToken();

        @PUT
        Call<COMNormalsResponse> UpFile(@Header("X-Auth-Token") String token, @Url String url, @Body RequestBody body);


        /**
         * 注册短信验证码验证
         */
        @POST()
        Call<COMNormalsResponse> registerpincodeverify(@Url String url, @Body COMRegisterRequest request);

//    ************************************************用户登录注册**********************************************************************

        /**
         * 注册
         */
        @POST()
        Call<COMNormalsResponse> register(@Url String url, @Query("identification_number") String number, @Query("password") String password);

        /**
         * 获取服务器版本信息
         */
        @GET()
        Call<COMUpdateResponse> UpdateApp(@Url String url, @Query("versionCode") String versionCode);

        /**
         * 查询应用程序配置信息。
         */
        @GET()
        Call<COMconfigResponse> configurations(@Url String url, @Query("isFullConfig") Boolean isFullConfig);


        /**
         * 按身份证号查询身份信息。
         */
        @GET()
        Call<COMPhoneVerificationResponse> findidentity(@Url String url, @Query("identification_number") String identification);


        /**
         * 查找用户。
         */
        @GET()
        Call<COMFindusersResponse> findusers(@Url String url, @Query("phoneNumber") String phoneNumber, @Query("practitionerId") String identification, @Query("page") int page, @Query("perPage") int perPage);


//    ************************************************登录及密码修改**********************************************************************

        /**
         * 修改密码
         */
        @PATCH
        Call<COMNormalsResponse> changepassword(@Url String url, @Body ChangePasswordInfo request);


        /**
         * 表示重置密码
         */
        @POST()
        Call<COMNormalsResponse> resetpassword(@Url String url, @Body COMRegisterRequest request);

        /**
         * 重置密码短信验证码验证
         */
        @POST()
        Call<COMRegisterPinCodeResponse> resetpasswordcheck(@Url String url, @Body COMRegisterPinCodeRequest request);


        /**
         * 验证手机号和验证服务返回的验证码
         */
        @GET()
        Call<COMNormalsResponse> resetpasswordpincodeverify(@Url String url, @Query("login_name") String login_name, @Query("login_type") String login_type, @Query("sms_token") String sms_token,
                                                            @Query("ownerType") String type, @Query("industry_code") String industry_code);
    }
}
