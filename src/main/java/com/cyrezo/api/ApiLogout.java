/*
 * Builds the logout service, whose DELETE request targets the logout address stored on the current
 * user's record. getApiClient finds the user by the phone saved in shared preferences. It adds a
 * trailing slash to that address and returns a new Retrofit proxy each time.
 */
package com.cyrezo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.model.COMNormalsResponse;
import com.cyrezo.model.DBWoinfo;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.Url;

/**
 * 注销
 */

public class ApiLogout {
  private static TYApiInterface sTYService;

  public interface TYApiInterface {

    /**
     * 注销
     */
    @DELETE()
    Call<COMNormalsResponse> logout(@Url String url);
  }

  public static TYApiInterface getApiClient(Context context) {

          SharedPreferences preferences= context.getSharedPreferences("login.txt", Context.MODE_PRIVATE);
          
          String myphone=preferences.getString("myphone","myphone");
          // The user record must exist, because its logout field is read on the next lines. When
          // no record matches, those reads throw NullPointerException.
          DBWoinfo user= FdtConfig.config().metadata().Selectphone(myphone);
          Log.v("boygege",">>>"+user.logout);
          Retrofit.Builder temp =
                  new Retrofit.Builder();
          String baseUrl=user.logout;
          // Retrofit requires a base URL to end with a slash, so one is added when it is missing.
          if (!baseUrl.endsWith("/")) {
              baseUrl=baseUrl+"/";
          }
          Retrofit retrofit = temp.baseUrl(baseUrl)
                  .addConverterFactory(GsonConverterFactory.create())
                  .client(ApiMtadata.sslv())
                  .build();
          sTYService = retrofit.create(TYApiInterface.class);
    return sTYService;
  }


}
