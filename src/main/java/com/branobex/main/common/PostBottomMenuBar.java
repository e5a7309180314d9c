/*
 * The action bar under a post, with like, comment, bookmark and share icons and text views for the
 * like and comment counts. Every icon tap goes to the MenuClickListener as one of the BTN_
 * indexes. setLike and setBookmark send a set or unset request based on the icon's current
 * selected state. While the request is in flight they disable the icon and show an optional
 * progress bar, and both are restored on success or failure.
 */
package com.branobex.main.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.model.BookmarkInfo;
import com.branobex.model.HeartInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespBookmarkModel;
import com.branobex.network.model.RespHeartModel;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostBottomMenuBar extends RelativeLayout {
    /**
     * Index values passed to MenuClickListener.onMenuClicked.
     */
    public static final int BTN_LIKE = 0;
    public static final int BTN_COMMENT = 1;
    public static final int BTN_BOOKMARK = 2;
    public static final int BTN_SHARE = 3;

    private MenuClickListener mMenuClickListener;

    private ImageView mBtnLike;
    private ImageView mBtnBookmark;
    private TextView mTextViewLikeCount;
    private TextView mTextViewCommentCount;

    public interface MenuClickListener {
        void onMenuClicked(int btnIndex);
    }

    /**
     * Called by every constructor. The comment and share icons are not kept as fields because only
     * their click listeners matter.
     */
    private void innerInflate(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.post_bottom_menubar, this, true);

        mBtnLike = (ImageView) findViewById(R.id.btn_like);
        mBtnLike.setOnClickListener(new InnerClickListener(BTN_LIKE));

        ImageView btnComment = (ImageView) findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(new InnerClickListener(BTN_COMMENT));

        mBtnBookmark = (ImageView) findViewById(R.id.btn_bookmark);
        mBtnBookmark.setOnClickListener(new InnerClickListener(BTN_BOOKMARK));

        ImageView btnShare = (ImageView) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new InnerClickListener(BTN_SHARE));

        mTextViewLikeCount = (TextView) findViewById(R.id.txt_like_count);
        mTextViewCommentCount = (TextView) findViewById(R.id.txt_comment_count);
    }

    public PostBottomMenuBar(Context context) {
        super(context);
        innerInflate(context);
    }

    public PostBottomMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerInflate(context);
    }

    public PostBottomMenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerInflate(context);
    }

    public void setMenuClickListener(MenuClickListener listener) {
        mMenuClickListener = listener;
    }

    public void setCommentCount(int commentCount) {
        // Counts are shown as plain decimal text.
        mTextViewCommentCount.setText(Integer.toString(commentCount));
    }

    public void setLikeCount(int likeCount) {
        mTextViewLikeCount.setText(Integer.toString(likeCount));
    }

    public void setSelectedLike(boolean isSelect) {
        // The selected state is also what setLike reads to choose between set and unset.
        mBtnLike.setSelected(isSelect);
    }

    public void setSelectedBookmark(boolean isSelect) {
        mBtnBookmark.setSelected(isSelect);
    }

    private void showProgressBar(ProgressBar progressBar, boolean show) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLike(Context context, int postId, ProgressBar progressBar) {
        // A selected icon sends "unset", an unselected one sends "set".
        String setString = (mBtnLike.isSelected() ? "unset" : "set");

        String token = PrefUtil.getLoginToken(context);
        // Without a login token nothing is sent, and neither the icon nor the progress bar
        // changes.
        if (token == null) {
            return;
        }

        // Disabling the icon blocks a second request until one of the callbacks re-enables it.
        mBtnLike.setEnabled(false);
        showProgressBar(progressBar, true);
        LogUtil.log(this.getClass(), "setLike", "postId=" + postId + ", setString=" + setString);

        ServerApiService.getApi()
                .setHeart(token, String.valueOf(postId), setString)
                .enqueue(new Callback<RespHeartModel>() {
                    @Override
                    public void onResponse(Call<RespHeartModel> call, Response<RespHeartModel> response) {
                        if (response.isSuccessful()) {
                            RespHeartModel respModel = response.body();
                            // The like state changes only when the HTTP call succeeded, the header
                            // result code is 0 and data is present. In every other case the state
                            // is kept and only the icon and progress bar are restored.
                            if (respModel.header.resultCode == 0) {
                                HeartInfo data = respModel.data;
                                if (data != null) {
                                    // Flips the local state instead of reading it from the server;
                                    // e.g. an unselected icon sent "set" and now becomes selected,
                                    // while the count comes from the response.
                                    setSelectedLike(!mBtnLike.isSelected());
                                    setLikeCount(data.count);
                                }
                            }
                        }
                        showProgressBar(progressBar, false);
                        mBtnLike.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Call<RespHeartModel> call, Throwable t) {
                        showProgressBar(progressBar, false);
                        mBtnLike.setEnabled(true);
                    }
                });

    }

    public void setBookmark(Context context, int postId, ProgressBar progressBar) {
        // Same set/unset rule as setLike; bookmarking shows no count.
        String setString = (mBtnBookmark.isSelected() ? "unset" : "set");

        String token = PrefUtil.getLoginToken(context);
        // Without a login token the request is skipped and the icon stays enabled.
        if (token == null) {
            return;
        }

        showProgressBar(progressBar, true);
        mBtnBookmark.setEnabled(false);
        LogUtil.log(this.getClass(), "setBookmark", "postId=" + postId + ", setString=" + setString);

        ServerApiService.getApi()
                .setBookmark(token, String.valueOf(postId), setString)
                .enqueue(new Callback<RespBookmarkModel>() {
                    @Override
                    public void onResponse(Call<RespBookmarkModel> call, Response<RespBookmarkModel> response) {
                        if (response.isSuccessful()) {
                            RespBookmarkModel respModel = response.body();
                            if (respModel.header.resultCode == 0) {
                                BookmarkInfo data = respModel.data;
                                if (data != null) {
                                    // 2 means bookmarked
                                    setSelectedBookmark(data.checked == Skin10Constants.BOOK_MARK_DONE);
                                }
                            }
                        }
                        showProgressBar(progressBar, false);
                        mBtnBookmark.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Call<RespBookmarkModel> call, Throwable t) {
                        // On network failure the bookmark state is left as it was.
                        showProgressBar(progressBar, false);
                        mBtnBookmark.setEnabled(true);
                    }
                });

    }

    /**
     * Each instance is bound to one BTN_ index. The menu listener is read at tap time, so it may
     * be set after inflation, and taps are ignored while it is null.
     */
    private class InnerClickListener implements OnClickListener {
        private int mIndex = -1;

        InnerClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            if (mMenuClickListener != null) {
                mMenuClickListener.onMenuClicked(mIndex);
            }
        }
    }
}
