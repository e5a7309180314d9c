// Part of the stand-in for the app's back end (see ApiServer): the community's skin notes: a note written or
// updated (user/mynoteupload, its picture stored and served back as the post's mainImg), the tags notes use
// (user/mynotetag) and a post removed by its author (DELETE posts/{id}).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

import static stub.server.ApiServer.error;
import static stub.server.ApiServer.ok;

final class CommunityApi
{
    static final int TYPE_COMMUNITY = 2;
    static final int VIEW_NOTE = 1;
    static final int VIEW_HOME_CARE = 4;
    static final int STATE_OPEN = 1;
    static final int STATE_PRIVATE = 16;

    private CommunityApi()
    {
    }

    static void register(ApiServer server)
    {
        Store store = server.store;

        server.route("DELETE", "/api/v1/posts/{id}", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return ApiServer.unauthorized();
            }
            JsonObject post = store.post(r.pathInt("id"));
            if (post == null)
            {
                return error(404, "no such post");
            }
            if (post.get("userInfoId").getAsInt() != userId)
            {
                return error(403, "not the author");
            }
            store.posts.remove(post);
            store.hearts.remove(post.get("id").getAsInt());
            store.bookmarks.remove(post.get("id").getAsInt());
            return ok(post.get("id").getAsInt());
        });

        // A new note (postid 0) comes as a multipart form with its picture in mainImg; an update names its post
        // and sends no picture. The answer of a new note is the coupon popup it earns (0 for none).
        server.route("POST", "/api/v1/user/mynoteupload", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return ApiServer.unauthorized();
            }
            int postId = r.intParam("postid", 0);
            boolean homeCare = r.boolParam("isHomeCareProg");
            JsonObject post;
            if (postId == 0)
            {
                byte[] picture = r.parts.get("mainImg");
                if (picture == null || picture.length == 0)
                {
                    return error(400, "no picture");
                }
                post = new JsonObject();
                post.addProperty("id", nextPostId(store));
                post.addProperty("userInfoId", userId);
                post.addProperty("postType", TYPE_COMMUNITY);
                post.addProperty("viewType", homeCare ? VIEW_HOME_CARE : VIEW_NOTE);
                post.addProperty("mainImg", store.putFile(picture, "jpg"));
                post.addProperty("shareUrl", "web/posts/" + post.get("id").getAsInt());
                post.addProperty("regdate", System.currentTimeMillis());
                post.addProperty("isHomeCareProg", homeCare);
                store.posts.add(post);
            }
            else
            {
                post = store.post(postId);
                if (post == null)
                {
                    return error(404, "no such post");
                }
                if (post.get("userInfoId").getAsInt() != userId)
                {
                    return error(403, "not the author");
                }
            }
            boolean priv = r.boolParam("ispriv");
            post.addProperty("ispriv", priv);
            post.addProperty("state", priv ? STATE_PRIVATE : STATE_OPEN);
            post.addProperty("subject", r.param("subject"));
            post.addProperty("data", r.param("data"));
            post.addProperty("tags", r.param("tags"));
            return ok(postId == 0 ? store.popup(userId, "note") : 0);
        });

        // The tags the notes (home-care ones, or the others) that the caller can see use, newest note first.
        server.route("GET", "/api/v1/user/mynotetag", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return ApiServer.unauthorized();
            }
            boolean homeCare = r.boolParam("isHomeCareProg");
            Set<String> tags = new LinkedHashSet<>();
            for (JsonObject post : PostQueries.visible(store, store.postsOfType(TYPE_COMMUNITY), userId))
            {
                if (Store.bool(post, "isHomeCareProg") == homeCare)
                {
                    tags.addAll(PostQueries.tags(post));
                }
            }
            JsonArray list = new JsonArray();
            tags.forEach(list::add);
            return ok(list);
        });
    }

    private static int nextPostId(Store store)
    {
        int max = 0;
        for (JsonObject post : store.posts)
        {
            max = Math.max(max, post.get("id").getAsInt());
        }
        return max + 1;
    }
}
