package com.branobex.listener;

/**
 * Implementers react when the camera fails to start; no error detail is passed.
 */
public interface OnCameraErrorListener {

    /**
     * 카메라 시작 오류시
     */
    public void OnCameraStartError();

}
