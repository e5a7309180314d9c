/*
 * Declares the app backend's REST endpoints as a Retrofit interface and hands out one lazily built
 * implementation of it. On first use, getApi builds an OkHttp client with 30-second timeouts and a
 * network interceptor that adds language and xdev headers to each outgoing request. It then binds
 * Retrofit to a base URL and a Gson converter. Most endpoints take the access token as the
 * Authorization header; login, signup, the no-login token, token validation, the legal texts and
 * location lookup do not. Each method returns a Call that the caller must execute or enqueue
 * before any request is sent.
 */
package com.branobex.network;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branobex.network.model.RespARMassageListModel;
import com.branobex.network.model.RespARMassageModel;
import com.branobex.network.model.RespBookmarkListModel;
import com.branobex.network.model.RespBookmarkModel;
import com.branobex.network.model.RespCheckTokenModel;
import com.branobex.network.model.RespCommentListModel;
import com.branobex.network.model.RespCommentModel;
import com.branobex.network.model.RespCouponIssueListModel;
import com.branobex.network.model.RespCouponIssueModel;
import com.branobex.network.model.RespDailySkincareResultModel;
import com.branobex.network.model.RespDiagAnswerModel;
import com.branobex.network.model.RespDiagQuestionModel;
import com.branobex.network.model.RespDiagRecommListModel;
import com.branobex.network.model.RespHeartModel;
import com.branobex.network.model.RespHomeCareHistoryModel;
import com.branobex.network.model.RespHomeCareProgramInfoModel;
import com.branobex.network.model.RespIntModel;
import com.branobex.network.model.RespLocationListModel;
import com.branobex.network.model.RespLoginModel;
import com.branobex.network.model.RespNoDataModel;
import com.branobex.network.model.RespPostListModel;
import com.branobex.network.model.RespPostModel;
import com.branobex.network.model.RespReportModel;
import com.branobex.network.model.RespSearchModel;
import com.branobex.network.model.RespSearchResultModel;
import com.branobex.network.model.RespStringListModel;
import com.branobex.network.model.RespStringModel;
import com.branobex.network.model.RespTokenStateInfoModel;
import com.branobex.network.model.RespUserMyInfoModel;
import com.branobex.network.model.home.RespHomeDataGroupOutlineModel;
import com.branobex.util.Utils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ServerApiService {
    public interface ServerApi {
        @FormUrlEncoded
        @POST("api/v1/signup4")
        Call<RespLoginModel> signup4(@Query("loginType") int loginType,
                                     @Query("loginId") String loginId,
                                     @Field("loginPass") String loginPass,
                                     @Query("email") String email,
                                     @Query("nickname") String nickname,
                                     @Query("gender") int gender,
                                     @Query("birthYear") int birthYear,
                                     @Query("birthMonth") int birthMonth,
                                     @Query("birthDay") int birthDay,
                                     @Query("birthType") int birthType,
                                     @Query("jusoCode0") int jusoCode0,
                                     @Query("jusoName0") String jusoName0,
                                     @Query("jusoCode1") int jusoCode1,
                                     @Query("jusoName1") String jusoName1,
                                     @Query("uuid") String uuid,
                                     @Query("token") String token,
                                     @Query("os") String os,
                                     @Query("allowed") boolean allowed,
                                     @Query("marketingAllowed") boolean marketingAllowed,
                                     @Query("emailAllowed") boolean emailAllowed);

        /**
         * Uses the same split as signup4: the password goes into the form body, while the login
         * type and id go into the query string.
         */
        @FormUrlEncoded
        @POST("api/v1/login")
        Call<RespLoginModel> login(@Query("loginType") int loginType, @Query("loginId") String loginId, @Field("loginPass") String loginPass);

        /**
         * Sends no Authorization header, so it can be called before any login; the reply is parsed
         * into the same model that login returns.
         */
        @GET("api/v1/nologintoken")
        Call<RespLoginModel> nologintoken();

        /**
         * Sends the current Authorization value and parses the reply into the login model, the
         * same shape that login and signup4 return.
         */
        @GET("api/v1/user/refreshtoken")
        Call<RespLoginModel> refreshToken(@Header("Authorization") String authorization);

        /**
         * The token to check goes in the query string, not in an Authorization header, so this
         * call carries no header token.
         */
        @GET("api/v1/validationtoken")
        Call<RespCheckTokenModel> validationToken(@Query("token") String token);

        @GET("api/v1/user/myinfo")
        Call<RespUserMyInfoModel> getUserMyInfo(@Header("Authorization") String authorization);

        /**
         * A GET that changes a setting: the new flag rides in the query string, and the reply is
         * parsed as RespNoDataModel.
         */
        @GET("api/v1/user/updateMarketingAllowed")
        Call<RespNoDataModel> updateMarketingAllowed(@Header("Authorization") String authorization, @Query("marketingAllowed") boolean marketingAllowed);

        /**
         * The leave reason goes in the query string; Retrofit leaves a null reason out of the URL.
         */
        @GET("api/v1/user/leave2")
        Call<RespNoDataModel> leaveUser(@Header("Authorization") String authorization, @Query("reason") String reason);

        @GET("api/v1/home/items2")
        Call<RespHomeDataGroupOutlineModel> getHomeItems2(@Header("Authorization") String authorization);

        @GET("api/v1/search/init")
        Call<RespSearchModel> getSearchInit(@Header("Authorization") String authorization);

        /**
         * srchkey carries the raw search text, and Retrofit percent-encodes it into the URL.
         */
        @GET("api/v1/search/search")
        Call<RespSearchResultModel> requestSearch(@Header("Authorization") String authorization, @Query("srchkey") String searchKey, @Query("type") int type);

        /**
         * Paging values go straight into the query; offset 20 with limit 10 produces
         * offset=20&limit=10.
         */
        @GET("api/v1/user/bookmarks")
        Call<RespBookmarkListModel> getBookmarkList(@Header("Authorization") String authorization, @Query("offset") int offset, @Query("limit") int limit);

        @GET("api/v1/user/appshare")
        Call<RespIntModel> onAppShare(@Header("Authorization") String authorization);

        @GET("api/v1/user/resultshare")
        Call<RespIntModel> onResultShare(@Header("Authorization") String authorization);

        /**
         * massageId replaces the braced segment; for 5 the request path becomes api/v1/massages/5.
         */
        @GET("api/v1/massages/{massageId}")
        Call<RespARMassageModel> getARMassage(@Header("Authorization") String authorization, @Path("massageId") int massageId);

        /**
         * The literal list segment is its own route and does not go through the {massageId}
         * pattern above.
         */
        @GET("api/v1/massages/list")
        Call<RespARMassageListModel> getARMassageList(@Header("Authorization") String authorization);

        /**
         * Uses the same path substitution as getARMassage, with massagFinish appended after the
         * id, exactly as spelled.
         */
        @GET("api/v1/massages/{massageId}/massagFinish")
        Call<RespIntModel> arMassageFinish(@Header("Authorization") String authorization, @Path("massageId") int massageId);

        /**
         * The three legal-text calls send no token; only the license request adds the os query
         * value.
         */
        @GET("api/v1/misc/license")
        Call<RespStringModel> getLicense(@Query("os") String os);

        @GET("api/v1/misc/privacy")
        Call<RespStringModel> getPrivacy();

        @GET("api/v1/misc/terms")
        Call<RespStringModel> getTerms();

        /**
         * Declared as POST, but every argument goes in the query string, so the request has no
         * body content.
         */
        @POST("api/v1/pushtoken/update")
        Call<RespNoDataModel> updatePushToken(@Header("Authorization") String authorization, @Query("uuid") String uuid, @Query("pushToken") String pushToken, @Query("os") String os, @Query("allowed") boolean allowed);

        /**
         * Takes the same uuid, pushToken and os values as updatePushToken, minus the allowed flag,
         * and reads back the stored state.
         */
        @POST("api/v1/pushtoken/getPushTokenState")
        Call<RespTokenStateInfoModel> getPushTokenState(@Header("Authorization") String authorization, @Query("uuid") String uuid, @Query("pushToken") String pushToken, @Query("os") String os);

        /**
         * getPostList and getPostListEx hit the same path; the Ex variant adds the onlyme flag,
         * which the plain variant leaves out of the URL.
         */
        @GET("api/v1/posts/list")
        Call<RespPostListModel> getPostList(@Header("Authorization") String authorization, @Query("type") int type, @Query("offset") int offset, @Query("limit") int limit);

        /**
         * Unlike the heart, bookmark and comment calls below, this one takes the post id as an
         * int; both forms end up as text in the path.
         */
        @GET("api/v1/posts/{post_id}")
        Call<RespPostModel> getPostInfo(@Header("Authorization") String authorization, @Path("post_id") int postId);

        @GET("api/v1/posts/list")
        Call<RespPostListModel> getPostListEx(@Header("Authorization") String authorization, @Query("type") int type, @Query("onlyme") boolean onlyme, @Query("offset") int offset, @Query("limit") int limit);

        /**
         * Both path values are strings inserted into their segments; postId "12" gives
         * api/v1/posts/12/hearts/ followed by the set value.
         */
        @POST("api/v1/posts/{post_id}/hearts/{set}")
        Call<RespHeartModel> setHeart(@Header("Authorization") String authorization, @Path("post_id") String postId, @Path("set") String set);

        /**
         * Uses the same path shape as setHeart, with a bookmarks segment, and parses the reply as
         * RespBookmarkModel.
         */
        @POST("api/v1/posts/{post_id}/bookmarks/{set}")
        Call<RespBookmarkModel> setBookmark(@Header("Authorization") String authorization, @Path("post_id") String postId, @Path("set") String set);

        /**
         * Pages the comments of one post with offset and limit, and takes the post id as a string
         * path value.
         */
        @GET("api/v1/posts/{post_id}/comments")
        Call<RespCommentListModel> getCommentList(@Header("Authorization") String authorization, @Path("post_id") String postId, @Query("offset") int offset, @Query("limit") int limit);

        /**
         * The comment text goes into the data query parameter rather than a body, so Retrofit
         * percent-encodes it into the URL.
         */
        @POST("api/v1/posts/{post_id}/comments")
        Call<RespCommentModel> addComment(@Header("Authorization") String authorization,  @Path("post_id") String postId, @Query("data") String data);

        /**
         * Both ids go into path segments, so no body or query is sent; the reply is parsed as an
         * integer model.
         */
        @DELETE("api/v1/posts/{post_id}/comments/{comment_id}")
        Call<RespIntModel> removeComment(@Header("Authorization") String authorization, @Path("post_id") String postId, @Path("comment_id") String commentId);

        /**
         * Deletes by post id alone, with the same integer reply model as removeComment.
         */
        @DELETE("api/v1/posts/{post_id}")
        Call<RespIntModel> removePost(@Header("Authorization") String authorization, @Path("post_id") String postId);

        /**
         * The escaped quote in the part name closes the name, so the part's Content-Disposition
         * header also carries filename="mainImg.jpg", which a plain part name can't add. The
         * note's text fields stay in the query string.
         */
        @Multipart
        @POST("api/v1/user/mynoteupload")
        Call<RespIntModel> addMySkinNote(@Header("Authorization") String authorization, @Query("postid") int postid, @Query("tags") String tags, @Query("data") String data, @Query("ispriv") boolean ispriv, @Query("subject") String subject, @Part("mainImg\";  filename=\"mainImg.jpg\" ") RequestBody mainImg, @Query("isHomeCareProg") boolean isHomeCareProg);

        /**
         * Hits the same path as addMySkinNote but is not multipart and sends no image part, so
         * only the query fields travel.
         */
        @POST("api/v1/user/mynoteupload")
        Call<RespIntModel> updateMySkinNote(@Header("Authorization") String authorization, @Query("postid") int postid, @Query("tags") String tags, @Query("data") String data, @Query("ispriv") boolean ispriv, @Query("subject") String subject, @Query("isHomeCareProg") boolean isHomeCareProg);

        /**
         * isHomeCareProg goes into the query and picks which tag list is requested, matching the
         * flag used when notes are uploaded.
         */
        @GET("api/v1/user/mynotetag")
        Call<RespStringListModel> getTagList(@Header("Authorization") String authorization, @Query("isHomeCareProg") boolean isHomeCareProg);

        @GET("api/v1/diag/reqRcommTraining")
        Call<RespDiagRecommListModel> getDiagRecommTraining(@Header("Authorization") String authorization);

        /**
         * The questions fetched here pair with sendDiagAnswer2, which posts the answers back.
         */
        @GET("api/v1/diag/question2")
        Call<RespDiagQuestionModel> getDiagQuestion(@Header("Authorization") String authorization);

        /**
         * Every answer is an int query parameter, and the four images are multipart parts named
         * with the same filename trick as addMySkinNote. Query names are sent exactly as written,
         * such as aSkinType2 with a capital S, so they must match what the server expects.
         */
        @Multipart
        @POST("api/v1/diag/answer2")
        Call<RespDiagAnswerModel> sendDiagAnswer2(
                @Header("Authorization") String authorization,
                @Query("amySkinTrouble") int amySkinTrouble,
                @Query("askinType1") int askinType1,
                @Query("aSkinType2") int askinType2,
                @Query("askinDetailS1") int askinDetailS1,
                @Query("askinDetailS2") int askinDetailS2,
                @Query("askinDetailT1") int askinDetailT1,
                @Query("askinDetailT2") int askinDetailT2,
                @Query("askinTroubleN1") int askinTroubleN1,
                @Query("askinTroubleN2") int askinTroubleN2,
                @Query("askinTroubleG1") int askinTroubleG1,
                @Query("askinTroubleG2") int askinTroubleG2,
                @Query("askinTroubleS1") int askinTroubleS1,
                @Query("askinTroubleS2") int askinTroubleS2,
                @Query("askinTroubleY1") int askinTroubleY1,
                @Query("askinTroubleY2") int askinTroubleY2,
                @Query("faceArea") int faceArea,
                @Query("poresCount") int poresCount,
                @Query("poresArea") int poresArea,
                @Query("melanCount") int melanCount,
                @Query("melanArea") int melanArea,
                @Part("imgOrig\";  filename=\"imgOrig.jpg\" ") RequestBody imgOrig,
                @Part("imgDiag\";  filename=\"imgDiag.jpg\" ") RequestBody imgDiag,
                @Part("imgPores\"; filename=\"imgPores.jpg\" ") RequestBody imgPores,
                @Part("imgMelan\"; filename=\"imgMelan.jpg\" ") RequestBody imgMelan);

        /**
         * A POST with every profile field in the query string and no body; the reply is the
         * updated user-info model.
         */
        @POST("api/v1/user/updateUserInfo")
        Call<RespUserMyInfoModel> updateUserInfo(@Header("Authorization") String authorization,
                                         @Query("gender") int gender,
                                         @Query("birthYear") int birthYear,
                                         @Query("birthMonth") int birthMonth,
                                         @Query("birthDay") int birthDay,
                                         @Query("jusoCode0") int jusoCode0,
                                         @Query("jusoName0") String jusoName0,
                                         @Query("jusoCode1") int jusoCode1,
                                         @Query("jusoName1") String jusoName1,
                                         @Query("emailAllowed") boolean emailAllowed);

        /**
         * Carries the photo as a multipart part using the filename trick; updateUserProfileNoImage
         * is the variant for a nickname change without a photo.
         */
        @Multipart
        @POST("api/v1/user/updateUserProfile")
        Call<RespUserMyInfoModel> updateUserProfile(@Header("Authorization") String authorization,
                                        @Query("nickname") String nickname,
                                        @Part("photo\";  filename=\"photo.jpg\" ") RequestBody img);

        /**
         * Not multipart and sends no image part; only the nickname travels, in the query string.
         */
        @POST("api/v1/user/updateUserProfileNoImage")
        Call<RespUserMyInfoModel> updateUserProfileNoImage(@Header("Authorization") String authorization,
                                           @Query("nickname") String nickname);

        /**
         * Needs no token; the integer code is the only input.
         */
        @GET("api/v1/location")
        Call<RespLocationListModel> getLocation(@Query("code") int code);

        @GET("api/v1/coupon/getCouponList")
        Call<RespCouponIssueListModel> getCouponIssueList(@Header("Authorization") String authorization);

        /**
         * popupType goes into the query string, and the reply holds a single coupon-issue model.
         */
        @GET("api/v1/coupon/getCouponIssue")
        Call<RespCouponIssueModel> getCouponIssue(@Header("Authorization") String authorization, @Query("popupType") int popupType);

        /**
         * Every report value, including target_type, target_id and user_id, is an int in the query
         * string.
         */
        @POST("api/v1/reports")
        Call<RespReportModel> setReport(@Header("Authorization") String authorization, @Query("reason") int reason, @Query("target_type") int target_type, @Query("target_id") int target_id, @Query("user_id") int user_id);

        /**
         * Retrofit repeats a List query parameter once for each element: [3, 7] becomes
         * questionIdList=3&questionIdList=7, and an empty list adds nothing. The counts are sent
         * as given, with no check against the list size.
         */
        @POST("api/v1/dailyskincare")
        Call<RespDailySkincareResultModel> postDailySkincare(@Header("Authorization") String authorization, @Query("skincareId") int skincareId, @Query("questionIdList") List<Integer> questionIdList, @Query("totCnt") int totCnt, @Query("yesCnt") int yesCnt, @Query("noCnt") int noCnt);

        @GET("api/v1/user/homecareinfo")
        Call<RespHomeCareProgramInfoModel> getUserHomeCareProgramInfo(@Header("Authorization") String authorization, @Query("postid") int postId);

        /**
         * date is sent as a string the caller has already formatted; the reply uses the same
         * program-info model as getUserHomeCareProgramInfo.
         */
        @POST("api/v1/user/plan3done")
        Call<RespHomeCareProgramInfoModel> setUserHomeCareProgramDone(@Header("Authorization") String authorization, @Query("postid") int postId, @Query("index") int index, @Query("date") String date);

        /**
         * Pages the history with offset and limit in the same way as the bookmark and post lists.
         */
        @GET("api/v1/user/plan3history")
        Call<RespHomeCareHistoryModel> getHomeCareHistory(@Header("Authorization") String authorization, @Query("offset") int offset, @Query("limit") int limit);
    }

    /**
     * Null until the first getApi call; after that, every caller shares the same implementation.
     */
    private static ServerApi serverApi;

    public static ServerApi getApi() {
        // Only the first call builds the client and Retrofit; later calls return the cached
        // instance, so the timeout and header settings are fixed from then on.
        if (serverApi == null) {
            // Connecting, writing and reading may each wait up to 30 seconds before the call fails
            // with a timeout.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(chain -> {
                        // As a network interceptor, this runs for each request that actually goes
                        // out, including redirects, so every hop carries these headers.
                        Request.Builder requestBuilder = chain.request().newBuilder();
                        // The locale is read on every request, so a change in the default language
                        // is picked up; a Korean default locale sends ko.
                        requestBuilder.addHeader("Accept-Language", Locale.getDefault().getLanguage());
                        // The xdev value is fetched from Utils again on each request rather than
                        // being cached in the client.
                        requestBuilder.addHeader("xdev", Utils.getXdevStr());
                        return chain.proceed(requestBuilder.build());
                    })
                    .build();

            Retrofit.Builder builder = new Retrofit.Builder();
            // The api.base.url system property can override the base URL; Retrofit rejects a base
            // URL that does not end in a slash, because the endpoint paths above are relative to
            // it.
            builder.baseUrl(System.getProperty("api.base.url", "https://api.beauty-service.example/"));
            // Gson maps each JSON reply onto the Resp model class named as the Call's type.
            builder.addConverterFactory(GsonConverterFactory.create());
            // The RxJava 2 adapter lets methods return Rx types, while methods returning Call
            // still use Retrofit's built-in adapter.
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            // Attaching the client is what applies the timeouts and the header interceptor to
            // every request.
            builder.client(client);

            Retrofit retrofit = builder.build();
            serverApi = retrofit.create(ServerApi.class);
        }
        return serverApi;
    }
}
