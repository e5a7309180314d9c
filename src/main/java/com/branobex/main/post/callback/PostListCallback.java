/*
 * Ties the post list response type to the common list callback, passing on the list activity, its
 * progress bar and the request offset without adding any behaviour of its own.
 */
package com.branobex.main.post.callback;

import android.widget.ProgressBar;

import com.branobex.network.model.RespPostListModel;
import com.branobex.template.CommonListActivity;
import com.branobex.template.CommonListCallback;

/**
 * 게시물 목록 응답 처리 오브젝트
 */
public class PostListCallback extends CommonListCallback<CommonListActivity, RespPostListModel> {
    public PostListCallback(final CommonListActivity activity, final ProgressBar progressbar, final int offset) {
        super(activity, progressbar, offset);
    }
}
