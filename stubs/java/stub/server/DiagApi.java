// Part of the stand-in for the app's back end (see ApiServer): the skin diagnosis, with the questions, texts and
// recommendations of the data file's "diag". diag/question2 (the trouble choices and the yes/no questions),
// diag/answer2 (the four pictures stored, the result computed from the answers and the measures, kept in
// store.diagnoses), diag/reqRcommTraining (the massages and aesthetician posts for the caller's latest diagnosis)
// and user/resultshare (the coupon popup a shared result earns).
//
// The rules: five axes (aging, dry, pores, melan, contour), each a level from 0 to maxLevel (3, the best). An
// axis's answer level is maxLevel less its questions answered yes (1), at least 0. Pores and melanin also have a
// measure, the spots' area per mille of the face box (faceArea, the face's height, squared), whose level is
// maxLevel less the axis's steps it exceeds; such an axis gets the mean of both levels, rounded down. The score is
// the sum of the levels. Rank and rate place it among every user's latest diagnosis: rank is 1 + those scoring
// higher, rate the percentage scoring the same or lower. The weakest axis (lowest level; on a tie the trouble the
// user chose, then the first) picks the detail texts and the products; it and every axis below level 2 pick the
// recommended massages and aesthetician posts (posts by how many of their tags match, newest first).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.ApiServer.error;
import static stub.server.ApiServer.ok;

final class DiagApi
{
    /** The answers and measures diag/answer2 takes, kept under these names in the stored diagnosis. */
    private static final String[] PARAMS = {
            "amySkinTrouble", "askinType1", "aSkinType2", "askinDetailS1", "askinDetailS2", "askinDetailT1",
            "askinDetailT2", "askinTroubleN1", "askinTroubleN2", "askinTroubleG1", "askinTroubleG2", "askinTroubleS1",
            "askinTroubleS2", "askinTroubleY1", "askinTroubleY2", "faceArea", "poresCount", "poresArea", "melanCount",
            "melanArea"
    };
    private static final String[] PICTURES = {"imgOrig", "imgDiag", "imgPores", "imgMelan"};
    private static final int YES = 1;

    private DiagApi()
    {
    }

    static void register(ApiServer server)
    {
        Store store = server.store;

        server.route("GET", "/api/v1/diag/question2", r ->
        {
            if (store.user(r.authorization) == null)
            {
                return ApiServer.unauthorized();
            }
            JsonObject questions = new JsonObject();
            questions.add("skinTroubleList", texts(store).get("troubles"));
            questions.add("skinQuestionList", texts(store).get("questions"));
            return ok(questions);
        });

        server.route("POST", "/api/v1/diag/answer2", r -> answer(store, r));

        server.route("GET", "/api/v1/diag/reqRcommTraining", r ->
        {
            JsonObject diagnosis = latest(store, store.userId(r.authorization));
            JsonArray list = new JsonArray();
            if (diagnosis != null)
            {
                massages(store, diagnosis).forEach(list::add);
                posts(store, diagnosis).forEach(list::add);
            }
            return ok(list);
        });

        server.route("GET", "/api/v1/user/resultshare", r -> ok(store.popup(store.userId(r.authorization), "resultShare")));
    }

