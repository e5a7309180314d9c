/*
 * Earns a share coupon by sending an appShare user action through a post page's JS bridge, then
 * drives CouponIssueDialogFragment through its target, success and fail states and opens the
 * coupon page. popup finds the fragment by its class's simple name and asserts it is showing;
 * claim opens it directly by popupType through IntentUtil and presses issue, so the fail answers
 * can be checked without a new share.
 */
package com.branobex.post;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.coupon.CouponIssueDialogFragment;
import com.branobex.main.coupon.CouponViewActivity;
import com.branobex.main.post.skintalk.SkintalkWebActivity;
import com.branobex.template.processor.WebProcessor;
import com.branobex.util.IntentUtil;
import com.branobex.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

import static com.branobex.post.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The coupon a share earns: the popup's three states, the issue, the coupon page. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest
{
    @Test
    public void aShareEarnsACouponIssuedOnceAndShownOnTheCouponPage()
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        // Post 1's skin talk page, where the share is reported through the bridge.
        SkintalkWebActivity page = Session.open(server, 1);
        ((WebProcessor) Session.web(page, R.id.webview).getJavascriptInterface("Android")).toNative("{\"action\":\"sendUserAction\","
                + "\"param\":{\"type\":\"appShare\",\"token\":\"" + PrefUtil.getPureLoginToken(page) + "\"},\"callback\":\"done\"}");
        // The bridge answers through the callback named in the message, and the share also brings
        // up the coupon popup.
        AppRunner.idle();
        assertEquals("javascript:done();", Session.web(page, R.id.webview).getLastLoadedUrl());

        View popup = popup(page);
        assertEquals(page.getString(R.string.issue_target_title), text(popup, R.id.popup_coupon_title));
        // The first press issues the coupon; the popup stays open and switches to the success
        // texts.
        popup.findViewById(R.id.popup_issue_button).performClick();
        AppRunner.idle();
        assertEquals(page.getString(R.string.issue_success_title), text(popup, R.id.popup_coupon_title));
        assertEquals("앱 공유 감사 쿠폰 : 전 상품 10% 할인", text(popup, R.id.popup_coupon_text));
        // In the success state the same button opens the coupon page.
        popup.findViewById(R.id.popup_issue_button).performClick();
        Activity coupons = AppRunner.next();
        assertTrue(coupons instanceof CouponViewActivity);
        // The coupon page is loaded from HTML data, not from a URL, so its text is read from the
        // last data load.
        String html = Session.web(coupons, R.id.coupon_webview).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>앱 공유 감사 쿠폰</h3>"));
        assertTrue(html.contains("발급일로부터 30일간"));

        // The same coupon again, and one never earned: the fail state with the server's reason.
        popup = claim(page, 1);
        assertEquals(page.getString(R.string.issue_fail_title), text(popup, R.id.popup_coupon_title));
        assertEquals("이미 발급받은 쿠폰입니다.", text(popup, R.id.popup_coupon_text));
        // The fail state hides the issue button, leaving only close.
        assertEquals(View.GONE, popup.findViewById(R.id.popup_issue_button).getVisibility());
        popup.findViewById(R.id.popup_close_button).performClick();
        AppRunner.idle();
        // popupType 2 is a coupon this member never earned, so the fail text gives that reason.
        assertEquals("쿠폰 발급 대상이 아닙니다.", text(claim(page, 2), R.id.popup_coupon_text));
    }

    private static View popup(Activity activity)
    {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(CouponIssueDialogFragment.class.getSimpleName());
        assertTrue(fragment.getDialog().isShowing());
        // The fragment's content view, on which the popup texts are looked up.
        return fragment.getView();
    }

    /** Opens the popup for a popupType and asks for its coupon. */
    private static View claim(Activity activity, int popupType)
    {
        IntentUtil.goCouponIssue(activity.getFragmentManager(), popupType, null);
        AppRunner.idle();
        View popup = popup(activity);
        popup.findViewById(R.id.popup_issue_button).performClick();
        AppRunner.idle();
        return popup;
    }
}
