/*
 * Shows the comments of one post, whose id arrives as the content_id extra, and lets a logged-in
 * user add, delete and report them. getData requests a page and enqueues CommentListCallback, and
 * processData turns a page into CommentItem rows for the adapter of the CommonListActivity base.
 * After a successful add or delete, a MSG_REFRESH is posted to CommentActionHandler after 100 ms,
 * and it reloads from index 0. Rows report taps through onClickComment, which prefills a mention,
 * confirms a delete or opens ReportDialog; the chosen reason comes back through onReasonSelected.
 * A TextWatcher colors mentions and enables the send button while the input is non-empty.
 */
package com.branobex.main.comment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.listener.CommentClickListener;
import com.branobex.listener.ReportListener;
import com.branobex.main.comment.item.CommentItem;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.report.ReportDialog;
import com.branobex.model.CommentInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespCommentListModel;
import com.branobex.network.model.RespCommentModel;
import com.branobex.network.model.RespIntModel;
import com.branobex.network.model.RespReportModel;
import com.branobex.template.CommonListActivity;
import com.branobex.template.CommonListCallback;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements CommentClickListener so each CommentItem can pass taps back here, and ReportListener
 * so ReportDialog can return the selected reason.
 */
@SuppressWarnings("WeakerAccess")
public class CommentActivity extends CommonListActivity<RespCommentListModel> implements CommentClickListener, ReportListener {

    private static final String MENTION_PATTERN = "@([A-Za-z0-9_\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]+)";

    /**
     * Handler messages let keyboard and reload work run on a later pass of the main loop; its weak
     * reference means queued messages do not keep the activity reachable.
     */
    private CommentActionHandler actionHandler;

    private ProgressBar progressBar;

    /**
     * Resolved once in onCreate and reused for every mention span the watcher sets.
     */
    private int nickNameColor;

    /**
     * -1 marks a missing id; onCreate finishes on any negative value, so every request below uses
     * a non-negative post id.
     */
    private int targetPostId = -1;

    private EditText commentEdit;

    private View emptyLayout;

    private TextView sendTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        targetPostId = getIntent().getIntExtra("content_id", -1);
        // The id check runs before the login check, so a missing id closes silently, while a guest
        // with a valid id sees the login dialog as the screen finishes.
        if ( targetPostId < 0 ) {
            finish();
            return;
        }

        if ( ! PrefUtil.isLogin(this) ) {
            MessageUtil.showLoginDialog(this);
            finish();
            return;
        }

        // The views looked up below come from the activity_comment layout passed here, so this
        // call must come before them.
        super.processInflate(R.layout.activity_comment, R.string.title_comment);

        actionHandler = new CommentActionHandler(this);

        progressBar = findViewById(R.id.progressbar);

        nickNameColor = getResources().getColor(R.color.comment_nick);

        commentEdit = findViewById(R.id.edit_comment);
        commentEdit.addTextChangedListener(commentTextWatcher);

        sendTextView = findViewById(R.id.txt_comment_ok);
        // Send starts disabled; the watcher enables it once the input holds any text.
        sendTextView.setEnabled(false);

        emptyLayout = findViewById(R.id.no_data_layout);
        emptyLayout.setVisibility(View.GONE);

        final CommentActivity activity = this;
        findViewById(R.id.closeBtn).setOnClickListener(v -> activity.onBackPressed());

        // Text that Utils.isEmptyString treats as empty is not sent; the input is cleared only
        // after the server accepts the comment.
        sendTextView.setOnClickListener(v -> {
            String message = activity.commentEdit.getText().toString();
            if ( ! Utils.isEmptyString(message) ) {
                activity.addComment(message);
            }
        });