    private static Object answer(Store store, ApiServer.Request r)
    {
        JsonObject user = store.user(r.authorization);
        if (user == null)
        {
            return ApiServer.unauthorized();
        }
        for (String picture : PICTURES)
        {
            if (!r.parts.containsKey(picture))
            {
                return error(1, "missing " + picture);
            }
        }
        int faceArea = r.intParam("faceArea", 0);
        if (faceArea <= 0)
        {
            return error(1, "no face measured");
        }

        JsonObject texts = texts(store);
        int userId = user.get("userInfoId").getAsInt();
        String nickname = Store.str(user, "nickname");
        JsonObject previous = latest(store, userId);
        JsonObject diagnosis = new JsonObject();
        int id = store.diagnoses.size() + 1;
        diagnosis.addProperty("id", id);
        diagnosis.addProperty("userInfoId", userId);
        for (String param : PARAMS)
        {
            diagnosis.addProperty(param, r.intParam(param, -1));
        }

        int maxLevel = texts.get("maxLevel").getAsInt();
        JsonArray axes = texts.getAsJsonArray("axes");
        int[] levels = new int[axes.size()];
        int score = 0;
        for (int i = 0; i < levels.length; i++)
        {
            JsonObject axis = axes.get(i).getAsJsonObject();
            int yes = 0;
            for (JsonElement key : axis.getAsJsonArray("answers"))
            {
                if (r.intParam(key.getAsString(), -1) == YES)
                {
                    yes++;
                }
            }
            levels[i] = Math.max(0, maxLevel - yes);
            if (axis.has("measure"))
            {
                double perMille = r.intParam(Store.str(axis, "measure"), 0) * 1000.0 / ((double) faceArea * faceArea);
                int measured = maxLevel;
                for (JsonElement step : axis.getAsJsonArray("steps"))
                {
                    if (perMille > step.getAsDouble())
                    {
                        measured--;
                    }
                }
                levels[i] = (levels[i] + measured) / 2;
            }
            score += levels[i];
        }

        int weakest = -1;
        int chosen = r.intParam("amySkinTrouble", -1);
        JsonArray troubles = texts.getAsJsonArray("troubles");
        if (chosen >= 0 && chosen < troubles.size())
        {
            weakest = axisIndex(axes, Store.str(troubles.get(chosen).getAsJsonObject(), "key"));
        }
        for (int i = 0; i < levels.length; i++)
        {
            if (weakest < 0 || levels[i] < levels[weakest])
            {
                weakest = i;
            }
        }
        diagnosis.addProperty("score", score);
        diagnosis.addProperty("weakest", weakest);
        JsonArray levelList = new JsonArray();
        for (int level : levels)
        {
            levelList.add(level);
        }
        diagnosis.add("levels", levelList);
        store.diagnoses.add(diagnosis);

        JsonObject result = new JsonObject();
        for (int i = 0; i < levels.length; i++)
        {
            String key = Store.str(axes.get(i).getAsJsonObject(), "key");
            result.addProperty(key + "Level", levels[i]);
            result.addProperty(key + "LevelPrev", previous == null ? 0 : previous.getAsJsonArray("levels").get(i).getAsInt());
        }
        result.addProperty("maxLevel", maxLevel);
        result.addProperty("maxLevelPrev", previous == null ? 0 : maxLevel);

        Collection<JsonObject> everyone = latestOfEach(store).values();
        int higher = 0;
        for (JsonObject other : everyone)
        {
            if (other.get("score").getAsInt() > score)
            {
                higher++;
            }
        }
        int rate = (everyone.size() - higher) * 100 / everyone.size();
        result.addProperty("rank", higher + 1);
        result.addProperty("rate", rate);
        for (JsonElement band : texts.getAsJsonArray("rates"))
        {
            if (rate > band.getAsJsonObject().get("over").getAsInt())
            {
                result.addProperty("diagString", Store.str(band.getAsJsonObject(), "text"));
                break;
            }
        }
        result.addProperty("summary", texts.getAsJsonArray("summaries").get(score / levels.length).getAsString());
        result.addProperty("greetings", String.format(Store.str(texts, "greetings"), nickname));

        boolean dry = r.intParam("askinType1", -1) == YES;
        boolean oily = r.intParam("aSkinType2", -1) == YES;
        boolean sensitive = r.intParam("askinDetailS1", -1) == YES || r.intParam("askinDetailS2", -1) == YES;
        int skinType = dry && oily ? 3 : dry ? 1 : oily ? 2 : 4;
        JsonObject type = texts.getAsJsonArray("skinTypes").get(skinType - 1).getAsJsonObject();
        JsonObject sensitiveTexts = texts.getAsJsonObject("sensitive");
        String skinString = String.format(Store.str(texts, "skinString"),
                (sensitive ? Store.str(sensitiveTexts, "prefix") : "") + Store.str(type, "name"));
        result.addProperty("skinType", skinType);
        result.addProperty("skinString", skinString);
        result.addProperty("diagSubj0", skinString);
        result.addProperty("diagText0", Store.str(type, "text") + (sensitive ? Store.str(sensitiveTexts, "text") : ""));

        JsonObject weak = axes.get(weakest).getAsJsonObject();
        result.addProperty("diagSubj1", String.format(Store.str(texts, "weakSubject"), Store.str(weak, "name")));
        result.addProperty("diagText1", weak.getAsJsonArray("texts").get(levels[weakest]).getAsString());
        result.addProperty("diagSubj2", String.format(Store.str(texts, "solutionTitle"), nickname));
        result.addProperty("diagText2", String.format(Store.str(texts, "solutionText"), Store.str(weak, "name")));
        JsonArray products = new JsonArray();
        for (JsonElement e : weak.getAsJsonArray("products"))
        {
            JsonObject product = e.getAsJsonObject().deepCopy();
            product.addProperty("img", store.url(Store.str(product, "img")));
            products.add(product);
        }
        result.add("recommList", products);

        JsonArray levelNames = texts.getAsJsonArray("levelNames");
        for (String key : new String[]{"pores", "melan"})
        {
            int i = axisIndex(axes, key);
            result.addProperty(key + "Subj", levelNames.get(levels[i]).getAsString());
            result.addProperty(key + "Text", axes.get(i).getAsJsonObject().getAsJsonArray("texts").get(levels[i]).getAsString());
        }

        String[] photoKeys = {"photoOrig", "photoDiag", "photoPores", "photoMelan"};
        for (int i = 0; i < PICTURES.length; i++)
        {
            result.addProperty(photoKeys[i], store.url(store.putFile(r.parts.get(PICTURES[i]), "jpg")));
        }
        result.addProperty("shareUrl", store.url(String.format(Store.str(texts, "sharePath"), id)));
        result.addProperty("regdate", System.currentTimeMillis());

        JsonArray recommPosts = new JsonArray();
        List<JsonObject> posts = posts(store, diagnosis);
        ApiServer.first(posts, texts.get("postCount").getAsInt()).forEach(recommPosts::add);
        result.add("recommPostList", recommPosts);
        result.addProperty("popupType", store.popup(userId, "diagnosis"));

        diagnosis.add("result", result);
        user.addProperty("statusmsg", skinString);
        return ok(result);
    }

