package com.branobex.main.massage.action;

/**
 * Told by MassageGuideView when one play of the loaded step starts and when it has run to its end.
 */
public interface MassagePlayerListener {
    void onStartPlayActionStep();

    void onDonePlayActionStep();
}
