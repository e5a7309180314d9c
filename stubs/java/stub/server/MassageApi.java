// Part of the stand-in for the app's back end (see ApiServer): the AR massages of the data file's "massages"
// (massages/list, massages/{massageId} with its gestures, massages/{massageId}/massagFinish answering the coupon
// popup a finished massage earns) and the gestures' guide GIFs (img/massage/..), served as one placeholder GIF.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stub.server.ApiServer.error;
import static stub.server.ApiServer.ok;

final class MassageApi
{
    private MassageApi()
    {
    }

    static void register(ApiServer server)
    {
        Store store = server.store;

        // The massages shown, without their gestures. Registered before massages/{massageId}.
        server.route("GET", "/api/v1/massages/list", r ->
        {
            JsonArray list = new JsonArray();
            for (JsonObject massage : shown(store))
            {
                JsonObject item = answerOf(store, massage);
                item.remove("gestureList");
                list.add(item);
            }
            return ok(list);
        });

        server.route("GET", "/api/v1/massages/{massageId}", r ->
        {
            JsonObject massage = find(store, r.pathInt("massageId"));
            return massage == null ? error(404, "no such massage") : ok(answerOf(store, massage));
        });

        server.route("GET", "/api/v1/massages/{massageId}/massagFinish", r ->
        {
            if (find(store, r.pathInt("massageId")) == null)
            {
                return error(404, "no such massage");
            }
            return ok(store.popup(store.userId(r.authorization), "massage"));
        });

        server.route("GET", "/img/massage/{name}", r -> new ApiServer.Raw(200, "image/gif",
                Files.readAllBytes(Paths.get("stubs/data/placeholder.gif"))));
    }

    /** The massages shown (viewYn Y) by position. */
    static List<JsonObject> shown(Store store)
    {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonElement e : store.seedArray("massages"))
        {
            if ("Y".equals(Store.str(e.getAsJsonObject(), "viewYn")))
            {
                shown.add(e.getAsJsonObject());
            }
        }
        shown.sort(Comparator.comparingInt(m -> m.get("position").getAsInt()));
        return shown;
    }

    private static JsonObject find(Store store, int massageId)
    {
        for (JsonElement e : store.seedArray("massages"))
        {
            if (e.getAsJsonObject().get("massageId").getAsInt() == massageId)
            {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A massage as ARMassageInfo reads it: gestures in their order, server paths absolute, massageTime the sum of
     *  the gestures' repeats (whole seconds). */
    private static JsonObject answerOf(Store store, JsonObject massage)
    {
        JsonObject item = massage.deepCopy();
        item.addProperty("mainImg", store.url(Store.str(massage, "mainImg")));

        List<JsonObject> gestures = new ArrayList<>();
        for (JsonElement e : massage.getAsJsonArray("gestureList"))
        {
            gestures.add(e.getAsJsonObject().deepCopy());
        }
        gestures.sort(Comparator.comparingInt(g -> g.get("gestureOrder").getAsInt()));
        JsonArray gestureList = new JsonArray();
        double seconds = 0;
        for (JsonObject gesture : gestures)
        {
            gesture.addProperty("guideUrl", store.url(Store.str(gesture, "guideUrl")));
            seconds += gesture.get("gestureTime").getAsDouble() * gesture.get("repeatCnt").getAsInt();
            gestureList.add(gesture);
        }
        item.add("gestureList", gestureList);
        item.addProperty("massageTime", String.valueOf(Math.round(seconds)));
        return item;
    }
}
