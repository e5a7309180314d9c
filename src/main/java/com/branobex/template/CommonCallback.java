package com.branobex.template;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.branobex.R;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 서버 응답 공통 처리 오브젝트
 *
 * The activity is held weakly, and a response that arrives after it has gone, or while it is
 * finishing, is dropped. Otherwise processResponse turns the reply into a string resource id (or
 * null), and processEnd hides the progress bar and shows that string as a toast.
 *
 * @param <A> 컨텍스트
 * @param <T> Response 모델
 */
public abstract class CommonCallback<A extends Activity, T> implements Callback<T>
{
    protected final WeakReference<A> refActivity;
    /**
     * May be null, when the screen has no progress bar.
     */
    protected final ProgressBar progressBar;
    /**
     * String shown when the call fails without a reply; 0 shows nothing.
     */
    private final int failMessageId;

    /**
     * A failed call shows error_network_failed.
     */
    public CommonCallback(Activity activity, ProgressBar progressBar)
    {
        this(activity, progressBar, R.string.error_network_failed);
    }

    /**
     * @param failMessageId string shown when the call fails without a reply, or 0 for none
     */
    @SuppressWarnings("unchecked")
    public CommonCallback(Activity activity, ProgressBar progressBar, int failMessageId)
    {
        this.refActivity = new WeakReference<>((A) activity);
        this.progressBar = progressBar;
        this.failMessageId = failMessageId;
    }

    /**
     * 응답 처리
     *
     * @param isSuccessful HTTP 응답 성공 여부
     * @param body 응답 모델, 실패 응답이면 null
     * @return 표시할 문자열 리소스 id, 표시하지 않으면 null
     */
    protected abstract Integer processResponse(boolean isSuccessful, T body);

    /**
     * The activity is alive and not finishing.
     */
    protected boolean isActive()
    {
        A activity = refActivity.get();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Hides the progress bar and shows the message, if any, as a toast. The activity stays open.
     */
    protected void processEnd(Integer messageId)
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }

        A activity = refActivity.get();
        if (messageId != null && activity != null)
        {
            MessageUtil.showToast(activity, activity.getString(messageId));
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response)
    {
        if (!isActive())
        {
            LogUtil.log(getClass(), "onResponse", "응답무시. response=" + response);
            return;
        }

        processEnd(processResponse(response.isSuccessful(), response.body()));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t)
    {
        LogUtil.log(getClass(), "onFailure", "call : " + call, t);

        if (!isActive())
        {
            return;
        }

        processEnd(failMessageId == 0 ? null : failMessageId);
    }
}
