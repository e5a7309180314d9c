// Part of the stand-in for the app's back end (see ApiServer): the in-memory store, seeded from one data file
// (stubs/data/api-data.json). Records are kept as JSON objects whose keys are the Gson names the app reads.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store
{
    /** A login token lives this long before validationtoken asks for a refresh. */
    public static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;

    public final JsonObject seed;
    public final List<JsonObject> users = new ArrayList<>();
    /** Every post, newest last; each keeps the seed's keys plus the counts the endpoints keep up to date. */
    public final List<JsonObject> posts = new ArrayList<>();
    /** Diagnoses made, as {userInfoId, ...}; the home feed tells from them whether a user has one. */
    public final List<JsonObject> diagnoses = new ArrayList<>();
    /** Per post id, the users who gave it a heart, and who bookmarked it. */
    public final Map<Integer, java.util.Set<Integer>> hearts = new HashMap<>();
    public final Map<Integer, java.util.Set<Integer>> bookmarks = new HashMap<>();
    /** Per user, the coupon popups earned and not yet claimed (popupType), and those claimed. */
    public final Map<Integer, java.util.Set<Integer>> earnedPopups = new HashMap<>();
    public final Map<Integer, java.util.Set<Integer>> claimedPopups = new HashMap<>();
    /** The server's own base URL, which relative picture and page paths are made absolute with. */
    String baseUrl = "";
    private final Map<String, Token> mTokens = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private int mNextUserId = 1;

    static final class Token
    {
        final int userId;
        long expiresAt;

        Token(int userId, long expiresAt)
        {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    /** Each endpoint area's own state (comments, coupons, progress ...), by name; reset() empties it. */
    private final Map<String, Object> mAreas = new HashMap<>();

    Store(String dataFile) throws IOException
    {
        seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        reset();
    }

    /** Back to the data file's content, as at the server's start. */
    public synchronized void reset()
    {
        users.clear();
        posts.clear();
        diagnoses.clear();
        hearts.clear();
        bookmarks.clear();
        earnedPopups.clear();
        claimedPopups.clear();
        mTokens.clear();
        mFiles.clear();
        mAreas.clear();
        mNextUserId = 1;
        for (JsonElement user : seed.getAsJsonArray("users"))
        {
            addUser(user.getAsJsonObject().deepCopy());
        }
        for (JsonElement post : seed.getAsJsonArray("posts"))
        {
            posts.add(post.getAsJsonObject().deepCopy());
        }
    }

    /** An area's state object, made by the factory on first use after a reset. */
    @SuppressWarnings("unchecked")
    public <T> T area(String name, java.util.function.Supplier<T> factory)
    {
        return (T) mAreas.computeIfAbsent(name, k -> factory.get());
    }

    public JsonObject post(int id)
    {
        for (JsonObject post : posts)
        {
            if (post.get("id").getAsInt() == id)
            {
                return post;
            }
        }
        return null;
    }

    /** The posts of a type, newest first. */
    public List<JsonObject> postsOfType(int postType)
    {
        List<JsonObject> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--)
        {
            if (posts.get(i).get("postType").getAsInt() == postType)
            {
                list.add(posts.get(i));
            }
        }
        return list;
    }

    /**
     * The coupon popup an action earns (its popupType in the data file's "popups", e.g. "appShare"), the first
     * time a signed-in user does it; 0 after that, for guests, and for actions without a coupon.
     */
    public int popup(int userId, String action)
    {
        JsonElement type = seed.getAsJsonObject("popups").get(action);
        if (userId == 0 || type == null)
        {
            return 0;
        }
        int popupType = type.getAsInt();
        if (claimedPopups.getOrDefault(userId, java.util.Collections.emptySet()).contains(popupType)
                || !earnedPopups.computeIfAbsent(userId, k -> new java.util.HashSet<>()).add(popupType))
        {
            return 0;
        }
        return popupType;
    }

    public boolean hasDiagnosis(int userId)
    {
        for (JsonObject diagnosis : diagnoses)
        {
            if (diagnosis.get("userInfoId").getAsInt() == userId)
            {
                return true;
            }
        }
        return false;
    }

    /** A path of this server (img/.., files/.., web/..) made absolute; other values as they are. */
    public String url(String path)
    {
        return path == null || path.isEmpty() || path.contains("://") ? path : baseUrl + path;
    }

    public JsonObject addUser(JsonObject user)
    {
        if (!user.has("userInfoId"))
        {
            user.addProperty("userInfoId", mNextUserId);
        }
        mNextUserId = Math.max(mNextUserId, user.get("userInfoId").getAsInt() + 1);
        users.add(user);
        return user;
    }

    public JsonObject userById(int userId)
    {
        for (JsonObject user : users)
        {
            if (user.get("userInfoId").getAsInt() == userId)
            {
                return user;
            }
        }
        return null;
    }

    public JsonObject userByLogin(int loginType, String loginId)
    {
        for (JsonObject user : users)
        {
            if (user.get("loginType").getAsInt() == loginType && user.get("loginId").getAsString().equals(loginId))
            {
                return user;
            }
        }
        return null;
    }

    public JsonObject userByNickname(String nickname)
    {
        for (JsonObject user : users)
        {
            if (nickname.equals(str(user, "nickname")))
            {
                return user;
            }
        }
        return null;
    }

    /** Issues a token for a user (0 = guest). */
    public String issueToken(int userId)
    {
        String token = (userId == 0 ? "guest-" : "login-") + UUID.randomUUID();
        mTokens.put(token, new Token(userId, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        return token;
    }

    Token token(String token)
    {
        return token == null ? null : mTokens.get(strip(token));
    }

    void dropToken(String token)
    {
        mTokens.remove(strip(token));
    }

    /** Makes a token past its lifetime, as time would. */
    public void expireToken(String token)
    {
        token(token).expiresAt = System.currentTimeMillis() - 1;
    }

    /** The user behind an Authorization header ("Bearer <token>" or the bare token); null for guests and unknown tokens. */
    public JsonObject user(String authorization)
    {
        Token token = token(authorization);
        if (token == null || token.userId == 0)
        {
            return null;
        }
        JsonObject user = userById(token.userId);
        return user == null || bool(user, "left") ? null : user;
    }

    public int userId(String authorization)
    {
        JsonObject user = user(authorization);
        return user == null ? 0 : user.get("userInfoId").getAsInt();
    }

    public String putFile(byte[] data, String extension)
    {
        String name = UUID.randomUUID() + "." + extension;
        mFiles.put(name, data);
        return "files/" + name;
    }

    public byte[] file(String name)
    {
        return mFiles.get(name);
    }

    public JsonArray seedArray(String name)
    {
        return seed.getAsJsonArray(name);
    }

    static String strip(String authorization)
    {
        return authorization.startsWith("Bearer ") ? authorization.substring(7) : authorization;
    }

    public static String str(JsonObject o, String key)
    {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static boolean bool(JsonObject o, String key)
    {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
