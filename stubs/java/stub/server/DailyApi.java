// Part of the stand-in for the app's back end (see ApiServer): the daily skincare check, with the routines and skin
// troubles of the data file's "daily". A routine (DailySkincareInfo) reaches the app as a data push; dailyskincare
// takes the answers to it and answers the DailySkincareResultInfo they call for.
//
// The rules: the answers must fit the routine (its skincareId, question ids of its own, each once, at least one;
// totCnt its question count, yesCnt the ids sent, noCnt the rest). Each question answered yes weighs 2 for its
// skinTroubleCd1 and 1 for its skinTroubleCd2; the trouble weighing most (on a tie the first in "troubles") gives the
// result: its name, tutoringId, goods title and goods, and its mild counselling text, or its severe one when more
// questions were answered yes than no.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stub.server.ApiServer.error;
import static stub.server.ApiServer.ok;

final class DailyApi
{
    private DailyApi()
    {
    }

    static void register(ApiServer server)
    {
        Store store = server.store;

        server.route("POST", "/api/v1/dailyskincare", r ->
        {
            if (store.user(r.authorization) == null)
            {
                return ApiServer.unauthorized();
            }
            JsonObject routine = routine(store, r.intParam("skincareId", 0));
            if (routine == null)
            {
                return error(1, "unknown skincareId");
            }
            JsonArray questions = routine.getAsJsonArray("questionList");
            List<String> ids = r.params.getOrDefault("questionIdList", Collections.emptyList());
            Set<JsonObject> yes = new HashSet<>();
            for (String id : ids)
            {
                JsonObject question = question(questions, Integer.parseInt(id.trim()));
                if (question == null || !yes.add(question))
                {
                    return error(1, "questionIdList does not fit the routine");
                }
            }
            int totCnt = r.intParam("totCnt", -1);
            int yesCnt = r.intParam("yesCnt", -1);
            int noCnt = r.intParam("noCnt", -1);
            if (yes.isEmpty() || totCnt != questions.size() || yesCnt != yes.size() || noCnt != totCnt - yesCnt)
            {
                return error(1, "counts do not fit the answers");
            }
            return ok(result(store, yes, yesCnt > noCnt));
        });
    }

    private static JsonObject result(Store store, Set<JsonObject> yes, boolean severe)
    {
        JsonObject chosen = null;
        int chosenWeight = -1;
        for (JsonElement element : daily(store).getAsJsonArray("troubles"))
        {
            JsonObject trouble = element.getAsJsonObject();
            String code = trouble.get("skinTroubleCd").getAsString();
            int weight = 0;
            for (JsonObject question : yes)
            {
                weight += (code.equals(Store.str(question, "skinTroubleCd1")) ? 2 : 0)
                        + (code.equals(Store.str(question, "skinTroubleCd2")) ? 1 : 0);
            }
            if (weight > chosenWeight)
            {
                chosen = trouble;
                chosenWeight = weight;
            }
        }

        JsonObject result = new JsonObject();
        result.addProperty("contents", chosen.getAsJsonArray("contents").get(severe ? 1 : 0).getAsString());
        result.add("skinTroubleCd", chosen.get("skinTroubleCd"));
        result.add("skinTroubleNm", chosen.get("skinTroubleNm"));
        result.add("tutoringId", chosen.get("tutoringId"));
        result.add("goodsTitle", chosen.get("goodsTitle"));
        JsonArray goodsList = new JsonArray();
        for (JsonElement element : chosen.getAsJsonArray("goods"))
        {
            JsonObject goods = element.getAsJsonObject().deepCopy();
            goods.addProperty("thumb", store.url(Store.str(goods, "thumb")));
            goodsList.add(goods);
        }
        result.add("goodsList", goodsList);
        return result;
    }

    private static JsonObject daily(Store store)
    {
        return store.seed.getAsJsonObject("daily");
    }

    private static JsonObject routine(Store store, int skincareId)
    {
        for (JsonElement element : daily(store).getAsJsonArray("routines"))
        {
            if (element.getAsJsonObject().get("skincareId").getAsInt() == skincareId)
            {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject question(JsonArray questions, int questionId)
    {
        for (JsonElement element : questions)
        {
            if (element.getAsJsonObject().get("questionId").getAsInt() == questionId)
            {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
