/*
 * Callback giving a tapped item's list position and its PostRelInfo.
 */
package com.branobex.listener;

import com.branobex.model.PostRelInfo;

public interface PostRelInfoClickListener {
    public void onClickPostRelInfo(int position, PostRelInfo postRelInfo);
}
