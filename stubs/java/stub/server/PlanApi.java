// Part of the stand-in for the app's back end (see ApiServer): the three-day home-care plans (posts of type 8 whose
// day posts, of type 16, are listed in relPostIds): each user's runs of a plan, day by day, with the plan's coupon
// popup on completion, the user's plan history, and the day pages' video, whose end reports the day through the
// app's bridge.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static stub.server.ApiServer.error;
import static stub.server.ApiServer.ok;

final class PlanApi
{
    static final int TYPE_PLAN = 8;
    static final int TYPE_DAY = 16;

    /**
     * One run of a plan by a user: its days from dayStart, one a calendar day, each done or not. A run starts when
     * its first day is done; day i counts only on dayStart + i; once its days have passed, the plan can start anew.
     */
    static final class Run
    {
        final int userId;
        final int postId;
        final LocalDate dayStart;
        final boolean[] done;

        Run(int userId, int postId, LocalDate dayStart, int dayTotal)
        {
            this.userId = userId;
            this.postId = postId;
            this.dayStart = dayStart;
            this.done = new boolean[dayTotal];
        }

        /** Whether the run's days include the date. */
        boolean covers(LocalDate date)
        {
            long index = ChronoUnit.DAYS.between(dayStart, date);
            return index >= 0 && index < done.length;
        }

        int doneCount()
        {
            int count = 0;
            for (boolean day : done)
            {
                count += day ? 1 : 0;
            }
            return count;
        }
    }

    private PlanApi()
    {
    }

    static void register(ApiServer server)
    {
        Store store = server.store;

        server.route("GET", "/api/v1/user/homecareinfo", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return ApiServer.unauthorized();
            }
            int postId = r.intParam("postid", 0);
            if (plan(store, postId) == null)
            {
                return error(404, "no such plan");
            }
            LocalDate today = LocalDate.now();
            Run run = current(store, userId, postId, today);
            return ok(run == null ? null : progress(run, today, 0));
        });

        server.route("POST", "/api/v1/user/plan3done", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return ApiServer.unauthorized();
            }
            int postId = r.intParam("postid", 0);
            JsonObject plan = plan(store, postId);
            if (plan == null)
            {
                return error(404, "no such plan");
            }
            LocalDate date;
            try
            {
                date = LocalDate.parse(r.param("date"));
            }
            catch (DateTimeParseException | NullPointerException e)
            {
                return error(400, "invalid date");
            }
            int index = r.intParam("index", -1);
            int dayTotal = plan.getAsJsonArray("relPostIds").size();
            LocalDate today = LocalDate.now();
            Run run = current(store, userId, postId, today);
            if (run == null && index == 0 && !date.isAfter(today) && date.plusDays(dayTotal).isAfter(today))
            {
                run = new Run(userId, postId, date, dayTotal);
                runs(store).add(run);
            }
            if (run == null || index < 0 || index >= dayTotal || !date.equals(run.dayStart.plusDays(index)) || date.isAfter(today))
            {
                return error(400, "not this plan's day");
            }
            boolean wasComplete = run.doneCount() == dayTotal;
            run.done[index] = true;
            int popupType = !wasComplete && run.doneCount() == dayTotal ? store.popup(userId, "plan3") : 0;
            return ok(progress(run, today, popupType));
        });

        server.route("GET", "/api/v1/user/plan3history", r ->
        {
            int userId = store.userId(r.authorization);
            if (userId == 0)
            {
                return ApiServer.unauthorized();
            }
            List<Run> mine = new ArrayList<>();
            for (Run run : runs(store))
            {
                if (run.userId == userId)
                {
                    mine.add(0, run);
                }
            }
            mine.sort((a, b) -> b.dayStart.compareTo(a.dayStart));
            JsonArray list = new JsonArray();
            for (Run run : r.page(mine))
            {
                JsonObject plan = store.post(run.postId);
                JsonObject item = new JsonObject();
                item.addProperty("postid", run.postId);
                item.addProperty("dayStart", run.dayStart.toString());
                item.addProperty("dayEnd", run.dayStart.plusDays(run.done.length - 1).toString());
                item.addProperty("mainImg", store.url(Store.str(plan, "mainImg")));
                item.addProperty("progress", run.doneCount() * 100 / run.done.length);
                item.addProperty("subject", Store.str(plan, "subject"));
                item.addProperty("subject2", Store.str(plan, "subject2"));
                item.addProperty("subject3", Store.str(plan, "subject3"));
                list.add(item);
            }
            return ok(list);
        });
    }

    /** A day page's video (its youtubeid, served as a file of the data): on its first play the script keeps the
     *  device's date, and at its end it sends joinPlan3 with the day's type, postId and that start date through the
     *  app's bridge (window.Android.toNative), as WebProcessor reads it. */
    static String dayVideo(Store store, JsonObject post)
    {
        JsonObject param = new JsonObject();
        param.addProperty("type", post.get("postType").getAsInt());
        param.addProperty("postId", post.get("id").getAsInt());
        JsonObject call = new JsonObject();
        call.addProperty("action", "joinPlan3");
        call.add("param", param);
        return "<video id=\"video\" style=\"width:100%\" controls src=\"" + store.url("img/" + Store.str(post, "youtubeid") + ".mp4")
                + "\"></video><script>var plan3 = " + ApiServer.GSON.toJson(call) + ";"
                + "var video = document.getElementById('video');"
                + "video.onplay = function(){if(!plan3.param.videoStartDate){var d = new Date();"
                + "plan3.param.videoStartDate = d.getFullYear() + '-' + ('0' + (d.getMonth() + 1)).slice(-2) + '-' + ('0' + d.getDate()).slice(-2);}};"
                + "video.onended = function(){Android.toNative(JSON.stringify(plan3));};</script>";
    }

    /** Whether the user is in the middle of a run of the plan today (posts/list's "ongoing" of a type-8 post). */
    static boolean ongoing(Store store, int postId, int userId)
    {
        Run run = current(store, userId, postId, LocalDate.now());
        return run != null && run.doneCount() < run.done.length;
    }

    private static List<Run> runs(Store store)
    {
        return store.area("plan3", ArrayList::new);
    }

    private static JsonObject plan(Store store, int postId)
    {
        JsonObject post = store.post(postId);
        return post == null || post.get("postType").getAsInt() != TYPE_PLAN ? null : post;
    }

    /** The user's run of the plan whose days include the date, or null. */
    private static Run current(Store store, int userId, int postId, LocalDate date)
    {
        for (Run run : runs(store))
        {
            if (run.userId == userId && run.postId == postId && run.covers(date))
            {
                return run;
            }
        }
        return null;
    }

    /** The run as the app reads it (HomeCareProgramInfo): today's day index, the start, each day's state. */
    private static JsonObject progress(Run run, LocalDate today, int popupType)
    {
        JsonObject info = new JsonObject();
        info.addProperty("dayIndex", ChronoUnit.DAYS.between(run.dayStart, today));
        info.addProperty("dayStart", run.dayStart.toString());
        JsonArray status = new JsonArray();
        for (boolean day : run.done)
        {
            status.add(day);
        }
        info.add("dayStatus", status);
        info.addProperty("dayTotal", run.done.length);
        info.addProperty("popupType", popupType);
        return info;
    }
}
