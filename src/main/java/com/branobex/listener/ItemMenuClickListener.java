/*
 * Reports a tapped menu action on a post: its list position, which Menu value, and the PostInfo.
 */
package com.branobex.listener;

import com.branobex.model.PostInfo;

public interface ItemMenuClickListener {

    public enum Menu {
        LIKE,
        COMMENT,
        BOOKMARK,
        DELETE, //삭제 전용
        UPDATE //수정 전용
    }

    public void onItemMenuClicked(final int position, final Menu menuType, final PostInfo postInfo);
}
