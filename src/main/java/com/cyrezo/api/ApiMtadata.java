/*
 * Builds the Retrofit service for the portals request. Each getApiClient call makes a new Retrofit
 * instance with Gson conversion, while sslv creates one OkHttpClient lazily and returns that same
 * client to every later caller.
 */
package com.cyrezo.api;

import com.cyrezo.model.COMMtadataResponse;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fetches portals.json, and makes the HTTP client every Api class uses. The portal servers carry
 * self-signed certificates, so the client accepts any certificate and host name.
 */
public class ApiMtadata {

  /**
   * Null until the first successful sslv call, then shared.
   */
  private static OkHttpClient sClient;

  public interface TYApiInterface {

    /**
     * 入口链接
     */
    @GET()
    Call<COMMtadataResponse> portals(@Url String url);
  }

  public static TYApiInterface getApiClient() {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl("https://practice-api.example:8443/practition-api/v1/")
        .addConverterFactory(GsonConverterFactory.create())
        .client(sslv())
        .build();
    return retrofit.create(TYApiInterface.class);
  }

  /**
   * Synchronized so concurrent first callers cannot build two clients.
   */
  public static synchronized OkHttpClient sslv() {
    if (sClient == null) {
      try {
        X509TrustManager trustAll = new X509TrustManager() {
          @Override
          public void checkClientTrusted(X509Certificate[] chain, String authType) {
          }

          @Override
          public void checkServerTrusted(X509Certificate[] chain, String authType) {
          }

          @Override
          public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
          }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustAll}, new SecureRandom());
        sClient = new OkHttpClient.Builder()
            .sslSocketFactory(context.getSocketFactory(), trustAll)
            .hostnameVerifier((hostname, session) -> true)
            .build();
      } catch (Exception e) {
        // Any setup failure is rethrown unchecked. sClient stays null, so the next call tries
        // again.
        throw new IllegalStateException(e);
      }
    }
    return sClient;
  }
}
