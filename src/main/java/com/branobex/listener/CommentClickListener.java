package com.branobex.listener;

import com.branobex.model.CommentInfo;

public interface CommentClickListener {
    /**
     * Gives the clicked comment row's index, the chosen action (one of CommentItem's COMMENT_*_TYPE)
     * and the comment.
     */
    public void onClickComment(final int index, final int type, CommentInfo commentInfo);
}
