/*
 * Post-detail screen built on the WebView activity. It hides the side menu, makes back finish the
 * activity, and in updateView sets the title, loads the intent's "url" and fetches post info for
 * "content_id". The fetched PostInfo is kept in postInfo, which gates the bottom-menu actions
 * (like, comment, bookmark, share). It also picks the page openPage loads by post type and sets
 * the menu's like/bookmark states and counts. onCreate does not call updateView, so subclasses
 * must call it themselves; openPlan3 is an empty hook for the three-day-plan type.
 */
package com.branobex.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.main.common.PostBottomMenuBar;
import com.branobex.main.post.skintalk.SkintalkWebActivity;
import com.branobex.model.PostInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespPostModel;
import com.branobex.util.CrashUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.branobex.Skin10Constants.BOOK_MARK_DONE;
import static com.branobex.Skin10Constants.HEART_DONE;
import static com.branobex.Skin10Constants.ITEM_TYPE_3DAY_PLAN;
import static com.branobex.Skin10Constants.ITEM_TYPE_AESTHETICIAN;
import static com.branobex.Skin10Constants.ITEM_TYPE_SKINTALK;

public class PostWebActivity extends CustomWebActivity {

  private PostBottomMenuBar bottomMenuBar;
  protected String targetUrl = null;
  /**
   * -1 means the intent carried no content id, so no post info is fetched.
   */
  protected int postId = -1;
  protected PostInfo postInfo = null;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    findViewById(R.id.btnSideMenu).setVisibility(View.INVISIBLE);

