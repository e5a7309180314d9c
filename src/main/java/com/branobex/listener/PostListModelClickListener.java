/*
 * Callback giving a tapped post's list position and its PostInfo.
 */
package com.branobex.listener;

import com.branobex.model.PostInfo;

public interface PostListModelClickListener {

    public void onClickPostListModel(int position, PostInfo postInfo);
}
