/*
 * A screen that fetches the user's issued coupons as an HTML page and shows it in a WebView above
 * a footer. onCreate wires the toolbar buttons, shrinks the WebView after the first layout pass,
 * and starts the request. CouponListCallback checks the reply and passes the HTML to
 * onRcvCouponHtml. processResponse returns null on success, or an error string resource otherwise,
 * to its CommonCallback base, which also receives the progress bar.
 */
package com.branobex.main.coupon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespCouponIssueListModel;
import com.branobex.template.CommonCallback;
import com.branobex.util.IntentUtil;
import com.branobex.util.PrefUtil;

public class CouponViewActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private WebView webView;

    private LinearLayout couponFooterLayout;
    private RelativeLayout couponWebLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_mymenu_coupon);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_coupon);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.progressBar = (ProgressBar)findViewById(R.id.progressbar);

        webView = (WebView) findViewById(R.id.coupon_webview);
        webView.setVisibility(View.VISIBLE);

        findViewById(R.id.btnBack).setOnClickListener((v) -> IntentUtil.goMenuBack(CouponViewActivity.this));
        findViewById(R.id.btnSideMenu).setOnClickListener((v) -> IntentUtil.goMenuSide(CouponViewActivity.this));
        findViewById(R.id.btn_market).setOnClickListener(v -> IntentUtil.goSystemBrowsing(CouponViewActivity.this, "http://market.example/"));

        couponFooterLayout = (LinearLayout) findViewById(R.id.couponFooterLayout);
        couponWebLayout = (RelativeLayout) findViewById(R.id.couponWebLayout);

        // WebView 높이에서 하단 영역 높이를 뺀다
        couponWebLayout.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the resize runs only once; otherwise the
                // requestLayout below would trigger it again and shrink the view on every pass.
                // Example: a measured height of 1600 px minus a 200 px footer gives 1400 px.
                couponWebLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                layoutParams.height = webView.getMeasuredHeight() - couponFooterLayout.getMeasuredHeight();
                webView.requestLayout();
            }
        });

        getData();
    }

    private void showProgressbar(boolean show) {
        if (progressBar == null) {
            return;
        }

        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void getData() {
        String token = PrefUtil.getLoginToken(this);
        ServerApiService.ServerApi service = ServerApiService.getApi();

        // The request is asynchronous, so the page stays empty until the callback passes the HTML
        // on.
        service.getCouponIssueList(token).enqueue(new CouponListCallback(this, progressBar));
    }

    private void onRcvCouponHtml(String htmlBody) {
        // The reply is ignored if the view is gone or no HTML arrived.
        if (webView == null || htmlBody == null) {
            return;
        }

        // The base URL is null, so the page loads under about:blank and relative links have
        // nothing to resolve against. The content type forces UTF-8 decoding.
        webView.loadDataWithBaseURL(null, htmlBody, "text/html; charset=UTF-8", null, null);
    }

    class CouponListCallback extends CommonCallback<CouponViewActivity, RespCouponIssueListModel > {
        CouponListCallback(CouponViewActivity activity, ProgressBar progressBar) {
            super(activity, progressBar);
        }

        @Override
        protected Integer processResponse(boolean isSuccess, RespCouponIssueListModel data) {
            // Success needs an HTTP success, a body, a non-null HTML field and a header resultCode
            // of 0. Anything else returns the mall-access error string.
            if (isSuccess && data != null && data.data != null && data.header.resultCode == 0) {
                refActivity.get().onRcvCouponHtml(data.data);
                return null;
            } else {
                return R.string.error_access_ecomall;
            }
        }
    }

}
