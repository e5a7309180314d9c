// Part of the stand-in for the app's back end (see ApiServer): tokens, sign-in, sign-up, the user's own info,
// regions, and Naver's profile call (GET v1/nid/me) for the Naver sign-in stand-in.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

import static stub.server.ApiServer.error;
import static stub.server.ApiServer.ok;

final class UserApi
{
    static final int LOGIN_TYPE_NAVER = 8;
    /** Nicknames the server accepts: 2 to 20 Hangul, consonant jamo, ASCII letters or digits. */
    private static final Pattern NICKNAME = Pattern.compile("^[ㄱ-ㅎ가-힣a-zA-Z0-9]{2,20}$");
    /** The Naver sign-in stand-in hands out this prefix followed by the account name. */
    static final String NAVER_TOKEN_PREFIX = com.nhn.android.naverlogin.OAuthLogin.TOKEN_PREFIX;

    private UserApi()
    {
    }

    static void register(ApiServer server)
    {
        Store store = server.store;

        server.route("GET", "/v1/nid/me", r ->
        {
            String account = naverAccount(r.authorization);
            if (account == null)
            {
                return new ApiServer.Raw(401, "application/json", "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}".getBytes("UTF-8"));
            }
            // Naver's real profile call also returns the fields the member agreed to share, such
            // as nickname, email and profile_image, with id being Naver's own member identifier;
            // this stub gives only id, and fills it with the account name read straight from the
            // token's suffix.
            JsonObject response = new JsonObject();
            response.addProperty("id", account);
            JsonObject body = new JsonObject();
            body.addProperty("resultcode", "00");
            body.addProperty("message", "success");
            body.add("response", response);
            return body;
        });

        server.route("GET", "/api/v1/nologintoken", r -> ok(login(store, 0, 0)));

        server.route("GET", "/api/v1/validationtoken", r ->
        {
            Store.Token token = store.token(r.param("token"));
            JsonObject state = new JsonObject();
            boolean known = token != null && (token.userId == 0 || store.user(r.param("token")) != null);
            state.addProperty("needLogin", !known);
            state.addProperty("needRefresh", known && token.userId != 0 && token.expiresAt < System.currentTimeMillis());
            state.addProperty("nologin", known && token.userId == 0);
            return ok(state);
        });

        server.route("GET", "/api/v1/user/refreshtoken", r ->
        {
            JsonObject user = store.user(r.authorization);
            if (user == null)
            {
                return ApiServer.unauthorized();
            }
            store.dropToken(r.authorization);
            return ok(login(store, user.get("userInfoId").getAsInt(), user.get("loginType").getAsInt()));
        });

        server.route("POST", "/api/v1/login", r ->
        {
            int loginType = r.intParam("loginType", 0);
            String loginId = r.param("loginId");
            ApiServer.Raw refusal = checkLogin(loginType, loginId, r.field("loginPass"));
            if (refusal != null)
            {
                return refusal;
            }
            JsonObject user = store.userByLogin(loginType, loginId);
            if (user == null)
            {
                return error(101, "need signup");
            }
            if (Store.bool(user, "left"))
            {
                return error(1011, "left user");
            }
            user.addProperty("loginCount", user.has("loginCount") ? user.get("loginCount").getAsInt() + 1 : 1);
            return ok(login(store, user.get("userInfoId").getAsInt(), loginType));
        });

        server.route("POST", "/api/v1/signup4", r ->
        {
            int loginType = r.intParam("loginType", 0);
            String loginId = r.param("loginId");
            String nickname = r.param("nickname");
            ApiServer.Raw refusal = checkLogin(loginType, loginId, r.field("loginPass"));
            if (refusal != null)
            {
                return refusal;
            }
            ApiServer.Raw nicknameRefusal = nicknameRefusal(store, nickname, null);
            if (nicknameRefusal != null)
            {
                return nicknameRefusal;
            }
            // A Naver account joins once; one that left stays known as left (login answers 1011).
            if (store.userByLogin(loginType, loginId) != null)
            {
                return error(400, "already joined");
            }
            JsonObject user = new JsonObject();
            user.addProperty("loginType", loginType);
            user.addProperty("loginId", loginId);
            for (String key : new String[]{"email", "nickname", "jusoName0", "jusoName1", "uuid", "token", "os"})
            {
                user.addProperty(key, r.param(key));
            }
            for (String key : new String[]{"gender", "birthYear", "birthMonth", "birthDay", "birthType", "jusoCode0", "jusoCode1"})
            {
                user.addProperty(key, r.intParam(key, 0));
            }
            for (String key : new String[]{"allowed", "marketingAllowed", "emailAllowed"})
            {
                user.addProperty(key, r.boolParam(key));
            }
            user.addProperty("loginCount", 1);
            store.addUser(user);
            return ok(login(store, user.get("userInfoId").getAsInt(), loginType));
        });

        server.route("GET", "/api/v1/user/myinfo", r ->
        {
            JsonObject user = store.user(r.authorization);
            return user == null ? ApiServer.unauthorized() : ok(myInfo(user));
        });

        server.route("GET", "/api/v1/location", r ->
        {
            JsonArray regions = store.seed.getAsJsonObject("locations").getAsJsonArray(String.valueOf(r.intParam("code", 0)));
            return ok(regions == null ? new JsonArray() : regions);
        });
    }

    /** Why a nickname can't be taken (1005 invalid, 1003 another user's), or null; self may keep its own. */
    static ApiServer.Raw nicknameRefusal(Store store, String nickname, JsonObject self)
    {
        if (nickname == null || !NICKNAME.matcher(nickname).matches())
        {
            return error(1005, "invalid nickname");
        }
        JsonObject holder = store.userByNickname(nickname);
        if (holder != null && holder != self)
        {
            return error(1003, "nickname in use");
        }
        return null;
    }

    /** The user's own info as the app reads it (UserMyInfoModel), without the sign-in secrets. */
    static JsonObject myInfo(JsonObject user)
    {
        JsonObject info = user.deepCopy();
        info.remove("loginId");
        info.remove("token");
        info.remove("left");
        return info;
    }

    private static JsonObject login(Store store, int userId, int loginType)
    {
        JsonObject login = new JsonObject();
        login.addProperty("token", store.issueToken(userId));
        login.addProperty("loginType", loginType);
        JsonObject user = store.userById(userId);
        login.addProperty("loginCount", user != null && user.has("loginCount") ? user.get("loginCount").getAsInt() : 0);
        return login;
    }

    /**
     * Naver is the only sign-in (1000 for another login type); the Naver access token sent in the form field loginPass must be
     * the account's own (400 otherwise). Null when the sign-in may go on.
     */
    private static ApiServer.Raw checkLogin(int loginType, String loginId, String loginPass)
    {
        if (loginType != LOGIN_TYPE_NAVER)
        {
            return error(1000, "invalid login type");
        }
        if (loginId == null || !loginId.equals(naverAccount(loginPass)))
        {
            return error(400, "invalid naver token");
        }
        return null;
    }

    /** The Naver account behind a Naver access token (with or without "Bearer "), or null. */
    static String naverAccount(String authorization)
    {
        if (authorization == null)
        {
            return null;
        }
        String token = Store.strip(authorization);
        return token.startsWith(NAVER_TOKEN_PREFIX) && token.length() > NAVER_TOKEN_PREFIX.length()
                ? token.substring(NAVER_TOKEN_PREFIX.length()) : null;
    }
}
