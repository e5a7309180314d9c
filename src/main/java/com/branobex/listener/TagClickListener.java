/*
 * Callback giving a tag's position, its selection flag and its text.
 */
package com.branobex.listener;

public interface TagClickListener {
    public void onTagClick(int position, boolean isSelected, String tagInfo);
}
