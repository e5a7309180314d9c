package com.branobex.listener;

/**
 * 마이메뉴에 있는 북마크 리스트
 */
public interface MyMenuBookmarkListener {

    /**
     * Applies bookMarkState to the bookmark row at the given list position.
     */
    public void setBookMarkState(boolean bookMarkState, int position);
}
