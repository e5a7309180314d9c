package com.branobex.listener;

public interface PostInfoListener {
    public void setBookMarkState(int state);

    /**
     * likeCnt is the updated like count to show with that state.
     */
    public void setHeartState(int state, int likeCnt);
}
