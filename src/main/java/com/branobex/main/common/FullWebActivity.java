/*
 * Shows one full-screen page chosen by the int "data" extra. Privacy, terms and license HTML are
 * fetched from the server, and HtmlCallback hands the body to loadData, which renders it as inline
 * HTML. The share page is loaded by URL with the login token as a query parameter. Any other value
 * shows an error toast and closes the activity.
 */
package com.branobex.main.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespStringModel;
import com.branobex.template.CommonCallback;
import com.branobex.template.CustomWebActivity;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.net.URLEncoder;

import retrofit2.Call;

public class FullWebActivity extends CustomWebActivity {
    /**
     * Values of the "data" intent extra that select which page to show.
     */
    public static final int VIEW_PRIVACY = 1;   // 개인정보
    public static final int VIEW_TERMS = 2;     // 이용약관
    public static final int VIEW_LICENSE = 3;   // 라이선스
    public static final int VIEW_APPSHARE = 4;  // 앱추천하기


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.btnSideMenu).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setOnClickListener(view -> FullWebActivity.this.finish());

        findViewById(R.id.bottomMenuBar).setVisibility(View.GONE);

        TextView titleText = findViewById(R.id.title);

        // A missing extra yields -1, which matches no case and falls to the error branch.
        int viewType = getIntent().getIntExtra("data", -1);
        switch (viewType) {
            case VIEW_PRIVACY:
                titleText.setText(getString(R.string.title_privacy));
                // Side margins are added only to the HTML pages, not to the share page.
                updateMargin();
                loadPrivacy();
                break;
            case VIEW_TERMS:
                titleText.setText(getString(R.string.title_terms));
                updateMargin();
                loadTerms();
                break;
            case VIEW_LICENSE:
                titleText.setText(getString(R.string.title_license));
                updateMargin();
                loadLicense();
                break;
            case VIEW_APPSHARE:
                titleText.setText("추천하기");
                openSharePage();
                break;
            default:
                MessageUtil.showToast(this, getString(R.string.error_internal));
                finish();
                return;
        }
    }

    /**
     * Mutates the web view's existing layout params in place; called from onCreate, so the margins
     * apply in the first layout pass. The 30 values are raw pixels, and the cast requires the web
     * view's parent to be a RelativeLayout.
     */
    private void updateMargin() {
        View webview = findViewById(R.id.webview);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
        int leftMargin = 30;
        int rightMargin = 30;
        params.setMarginStart(leftMargin);
        params.setMarginEnd(rightMargin);
    }


    private void openSharePage() {
        // The base comes from the "web.base.url" system property, falling back to the literal
        // default, and "share/app?token=" is appended.
        String baseUrl = System.getProperty("web.base.url", "https://www.app.example/") + "share/app?token=";
        String shareUrl = baseUrl;
        String token = PrefUtil.getPureLoginToken(FullWebActivity.this);
        // URLEncoder.encode throws on null, so a missing token becomes an empty value.
        if (Utils.isEmptyString(token)) {
            token = "";
        }

        // If encoding fails, shareUrl stays as the base with an empty token and the page still
        // loads.
        try {
            String encoding = "utf-8";
            shareUrl += URLEncoder.encode(token, encoding);
        } catch (Exception e) {
            LogUtil.log(FullWebActivity.class, "openSharePage", e);
        }

        // the login token is left out of the log
        LogUtil.log(FullWebActivity.class, "openSharePage", "url=" + baseUrl);
        // Extra HTTP headers from Utils go with this request.
        webView.loadUrl(shareUrl, Utils.getHttpExtraHeader(FullWebActivity.this));
    }

    private void loadPrivacy() {
        ServerApiService.getApi()
                .getPrivacy()
                .enqueue(new HtmlCallback(this, findViewById(R.id.progressbar)));
    }

    private void loadTerms() {
        ServerApiService.getApi()
                .getTerms()
                .enqueue(new HtmlCallback(this, findViewById(R.id.progressbar)));
    }

    private void loadLicense() {
        ServerApiService.getApi()
                .getLicense("android")
                .enqueue(new HtmlCallback(this, findViewById(R.id.progressbar)));
    }

    /**
     * With a null base URL, relative links in the HTML have no site to resolve against.
     */
    private void loadData(String data) {
        WebView webView = findViewById(R.id.webview);
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Receives a server response carrying an HTML string and loads it into the activity's web view
     * through the activity reference held by CommonCallback.
     */
    class HtmlCallback extends CommonCallback<FullWebActivity, RespStringModel> {

        HtmlCallback(FullWebActivity refActivity, ProgressBar progressbar) {
            super(refActivity, progressbar);
        }

        @Override
        protected Integer processResponse(boolean isSucceed, RespStringModel bodyObj) {
            // A null body yields an internal-error string id for CommonCallback; a null return
            // follows a successful load.
            if (bodyObj == null) {
                return R.string.error_internal;
            }
            refActivity.get().loadData(bodyObj.data);
            return null;
        }

        @Override
        public void onFailure(Call<RespStringModel> call, Throwable t) {
            // The failure is logged even when the activity is no longer active, but the error is
            // shown and the activity closed only while it is still active.
            LogUtil.log(getClass(), "onFailure", "call : " + call, t);
            if (!isActive()) {
                return;
            }
            processEnd(R.string.error_network_failed);
            refActivity.get().finish();
        }
    }
}
