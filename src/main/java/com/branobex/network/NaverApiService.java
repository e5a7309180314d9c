/*
 * Builds one Retrofit client on first use for a single user-profile endpoint and reuses it
 * afterwards. It uses no custom OkHttp client, so default timeouts apply and no extra headers are
 * added. The caller supplies the whole Authorization value on each call. The naver.api.base.url
 * system property can replace the default base URL.
 */
package com.branobex.network;

import com.branobex.network.model.RespNaverUserProfileModel;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;

public class NaverApiService {
    public interface ServerApi {
        @GET("v1/nid/me")
        Call<RespNaverUserProfileModel> getUserProfile(@Header("Authorization") String authorization);
    }

    private static ServerApi mServerApi;

    public static ServerApi getApi() {
        if (mServerApi == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(System.getProperty("naver.api.base.url", "https://openapi.naver.com/"));
            builder.addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();
            mServerApi = retrofit.create(ServerApi.class);
        }
        return mServerApi;
    }
}
