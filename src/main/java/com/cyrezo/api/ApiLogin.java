/*
 * Builds the login service against a base URL taken, at call time, from the session field of the
 * record returned by DBMtadatainfo.Select(). A new Retrofit proxy is created on every call.
 */
package com.cyrezo.api;

import com.cyrezo.model.COMLoginRequest;
import com.cyrezo.model.COMLoginResponse;
import com.cyrezo.model.DBMtadatainfo;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class ApiLogin {

  private static TYApiInterface sTYService;

  public interface TYApiInterface {

    /**
     * 登录
     */
    @POST()
    Call<COMLoginResponse> login(@Url String url, @Body COMLoginRequest request);
  }

  public static TYApiInterface getApiClient() {
      DBMtadatainfo mtadatainfo= DBMtadatainfo.Select();
      Retrofit.Builder temp =
          new Retrofit.Builder();
      String baseUrl=mtadatainfo.session;
      // The slash is appended because Retrofit's builder rejects base URLs that do not end with
      // one.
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
