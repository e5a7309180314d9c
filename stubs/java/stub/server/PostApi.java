// Part of the stand-in for the app's back end (see ApiServer): posts of every type by offset and limit (a list's
// bundles of related posts on its first page), one post with the caller's heart and bookmark, hearts, bookmarks and
// the user's bookmark list, comments per post, reports, the app-share action, coupons issued per popupType, and
// the post pages (web/posts/{id}) that the web screens load.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.ApiServer.error;
import static stub.server.ApiServer.fail;
import static stub.server.ApiServer.ok;

final class PostApi
{
    /** A bundle whose posts (relPostIds) are shown together on the first page of the list of their type. */
    static final int TYPE_GROUP = 256;
    /** heart, bookmark and checked as the app reads them. */
    static final int CHECKED = 2;
    static final int UNCHECKED = 1;
    static final int TARGET_POST = 1;
    static final int TARGET_COMMENT = 2;
    /** The report reasons ReportDialog sends. */
    private static final Set<Integer> REASONS = new java.util.HashSet<>(java.util.Arrays.asList(1, 2, 4, 8));
    static final String COUPON_ISSUED = "S001";
    static final String COUPON_NOT_EARNED = "E001";
    static final String COUPON_CLAIMED = "E002";

    /** This area's state: the comments, when each bookmark was made, and the reports. */
    static final class State
    {
        final List<JsonObject> comments = new ArrayList<>();
        /** Per "userId/postId", the bookmark's record (id, regdate); whether it is set lives in Store.bookmarks. */
        final Map<String, JsonObject> bookmarkRecords = new HashMap<>();
        final List<JsonObject> reports = new ArrayList<>();
        int nextId = 1;
    }

    private PostApi()
    {
    }

    static void register(ApiServer server)
    {
        Store store = server.store;

        // Registered before posts/{id}, which would take "list" for an id.
        server.route("GET", "/api/v1/posts/list", r ->
        {
            int userId = store.userId(r.authorization);
            int type = r.intParam("type", 0);
            int offset = r.intParam("offset", 0);
            boolean onlyMe = r.boolParam("onlyme");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : PostQueries.visible(store, store.postsOfType(type), userId))
            {
                if (!onlyMe || (userId != 0 && post.get("userInfoId").getAsInt() == userId))
                {
                    posts.add(post);
                }
            }
            JsonArray list = new JsonArray();
            if (offset == 0 && !onlyMe)
            {
                for (JsonObject group : groups(store, type, userId))
                {
                    list.add(postInfo(store, group, userId));
                }
            }
            for (JsonObject post : r.page(posts))
            {
                list.add(postInfo(store, post, userId));
            }
            return ok(list);
        });

        server.route("GET", "/api/v1/posts/{id}", r ->
        {
            int userId = store.userId(r.authorization);
            JsonObject post = visiblePost(store, r.pathInt("id"), userId);
            return post == null ? missing() : ok(postInfo(store, post, userId));
        });

        server.route("POST", "/api/v1/posts/{id}/hearts/{set}", r ->
        {
            int userId = store.userId(r.authorization);
            JsonObject post = visiblePost(store, r.pathInt("id"), userId);
            ApiServer.Raw refused = refusal(userId, post);
            if (refused != null)
            {
                return refused;
            }
            Set<Integer> users = PostQueries.users(store.hearts, post);
            if (!toggle(users, userId, r.pathParams.get("set")))
            {
                return error(400, "set or unset");
            }
            JsonObject heart = new JsonObject();
            heart.addProperty("checked", PostQueries.hearted(store, post, userId) ? CHECKED : UNCHECKED);
            heart.addProperty("count", PostQueries.heartCount(store, post));
            heart.addProperty("postId", post.get("id").getAsInt());
            heart.addProperty("userInfoId", userId);
            heart.addProperty("state", 1);
            heart.addProperty("upddate", System.currentTimeMillis());
            return ok(heart);
        });

