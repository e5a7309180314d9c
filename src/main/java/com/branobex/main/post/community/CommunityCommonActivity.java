/*
 * Common base for community screens. onCreate reads the launch extras, draws item dividers, wires
 * the note write button and loads the first page through the subclass's getData. Item menu taps
 * reach onItemMenuClicked, which needs a login and a token before it toggles likes or bookmarks,
 * opens the comment or edit screen, or confirms a delete. A finished edit and a finished delete
 * both clear the adapter and reload from offset 0. Report reasons are sent through
 * onReasonSelected.
 */
package com.branobex.main.post.community;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.listener.ItemMenuClickListener;
import com.branobex.listener.PostInfoListener;
import com.branobex.main.post.callback.BookmarkActionCallback;
import com.branobex.main.post.callback.HeartActionCallback;
import com.branobex.main.post.callback.PostActionCallback;
import com.branobex.main.post.community.listener.CommunityActionListener;
import com.branobex.main.report.ReportCallback;
import com.branobex.model.PostInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespIntModel;
import com.branobex.template.CommonListActivity;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;

import retrofit2.Call;

/**
 * 커뮤니티 공통 화면
 *
 * @param <T> Response 모델
 */
public abstract class CommunityCommonActivity<T> extends CommonListActivity<T> implements CommunityActionListener {
    /**
     * Set from the only_mine extra, which defaults to false. CommunityListActivity passes it into
     * its list request.
     */
    protected boolean bOnlyMe; // true 인 경우 내가 작성한 게시물만 표시한다.

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        bOnlyMe = intent.getBooleanExtra("only_mine", false);
        // The subject extra is a string resource id for the title and defaults to the community
        // title.
        super.processInflate(R.layout.activity_post_comm_list, intent.getIntExtra("subject", R.string.title_community));

        // Defaults to true, so the write button is shown unless the caller passes false.
        final boolean showWriteButton = intent.getBooleanExtra("show_write_button", true);
        // 연결선을 표시한다.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.shape_divider); // 연결선에 사용할 그림
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // 스킨노트 작성 버튼을 표시한다.
        if(!showWriteButton) {
            findViewById(R.id.btn_my_skin_note_write).setVisibility(View.GONE);
        } else {
            final CommunityCommonActivity activity = this;

            findViewById(R.id.btn_my_skin_note_write).setOnClickListener(v -> {
                // 피부노트 작성 화면으로 이동한다.
                if(PrefUtil.isLogin(activity)) {
                    IntentUtil.goNoteWrite(activity);
                } else {
                    // 로그인 하지 않은 경우
                    MessageUtil.showLoginDialog(activity);
                }
            });
        }

        // The first page loads only after the layout, dividers and button are set up.
        getData(0, pagingLimit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.log(getClass(), "onActivityResult", "requestCode=" + requestCode + ", resultCode=" + resultCode
                + ", data=" + IntentUtil.convertDebugString(data));

        switch(requestCode) {
            case Skin10Constants.REQUEST_POST_UPDATE: // 게시물 수정 요청
                // Only a completed edit causes a reload, and any other result from the edit screen
                // leaves the list as it is.
                switch(resultCode) {
                    case Skin10Constants.RESULT_POST_UPDATE_DONE:
                        // 목록을 갱신한다.
                        LogUtil.log(getClass(), "onActivityResult", "update");
                        // Clearing before getData(0, …) makes the reload replace the list instead
                        // of appending to it.
                        adapter.clear();
                        getData(0, pagingLimit);
                        break;
                }
                break;
        }
    }

