// Part of the stand-in for the app's back end (see ApiServer): the home feed (home/items2), built from the stored
// posts, massages and events and from whether the caller has a skin diagnosis.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static stub.server.ApiServer.ok;

final class HomeApi
{
    static final int TYPE_BEAUTY = 1;
    static final int TYPE_COMMUNITY = 2;
    static final int TYPE_AESTHE = 4;
    /** The postType the app opens as a massage (HomeRecommItem, DiagRecommItem). */
    static final int TYPE_MASSAGE = 9999;

    private HomeApi()
    {
    }

    static void register(ApiServer server)
    {
        Store store = server.store;
        server.route("GET", "/api/v1/home/items2", r ->
        {
            JsonObject texts = store.seed.getAsJsonObject("home");
            int count = texts.get("count").getAsInt();
            JsonObject user = store.user(r.authorization);
            int userId = user == null ? 0 : user.get("userInfoId").getAsInt();
            JsonArray groups = new JsonArray();

            JsonObject welcome = texts.getAsJsonObject("welcome").deepCopy();
            String name = user == null ? texts.get("guestName").getAsString() : Store.str(user, "nickname");
            welcome.addProperty("title1", String.format(welcome.get("title1").getAsString(), name));
            groups.add(group("WELCOME", "titleData", welcome));

            JsonObject intro = new JsonObject();
            intro.addProperty("videoUrl", store.url(texts.get("introVideoUrl").getAsString()));
            groups.add(group("INTRO", "intro", intro));

            groups.add(group("SKIN_DIAG", "titleData", texts.getAsJsonObject("skinDiag")));

            JsonObject guide = new JsonObject();
            guide.addProperty("type", user == null ? "NO_LOGIN" : store.hasDiagnosis(userId) ? "DONE" : "NOT_YET");
            groups.add(group("SKIN_GUIDE", "skinGuide", guide));

            JsonArray recommand = new JsonArray();
            for (JsonObject post : ApiServer.first(store.postsOfType(TYPE_AESTHE), count))
            {
                recommand.add(postData(store, post));
            }
            List<JsonObject> massages = new ArrayList<>();
            for (JsonObject massage : MassageApi.shown(store))
            {
                // a negative massageId is the massage list's video entry, no massage
                if (massage.get("massageId").getAsInt() >= 0)
                {
                    massages.add(massage);
                }
            }
            for (JsonObject massage : ApiServer.first(massages, count))
            {
                recommand.add(massageData(store, massage, texts.get("massageLabel").getAsString()));
            }
            JsonObject recommandGroup = group("RECOMMAND", "titleData", title(texts.get("recommand").getAsString()));
            recommandGroup.add("recommandList", recommand);
            groups.add(recommandGroup);

            JsonArray community = new JsonArray();
            for (JsonObject post : ApiServer.first(PostQueries.visible(store, store.postsOfType(TYPE_COMMUNITY), userId), count))
            {
                JsonObject item = new JsonObject();
                item.addProperty("postId", post.get("id").getAsInt());
                item.addProperty("subject", Store.str(post, "subject"));
                item.addProperty("mainImg", store.url(Store.str(post, "mainImg")));
                JsonObject author = store.userById(post.get("userInfoId").getAsInt());
                item.addProperty("nickName", author == null ? null : Store.str(author, "nickname"));
                item.addProperty("likeCount", PostQueries.heartCount(store, post));
                item.addProperty("likeType", PostQueries.hearted(store, post, userId) ? PostApi.CHECKED : PostApi.UNCHECKED);
                community.add(item);
            }
            JsonObject communityGroup = group("COMMUNITY", "titleData", title(texts.get("community").getAsString()));
            communityGroup.add("communityList", community);
            groups.add(communityGroup);

            JsonArray beauty = new JsonArray();
            for (JsonObject post : ApiServer.first(store.postsOfType(TYPE_BEAUTY), count))
            {
                beauty.add(postData(store, post));
            }
            JsonObject beautyGroup = group("BEAUTY", "titleData", title(texts.get("beauty").getAsString()));
            beautyGroup.add("beautyList", beauty);
            groups.add(beautyGroup);

            JsonArray events = new JsonArray();
            for (com.google.gson.JsonElement e : store.seedArray("events"))
            {
                JsonObject event = e.getAsJsonObject().deepCopy();
                event.addProperty("mainImg", store.url(Store.str(event, "mainImg")));
                event.addProperty("shareUrl", store.url(Store.str(event, "shareUrl")));
                events.add(event);
            }
            JsonObject eventGroup = new JsonObject();
            eventGroup.addProperty("groupType", "EVENT");
            eventGroup.add("eventList", events);
            groups.add(eventGroup);
            return ok(groups);
        });

        // The page an event banner opens (its shareUrl): the event's subject and picture.
        server.route("GET", "/web/events/{id}", r ->
        {
            for (com.google.gson.JsonElement e : store.seedArray("events"))
            {
                JsonObject event = e.getAsJsonObject();
                if (r.path.equals("/" + Store.str(event, "shareUrl")))
                {
                    String html = "<html><body><h1>" + escape(Store.str(event, "subject")) + "</h1><img src=\""
                            + escape(store.url(Store.str(event, "mainImg"))) + "\"></body></html>";
                    return new ApiServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new ApiServer.Raw(404, "text/html; charset=utf-8", new byte[0]);
        });
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A post as the home lists read it (RespHomePostDataModel). */
    static JsonObject postData(Store store, JsonObject post)
    {
        JsonObject item = new JsonObject();
        item.addProperty("postId", post.get("id").getAsInt());
        item.addProperty("postType", post.get("postType").getAsInt());
        item.addProperty("subject", Store.str(post, "subject"));
        item.addProperty("mainImg", store.url(Store.str(post, "mainImg")));
        item.addProperty("featTypeStr", Store.str(post, "label"));
        item.addProperty("shareUrl", store.url(Store.str(post, "shareUrl")));
        return item;
    }

    /** A massage as the home lists read it: a post of TYPE_MASSAGE whose postId is the massage's id. */
    static JsonObject massageData(Store store, JsonObject massage, String label)
    {
        JsonObject item = new JsonObject();
        item.addProperty("postId", massage.get("massageId").getAsInt());
        item.addProperty("postType", TYPE_MASSAGE);
        item.addProperty("subject", Store.str(massage, "title"));
        item.addProperty("mainImg", store.url(Store.str(massage, "mainImg")));
        item.addProperty("featTypeStr", label);
        return item;
    }

    private static JsonObject group(String type, String key, JsonObject value)
    {
        JsonObject group = new JsonObject();
        group.addProperty("groupType", type);
        group.add(key, value);
        return group;
    }

    private static JsonObject title(String title1)
    {
        JsonObject title = new JsonObject();
        title.addProperty("title1", title1);
        return title;
    }
}
