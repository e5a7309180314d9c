package com.branobex.template;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.branobex.R;
import com.branobex.template.processor.WebProcessor;
import com.branobex.util.CrashUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.Utils;

/**
 * 웹페이지를 표시하는 웹뷰 액티비티
 *
 */
public class CustomWebActivity extends Activity {

  //웹페이지 로딩 진행률
  private ProgressBar progressBar;

  //연결 웹뷰
  protected WebView webView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);

    // The WebView must be found before the clients and the bridge are attached, since the bridge
    // receives it directly.
    webView = (WebView) findViewById(R.id.webview);

    progressBar = (ProgressBar) findViewById(R.id.progressbar);

    // Each client keeps this activity so its callbacks can toggle the progress bar, read resources
    // and start intents.
    webView.setWebChromeClient(new CustomChromeClient(this));
    webView.setWebViewClient(new CustomViewClient(this));

    //웹브라우징에 엑티비티 연결
    webView.addJavascriptInterface(new WebProcessor(this, webView, progressBar), "Android");

    //웹뷰 설정
    WebSettings webSettings = webView.getSettings();
    // JavaScript must be on for page scripts to reach the "Android" bridge added above.
    webSettings.setJavaScriptEnabled(true); //자바스크립트 사용
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //자바스크립트 윈도우 열기
    webSettings.setLoadsImagesAutomatically(true); //자동 이미지 로딩
    // With the wide viewport off, layout width follows the WebView's own width instead of a width
    // the page's viewport tag declares.
    webSettings.setUseWideViewPort(false); //wideviewport
    webSettings.setAppCacheEnabled(false); //앱 내부에서 웹데이터를 캐시 안함

    // The mixed-content setting exists only from Lollipop; NEVER_ALLOW blocks HTTP subresources on
    // HTTPS pages.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
  }

  /**
   * 프로그레스바를 표시/감춤
   *
   * @param showOrHide: true일때 프로그레스바를 보이고 false일때는 감춤
   */
  protected void showProgressbar(boolean showOrHide) {
    // The bar may be absent from the layout. INVISIBLE keeps its space, so the page does not shift
    // when it toggles.
    if (progressBar != null) {
      progressBar.setVisibility(showOrHide ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public void onPause() {
    // onDestroy nulls webView, so this check stops a late pause from touching a destroyed view.
    if (webView != null) {
      webView.onPause();
      // pauseTimers pauses JavaScript timers for every WebView in the process, not only this one;
      // onResume restarts them.
      webView.pauseTimers();
    }

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    if (webView != null) {
      webView.resumeTimers();
      webView.onResume();
    }
  }

  @Override
  protected void onDestroy() {
    if (webView != null) {
      // Destroy first, then null the field so onPause/onResume checks skip the dead view; super
      // runs last.
      webView.destroy();
      webView = null;
    }

    super.onDestroy();
  }

  /**
   * 웹페이지 로드 관련 이벤트 처리 클래스
   *
   */
  class CustomViewClient extends WebViewClient {

    private final CustomWebActivity activity;

    CustomViewClient(CustomWebActivity context) {
      activity = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // The bar is hidden again by onPageFinished, onReceivedError, onReceivedSslError or when
      // progress reaches 95 in the chrome client.
      activity.showProgressbar(true);

      super.onPageStarted(view, url, favicon);
      LogUtil.log(getClass(), "onPageStarted", "progress=" + view.getProgress());
    }

    @Override
    public void onPageFinished(WebView view, String url) { //웹페이지 로드 완료시 프로그레스바 감춤
      activity.showProgressbar(false);

      super.onPageFinished(view, url);
    }

    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Every branch returns true, so the WebView never follows a link by itself; the first
      // matching rule below wins.
      LogUtil.log(getClass(), "shouldOverrideUrlLoading", "url=" + url);

      if (url.startsWith("tel:")) {
        //전화걸기
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
        try {
          activity.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
          //전화 앱 없음 : 페이지에 머문다
        }
        return true;
      }

      //카카오링크 열기
      if (url.startsWith("intent:kakaolink:")) {
        // Drops the 7-character "intent:" prefix, so "intent:kakaolink:abc" becomes
        // "kakaolink:abc" for the VIEW intent.
        String urlDecode = url.substring(7);
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlDecode));
          activity.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
          //카카오톡 미설치 : 설치 유도
          MessageUtil.showPackageInstallDialog(activity, R.string.notify_install_title,
              R.string.notify_install_kakao, "com.kakao.talk");
        }
        return true;
      }

      // Returning true without loading anything leaves the current page as it is for any URL
      // containing this fragment.
      if (url.contains(".youtube.")) {
        //유투브 관련 동영상 링크는 게시물 Url load처리 완료
        return true;
      }

      //사용자가 sharing한 스킨텐 url일 경우 App에서 열기.. 즉시 반환
      if (url.startsWith("skin10://detail?")) {

        Uri linkUri;

        try {
          linkUri = Uri.parse(url);
        } catch (Exception e) {
          // An unparsable link is logged and the navigation is dropped.
          LogUtil.log(getClass(), "shouldOverrideUrlLoading", "파싱실패. url=" + url);
          return true;
        }

        String scheme = linkUri.getScheme();
        LogUtil.log(getClass(), "shouldOverrideUrlLoading", "scheme=" + scheme);

        Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
        // CLEAR_TOP makes an existing instance of the target activity come forward with the
        // activities above it removed, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);

        return true;
      }

      //다른 사이트의 URL은 앱 연결(Android)이 없는 외부 브라우저로 연다.
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      // A link counts as external when it has no host (for example a mailto: link), the current
      // page URL is unknown, or the hosts differ. On a.example.com, a link to b.example.com opens
      // a browser, while a.example.com/next stays here.
      if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
        try {
          activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException anf) {
          //브라우저 없음 : 페이지에 머문다
        }
        return true;
      }

      //이 외의 같은 사이트 URL은 AppBrowse로 동작한다.
      view.loadUrl(url, Utils.getHttpExtraHeader(activity));
      // Same-host links are loaded explicitly, so that Utils' extra headers go with the request.
      return true;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
      // Hides the bar because this load stops here.
      activity.showProgressbar(false);

      //SSL 인증서 오류에 대해 기록
      CrashUtil.log("사용자가 SSL Error를 받았음. 예외는 아님. error=" + error, new Exception("ShareWebViewActivity"));

      //SSL 인증서 오류는 진행하지 않고 사용자에게 알린다.
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // The dialog cannot be dismissed by back or outside taps, so the only exit is OK, which
      // cancels the handler and aborts the load; proceed is never called.
      builder.setMessage(activity.getString(R.string.error_ssl_cert))
          .setCancelable(false)
          .setPositiveButton(activity.getString(R.string.action_ok), (dialog, id) -> {
            dialog.dismiss();
            handler.cancel();
          });

      AlertDialog alert = builder.create();
      alert.show();
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Hides the bar so a failed load does not leave it spinning.
      activity.showProgressbar(false);

      LogUtil.log(getClass(), "onReceivedError", "errorCode=" + errorCode + ", desc=" + description);

      CrashUtil.log("사용자가 Error를 받았음. 예외는 아님. errorCode=" + errorCode + ", desc=" + description
          + ", url=" + failingUrl, new Exception(""));
    }
  }

  /**
   * 웹브라우저 관련 이벤트 처리 클레스
   *
   */
  class CustomChromeClient extends WebChromeClient {

    private final CustomWebActivity activity;

    CustomChromeClient(CustomWebActivity context) {
      activity = context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) { //progressbar 작동
      // Hides the bar once progress reaches 95, before onPageFinished arrives.
      if (newProgress >= 95) {
        activity.showProgressbar(false);
      }
    }

    @Override
    public Bitmap getDefaultVideoPoster() { //동영상 로딩시 썸네일로 대체될 이미지 설정
      // Decodes the drawable again on each call; the WebView shows it before a video starts.
      return BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_logo);
    }

    @Override
    public View getVideoLoadingProgressView() { //동영상 로딩시 ProgressBar 설정 -> 기본값 사용으로 null 처리
      LogUtil.log(CustomWebActivity.class, "getVideoLoadingProgressView", "");
      // Returning null lets the WebView use its default loading view.
      return null;
    }

    /**
     * An empty body means requests from scripts to close the window are ignored.
     */
    @Override
    public void onCloseWindow(WebView window) {
    }
  }
}
