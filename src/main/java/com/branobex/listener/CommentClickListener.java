package com.branobex.listener;

import com.branobex.model.CommentInfo;

public interface CommentClickListener {
    /**
     * Gives the ids of the clicked comment's post and comment plus its details.
     */
    public void onClickComment(final int postId, final int commentId, CommentInfo reDetailInfo);
}
