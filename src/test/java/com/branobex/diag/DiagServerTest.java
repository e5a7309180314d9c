/*
 * Checks the diagnosis rules of the ApiServer by calling DiagDevice.diagnose directly, with no
 * screen involved. The first test posts two diagnoses for one user. It compares six current and
 * six previous levels, read through levels and previous, along with the skin type, texts,
 * recommendations, popup, profile status and stored photo. The second posts diagnoses as three
 * users and checks rank and rate through assertRank after each one.
 */
package com.branobex.diag;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.branobex.AppRunner;
import com.branobex.model.DiagConsultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import stub.server.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server's diagnosis rules: levels from answers and measures, the previous result, rank and rate. */
@RunWith(RobolectricTestRunner.class)
public class DiagServerTest
{
    @Test
    public void levelsComeFromTheAnswersAndTheMeasuresAndTheLastResultIsThePrevious() throws Exception
    {
        ApiServer server = AppRunner.server();
        String token = AppRunner.signIn(server, 1);
        DiagConsultModel first = DiagDevice.diagnose(token, 0, 300, 100, 200);
        // With no yes answers every level is 3, and with nothing before it every previous level is
        // 0.
        assertArrayEquals(new int[]{3, 3, 3, 3, 3, 3}, levels(first));
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0}, previous(first));
        assertEquals(4, first.skinType);
        assertEquals("중성 피부", first.skinString);
        // popupType 4 marks a user's first diagnosis; the second one gets 0.
        assertEquals(4, first.popupType);

        // aging: 2 yes; dry: 3 yes; pores: 1 yes and 10 per mille (level 1); melanin: no yes and 40 per mille (level 0).
        DiagConsultModel second = DiagDevice.diagnose(token, 3, 300, 900, 3600, "qskinType1", "qskinDetailS1",
                "qskinTroubleN1", "qskinTroubleN2", "qskinTroubleG1", "qskinTroubleG2", "qskinDetailT1");
        // Only the first four levels drop, and maxLevel stays 3.
        assertArrayEquals(new int[]{1, 0, 1, 1, 3, 3}, levels(second));
        // The previous levels are the first diagnosis's levels, so the last stored result counts
        // as the previous one.
        assertArrayEquals(new int[]{3, 3, 3, 3, 3, 3}, previous(second));
        assertEquals(1, second.skinType);
        assertEquals("민감한 건성 피부", second.skinString);
        assertEquals("가장 신경 써야 할 부분: 수분", second.diagSubj1);
        assertEquals("고보습 수분 크림", second.recommList.get(1).name);
        assertEquals(server.store.url("img/product-dry-2.png"), second.recommList.get(1).img);
        assertEquals("조금 아쉬워요", second.poresSubj);
        assertEquals(0, second.popupType);
        // The server copies the skin string into user 1's statusmsg.
        assertEquals(second.skinString, server.store.userById(1).get("statusmsg").getAsString());
        assertTrue(server.store.hasDiagnosis(1));
        try (InputStream in = new URL(second.photoMelan).openStream())
        {
            // The melanin photo URL serves an image whose centre is blue.
            assertTrue(DiagDevice.near(Color.BLUE, BitmapFactory.decodeStream(in).getPixel(20, 20)));
        }
    }

    @Test
    public void rankAndRatePlaceTheScoreAmongEveryUsersLatestDiagnosis() throws Exception
    {
        ApiServer server = AppRunner.server();
        String own = AppRunner.signIn(server, 1);
        // Rank is taken among each user's latest diagnosis, and every rate fits (users - rank + 1)
        // * 100 / users with integer division: 1 of 1 gives 100, 2 of 2 gives 50, 2 of 3 gives 66.
        assertRank(1, 100, DiagDevice.diagnose(own, 0, 300, 100, 200));
        assertRank(2, 50, DiagDevice.diagnose(AppRunner.member(server, 3, "회원" + 3), 0, 300, 100, 200, "qskinTroubleN1"));
        assertRank(2, 66, DiagDevice.diagnose(AppRunner.member(server, 4, "회원" + 4), 0, 300, 100, 200, "qskinTroubleY1"));
        // User 1's new diagnosis replaces the old one, so there are still three users and 3 of 3
        // gives 33.
        DiagConsultModel worse = DiagDevice.diagnose(own, 0, 300, 100, 200, "qskinTroubleN1", "qskinTroubleG1", "qskinTroubleY1");
        assertRank(3, 33, worse);
        assertEquals("평균적인 피부예요. 조금만 더 신경 써 볼까요?", worse.diagString);
    }

    private static int[] levels(DiagConsultModel m)
    {
        return new int[]{m.agingLevel, m.dryLevel, m.poresLevel, m.melanLevel, m.contourLevel, m.maxLevel};
    }

    private static int[] previous(DiagConsultModel m)
    {
        return new int[]{m.agingLevelPrev, m.dryLevelPrev, m.poresLevelPrev, m.melanLevelPrev, m.contourLevelPrev, m.maxLevelPrev};
    }

    private static void assertRank(int rank, int rate, DiagConsultModel m)
    {
        assertEquals(rank, m.rank);
        assertEquals(rate, m.rate);
    }
}
