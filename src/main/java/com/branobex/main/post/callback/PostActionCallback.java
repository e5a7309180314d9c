package com.branobex.main.post.callback;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.ProgressBar;

import com.branobex.listener.PostInfoListener;
import com.branobex.template.CommonCallback;

/**
 * 게시물 관련 액션 처리 오브젝트
 *
 * @param <A> 컨텍스트
 * @param <T> Response 모델
 */
public abstract class PostActionCallback<A extends Activity, T> extends CommonCallback<A, T> {
    /**
     * Either listener may be null, so subclasses must check before each use.
     */
    protected final PostInfoListener dataListener;
    protected final PostInfoListener viewListener;

    /**
     * Used for actions with no row to update. Both listeners stay null.
     */
    public PostActionCallback(final Activity activity, final ProgressBar progressbar) {
        super(activity, progressbar);

        dataListener = null;
        viewListener = null;
    }

    /**
     * 생성자
     * @param activity 컨텍스트
     * @param progressbar 진행바 객체
     * @param dataListener 이벤트 발생한 항목 리스너
     * @param viewListener view holder 리스너
     */
    public PostActionCallback(final Activity activity, final ProgressBar progressbar,
                              @Nullable final PostInfoListener dataListener,
                              @Nullable final PostInfoListener viewListener) {
        super(activity, progressbar);

        this.dataListener = dataListener;
        this.viewListener = viewListener;
    }
}
