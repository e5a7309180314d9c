/*
 * Drives the web-backed screens through Robolectric and checks what each one shows or starts.
 * FullWebActivity is launched with an int "data" extra that picks the page. Its HTML is read back
 * from the shadow WebView's last loadDataWithBaseURL call and compared with the text in the
 * ApiServer seed under "misc". EventWebActivity is launched with a subject and a URL. Its
 * WebViewClient is then called directly to check which links stay in the view, which leave it, and
 * how a certificate error and a link no app resolves are handled.
 */
package com.branobex.settings;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.v7.app.AlertDialog;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.common.EventWebActivity;
import com.branobex.main.common.FullWebActivity;
import com.branobex.main.mymenu.SettingActivity;
import com.branobex.main.mymenu.setting.SettingArrowComponent;
import com.branobex.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen pages (privacy, terms, licence, app share) and the event page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest
{
    /**
     * Launches a FullWebActivity for the page number passed as its "data" extra: the tests use 1
     * for privacy, 2 for terms, 4 for app share and 9 for a number with no page.
     */
    private static FullWebActivity page(int data)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullWebActivity.class).putExtra("data", data);
        return AppRunner.launch(FullWebActivity.class, intent);
    }

    /**
     * This only sees pages loaded as data. The share page loads a URL instead, so its test reads
     * getLastLoadedUrl.
     */
    private static String html(FullWebActivity page)
    {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theTermsPageShowsTheServersHtml()
    {
        // The server's seed JSON supplies the expected text, so each comparison reads the same
        // "misc" field the page should render.
        ApiServer server = AppRunner.server();
        FullWebActivity terms = page(2);
        // The expected title comes from the app's string resources, not from the server.
        assertEquals(terms.getString(R.string.title_terms), ((TextView) terms.findViewById(R.id.title)).getText().toString());
        assertEquals(server.store.seed.getAsJsonObject("misc").get("terms").getAsString(), html(terms));
        // A second launch with 1 checks the privacy page against the seed's "misc.privacy" value.
        assertEquals(server.store.seed.getAsJsonObject("misc").get("privacy").getAsString(), html(page(1)));
    }

    @Test
    public void theMenuShowsVersionAndMailAndTheAppInfoLicenceRowOpensTheAndroidLicence()
    {
        ApiServer server = AppRunner.server();
        Phone.signIn();
        SettingActivity settings = AppRunner.launch(SettingActivity.class);
        // The version row already reads "v38" before any click, so it is filled in when the
        // settings screen is built.
        assertEquals("v38", ((SettingArrowComponent) settings.findViewById(R.id.app_info)).getValueView().getText().toString());
        settings.findViewById(R.id.csmail).performClick();
        // The mail row must start an ACTION_SENDTO intent to the support address rather than open
        // a screen.
        Intent mail = Phone.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:cs@support.example", mail.getDataString());
        settings.findViewById(R.id.app_info).performClick();
        // idle lets work posted by the click run before the version text view is looked up.
        AppRunner.idle();
        assertEquals("v38", ((TextView) settings.findViewById(R.id.text_app_version)).getText().toString());
        settings.findViewById(R.id.open_source_license).performClick();
        // The licence row opens another FullWebActivity, whose HTML must equal the seed's
        // "misc.license.android" value.
        FullWebActivity licence = (FullWebActivity) AppRunner.next();
        assertEquals(server.store.seed.getAsJsonObject("misc").getAsJsonObject("license").get("android").getAsString(), html(licence));
    }

    @Test
    public void theSharePageCarriesTheLoginTokenAndAnUnknownPageCloses()
    {
        AppRunner.server();
        // The token holds a plus sign so the expected URL proves it is percent-encoded:
        // "login-a+b" must appear as "login-a%2Bb", since a raw plus in a query reads as a space.
        PrefUtil.setLoginToken(RuntimeEnvironment.getApplication(), "login-a+b");
        WebView web = page(4).findViewById(R.id.webview);
        assertEquals(System.getProperty("web.base.url") + "share/app?token=login-a%2Bb", shadowOf(web).getLastLoadedUrl());
        // Page number 9 has no page, and the activity must finish itself rather than stay open
        // empty.
        assertTrue(page(9).isFinishing());
    }

    @Test
    public void anEventPageShowsItsSubjectAndSharesItsLink()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventWebActivity.class)
                .putExtra("subject", "겨울 보습 이벤트").putExtra("url", "http://127.0.0.1/web/events/1");
        EventWebActivity event = AppRunner.launch(EventWebActivity.class, intent);
        assertEquals("겨울 보습 이벤트", ((TextView) event.findViewById(R.id.title)).getText().toString());
        assertEquals("http://127.0.0.1/web/events/1", shadowOf((WebView) event.findViewById(R.id.webview)).getLastLoadedUrl());

        event.findViewById(R.id.btn_share).performClick();
        // The share click starts a wrapping intent whose EXTRA_INTENT holds the share intent. Its
        // text is "[SKIN10] ", then the subject, a blank line and the URL.
        Intent share = Phone.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[SKIN10] 겨울 보습 이벤트\n\nhttp://127.0.0.1/web/events/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEventPageOpensOtherSitesOutsideRefusesABadCertificateAndStaysWhereNoAppTakesALink()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventWebActivity.class)
                .putExtra("subject", "겨울 보습 이벤트").putExtra("url", "http://127.0.0.1/web/events/1");
        EventWebActivity event = AppRunner.launch(EventWebActivity.class, intent);
        WebView web = event.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A link to another host is not loaded in the view. The last loaded URL stays events/1,
        // and an ACTION_VIEW intent for the link is started instead.
        client.shouldOverrideUrlLoading(web, "https://shop.example/products/pore-serum");
        assertEquals("http://127.0.0.1/web/events/1", shadowOf(web).getLastLoadedUrl());
        Intent outside = Phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://shop.example/products/pore-serum", outside.getDataString());
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1/web/events/2");
        assertEquals("http://127.0.0.1/web/events/2", shadowOf(web).getLastLoadedUrl());

        boolean[] proceeded = {false};
        // The handler only records whether proceed is called. Confirming the dialog's positive
        // button must still not let the page load over the untrusted certificate.
        client.onReceivedSslError(web, new SslErrorHandler()
        {
            @Override
            public void proceed()
            {
                proceeded[0] = true;
            }

            @Override
            public void cancel()
            {
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/web/events/2"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs anything the button click posted, so a delayed proceed would still be caught.
        AppRunner.idle();
        assertFalse(proceeded[0]);

        // a device with no dialer and no store
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an activity that nothing resolves throws instead of
        // passing silently, so both links take the not-found path.
        client.shouldOverrideUrlLoading(web, "tel:0212345678");
        client.shouldOverrideUrlLoading(web, "intent:kakaolink://send?msg=1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // After the dialog for the unresolvable links is confirmed, the event page must still be
        // open.
        assertFalse(event.isFinishing());
    }
}
