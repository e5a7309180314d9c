/*
 * Handles the server reply to a bookmark set or unset request. A good reply pushes the server's
 * checked state to both optional listeners, the list item data and its bound view holder. Any
 * other reply returns an error string resource.
 */
package com.branobex.main.post.callback;

import android.app.Activity;
import android.widget.ProgressBar;

import com.branobex.R;
import com.branobex.listener.PostInfoListener;
import com.branobex.model.BookmarkInfo;
import com.branobex.network.model.RespBookmarkModel;

/**
 * 관심 등록 결과 처리 오브젝트
 */
public class BookmarkActionCallback extends PostActionCallback<Activity, RespBookmarkModel> {
    //=====================================================================================
    // Constructors
    //=====================================================================================
    public BookmarkActionCallback(final Activity activity, final ProgressBar progressbar,
                                  final PostInfoListener dataListener, final PostInfoListener viewListener) {
        super(activity, progressbar, dataListener, viewListener);
    }

    //=====================================================================================
    // Abstract Implements
    //=====================================================================================
    @Override
    protected Integer processResponse(final boolean isSuccess, final RespBookmarkModel model) {
        if(isSuccess) {
            // model.header is read only after the null checks on model and data, and a nonzero
            // resultCode counts as a failure.
            if(model == null || model.data == null || model.header.resultCode != 0) {
                // 내부적인 에러가 발생한 경우
                return R.string.error_internal;
            }

            // 서버에서 설정된 상태를 보고 버튼 상태를 설정한다.
            final BookmarkInfo info = model.data;

            if(dataListener != null) {
                // The state comes from the server reply, so the button follows what the server
                // stored rather than a local toggle.
                dataListener.setBookMarkState(info.checked);
            }

            if(viewListener != null) {
                viewListener.setBookMarkState(info.checked);
            }

            // A null result means no message is shown.
            return null;
        } else {
            return R.string.error_internal;
        }
    }
}
