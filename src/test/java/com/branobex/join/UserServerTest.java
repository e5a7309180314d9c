/*
 * Calls ServerApiService's Retrofit interface synchronously with execute(), against the ApiServer
 * that AppRunner.server() sets up. It checks result codes and stored data for login, signup, token
 * validation and refresh, and the region list. code() reduces every response to one integer: 0 on
 * success, otherwise what Utils.getResponseErrorCode reads from the failed response. signup()
 * sends fixed values for every field, so the profile read after a successful join can check that
 * each one comes back.
 */
package com.branobex.join;

import com.branobex.AppRunner;
import com.branobex.model.CheckTokenInfo;
import com.branobex.model.UserMyInfoModel;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespLoginModel;
import com.branobex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The API stand-in's rules for sign-in, joining, tokens and regions, called as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class UserServerTest
{
    /**
     * This Naver id has no user on the server. Its matching token is naver-token- followed by the
     * id, which is the pairing login and signup accept. A token built for a different id is
     * answered with 400.
     */
    private static final String NEW_ID = "naver-new-user";
    private static final String NEW_TOKEN = "naver-token-" + NEW_ID;

    /**
     * Starts the server before taking the API, so every call made through the returned interface
     * reaches it.
     */
    private static ServerApiService.ServerApi api()
    {
        AppRunner.server();
        return ServerApiService.getApi();
    }

    /**
     * execute() runs the call on the calling thread, so the code is final when this returns.
     * Successful responses map to 0, and any other response maps to the code
     * Utils.getResponseErrorCode extracts.
     */
    private static int code(Call<?> call) throws IOException
    {
        Response<?> response = call.execute();
        return response.isSuccessful() ? 0 : Utils.getResponseErrorCode(response);
    }

    /**
     * Builds a signup4 call with login type 8 and fixed profile values, without sending it. The
     * profile is an email, gender 2, a birth date of 1999-12-31, birth type 1, region 3 named
     * 부산광역시 with sub-region 301 named 해운대구, and the os android. The flags are true, false, true,
     * and the profile read later reports emailAllowed as true.
     */
    private static Call<RespLoginModel> signup(ServerApiService.ServerApi api, String loginId, String loginPass, String nickname)
    {
        return api.signup4(8, loginId, loginPass, "new@mail.example", nickname, 2, 1999, 12, 31, 1, 3, "부산광역시", 301, "해운대구",
                "ad-1", "push-1", "android", true, false, true);
    }

    /**
     * Returns only the data part of the validation answer. A non-successful response has a null
     * body, so this would throw instead of returning.
     */
    private static CheckTokenInfo validate(ServerApiService.ServerApi api, String token) throws IOException
    {
        return api.validationToken(token).execute().body().data;
    }

    @Test
    public void loginAnswersByTheAccountAndChecksTheNaverToken() throws IOException
    {
        ServerApiService.ServerApi api = api();
        RespLoginModel known = api.login(8, "naver-user-1", "naver-token-naver-user-1").execute().body();
        assertEquals(0, known.header.resultCode);
        assertTrue(known.data.token.length() > 0);
        // An account with no user answers 101, while an account that left answers 1011. The right
        // account with another account's token answers 400, and the right pair with login type 1
        // instead of 8 answers 1000.
        assertEquals(101, code(api.login(8, NEW_ID, NEW_TOKEN)));
        assertEquals(1011, code(api.login(8, "naver-left-user", "naver-token-naver-left-user")));
        assertEquals(400, code(api.login(8, "naver-user-1", NEW_TOKEN)));
        assertEquals(1000, code(api.login(1, "naver-user-1", "naver-token-naver-user-1")));
    }

    @Test
    public void loginAndSignupSendThePasswordInTheBodyAndNotInTheUrl()
    {
        ServerApiService.ServerApi api = api();
        // The calls are only built and never sent. request() exposes the URL they would use, and
        // that URL must carry no loginPass query parameter.
        assertNull(api.login(8, "naver-user-1", "naver-token-naver-user-1").request().url().queryParameter("loginPass"));
        assertNull(signup(api, NEW_ID, NEW_TOKEN, "새얼굴").request().url().queryParameter("loginPass"));
    }

    @Test
    public void signupStoresWhatItSendsOnceAndRefusesBadOrUsedNicknames() throws IOException
    {
        ServerApiService.ServerApi api = api();
        // Nicknames containing a space or only one character answer 1005, a taken nickname answers
        // 1003, and a token for another account answers 400. None of these refusals creates the
        // user, because the same id then joins successfully.
        assertEquals(1005, code(signup(api, NEW_ID, NEW_TOKEN, "a b")));
        assertEquals(1005, code(signup(api, NEW_ID, NEW_TOKEN, "가")));
        assertEquals(1003, code(signup(api, NEW_ID, NEW_TOKEN, "떠난사람")));
        assertEquals(400, code(signup(api, NEW_ID, "naver-token-naver-user-1", "새얼굴")));

        String token = signup(api, NEW_ID, NEW_TOKEN, "새얼굴").execute().body().data.token;
        // The token returned by signup works at once as a Bearer token. The stored profile returns
        // each field signup sent, with the region name read back as jusoName0.
        UserMyInfoModel info = api.getUserMyInfo("Bearer " + token).execute().body().data;
        assertEquals("새얼굴", info.nickname);
        assertEquals("new@mail.example", info.email);
        assertEquals(2, info.gender);
        assertEquals(1999, info.birthYear);
        assertEquals(12, info.birthMonth);
        assertEquals(31, info.birthDay);
        assertEquals(1, info.birthType);
        assertEquals(301, info.jusoCode1);
        assertEquals("부산광역시", info.jusoName0);
        assertTrue(info.emailAllowed);
        // After joining, the same Naver login answers 0. A second signup for this id answers 400,
        // and so does a signup for an account that has left.
        assertEquals(0, code(api.login(8, NEW_ID, NEW_TOKEN)));
        assertEquals(400, code(signup(api, NEW_ID, NEW_TOKEN, "다른얼굴")));
        assertEquals(400, code(signup(api, "naver-left-user", "naver-token-naver-left-user", "돌아온사람")));
    }

    @Test
    public void validationTellsGuestExpiredAndUnknownTokensApartAndRefreshReplacesTheToken() throws IOException
    {
        // The server is kept so the test can issue and expire tokens directly in its store.
        ApiServer server = AppRunner.server();
        ServerApiService.ServerApi api = ServerApiService.getApi();
        // The token from nologintoken validates as a guest token. An unknown string and a token
        // issued with argument 2 both come back as needing login.
        assertTrue(validate(api, api.nologintoken().execute().body().data.token).nologin);
        assertTrue(validate(api, "login-unknown").needLogin);
        assertTrue(validate(api, server.store.issueToken(2)).needLogin);

        String token = server.store.issueToken(1);
        CheckTokenInfo fresh = validate(api, token);
        assertFalse(fresh.needLogin || fresh.needRefresh || fresh.nologin);
        // Expiring a valid token changes its validation from clean to needRefresh, not to
        // needLogin.
        server.store.expireToken(token);
        assertTrue(validate(api, token).needRefresh);

        // Refreshing returns a new token that validates without any flag. The old token then needs
        // login, and trying to refresh it again yields -1 from code().
        String renewed = api.refreshToken("Bearer " + token).execute().body().data.token;
        CheckTokenInfo after = validate(api, renewed);
        assertFalse(after.needLogin || after.needRefresh);
        assertTrue(validate(api, token).needLogin);
        assertEquals(-1, code(api.refreshToken("Bearer " + token)));
    }

    @Test
    public void locationListsTheRegionsUnderACode() throws IOException
    {
        ServerApiService.ServerApi api = api();
        // Code 0 lists three regions, and code 3 lists 해운대구 first with code 301. Code 301 has
        // nothing under it.
        assertEquals(3, api.getLocation(0).execute().body().data.size());
        assertEquals("해운대구", api.getLocation(3).execute().body().data.get(0).name);
        assertEquals(301, api.getLocation(3).execute().body().data.get(0).code);
        assertTrue(api.getLocation(301).execute().body().data.isEmpty());
    }
}
