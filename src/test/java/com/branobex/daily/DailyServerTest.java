/*
 * Tests of the stub server's daily skincare rules, calling the app's own Retrofit API
 * synchronously. post sends a routine id, the ids of the questions answered yes, and the total,
 * yes and no counts; morning builds a valid call for routine 1, which has six questions. One test
 * checks which trouble code, name, tutoring and goods come back; the other checks the HTTP codes
 * for answers that don't fit.
 */
package com.branobex.daily;

import com.branobex.AppRunner;
import com.branobex.model.DailySkincareResultInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespDailySkincareResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server's rules for the answers to a routine: which trouble they point to, and which answers it refuses. */
@RunWith(RobolectricTestRunner.class)
public class DailyServerTest
{
    private static Response<RespDailySkincareResultModel> post(String token, int skincareId, List<Integer> ids, int tot, int yes, int no)
            throws IOException
    {
        // execute() runs the call on this thread and returns the response with its code, so
        // refused calls can be checked without a body.
        return ServerApiService.getApi().postDailySkincare(token, skincareId, ids, tot, yes, no).execute();
    }

    /** The morning routine (six questions) answered yes to these questions, by a signed-in user. */
    private static DailySkincareResultInfo morning(String token, Integer... ids) throws IOException
    {
        // Yes is the number of ids and no is six minus that, so the counts always add up; the body
        // is read without a check, which only works for an answered 200.
        return post(token, 1, Arrays.asList(ids), 6, ids.length, 6 - ids.length).body().data;
    }

    @Test
    public void aTroublesFirstCodeWeighsTwiceItsSecondAndATieGoesToTheFirstTrouble() throws IOException
    {
        ApiServer server = AppRunner.server();
        String token = "Bearer " + server.store.issueToken(1);

        // A single yes to 104 gives trouble 511, "탄력", tutoring 9 and two goods whose thumbnails
        // are served from the stub server's base URL.
        DailySkincareResultInfo lift = morning(token, 104);
        assertEquals(511, lift.skinTroubleCd);
        assertEquals("탄력", lift.skinTroubleNm);
        assertEquals(9, lift.tutoringId);
        assertEquals(2, lift.goodsList.size());
        assertTrue(lift.goodsList.get(0).thumb.startsWith(server.baseUrl()));
        assertEquals(521, morning(token, 103, 104).skinTroubleCd);
        assertEquals(531, morning(token, 102, 105).skinTroubleCd);
    }

    @Test
    public void answersThatDoNotFitTheRoutineAreRefused() throws IOException
    {
        ApiServer server = AppRunner.server();
        String token = "Bearer " + server.store.issueToken(1);

        // A token issued for member 0 is refused with 401.
        assertEquals(401, post("Bearer " + server.store.issueToken(0), 1, Arrays.asList(101), 6, 1, 5).code());
        // In order, these are refused with 400: routine 3, question 201, a repeated question, a
        // total of 5 instead of 6, and yes plus no adding up to 5 instead of 6.
        assertEquals(400, post(token, 3, Arrays.asList(101), 6, 1, 5).code());
        assertEquals(400, post(token, 1, Arrays.asList(201), 6, 1, 5).code());
        assertEquals(400, post(token, 1, Arrays.asList(101, 101), 6, 2, 4).code());
        assertEquals(400, post(token, 1, Arrays.asList(101), 5, 1, 4).code());
        assertEquals(400, post(token, 1, Arrays.asList(101), 6, 1, 4).code());
        // The same answer with matching counts is accepted.
        assertEquals(200, post(token, 1, Arrays.asList(101), 6, 1, 5).code());
    }
}
