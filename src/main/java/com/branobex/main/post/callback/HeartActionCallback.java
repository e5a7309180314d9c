/*
 * Handles the server reply to a like set or unset request. A good reply pushes the server's
 * checked flag and like count to both optional listeners, the list item data and its bound view
 * holder. Any other reply returns an error string resource.
 */
package com.branobex.main.post.callback;

import android.app.Activity;
import android.widget.ProgressBar;

import com.branobex.R;
import com.branobex.listener.PostInfoListener;
import com.branobex.model.HeartInfo;
import com.branobex.network.model.RespHeartModel;

/**
 * 좋아요 등록 결과 처리 오브젝트
 */
public class HeartActionCallback extends PostActionCallback<Activity, RespHeartModel> {
    //=====================================================================================
    // Constructors
    //=====================================================================================
    public HeartActionCallback(final Activity activity, final ProgressBar progressbar,
                               final PostInfoListener dataListener, final PostInfoListener viewListener) {
        super(activity, progressbar, dataListener, viewListener);
    }

    //=====================================================================================
    // Abstract Implements
    //=====================================================================================
    @Override
    protected Integer processResponse(final boolean isSuccess, final RespHeartModel model) {
        if(isSuccess) {
            // model.header is read only after the null checks on model and data, and a nonzero
            // resultCode counts as a failure.
            if(model == null || model.data == null || model.header.resultCode != 0) {
                // 내부적인 에러가 발생한 경우
                return R.string.error_internal;
            }

            // 서버에서 설정된 상태를 보고 버튼 상태를 설정한다.
            final HeartInfo info = model.data;

            if(dataListener != null) {
                // Both the flag and the count come from the server, so the shown total matches
                // what the server stored.
                dataListener.setHeartState(info.checked, info.count);
            }

            if(viewListener != null) {
                viewListener.setHeartState(info.checked, info.count);
            }

            // A null result means no message is shown.
            return null;
        } else {
            return R.string.error_internal;
        }
    }
}