    private static JsonObject texts(Store store)
    {
        return store.seed.getAsJsonObject("diag");
    }

    private static int axisIndex(JsonArray axes, String key)
    {
        for (int i = 0; i < axes.size(); i++)
        {
            if (key.equals(Store.str(axes.get(i).getAsJsonObject(), "key")))
            {
                return i;
            }
        }
        return -1;
    }

    /** Each user's latest diagnosis, by user. */
    private static Map<Integer, JsonObject> latestOfEach(Store store)
    {
        Map<Integer, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject diagnosis : store.diagnoses)
        {
            latest.put(diagnosis.get("userInfoId").getAsInt(), diagnosis);
        }
        return latest;
    }

    private static JsonObject latest(Store store, int userId)
    {
        return userId == 0 ? null : latestOfEach(store).get(userId);
    }

    /** The axes a diagnosis recommends care for: the weakest, then every other axis below level 2. */
    private static List<JsonObject> focus(Store store, JsonObject diagnosis)
    {
        JsonArray axes = texts(store).getAsJsonArray("axes");
        JsonArray levels = diagnosis.getAsJsonArray("levels");
        int weakest = diagnosis.get("weakest").getAsInt();
        List<JsonObject> focus = new ArrayList<>();
        focus.add(axes.get(weakest).getAsJsonObject());
        for (int i = 0; i < axes.size(); i++)
        {
            if (i != weakest && levels.get(i).getAsInt() < 2)
            {
                focus.add(axes.get(i).getAsJsonObject());
            }
        }
        return focus;
    }

    /** The aesthetician posts with tags of the focus axes, the most matching first, then the newest. */
    private static List<JsonObject> posts(Store store, JsonObject diagnosis)
    {
        Set<String> tags = new LinkedHashSet<>();
        for (JsonObject axis : focus(store, diagnosis))
        {
            axis.getAsJsonArray("tags").forEach(tag -> tags.add(tag.getAsString()));
        }
        List<JsonObject> matching = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (JsonObject post : store.postsOfType(HomeApi.TYPE_AESTHE))
        {
            int count = 0;
            for (String tag : PostQueries.tags(post))
            {
                if (tags.contains(tag))
                {
                    count++;
                }
            }
            if (count > 0)
            {
                int at = 0;
                while (at < counts.size() && counts.get(at) >= count)
                {
                    at++;
                }
                counts.add(at, count);
                matching.add(at, HomeApi.postData(store, post));
            }
        }
        return matching;
    }

    /** The shown massages (the data file's "massages", when there) that the focus axes name, as the home lists read
     *  them (HomeApi.massageData). */
    private static List<JsonObject> massages(Store store, JsonObject diagnosis)
    {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonObject axis : focus(store, diagnosis))
        {
            axis.getAsJsonArray("massages").forEach(id -> ids.add(id.getAsInt()));
        }
        List<JsonObject> list = new ArrayList<>();
        JsonArray massages = store.seed.has("massages") ? store.seedArray("massages") : new JsonArray();
        for (int id : ids)
        {
            for (JsonElement e : massages)
            {
                JsonObject massage = e.getAsJsonObject();
                if (massage.get("massageId").getAsInt() == id && "Y".equals(Store.str(massage, "viewYn")))
                {
                    list.add(HomeApi.massageData(store, massage, Store.str(texts(store), "massageLabel")));
                }
            }
        }
        return list;
    }
}