        // The first page loads from index 0 with the base class's pagingLimit as the page size.
        getData(0, pagingLimit);
    }

    //Mention 된 계정 컬러 변경
    private final TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged ( CharSequence s, int start, int count, int after ) {
        }

        @Override
        public void onTextChanged ( CharSequence s, int start, int before, int count ) {
        }

        @Override
        public void afterTextChanged ( Editable s ) {
            // The whole text is rescanned after every edit, e.g. typing "@abc hello" colors "@abc"
            // and leaves " hello" plain.
            Matcher matcher = Pattern.compile(MENTION_PATTERN).matcher(s.toString());
            while ( matcher.find() ) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colored span from growing when characters are
                // typed at either edge of the mention.
                s.setSpan(new ForegroundColorSpan(nickNameColor), matcher.start(),
                        matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The isEnabled checks skip redundant setEnabled calls; only a fully empty string
            // disables send.
            if ( ! s.toString().isEmpty() ) {
                if ( ! sendTextView.isEnabled() ) sendTextView.setEnabled(true);
            } else {
                if ( sendTextView.isEnabled() ) sendTextView.setEnabled(false);
            }
        }
    };

    @Override
    public void onClickComment(int index, int type, CommentInfo commentInfo) {
        LogUtil.log(getClass(), "onClickComment", "index=" + index + ", type=" + type);
        // A type value that matches none of the three cases does nothing.
        switch (type) {
            case CommentItem.COMMENT_REPLY_TYPE : {
                // Prefills "@nickname " and moves the cursor to the end, e.g. nickname abc gives
                // "@abc " with the cursor at 5; the watcher then colors the mention.
                String editStr = "@" + commentInfo.userInfo.nickname + " ";
                commentEdit.setText(editStr);
                commentEdit.setSelection(editStr.length());

                // obj TRUE asks the handler to show the keyboard, which it does once the click has
                // returned and the message is handled.
                actionHandler.sendMessage(actionHandler.obtainMessage(CommentActionHandler.MSG_KEYBOARD, true));
                break;
            }
            case CommentItem.COMMENT_DELETE_TYPE : {
                final CommentActivity activity = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The comment is removed only from the positive button; the negative button and a
                // cancel just dismiss the dialog.
                builder.setMessage(getString(R.string.comment_delete_question)).setCancelable(true)
                        .setPositiveButton(getString(R.string.action_yes), (dialog, which) -> {
                            dialog.dismiss();
                            activity.removeComment(commentInfo.id);
                        })
                        .setNegativeButton(getString(R.string.setting_notify_event_no), (dialog, which) -> dialog.dismiss());
                builder.create().show();
                break;
            }
            case CommentItem.COMMENT_REPORT_TYPE : {
                // The comment id and its author id travel through ReportDialog and come back
                // unchanged in onReasonSelected.
                openBottomSheet(commentInfo.id, commentInfo.userInfoId);
                break;
            }
        }
    }

    private void openBottomSheet(int commentId, int userId) {
        LogUtil.log(getClass(), "openBottomSheet", "");

        ReportDialog reportDialog = new ReportDialog();
        reportDialog.setReportListener(commentId, userId, this, true);
        reportDialog.show(getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onReasonSelected (int id, int userId, int reasonKey) {
        LogUtil.log(getClass(), "onReasonSelected", "id=" + id + ", user_id=" + userId + ", reason=" + reasonKey);
        reportComment(id, userId, reasonKey);
    }

    @Override
    protected void getData(int lastIndex, int resultCount) {
        // Asks for comments of the post, with its id sent as a string, starting at lastIndex with
        // resultCount as the page size, authorized by the stored token.
        Call<RespCommentListModel> call = ServerApiService.getApi().getCommentList(PrefUtil.getToken(this),
                String.valueOf(targetPostId), lastIndex, resultCount);
        // The callback is given lastIndex as its start index along with the progress bar.
        call.enqueue(new CommentListCallback(this, progressBar, lastIndex));
    }

    @Override
    public int processData(RespCommentListModel response, boolean isLoadMore) {
        int resultCode = response.header.resultCode;
        // A non-zero result code adds nothing and leaves the adapter and the empty view as they
        // were.
        if ( resultCode != 0 ) return 0;

        // When isLoadMore is false, the current items are cleared before the new page is added.
        if ( ! isLoadMore ) adapter.clear();

        int addCount = 0;
        List<CommentInfo> commentInfoList = response.data;
        // A null or empty page shows the empty layout and returns 0.
        if ( commentInfoList == null || commentInfoList.isEmpty() ) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);

            List<AbsItem> commentItems = new ArrayList<>();
            for (int i = 0; i < commentInfoList.size(); i++) {
                CommentInfo commentInfo = commentInfoList.get(i);
                // Each item gets its index within this page, not within the whole list, e.g. the
                // first row of a second page also gets 0.
                commentItems.add(new CommentItem(this, i, commentInfo, this));
                addCount++;
            }

            // The page's rows go to the adapter in one batch through onLoadMoreComplete, for first
            // pages as well.
            adapter.onLoadMoreComplete(commentItems);
        }
        return addCount;
    }

    /**
     * Adds no behavior; it only fixes the generic types of CommonListCallback for this screen.
     */
    class CommentListCallback extends CommonListCallback<CommentActivity, RespCommentListModel> {

        public CommentListCallback(CommentActivity activity, ProgressBar pb, int startIndex) {
            super(activity, pb, startIndex);
        }
    }

    private static class CommentActionHandler extends Handler {

        /**
         * What codes: MSG_KEYBOARD carries a Boolean in obj to show or hide the keyboard, and
         * MSG_REFRESH reloads the first page.
         */
        static final int MSG_KEYBOARD = 1;
        static final int MSG_REFRESH = 2;

        private WeakReference<CommentActivity> refActivity;

        CommentActionHandler ( CommentActivity activity ) {
            this.refActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the activity is gone, finishing or destroyed are dropped
            // without touching its views.
            if ( refActivity == null || refActivity.get() == null || refActivity.get().isFinishing() ) return;

            if ( refActivity.get().isDestroyed() ) return;

            CommentActivity activity = refActivity.get();
            switch (msg.what) {
                case MSG_KEYBOARD : {
                    // obj is compared by reference with Boolean.TRUE; the senders pass autoboxed
                    // true and false, which Java boxes to the cached Boolean.TRUE and
                    // Boolean.FALSE, so the comparison holds for them.
                    if ( msg.obj == Boolean.TRUE ) {
                        showIME(activity.commentEdit);
                    } else {
                        hideIME(activity.commentEdit);
                    }
                    break;
                }
                case MSG_REFRESH : {
                    // Reload always starts at index 0 with a full page, so it fetches the list
                    // from the top again.
                    activity.getData(0, activity.pagingLimit);
                    break;
                }
            }
        }

        /**
         * 키패드 열기
         * @param targetEdit 대상 EditText
         */
        private void showIME(EditText targetEdit) {
            // Focus is requested first so the soft keyboard opens for this field.
            targetEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) refActivity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            //noinspection ConstantConditions
            imm.showSoftInput(targetEdit, 0);
        }

        /**
         * 키패드 닫기
         */
        private void hideIME(EditText targetEdit) {
            InputMethodManager imm = (InputMethodManager) refActivity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding goes through the field's window token rather than the field itself.
            imm.hideSoftInputFromWindow(targetEdit.getWindowToken(), 0);
        }
    }

    /**
     * 댓글 등록
     * @param text 댓글 내용
     */
    private void addComment(String text) {
        // Sends the post id as a string together with the raw text, authorized by the stored
        // token.
        Call<RespCommentModel> call = ServerApiService.getApi().addComment(PrefUtil.getToken(this),
                String.valueOf(targetPostId), text);
        call.enqueue(new Callback<RespCommentModel>() {
            @Override
            public void onResponse(@NonNull Call<RespCommentModel> call, @NonNull Response<RespCommentModel> response) {
                showProgressBar(true);

                if ( response.isSuccessful() ) {
                    RespCommentModel commentModel = response.body();

                    int resultCode = commentModel.header.resultCode;
                    // A zero result code is not enough on its own: the response must also carry
                    // data before the list reloads and the input clears.
                    if ( resultCode == 0 && commentModel.data != null ) {
                        // The reload is posted 100 ms later through the handler and starts from
                        // index 0, so the new comment shows up in the fresh list.
                        actionHandler.sendMessageDelayed(actionHandler.obtainMessage(CommentActionHandler.MSG_REFRESH), 100L);

                        // Clearing the input fires the watcher, which disables send again.
                        commentEdit.setText("");
                        commentEdit.setSelection(0);

                        // obj FALSE makes the handler hide the keyboard.
                        actionHandler.sendMessage(actionHandler.obtainMessage(CommentActionHandler.MSG_KEYBOARD, false));
                    } else {
                        MessageUtil.showToast(CommentActivity.this, getString(R.string.error_internal));
                    }
                } else {
                    MessageUtil.showToast(CommentActivity.this, getString(R.string.error_internal));
                }

                showProgressBar(false);
            }

            @Override
            public void onFailure(@NonNull Call<RespCommentModel> call, @NonNull Throwable t) {
                showProgressBar(false);

                MessageUtil.showToast(CommentActivity.this, getString(R.string.error_network_state));
            }
        });
    }

    private void removeComment (int commentId) {
        // Deletion names both the post and the comment, with each id sent as a string.
        Call<RespIntModel> call = ServerApiService.getApi().removeComment(PrefUtil.getToken(this), String.valueOf(targetPostId), String.valueOf(commentId));
        call.enqueue(new Callback<RespIntModel>() {
            @Override
            public void onResponse(@NonNull Call<RespIntModel> call, @NonNull Response<RespIntModel> response) {
                showProgressBar(true);

                if ( response.isSuccessful() ) {
                    RespIntModel respIntModel = response.body();

                    int resultCode = respIntModel.header.resultCode;
                    if ( resultCode == 0 ) {
                        // A successful delete shows no toast; the 100 ms delayed reload from index
                        // 0 is the only visible result.
                        actionHandler.sendMessageDelayed(actionHandler.obtainMessage(CommentActionHandler.MSG_REFRESH), 100L);
                    } else {
                        MessageUtil.showToast(CommentActivity.this, getString(R.string.error_internal));
                    }
                } else {
                    MessageUtil.showToast(CommentActivity.this, getString(R.string.error_internal));
                }

                showProgressBar(false);
            }

            @Override
            public void onFailure(@NonNull Call<RespIntModel> call, @NonNull Throwable t) {
                showProgressBar(false);

                MessageUtil.showToast(CommentActivity.this, getString(R.string.error_network_state));
            }
        });
    }

    private void reportComment(int targetId, int userId, int reason) {
        // The comment target type is passed through unchanged, next to the reason, the target
        // comment id and its author id.
        Call<RespReportModel> call = ServerApiService.getApi().setReport(PrefUtil.getToken(this), reason, Skin10Constants.REPORT_TYPE_COMMENT, targetId, userId);
        call.enqueue(new Callback<RespReportModel>() {
            @Override
            public void onResponse(@NonNull Call<RespReportModel> call, @NonNull Response<RespReportModel> response) {
                if ( response.isSuccessful() ) {
                    // A successful report only shows a toast; the list is not reloaded and the
                    // comment stays in view.
                    if ( response.body().header.resultCode == 0 ) {
                        MessageUtil.showToast(CommentActivity.this, getString(R.string.report_success));
                    } else {
                        MessageUtil.showToast(CommentActivity.this, getString(R.string.error_internal));
                    }
                } else {
                    MessageUtil.showToast(CommentActivity.this, getString(R.string.error_internal));
                }
            }

            @Override
            public void onFailure(@NonNull Call<RespReportModel> call, @NonNull Throwable t) {
                MessageUtil.showToast(CommentActivity.this, getString(R.string.error_network_state));
            }
        });
    }

}
