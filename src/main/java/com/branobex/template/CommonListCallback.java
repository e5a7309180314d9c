package com.branobex.template;

import android.widget.ProgressBar;

import com.branobex.R;

import retrofit2.Call;

/**
 * 목록 응답 처리 오브젝트
 *
 * Hands a page to the activity's processData, as a further page when it was asked for from an
 * offset above 0, and tells the activity where the next page starts.
 *
 * @param <A> 목록 화면
 * @param <T> Response 모델
 */
public class CommonListCallback<A extends CommonListActivity, T> extends CommonCallback<A, T>
{
    private final int offset;

    /**
     * @param offset the offset the page was asked for from
     */
    public CommonListCallback(A activity, ProgressBar progressBar, int offset)
    {
        super(activity, progressBar);

        this.offset = offset;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Integer processResponse(boolean isSuccessful, T body)
    {
        A activity = refActivity.get();

        if (!isSuccessful || body == null)
        {
            // No page: the endless scroll stops where it is.
            activity.processPaging(offset, 0);
            return R.string.error_internal;
        }

        activity.processPaging(offset, activity.processData(body, offset > 0));
        return null;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t)
    {
        super.onFailure(call, t);

        if (isActive())
        {
            refActivity.get().processPaging(offset, 0);
        }
    }
}
