/*
 * Checks the diagnosis result screens against models that the ApiServer computed.
 * DiagDevice.diagnose posts a diagnosis for a token, given measures and the questions answered
 * yes, and returns the DiagConsultModel. launch then opens a screen with that model, as the
 * question screen would. The first test compares three diagnoses on the rank's radar chart,
 * follows a recommended post and completes a share. The second walks the detail tabs, reading each
 * photo through centre. The third opens the recommended care and rebinds a row to another post
 * type. Clicks are checked through the next intent queued on the application shadow.
 */
package com.branobex.diag;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.diag.consult.DiagDetailResultActivity;
import com.branobex.main.diag.consult.DiagRankActivity;
import com.branobex.main.diag.consult.DiagRecommendActivity;
import com.branobex.main.diag.item.DiagRecommItem;
import com.branobex.main.massage.MassageGuideActivity;
import com.branobex.main.post.aesthe.AestheWebDetailActivity;
import com.branobex.model.DiagConsultModel;
import com.branobex.network.model.home.RespHomePostDataModel;
import com.github.mikephil.charting.charts.RadarChart;
import com.google.gson.Gson;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stub.server.ApiServer;

import static com.branobex.diag.DiagDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The result screens: the rank with its chart, lists and share; the detail tabs; the recommended care. */
@RunWith(RobolectricTestRunner.class)
public class DiagResultTest
{
    @Test
    public void theRankDrawsTheResultBesideThePreviousOneAndASharedResultEarnsTheCoupon() throws Exception
    {
        ApiServer server = AppRunner.server();
        String token = AppRunner.signIn(server, 1);
        // User 1 and user 3 each start with a diagnosis that has no yes answers, which leaves
        // every level at 3 as DiagServerTest shows.
        DiagDevice.diagnose(token, 0, 300, 100, 200);
        DiagDevice.diagnose(AppRunner.member(server, 3, "회원" + 3), 0, 300, 100, 200);
        // User 1's latest diagnosis answers three questions yes, so it scores below user 3's.
        DiagConsultModel result = DiagDevice.diagnose(token, 0, 300, 100, 200, "qskinTroubleN1", "qskinTroubleY1", "qskinTroubleY2");
        DiagRankActivity rank = launch(DiagRankActivity.class, result);

        // Rank counts each user's latest diagnosis, so user 1 is second of two: a single digit,
        // with the second digit image hidden.
        assertEquals(R.drawable.ranking_big_2, shadowOf(((ImageView) rank.findViewById(R.id.rankNum1Img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, rank.findViewById(R.id.rankNum2Img).getVisibility());
        RadarChart chart = rank.findViewById(R.id.radar_chart);
        // Dataset 2 is the current result and dataset 1 the previous one, all at level 3.
        assertEquals(3, chart.getData().getDataSets().size());
        IRadarDataSet now = chart.getData().getDataSets().get(2);
        // One N answer lowers entry 0 from 3 to 2, and two Y answers lower entry 4 to 1, which
        // puts that area alone in the below list.
        assertEquals(2f, now.getEntryForIndex(0).getY(), 0f);
        assertEquals(1f, now.getEntryForIndex(4).getY(), 0f);
        assertEquals(3f, chart.getData().getDataSets().get(1).getEntryForIndex(4).getY(), 0f);
        assertEquals("노화, 수분, 모공, 색소침착", text(rank.findViewById(R.id.txt_good_list)));
        assertEquals("윤곽", text(rank.findViewById(R.id.txt_below_list)));

        RecyclerView posts = rank.findViewById(R.id.diagRecommView);
        // The first recommended post is an aesthetician post, opened by its content id.
        posts.getChildAt(0).findViewById(R.id.diagRecommLayout).performClick();
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AestheWebDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(7, post.getIntExtra("content_id", 0));

        // Not a first diagnosis, so no coupon popup before sharing.
        assertEquals(0, result.popupType);
        rank.findViewById(R.id.btn_diagrank_share).performClick();
        // The share goes through a chooser whose EXTRA_INTENT carries the real send intent, and
        // its text must end with the result's share URL.
        ShadowActivity.IntentForResult share = shadowOf(rank).getNextStartedActivityForResult();
        Intent sent = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(result.shareUrl));
        // Returning RESULT_OK for the chooser counts as a completed share, which after an idle
        // shows the coupon dialog with popupType 3.
        shadowOf(rank).receiveResult(share.intent, Activity.RESULT_OK, null);
        AppRunner.idle();
        Fragment coupon = rank.getFragmentManager().findFragmentByTag("CouponIssueDialogFragment");
        assertEquals(3, (int) ReflectionHelpers.getField(coupon, "popupType"));
    }

    @Test
    public void theDetailTabsShowTheThreePhotosTheLevelsAndTheProducts() throws Exception
    {
        ApiServer server = AppRunner.server();
        // Two yes answers among the detail questions give the model whose product list and
        // subjects are checked below.
        DiagConsultModel result = DiagDevice.diagnose(AppRunner.signIn(server, 1), 2, 300, 900, 200, "qskinDetailT1", "qskinDetailT2");
        DiagRankActivity rank = launch(DiagRankActivity.class, result);
        rank.findViewById(R.id.btn_skin_diag_result_detail).performClick();
        Activity detail = AppRunner.next();
        assertTrue(detail instanceof DiagDetailResultActivity);
        // The idle lets the pager create its tab pages before they are looked up by tag.
        AppRunner.idle();

        TabLayout tabs = detail.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(detail.getString(R.string.diag_consult_pore), tabs.getTabAt(1).getText().toString());
        ViewPager pager = detail.findViewById(R.id.pager);
        View all = pager.findViewWithTag(0);
        // Each tab photo is identified by its colour: red for the overall photo, green for pores
        // and blue for melanin.
        assertTrue(DiagDevice.near(Color.RED, centre(all.findViewById(R.id.diag_result_detail_img_main))));
        assertEquals("모공 클렌징 폼", text(all.findViewById(R.id.txt_recommand_01)));
        all.findViewById(R.id.layout_recommd_list_01).performClick();
        // A product row opens its URL in a plain ACTION_VIEW intent rather than an app screen.
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        assertEquals(result.recommList.get(0).url, product.getDataString());

        int[] colours = {Color.GREEN, Color.BLUE};
        String[] levels = {result.poresSubj, result.melanSubj};
        // Tabs 1 and 2 are only built after being selected and idled, so each is selected before
        // its page is read.
        for (int tab = 1; tab <= 2; tab++)
        {
            pager.setCurrentItem(tab);
            AppRunner.idle();
            View page = pager.findViewWithTag(tab);
            assertTrue(DiagDevice.near(colours[tab - 1], centre(page.findViewById(R.id.diag_result_detail_img_sub))));
            assertEquals(levels[tab - 1], text(page.findViewById(R.id.diag_result_detail_level)));
        }
        // Pins the pores subject text itself, since the loop only compared the screen with the
        // model.
        assertEquals("조금 아쉬워요", result.poresSubj);

        all.findViewById(R.id.diag_result_recommend_button).performClick();
        assertTrue(AppRunner.next() instanceof DiagRecommendActivity);
    }

    @Test
    public void theRecommendedCareOpensItsMassageOrAestheticianPost() throws Exception
    {
        ApiServer server = AppRunner.server();
        DiagDevice.diagnose(AppRunner.signIn(server, 1), 0, 300, 100, 200, "qskinTroubleY1", "qskinTroubleY2");
        DiagRecommendActivity activity = AppRunner.launch(DiagRecommendActivity.class);
        RecyclerView list = activity.findViewById(R.id.diagRecommView);
        // The list holds six recommendations; row 1 is a massage and row 3 an aesthetician post.
        assertEquals(6, list.getAdapter().getItemCount());
        View massage = list.getChildAt(1);
        assertEquals("붓기 완화 마사지", text(massage.findViewById(R.id.diagRecommTitleTextView)));
        massage.findViewById(R.id.diagRecommLayout).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MassageGuideActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("content_id", 0));

        list.getChildAt(3).findViewById(R.id.diagRecommLayout).performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AestheWebDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("content_id", 0));

        // A row of another post type, bound as the list recycles that row's holder, opens nothing.
        RespHomePostDataModel note = new Gson().fromJson("{\"postId\":3,\"postType\":1,\"subject\":\"노트\"}", RespHomePostDataModel.class);
        // The adapter and payloads are passed as null, so the item must bind from the holder
        // alone; the holder stays the one shown at row 3.
        new DiagRecommItem(activity, 3, note).bindViewHolder(null, (DiagRecommItem.ViewHolder) list.getChildViewHolder(list.getChildAt(3)), 3, null);
        list.getChildAt(3).findViewById(R.id.diagRecommLayout).performClick();
        // After rebinding to a post type that opens nothing, the row's old click target no longer
        // fires.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens a result screen as the question screen does, with the result under "DiagResult". */
    private static <A extends Activity> A launch(Class<A> cls, DiagConsultModel result)
    {
        Bundle data = new Bundle();
        data.putParcelable("DiagResult", result);
        // The model travels as a Parcelable extra, so the screen sees a parcelled copy rather than
        // the test's object.
        return AppRunner.launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(data));
    }

    private static int centre(ImageView view)
    {
        Drawable drawable = view.getDrawable();
        // Drawing any drawable into the same 40 by 40 bitmap and reading pixel (20, 20) makes the
        // centre colour independent of the photo's own size.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }
}
