/*
 * Builds a Retrofit client for position reporting and tracking-profile lookup, with the base URL
 * chosen at run time. getApiClient picks the address by strategy: either the configured upload URL
 * with the stored user's position_tracking value as fallback, or the stored user's
 * tracking_profile value. The user is found by the phone number saved in shared preferences. The
 * resulting service posts COMLocationRequest bodies or fetches COMStrategyResponse data.
 */
package com.cyrezo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.COMLocationRequest;
import com.cyrezo.model.COMNormalsResponse;
import com.cyrezo.model.COMStrategyResponse;
import com.cyrezo.model.DBWoinfo;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 地理位置服务
 */

public class ApiLocation {

  private static TYApiInterface sTYService;

  public interface TYApiInterface {

    /**
     * 访问位置接口，提交位置信息
     */
    @POST()
    Call<COMNormalsResponse> location(@Url String url, @Body COMLocationRequest request);

    @GET()
    Call<COMStrategyResponse> tracking_profiles(@Url String url);

  }

  /**
   * Any strategy other than 1 reaches case 0 through the default label. Case 0 throws
   * NullPointerException when both the configured URL and the user's position_tracking are empty.
   * Case 1 reads tracking_profile straight from the looked-up user.
   */
  public static TYApiInterface getApiClient(int strategy, Context context) {
      String url;
      switch (strategy){
          default:
          case 0:
              url= FdtConfig.config().uploadPositionTrackingUrl();

              if(TextUtils.isEmpty(url)){
                  SharedPreferences preferences= context.getSharedPreferences("login.txt",Context.MODE_PRIVATE);
                  // When no phone is saved, the lookup uses the literal default string "myphone".
                  String myphone=preferences.getString("myphone","myphone");
                  DBWoinfo user=FdtConfig.config().metadata().Selectphone(myphone);
                  if (user!=null) {
                      url=user.position_tracking;
                  }
              }

              if(TextUtils.isEmpty(url)){
                  throw new NullPointerException("position_tracking_url is null!");
              }

              break;
          case 1: {
              SharedPreferences preferences=context.getSharedPreferences("login.txt",Context.MODE_PRIVATE);
              String myphone=preferences.getString("myphone","myphone");
              DBWoinfo user=FdtConfig.config().metadata().Selectphone(myphone);
              url=user.tracking_profile;
              break;
          }
      }
      Log.v("22boygege",">>>"+url);
      Retrofit.Builder temp =
              new Retrofit.Builder();
      // Retrofit's builder rejects a base URL without a trailing slash, so one is appended, for
      // example ".../track" becomes ".../track/".
      if (!url.endsWith("/")) {
          url = url + "/";
      }
      Retrofit retrofit = temp.baseUrl(url)
              .addConverterFactory(GsonConverterFactory.create())
              .client(ApiMtadata.sslv())
              .build();
      sTYService = retrofit.create(TYApiInterface.class);

    return sTYService;
  }


}
