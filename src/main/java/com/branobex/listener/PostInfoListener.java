package com.branobex.listener;

public interface PostInfoListener {
    public void setBookMarkState(int position);

    /**
     * likeCnt is the updated like count to show for that position.
     */
    public void setHeartState(int position, int likeCnt);
}
