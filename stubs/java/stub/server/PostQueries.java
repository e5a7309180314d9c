// Part of the stand-in for the app's back end (see ApiServer): the rules every post endpoint shares: who may see a
// post, and the per-user hearts and bookmarks with their counts.
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PostQueries
{
    private PostQueries()
    {
    }

    /** Private posts are seen by their author alone. */
    static List<JsonObject> visible(Store store, List<JsonObject> posts, int userId)
    {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : posts)
        {
            if (!Store.bool(post, "ispriv") || post.get("userInfoId").getAsInt() == userId)
            {
                list.add(post);
            }
        }
        return list;
    }

    static Set<Integer> users(java.util.Map<Integer, Set<Integer>> map, JsonObject post)
    {
        return map.computeIfAbsent(post.get("id").getAsInt(), k -> new HashSet<>());
    }

    static int heartCount(Store store, JsonObject post)
    {
        return users(store.hearts, post).size();
    }

    static boolean hearted(Store store, JsonObject post, int userId)
    {
        return userId != 0 && users(store.hearts, post).contains(userId);
    }

    static boolean bookmarked(Store store, JsonObject post, int userId)
    {
        return userId != 0 && users(store.bookmarks, post).contains(userId);
    }

    /** A post's tags: its comma-separated "tags", trimmed, without empty ones. */
    static List<String> tags(JsonObject post)
    {
        List<String> list = new ArrayList<>();
        String tags = Store.str(post, "tags");
        if (tags != null)
        {
            for (String tag : tags.split(","))
            {
                if (!tag.trim().isEmpty())
                {
                    list.add(tag.trim());
                }
            }
        }
        return list;
    }
}
