package com.branobex.listener;

import com.branobex.model.BookmarkInfo;

/**
 *  북마크 (===> 마이메뉴에 있는 북마크 리스트)
 */
public interface MyMenuBookmarkClickListener {

    /**
     * isBookMark is the requested bookmark state for the item at position.
     */
    public void onClickBookmarkStateChange(final int position, BookmarkInfo bookmarkInfo, boolean isBookMark);

}
