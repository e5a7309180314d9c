/*
 * Checks reporting from an aesthetician list screen: the report sheet's detail group stays hidden
 * until the report entry is pressed, each of the four reasons calls the listener set through
 * setReportListener, and ReportCallback turns the server's reply to setReport into a success or
 * error toast. AppRunner.idle() runs the pending main-thread work after each step, so dialogs and
 * callbacks have run before the checks.
 */
package com.branobex.post;

import android.view.View;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.post.aesthe.AestheListActivity;
import com.branobex.main.report.ReportCallback;
import com.branobex.main.report.ReportDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/** The report sheet's four reasons, and ReportCallback's toast of the server's verdict. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest
{
    @Test
    public void theSheetOpensItsFourReasonsAndTheCallbackToastsTheVerdict()
    {
        String own = AppRunner.signIn(AppRunner.server(), 1);
        AestheListActivity host = AppRunner.launch(AestheListActivity.class);
        List<Integer> chosen = new ArrayList<>();
        for (int reason : new int[]{R.id.txt_reason1, R.id.txt_reason2, R.id.txt_reason3, R.id.txt_reason4})
        {
            // A new dialog for each reason, so each pass starts from the hidden detail group that
            // the next check expects.
            ReportDialog dialog = new ReportDialog();
            // The listener packs post id and reason code into one number, postId * 100 + code; for
            // example post 13 with code 8 gives 1308.
            dialog.setReportListener(13, 2, (postId, userId, code) -> chosen.add(postId * 100 + code));
            dialog.show(host.getSupportFragmentManager(), "Dialog");
            AppRunner.idle();
            View group = dialog.getDialog().findViewById(R.id.report_detail_group);
            assertEquals(View.GONE, group.getVisibility());
            dialog.getDialog().findViewById(R.id.txt_report).performClick();
            group.findViewById(reason).performClick();
            AppRunner.idle();
        }
        // The four reasons give codes 1, 2, 4 and 8, each with the post id 13 given to
        // setReportListener.
        assertEquals(Arrays.asList(1301, 1302, 1304, 1308), chosen);

        // A report on post 13 ends in the success toast; the same report on post 999 ends in
        // error_internal.
        Session.api().setReport(own, 8, 1, 13, 2).enqueue(new ReportCallback(host, null));
        AppRunner.idle();
        assertEquals(host.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        Session.api().setReport(own, 8, 1, 999, 2).enqueue(new ReportCallback(host, null));
        AppRunner.idle();
        assertEquals(host.getString(R.string.error_internal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReportTheServerFailsIsNotToastedAsASuccess()
    {
        AppRunner.signIn(AppRunner.server(), 1);
        AestheListActivity host = AppRunner.launch(AestheListActivity.class);
        // onResponse is called directly with a 500 reply and a null call, so only the reply's
        // error status decides the toast.
        new ReportCallback(host, null).onResponse(null, Response.error(500, ResponseBody.create(null, "")));
        assertEquals(host.getString(R.string.error_internal), ShadowToast.getTextOfLatestToast());
    }
}
