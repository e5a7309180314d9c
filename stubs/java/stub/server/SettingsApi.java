// Part of the stand-in for the app's back end (see ApiServer): the user's own settings (private info, profile,
// marketing consent, leaving), the devices' push tokens with their push consent, and the misc HTML pages.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import static stub.server.ApiServer.error;
import static stub.server.ApiServer.ok;

final class SettingsApi
{
    private SettingsApi()
    {
    }

    /** The push devices, one record {uuid, pushToken, os, allowed, userInfoId} per uuid and push token. */
    static final class State
    {
        final Map<String, JsonObject> devices = new HashMap<>();
    }

    static void register(ApiServer server)
    {
        Store store = server.store;

        server.route("POST", "/api/v1/user/updateUserInfo", r ->
        {
            JsonObject user = store.user(r.authorization);
            if (user == null)
            {
                return ApiServer.unauthorized();
            }
            int year = r.intParam("birthYear", 0);
            int month = r.intParam("birthMonth", 0);
            int day = r.intParam("birthDay", 0);
            int gender = r.intParam("gender", 0);
            if (gender < 0 || gender > 2 || !isPastDate(year, month, day))
            {
                return error(400, "invalid gender or birthday");
            }
            int code0 = r.intParam("jusoCode0", 0);
            int code1 = r.intParam("jusoCode1", 0);
            String name0 = regionName(store, 0, code0);
            String name1 = regionName(store, code0, code1);
            if (code0 != 0 && (name0 == null || name1 == null) || code0 == 0 && code1 != 0)
            {
                return error(400, "invalid region");
            }
            user.addProperty("gender", gender);
            user.addProperty("birthYear", year);
            user.addProperty("birthMonth", month);
            user.addProperty("birthDay", day);
            user.addProperty("jusoCode0", code0);
            user.addProperty("jusoName0", name0);
            user.addProperty("jusoCode1", code1);
            user.addProperty("jusoName1", name1);
            user.addProperty("emailAllowed", r.boolParam("emailAllowed"));
            return ok(UserApi.myInfo(user));
        });

        server.route("POST", "/api/v1/user/updateUserProfile", r -> updateProfile(store, r, true));
        server.route("POST", "/api/v1/user/updateUserProfileNoImage", r -> updateProfile(store, r, false));

        server.route("POST", "/api/v1/pushtoken/update", r ->
        {
            JsonObject user = store.user(r.authorization);
            if (user == null)
            {
                return ApiServer.unauthorized();
            }
            String uuid = r.param("uuid");
            String pushToken = r.param("pushToken");
            if (uuid == null || uuid.isEmpty() || pushToken == null || pushToken.isEmpty())
            {
                return error(400, "no uuid or push token");
            }
            JsonObject device = new JsonObject();
            device.addProperty("uuid", uuid);
            device.addProperty("pushToken", pushToken);
            device.addProperty("os", r.param("os"));
            device.addProperty("allowed", r.boolParam("allowed"));
            device.add("userInfoId", user.get("userInfoId"));
            state(store).devices.put(uuid + " " + pushToken, device);
            return ok(null);
        });

        server.route("POST", "/api/v1/pushtoken/getPushTokenState", r ->
        {
            JsonObject user = store.user(r.authorization);
            if (user == null)
            {
                return ApiServer.unauthorized();
            }
            JsonObject device = state(store).devices.get(r.param("uuid") + " " + r.param("pushToken"));
            JsonObject tokenState = new JsonObject();
            tokenState.addProperty("allowed", device != null && Store.bool(device, "allowed"));
            tokenState.addProperty("marketingAllowed", Store.bool(user, "marketingAllowed"));
            return ok(tokenState);
        });

        server.route("GET", "/api/v1/user/updateMarketingAllowed", r ->
        {
            JsonObject user = store.user(r.authorization);
            if (user == null)
            {
                return ApiServer.unauthorized();
            }
            user.addProperty("marketingAllowed", r.boolParam("marketingAllowed"));
            return ok(null);
        });

        server.route("GET", "/api/v1/user/leave2", r ->
        {
            JsonObject user = store.user(r.authorization);
            if (user == null)
            {
                return ApiServer.unauthorized();
            }
            user.addProperty("left", true);
            user.addProperty("leaveReason", r.param("reason"));
            return ok(null);
        });

        server.route("GET", "/api/v1/misc/license", r ->
        {
            JsonElement license = misc(store).getAsJsonObject("license").get(String.valueOf(r.param("os")));
            return license == null ? error(400, "no license for os") : ok(license.getAsString());
        });
        server.route("GET", "/api/v1/misc/privacy", r -> ok(misc(store).get("privacy").getAsString()));
        server.route("GET", "/api/v1/misc/terms", r -> ok(misc(store).get("terms").getAsString()));
        // The app-share page (FullWebActivity), for the member whose login token it carries.
        server.route("GET", "/share/app", r ->
        {
            JsonObject user = store.user(r.param("token"));
            String page = String.format(misc(store).get("sharePage").getAsString(), user == null ? "" : Store.str(user, "nickname"));
            return new ApiServer.Raw(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    /** The nickname (as sign-up takes it) and, with an image, a new photo; an empty photo part keeps the old one. */
    private static Object updateProfile(Store store, ApiServer.Request r, boolean withImage)
    {
        JsonObject user = store.user(r.authorization);
        if (user == null)
        {
            return ApiServer.unauthorized();
        }
        String nickname = r.param("nickname");
        ApiServer.Raw refusal = UserApi.nicknameRefusal(store, nickname, user);
        if (refusal != null)
        {
            return refusal;
        }
        user.addProperty("nickname", nickname);
        byte[] photo = r.parts.get("photo");
        if (!withImage)
        {
            user.add("profilepath", null);
        }
        else if (photo != null && photo.length > 0)
        {
            user.addProperty("profilepath", store.url(store.putFile(photo, "jpg")));
        }
        return ok(UserApi.myInfo(user));
    }

    private static State state(Store store)
    {
        return store.area("settings", State::new);
    }

    private static JsonObject misc(Store store)
    {
        return store.seed.getAsJsonObject("misc");
    }

    /** The region's name in the list under parent (0 = the top level), or null when it isn't there. */
    private static String regionName(Store store, int parent, int code)
    {
        JsonArray regions = store.seed.getAsJsonObject("locations").getAsJsonArray(String.valueOf(parent));
        if (regions != null)
        {
            for (JsonElement region : regions)
            {
                if (region.getAsJsonObject().get("code").getAsInt() == code)
                {
                    return region.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    private static boolean isPastDate(int year, int month, int day)
    {
        try
        {
            return !LocalDate.of(year, month, day).isAfter(LocalDate.now());
        }
        catch (DateTimeException e)
        {
            return false;
        }
    }
}
