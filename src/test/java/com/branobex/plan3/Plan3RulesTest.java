/*
 * Checks the ApiServer's home care program rules through ServerApiService. The rules cover marking
 * a day done, reading a program's progress, the coupon popup, and the paged history of runs.
 * signIn must be called at the start of each test, because it sets the Bearer token and the API
 * that every helper uses. All dates are derived from TODAY, so a run's first day and its day
 * indexes line up with whatever date the tests run on.
 */
package com.branobex.plan3;

import com.branobex.AppRunner;
import com.branobex.model.HomeCareProgramHistoryInfo;
import com.branobex.model.HomeCareProgramInfo;
import com.branobex.network.ServerApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The server's rules of a plan's progress: one day a calendar day from the run's first, the coupon, the history. */
@RunWith(RobolectricTestRunner.class)
public class Plan3RulesTest
{
    /**
     * Every done date and every expected dayStart or dayEnd is built from this single value.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private ServerApiService.ServerApi api;
    private String token;

    private void signIn(ApiServer server)
    {
        // The token from issueToken(1) already carries the Bearer prefix, so each call passes it
        // through unchanged.
        token = "Bearer " + server.store.issueToken(1);
        api = ServerApiService.getApi();
    }

    private int doneStatus(int postId, int index, LocalDate date) throws IOException
    {
        // Returns only the HTTP status. The refused cases answer 400.
        return api.setUserHomeCareProgramDone(token, postId, index, date.toString()).execute().code();
    }

    private HomeCareProgramInfo done(int postId, int index, LocalDate date) throws IOException
    {
        // Returns the data of an accepted done. A refused one has a null body, so this throws.
        return api.setUserHomeCareProgramDone(token, postId, index, date.toString()).execute().body().data;
    }

    @Test
    public void aRunStartsWithItsFirstDayAndMovesOnOneDayADay() throws IOException
    {
        signIn(AppRunner.server());
        // No progress exists before the first done. Index 1 today, index 0 tomorrow, index 0 three
        // days ago, and post 2 are all refused.
        assertNull(api.getUserHomeCareProgramInfo(token, 200).execute().body().data);
        assertEquals(400, doneStatus(200, 1, TODAY));
        assertEquals(400, doneStatus(200, 0, TODAY.plusDays(1)));
        assertEquals(400, doneStatus(200, 0, TODAY.minusDays(3)));
        assertEquals(400, doneStatus(2, 0, TODAY));

        // Index 0 today starts a run: dayStart is today, there are three days in all, only day 0
        // is marked, and there is no popup. Index 1 is then refused today, one day early, and
        // tomorrow, a future date.
        HomeCareProgramInfo info = done(200, 0, TODAY);
        assertEquals(0, info.popupType);
        info = api.getUserHomeCareProgramInfo(token, 200).execute().body().data;
        assertEquals(0, info.dayIndex);
        assertEquals(TODAY.toString(), info.dayStart);
        assertEquals(3, info.dayTotal);
        assertEquals(Arrays.asList(true, false, false), info.dayStatus);
        assertEquals(400, doneStatus(200, 1, TODAY));
        assertEquals(400, doneStatus(200, 1, TODAY.plusDays(1)));
    }

    @Test
    public void theCouponComesOnceWithEveryDayOfTheRunDone() throws IOException
    {
        signIn(AppRunner.server());
        // A run whose first day was two days ago takes index 2 today even though day 1 was
        // skipped. This gives true, false, true and no popup, since day 1 is still open.
        done(200, 0, TODAY.minusDays(2));
        HomeCareProgramInfo info = done(200, 2, TODAY);
        assertEquals(2, info.dayIndex);
        assertEquals(Arrays.asList(true, false, true), info.dayStatus);
        assertEquals(0, info.popupType);

        done(210, 0, TODAY.minusDays(2));
        done(210, 1, TODAY.minusDays(1));
        // Once all three days of post 210 are done, the last done answers popupType 6. Repeating
        // it answers 0, so the popup comes only once.
        assertEquals(6, done(210, 2, TODAY).popupType);
        assertEquals(0, done(210, 2, TODAY).popupType);
    }

    @Test
    public void theHistoryListsTheUsersRunsNewestFirstWithTheirProgress() throws IOException
    {
        signIn(AppRunner.server());
        done(210, 0, TODAY.minusDays(1));
        done(200, 0, TODAY);
        done(210, 1, TODAY);

        // Page 0 of up to 20 lists two runs, newest first. Post 200 started today, has 1 of 3 days
        // done (33), and ends two days on. Post 210 started yesterday and has 2 of 3 done (66).
        List<HomeCareProgramHistoryInfo> history = api.getHomeCareHistory(token, 0, 20).execute().body().data;
        assertEquals(2, history.size());
        assertEquals(200, history.get(0).postid);
        assertEquals(33, history.get(0).progress);
        assertEquals(TODAY.plusDays(2).toString(), history.get(0).dayEnd);
        assertEquals(210, history.get(1).postid);
        assertEquals(66, history.get(1).progress);
        assertEquals("3일 진정 케어 플랜", history.get(1).subject);
        // Starting at 1 instead of 0 returns one run of the two.
        assertEquals(1, api.getHomeCareHistory(token, 1, 20).execute().body().data.size());
        // Without a token the history answers 401.
        assertEquals(401, api.getHomeCareHistory(null, 0, 20).execute().code());
    }
}
