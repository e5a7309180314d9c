package com.branobex.main.massage.action;

/**
 * MassageGuideView 재생 리스너. It hears when one play of the loaded step starts and when it has run to its end.
 */
public interface MassagePlayerListener
{
    void onStartPlayActionStep();

    void onDonePlayActionStep();
}
