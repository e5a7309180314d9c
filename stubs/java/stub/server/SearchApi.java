// Part of the stand-in for the app's back end (see ApiServer): search. search/init gives the popular tags of the
// stored posts and a group of popular posts; search/search gives the posts of one type whose subject, text or tags
// contain the search key.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.server.ApiServer.ok;

final class SearchApi
{
    /** viewType whose data is a diagnosis result as JSON, not text to search. */
    private static final int VIEW_TYPE_DIAG_RESULT = 2;

    private SearchApi()
    {
    }

    static void register(ApiServer server)
    {
        Store store = server.store;
        server.route("GET", "/api/v1/search/init", r ->
        {
            JsonObject texts = store.seed.getAsJsonObject("search");
            int userId = store.userId(r.authorization);
            List<JsonObject> posts = PostQueries.visible(store, newestFirst(store), userId);
            JsonArray tags = new JsonArray();
            for (String tag : popularTags(posts, texts.get("tagCount").getAsInt()))
            {
                tags.add(tag);
            }
            JsonArray popular = new JsonArray();
            for (JsonObject post : popularPosts(store, posts, texts.get("postCount").getAsInt()))
            {
                popular.add(PostApi.postInfo(store, post, userId));
            }
            JsonObject group = new JsonObject();
            group.addProperty("subject", texts.get("popularSubject").getAsString());
            group.add("relPostList", popular);
            JsonObject info = new JsonObject();
            info.add("taglist", tags);
            info.add("postGrp", group);
            return ok(info);
        });

        server.route("GET", "/api/v1/search/search", r ->
        {
            String key = r.param("srchkey");
            int userId = store.userId(r.authorization);
            JsonArray list = new JsonArray();
            List<JsonObject> posts = PostQueries.visible(store, store.postsOfType(r.intParam("type", 0)), userId);
            for (JsonObject post : posts)
            {
                if (matches(post, key))
                {
                    list.add(PostApi.postInfo(store, post, userId));
                }
            }
            return ok(list);
        });
    }

    private static List<JsonObject> newestFirst(Store store)
    {
        List<JsonObject> list = new ArrayList<>(store.posts);
        java.util.Collections.reverse(list);
        return list;
    }

    /** The tags of the posts a search finds (beauty, community, aesthetician) used most often, ties newest first. */
    private static List<String> popularTags(List<JsonObject> posts, int count)
    {
        Map<String, Integer> uses = new LinkedHashMap<>();
        for (JsonObject post : posts)
        {
            int type = post.get("postType").getAsInt();
            if (type != HomeApi.TYPE_BEAUTY && type != HomeApi.TYPE_COMMUNITY && type != HomeApi.TYPE_AESTHE)
            {
                continue;
            }
            for (String tag : PostQueries.tags(post))
            {
                uses.merge(tag, 1, Integer::sum);
            }
        }
        List<String> list = new ArrayList<>(uses.keySet());
        list.sort((a, b) -> uses.get(b) - uses.get(a));
        return ApiServer.first(list, count);
    }

    /** Beauty and aesthetician posts with the most hearts, ties newest first. */
    private static List<JsonObject> popularPosts(Store store, List<JsonObject> posts, int count)
    {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : posts)
        {
            int type = post.get("postType").getAsInt();
            if (type == HomeApi.TYPE_BEAUTY || type == HomeApi.TYPE_AESTHE)
            {
                list.add(post);
            }
        }
        list.sort((a, b) -> PostQueries.heartCount(store, b) - PostQueries.heartCount(store, a));
        return ApiServer.first(list, count);
    }

    /** Whether the subject, the text (markup left out) or one of the tags contains the key, ignoring case. */
    private static boolean matches(JsonObject post, String key)
    {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty())
        {
            return false;
        }
        String text = Store.str(post, "data");
        if (text == null || String.valueOf(VIEW_TYPE_DIAG_RESULT).equals(Store.str(post, "viewType")))
        {
            text = "";
        }
        if (contains(Store.str(post, "subject"), k) || contains(text.replaceAll("<[^>]*>", ""), k))
        {
            return true;
        }
        for (String tag : PostQueries.tags(post))
        {
            if (contains(tag, k))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String value, String key)
    {
        return value != null && value.toLowerCase(Locale.ROOT).contains(key);
    }
}