    //=====================================================================================
    // 인터페이스 구현
    //=====================================================================================
    @Override
    public void onItemMenuClicked(final int position, final ItemMenuClickListener.Menu menu, final PostInfo info) {
        LogUtil.log(getClass(), "onItemMenuClicked", "menu=" + menu + ", position=" + position);

        // Taps with no menu or post, or that arrive while the screen is closing, are ignored.
        if(menu == null || info == null || isFinishing() || isDestroyed()) {
            return;
        }

        if(!PrefUtil.isLogin(this)) {
            // 로그인 하지 않으면 동작하지 않는다.
            MessageUtil.showLoginDialog(this);
            return;
        }

        // A login can pass isLogin and still have no token, so both cases lead to the login
        // dialog.
        String token = PrefUtil.getLoginToken(this);

        if(token == null) {
            MessageUtil.showLoginDialog(this);
            return;
        }

        final String contentId = String.valueOf(info.id);
        // A negative position gives no listeners. Otherwise the adapter item and its on-screen
        // view holder are cast to PostInfoListener. findViewHolderForAdapterPosition returns null
        // for a row that is not laid out, and the action callbacks skip null listeners.
        final PostInfoListener dataListener = (position < 0) ? null :
                (PostInfoListener) adapter.getItem(position);
        final PostInfoListener viewListener = (position < 0) ? null :
                (PostInfoListener) recyclerView.findViewHolderForAdapterPosition(position);

        switch(menu) {
            case COMMENT:
                IntentUtil.goComment(this, info.id);
                break;

            case LIKE:
                // The request says unset when the post is already liked and set otherwise. The
                // final state comes back through HeartActionCallback.
                ServerApiService.getApi().setHeart(token, contentId, (info.heart == Skin10Constants.HEART_DONE)
                        ? "unset" : "set")
                        .enqueue(new HeartActionCallback(this, progressbar, dataListener, viewListener));
                break;

            case BOOKMARK:
                // Same toggle rule as likes: unset when already bookmarked, set otherwise.
                ServerApiService.getApi().setBookmark(token, contentId, (info.bookmark == Skin10Constants.BOOK_MARK_DONE)
                        ? "unset" : "set")
                        .enqueue(new BookmarkActionCallback(this, progressbar, dataListener, viewListener));
                break;

            case UPDATE:
                IntentUtil.goNoteUpdate(this, info, Skin10Constants.REQUEST_POST_UPDATE);
                break;

            case DELETE:
                // Nothing is deleted unless the user confirms, and cancel or a tap outside just
                // closes the dialog.
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);

                confirmBuilder.setMessage(getString(R.string.comm_delete_question)).setCancelable(true)
                        .setPositiveButton(getString(R.string.action_delete), (dialog, id) -> {
                            dialog.dismiss();
                            removePost(info);
                        })
                        .setNegativeButton(getString(R.string.action_cancel), (dialog, id) -> dialog.dismiss());
                AlertDialog confirmBox = confirmBuilder.create();
                confirmBox.show();
                break;
        }
    }

    @Override
    public void onReasonSelected(final int postId, final int userId, final int reason) {
        LogUtil.log(getClass(), "onReasonSelected", "postId=" + postId + ", writerId=" + userId + ", reason=" + reason);

        ServerApiService.getApi().setReport(PrefUtil.getLoginToken(this), reason, Skin10Constants.REPORT_TYPE_POST,
                postId, userId).enqueue(new ReportCallback(this, this.progressbar));
    }

    /**
     * 게시물 삭제 실행
     *
     * @param info 게시물 정보
     */
    private void removePost(final PostInfo info) {
        // The confirm button can be pressed after the screen starts closing, so removal is skipped
        // then.
        if(!isFinishing() && !isDestroyed()) {
            String token = PrefUtil.getLoginToken(this);

            if(token == null) {
                MessageUtil.showLoginDialog(this); // 로그인이 풀리면 알림처리
            } else {

                final Call<RespIntModel> call = ServerApiService.getApi().removePost(token, String.valueOf(info.id));
                super.showProgressBar(true);
                call.enqueue(new RemoveResponseHandler(this));
            }
        }
    }

    class RemoveResponseHandler extends PostActionCallback<CommunityCommonActivity, RespIntModel> {
        RemoveResponseHandler(final CommunityCommonActivity activity) {
            // Uses the constructor without listeners, because a successful delete reloads the
            // whole list instead of updating one row.
            super(activity, activity.progressbar);
        }

        @Override
        protected Integer processResponse(final boolean isSuccess, final RespIntModel model) {
            // If the activity is gone, null is returned so no message is shown.
            if(refActivity == null || refActivity.get() == null) {
                return null;
            }

            if(isSuccess) {
                if(model == null || model.header.resultCode != 0) {
                    return R.string.error_internal; // 내부적인 오류가 발생한 경우임.
                }

                CommunityCommonActivity activity = refActivity.get();
                // Clearing and reloading from offset 0 drops the deleted post along with any pages
                // loaded beyond the first.
                activity.adapter.clear();
                activity.getData(0, activity.pagingLimit);

                return null; // 삭제가 완료되었다는 얼럿창을 보여주지 않기 위해 null을 리턴한다.
            } else {
                return R.string.error_internal;
            }
        }
    }
}