    final PostWebActivity activity = this;
    findViewById(R.id.btnBack).setOnClickListener(view -> {
      activity.finish();
    });
  }

  protected void updateView(String title, Intent intent) {

    //타이틀
    ((TextView) findViewById(R.id.title)).setText(title);

    targetUrl = intent.getStringExtra("url");
    // A missing extra yields -1, which skips getData below.
    postId = intent.getIntExtra("content_id", -1);

    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);

    bottomMenuBar = (PostBottomMenuBar) findViewById(R.id.bottomMenuBar);
    final PostWebActivity activity = this;
    // Every action waits for postInfo, so taps before the server responds do nothing.
    bottomMenuBar.setMenuClickListener(buttonId -> {

      //0:좋아요, 1:댓글, 2:북마크, 3:공유
      switch (buttonId) {
        case 0:
          if (activity.postInfo == null) {
            break;
          }
          // Like and bookmark use the intent's postId, while comment and share use values from
          // postInfo.
          bottomMenuBar.setLike(activity.getApplicationContext(), activity.postId, progressBar);
          break;

        case 1:
          if (activity.postInfo == null) {
            break;
          }
          activity.launchCommentActivity();
          break;

        case 2:
          if (activity.postInfo == null) {
            break;
          }
          bottomMenuBar.setBookmark(activity.getApplicationContext(), activity.postId, progressBar);
          break;

        case 3:
          if (activity.postInfo == null) {
            break;
          }
          activity.launchShare();
          break;
      }
    });

    //1.콘텐츠 url 오픈 (아래의 데이터 api는 덤)
    if (targetUrl != null) {
      // Loaded without the extra headers; when post info arrives, openPage may replace this page
      // with another one.
      webView.loadUrl(targetUrl);
    }

    //2.좋아요 / 북마크 여부 조회
    if (postId != -1) {
      // Both steps can run, so the "url" page shows first and the type-specific page from openPage
      // follows once the response arrives.
      getData(postId);
    }
  }

  private void launchCommentActivity() {
    //콘텐츠가 있을때만 활성화
    if (postInfo == null) {
      return;
    }

    //이동
    IntentUtil.goComment(this, postInfo.id);
  }

  protected void launchShare() {

    // Sharing needs postInfo.shareUrl, so nothing happens before the post data has arrived.
    if (postInfo == null) {
      return;
    }

    //이동
    IntentUtil.goShare(this, getString(R.string.diag_rank_share) + "\n\n" + postInfo.shareUrl, null);
  }

  /**
   * Sends the stored token with the post id; DataResponseHandler writes the result into this
   * activity's fields.
   */
  protected void getData(int postId) {

    //실행
    ServerApiService.getApi().getPostInfo(PrefUtil.getToken(this), postId).enqueue(new DataResponseHandler(this));
  }

  class DataResponseHandler implements Callback<RespPostModel> {

    final Activity activity;

    DataResponseHandler(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void onResponse(Call<RespPostModel> call, Response<RespPostModel> response) {
      if (response == null) {
        String msg = String.valueOf(response);
        LogUtil.log(SkintalkWebActivity.class, "getData", "response=" + msg);
        return;
      }

      if (response.isSuccessful()) {
        // Sets the outer activity's postInfo, which unlocks the bottom-menu actions.
        postInfo = response.body().data;
        if (postInfo != null) {
          ((PostWebActivity) activity).openPage(postInfo.postType, postInfo.id, postInfo.shareUrl);
        }

        if (bottomMenuBar != null && postInfo != null) {
          //2일 때 선택된 상태
          boolean likeState = postInfo.heart == HEART_DONE;
          boolean bookmarkState = postInfo.bookmark == BOOK_MARK_DONE;

          bottomMenuBar.setSelectedLike(likeState);
          bottomMenuBar.setLikeCount(postInfo.heartCount);
          bottomMenuBar.setCommentCount(postInfo.commentCount);
          bottomMenuBar.setSelectedBookmark(bookmarkState);
        }
      } else {

        String msg = String.valueOf(response.body());
        LogUtil.log(SkintalkWebActivity.class, "getData", "실패응답수신. response=" + msg);

        // The deleted-post alert appears only when there is no "url" page already showing.
        if (targetUrl == null) {
          MessageUtil.showAlertDialog(activity, R.string.error_delete_post);
        }
      }
    }

    @Override
    public void onFailure(Call<RespPostModel> call, Throwable t) {
      String url = "";

      // The request URL is added to the log only when the call carries a request.
      if (call != null && call.request() != null) {
        url = call.request().url().toString();
      }

      String msg = t.getLocalizedMessage();
      LogUtil.log(SkintalkWebActivity.class, "getData", "url = " + url + " >>> " + msg, t);
    }
  }

  protected void openPage(int type, int id, String shareUrl) {

    // The WebView is null after onDestroy, so a late response only logs and shows a toast.
    if (webView == null) {
      CrashUtil
          .log("webView 없음. postType=" + type + ", postId=" + id + ", shareUrl=" + shareUrl, new Exception("위치확인용"));
      MessageUtil.showToast(this, getString(R.string.error_internal));
      return;
    }

    //1:스킨톡, 4:뉴스, 8:plan3
    switch (type) {
      case ITEM_TYPE_SKINTALK:

        //no-data.. 로딩 종료
        if (Utils.isEmptyString(shareUrl)) {
          CrashUtil.log(
              "skintalk 열기 실패. postType=" + type + ", postId=" + id + ", shareUrl=" + shareUrl, new Exception("위치 확인용"));
          MessageUtil.showToast(this, getString(R.string.error_internal));
          break;
        }

        webView.loadUrl(shareUrl, Utils.getHttpExtraHeader(this));
        break;

      // The page URL is built by Utils from the post id and type, and the extra headers are sent
      // with it.
      case ITEM_TYPE_AESTHETICIAN:

        //웹뷰에서 로딩
        webView.loadUrl(Utils.getPostWebUrl(id, ITEM_TYPE_AESTHETICIAN), Utils.getHttpExtraHeader(this));
        break;

      case ITEM_TYPE_3DAY_PLAN:

        // Does nothing here unless a subclass overrides openPlan3; types with no matching case
        // load nothing.
        openPlan3();

        break;
    }
  }

  protected void openPlan3() {
  }
}