        server.route("POST", "/api/v1/posts/{id}/bookmarks/{set}", r ->
        {
            int userId = store.userId(r.authorization);
            JsonObject post = visiblePost(store, r.pathInt("id"), userId);
            ApiServer.Raw refused = refusal(userId, post);
            if (refused != null)
            {
                return refused;
            }
            boolean was = PostQueries.bookmarked(store, post, userId);
            if (!toggle(PostQueries.users(store.bookmarks, post), userId, r.pathParams.get("set")))
            {
                return error(400, "set or unset");
            }
            State state = state(store);
            String key = userId + "/" + post.get("id").getAsInt();
            if (!was && PostQueries.bookmarked(store, post, userId))
            {
                JsonObject record = new JsonObject();
                record.addProperty("id", state.nextId++);
                record.addProperty("regdate", System.currentTimeMillis());
                state.bookmarkRecords.put(key, record);
            }
            return ok(bookmarkInfo(store, post, userId, state.bookmarkRecords.get(key)));
        });

        server.route("GET", "/api/v1/user/bookmarks", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return ApiServer.unauthorized();
            }
            State state = state(store);
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : PostQueries.visible(store, store.posts, userId))
            {
                if (PostQueries.bookmarked(store, post, userId))
                {
                    posts.add(post);
                }
            }
            // The newest bookmark first.
            posts.sort((a, b) -> recordId(state, userId, b) - recordId(state, userId, a));
            JsonArray list = new JsonArray();
            for (JsonObject post : r.page(posts))
            {
                list.add(bookmarkInfo(store, post, userId, state.bookmarkRecords.get(userId + "/" + post.get("id").getAsInt())));
            }
            return ok(list);
        });

        registerComments(server, store);
        registerReports(server, store);
        registerCoupons(server, store);

        // The post page by its share path, and by the app's own page address (Utils.getPostWebUrl).
        server.route("GET", "/web/post/view", r -> postPage(store, r.intParam("postId", 0), r));
        server.route("GET", "/web/posts/{id}", r -> postPage(store, r.pathInt("id"), r));
    }

    private static ApiServer.Raw postPage(Store store, int postId, ApiServer.Request r)
    {
        JsonObject post = visiblePost(store, postId, store.userId(r.authorization));
        if (post == null)
        {
            return new ApiServer.Raw(404, "text/html; charset=utf-8", new byte[0]);
        }
        return new ApiServer.Raw(200, "text/html; charset=utf-8", page(store, post).getBytes(StandardCharsets.UTF_8));
    }

    /** Comments, newest first; added by signed-in users, removed by their authors. */
    private static void registerComments(ApiServer server, Store store)
    {
        server.route("GET", "/api/v1/posts/{id}/comments", r ->
        {
            JsonObject post = visiblePost(store, r.pathInt("id"), store.userId(r.authorization));
            if (post == null)
            {
                return missing();
            }
            List<JsonObject> comments = comments(store, post.get("id").getAsInt());
            JsonArray list = new JsonArray();
            for (JsonObject comment : r.page(comments))
            {
                list.add(commentInfo(store, comment));
            }
            return ok(list);
        });

        server.route("POST", "/api/v1/posts/{id}/comments", r ->
        {
            int userId = store.userId(r.authorization);
            JsonObject post = visiblePost(store, r.pathInt("id"), userId);
            ApiServer.Raw refused = refusal(userId, post);
            if (refused != null)
            {
                return refused;
            }
            String data = r.param("data");
            if (data == null || data.trim().isEmpty())
            {
                return error(400, "empty comment");
            }
            State state = state(store);
            String now = String.valueOf(System.currentTimeMillis());
            JsonObject comment = new JsonObject();
            comment.addProperty("id", state.nextId++);
            comment.addProperty("postId", post.get("id").getAsInt());
            comment.addProperty("userInfoId", userId);
            comment.addProperty("data", data);
            comment.addProperty("state", 1);
            comment.addProperty("regdate", now);
            comment.addProperty("upddate", now);
            state.comments.add(comment);
            return ok(commentInfo(store, comment));
        });

        server.route("DELETE", "/api/v1/posts/{id}/comments/{commentId}", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return ApiServer.unauthorized();
            }
            JsonObject comment = comment(store, r.pathInt("commentId"));
            if (comment == null || comment.get("postId").getAsInt() != r.pathInt("id"))
            {
                return error(404, "no such comment");
            }
            if (comment.get("userInfoId").getAsInt() != userId)
            {
                return error(403, "not the author");
            }
            state(store).comments.remove(comment);
            return ok(comment.get("id").getAsInt());
        });
    }

    /** Reports of a post (target_type 1) or a comment (2) by a signed-in user; refusals in the header (HTTP 200). */
    private static void registerReports(ApiServer server, Store store)
    {
        server.route("POST", "/api/v1/reports", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return fail(401, "login needed");
            }
            int reason = r.intParam("reason", 0);
            int targetType = r.intParam("target_type", 0);
            int targetId = r.intParam("target_id", 0);
            if (!REASONS.contains(reason))
            {
                return fail(400, "unknown reason");
            }
            JsonObject target = targetType == TARGET_POST ? visiblePost(store, targetId, userId)
                    : targetType == TARGET_COMMENT ? comment(store, targetId) : null;
            if (target == null)
            {
                return fail(404, "no such target");
            }
            JsonObject report = new JsonObject();
            report.addProperty("reporter", userId);
            report.addProperty("reason", reason);
            report.addProperty("targetType", targetType);
            report.addProperty("targetId", targetId);
            report.addProperty("userId", target.get("userInfoId").getAsInt());
            state(store).reports.add(report);
            return ok(null);
        });
    }

    /** The app-share action and the coupons: an earned popupType is issued once, its coupons shown as a page. */
    private static void registerCoupons(ApiServer server, Store store)
    {
        server.route("GET", "/api/v1/user/appshare", r -> ok(store.popup(store.userId(r.authorization), "appShare")));

        server.route("GET", "/api/v1/coupon/getCouponIssue", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return ApiServer.unauthorized();
            }
            int popupType = r.intParam("popupType", 0);
            JsonObject texts = store.seed.getAsJsonObject("couponTexts");
            Set<Integer> claimed = store.claimedPopups.computeIfAbsent(userId, k -> new LinkedHashSet<>());
            Set<Integer> earned = store.earnedPopups.getOrDefault(userId, java.util.Collections.emptySet());
            JsonObject result = new JsonObject();
            if (claimed.contains(popupType))
            {
                result.addProperty("resultCode", COUPON_CLAIMED);
                result.addProperty("resultMsg", texts.get("claimed").getAsString());
            }
            else if (!earned.contains(popupType) || coupon(store, popupType) == null)
            {
                result.addProperty("resultCode", COUPON_NOT_EARNED);
                result.addProperty("resultMsg", texts.get("notEarned").getAsString());
            }
            else
            {
                earned.remove(popupType);
                claimed.add(popupType);
                JsonObject coupon = coupon(store, popupType);
                result.addProperty("resultCode", COUPON_ISSUED);
                result.addProperty("resultMsg", Store.str(coupon, "name") + " : " + Store.str(coupon, "benefit"));
            }
            return ok(result);
        });

        server.route("GET", "/api/v1/coupon/getCouponList", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return ApiServer.unauthorized();
            }
            JsonObject texts = store.seed.getAsJsonObject("couponTexts");
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(texts.get("title").getAsString())).append("</title></head><body>");
            Set<Integer> claimed = store.claimedPopups.getOrDefault(userId, java.util.Collections.emptySet());
            if (claimed.isEmpty())
            {
                html.append("<p class=\"empty\">").append(escape(texts.get("empty").getAsString())).append("</p>");
            }
            else
            {
                html.append("<ul>");
                for (int popupType : claimed)
                {
                    JsonObject coupon = coupon(store, popupType);
                    html.append("<li><h3>").append(escape(Store.str(coupon, "name"))).append("</h3><p>")
                            .append(escape(Store.str(coupon, "benefit"))).append("</p><p>")
                            .append(escape(String.format(texts.get("validity").getAsString(), coupon.get("days").getAsInt())))
                            .append("</p></li>");
                }
                html.append("</ul>");
            }
            return ok(html.append("</body></html>").toString());
        });
    }

    /** A post as PostInfo reads it: its stored keys, the paths made absolute, the author, the caller's state and counts. */
    static JsonObject postInfo(Store store, JsonObject post, int userId)
    {
        JsonObject info = post.deepCopy();
        info.remove("ispriv");
        info.remove("relPostIds");
        info.addProperty("mainImg", store.url(Store.str(post, "mainImg")));
        info.addProperty("shareUrl", store.url(Store.str(post, "shareUrl")));
        info.add("userInfo", userInfo(store, post.get("userInfoId").getAsInt()));
        info.addProperty("heart", PostQueries.hearted(store, post, userId) ? CHECKED : UNCHECKED);
        info.addProperty("heartCount", PostQueries.heartCount(store, post));
        info.addProperty("bookmark", PostQueries.bookmarked(store, post, userId) ? CHECKED : UNCHECKED);
        info.addProperty("commentCount", comments(store, post.get("id").getAsInt()).size());
        if (post.get("postType").getAsInt() == PlanApi.TYPE_PLAN)
        {
            info.addProperty("ongoing", PlanApi.ongoing(store, post.get("id").getAsInt(), userId));
        }
        if (post.has("relPostIds"))
        {
            JsonArray related = new JsonArray();
            for (JsonElement id : post.getAsJsonArray("relPostIds"))
            {
                JsonObject rel = visiblePost(store, id.getAsInt(), userId);
                if (rel != null)
                {
                    related.add(relInfo(store, rel));
                }
            }
            info.add("relPostList", related);
        }
        return info;
    }

    /** A related post as PostRelInfo reads it. */
    private static JsonObject relInfo(Store store, JsonObject post)
    {
        JsonObject rel = new JsonObject();
        rel.addProperty("id", post.get("id").getAsInt());
        rel.addProperty("postType", post.get("postType").getAsInt());
        for (String key : new String[]{"subject", "subject2", "subject3", "youtubeid"})
        {
            rel.addProperty(key, Store.str(post, key));
        }
        rel.addProperty("mainImg", store.url(Store.str(post, "mainImg")));
        rel.addProperty("shareUrl", store.url(Store.str(post, "shareUrl")));
        return rel;
    }

    /** The author as UserShortInfo reads it; null for editors' posts and for members who have left. */
    private static JsonElement userInfo(Store store, int userId)
    {
        JsonObject user = store.userById(userId);
        if (user == null || Store.bool(user, "left"))
        {
            return com.google.gson.JsonNull.INSTANCE;
        }
        JsonObject info = new JsonObject();
        info.addProperty("nickname", Store.str(user, "nickname"));
        info.addProperty("profilepath", store.url(Store.str(user, "profilepath")));
        return info;
    }

    /** The bundles shown atop the list of a type: those whose related posts are of that type, newest first. */
    private static List<JsonObject> groups(Store store, int type, int userId)
    {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject group : store.postsOfType(TYPE_GROUP))
        {
            JsonArray ids = group.getAsJsonArray("relPostIds");
            JsonObject first = ids == null || ids.size() == 0 ? null : store.post(ids.get(0).getAsInt());
            if (type != TYPE_GROUP && first != null && first.get("postType").getAsInt() == type)
            {
                list.add(group);
            }
        }
        return PostQueries.visible(store, list, userId);
    }

    private static JsonObject bookmarkInfo(Store store, JsonObject post, int userId, JsonObject record)
    {
        JsonObject bookmark = new JsonObject();
        bookmark.addProperty("id", record == null ? 0 : record.get("id").getAsInt());
        bookmark.addProperty("postId", post.get("id").getAsInt());
        bookmark.addProperty("userInfoId", userId);
        bookmark.addProperty("regdate", record == null ? 0 : record.get("regdate").getAsLong());
        bookmark.addProperty("upddate", System.currentTimeMillis());
        bookmark.addProperty("state", 1);
        bookmark.addProperty("checked", PostQueries.bookmarked(store, post, userId) ? CHECKED : UNCHECKED);
        bookmark.addProperty("count", PostQueries.users(store.bookmarks, post).size());
        bookmark.add("targetPost", postInfo(store, post, userId));
        return bookmark;
    }

    private static int recordId(State state, int userId, JsonObject post)
    {
        JsonObject record = state.bookmarkRecords.get(userId + "/" + post.get("id").getAsInt());
        return record == null ? 0 : record.get("id").getAsInt();
    }

    /** "set" adds the user, "unset" takes them away; false for anything else. */
    private static boolean toggle(Set<Integer> users, int userId, String set)
    {
        if ("set".equals(set))
        {
            users.add(userId);
            return true;
        }
        if ("unset".equals(set))
        {
            users.remove(userId);
            return true;
        }
        return false;
    }

    private static JsonObject commentInfo(Store store, JsonObject comment)
    {
        JsonObject info = comment.deepCopy();
        info.add("userInfo", userInfo(store, comment.get("userInfoId").getAsInt()));
        return info;
    }

    /** A post's comments, newest first. */
    private static List<JsonObject> comments(Store store, int postId)
    {
        List<JsonObject> all = state(store).comments;
        List<JsonObject> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--)
        {
            if (all.get(i).get("postId").getAsInt() == postId)
            {
                list.add(all.get(i));
            }
        }
        return list;
    }

    private static JsonObject comment(Store store, int commentId)
    {
        for (JsonObject comment : state(store).comments)
        {
            if (comment.get("id").getAsInt() == commentId)
            {
                return comment;
            }
        }
        return null;
    }

    /** The post, when it exists and the user may see it. */
    private static JsonObject visiblePost(Store store, int postId, int userId)
    {
        JsonObject post = store.post(postId);
        return post == null || PostQueries.visible(store, java.util.Collections.singletonList(post), userId).isEmpty() ? null : post;
    }

    private static JsonObject coupon(Store store, int popupType)
    {
        JsonElement coupon = store.seed.getAsJsonObject("coupons").get(String.valueOf(popupType));
        return coupon == null ? null : coupon.getAsJsonObject();
    }

    private static State state(Store store)
    {
        return store.area("posts", State::new);
    }

    /** The post page: its subject, picture, text (editors' markup as it is, members' text escaped) and tags, a plan
     * day's video (PlanApi.dayVideo), and a button that sends the share action through the app's bridge
     * (window.Android.toNative). */
    private static String page(Store store, JsonObject post)
    {
        String data = Store.str(post, "data");
        boolean editorial = post.get("userInfoId").getAsInt() == 0;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escape(Store.str(post, "subject"))).append("</title></head><body><h1>")
                .append(escape(Store.str(post, "subject"))).append("</h1>");
        if (Store.str(post, "mainImg") != null)
        {
            html.append("<img style=\"width:100%\" src=\"").append(escape(store.url(Store.str(post, "mainImg")))).append("\">");
        }
        if (post.get("postType").getAsInt() == PlanApi.TYPE_DAY)
        {
            html.append(PlanApi.dayVideo(store, post));
        }
        html.append("<div>").append(data == null ? "" : editorial ? data : escape(data).replace("\n", "<br>")).append("</div>");
        String tags = Store.str(post, "tags");
        if (tags != null && !tags.isEmpty())
        {
            html.append("<p>");
            for (String tag : tags.split(","))
            {
                html.append('#').append(escape(tag.trim())).append(' ');
            }
            html.append("</p>");
        }
        html.append("<button onclick=\"share()\">").append(escape(store.seed.getAsJsonObject("postPage").get("share").getAsString()))
                .append("</button><script>")
                .append("function share(){Android.toNative(JSON.stringify({action:'token',callback:'onToken'}));}")
                .append("function onToken(t){Android.toNative(JSON.stringify({action:'sendUserAction',")
                .append("param:{type:'appShare',token:t},callback:'onShared'}));}")
                .append("function onShared(){}</script></body></html>");
        return html.toString();
    }

    private static String escape(String text)
    {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A member's call on a post refused: unauthorized when signed out, missing when the post is not visible; null when neither. */
    private static ApiServer.Raw refusal(int userId, JsonObject post)
    {
        return userId == 0 ? ApiServer.unauthorized() : post == null ? missing() : null;
    }

    private static ApiServer.Raw missing()
    {
        return new ApiServer.Raw(404, "application/json; charset=utf-8",
                ApiServer.GSON.toJson(fail(404, "no such post")).getBytes(StandardCharsets.UTF_8));
    }
}
