package com.branobex.template;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.common.item.ProgressItem;
import com.branobex.util.LogUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

/**
 * 목록 화면 공통
 *
 * A title bar, a vertical list loaded in pages of pagingLimit, a progress bar and an empty-data
 * view. Pages asked for through CommonListCallback feed the endless scroll: after a full page,
 * reaching the end of the list asks getData for the next one, from the sum of what processData
 * reported so far.
 *
 * @param <T> Response 모델
 */
public abstract class CommonListActivity<T> extends AppCompatActivity implements FlexibleAdapter.EndlessScrollListener
{
    protected RecyclerView recyclerView;
    protected FlexibleAdapter<AbsItem> adapter;
    protected ProgressBar progressbar;
    /**
     * 페이지 크기. Subclasses may change it before the first getData.
     */
    protected int pagingLimit = Skin10Constants.PAGING_LIMIT;

    private final ProgressItem endlessProgressItem = new ProgressItem(Integer.MAX_VALUE);
    private View emptyLayout;
    private int nextOffset = 0;

    /**
     * 화면 구성
     *
     * @param layoutRes 레이아웃: title, btnBack (optional), recycler_view, progressbar and
     *                  no_data_layout with txt_no_data_title and txt_no_data_desc
     * @param titleRes 제목 문자열
     */
    protected void processInflate(int layoutRes, int titleRes)
    {
        setContentView(layoutRes);

        ((TextView) findViewById(R.id.title)).setText(titleRes);

        View backButton = findViewById(R.id.btnBack);
        if (backButton != null)
        {
            backButton.setOnClickListener(v -> onBackPressed());
        }

        progressbar = findViewById(R.id.progressbar);

        emptyLayout = findViewById(R.id.no_data_layout);
        emptyLayout.setVisibility(View.GONE);

        adapter = new FlexibleAdapter<>(null);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    protected void showProgressBar(boolean show)
    {
        if (progressbar != null)
        {
            progressbar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 데이터 없음 표시
     */
    protected void showEmptyData(int titleRes, int descRes)
    {
        ((TextView) findViewById(R.id.txt_no_data_title)).setText(titleRes);
        ((TextView) findViewById(R.id.txt_no_data_desc)).setText(descRes);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 데이터 요청
     *
     * @param offset 시작 위치
     * @param limit 요청 개수
     */
    protected abstract void getData(int offset, int limit);

    /**
     * 응답 데이터 처리
     *
     * @param data 응답 모델
     * @param isLoadMore true 이면 이어지는 페이지 (목록에 추가), false 이면 첫 페이지
     * @return 처리한 데이터 개수. The next page is asked for from the offset plus this count, and
     * a count under pagingLimit ends the paging.
     */
    protected abstract int processData(T data, boolean isLoadMore);

    /**
     * Called by CommonListCallback once a page asked for from offset has been processed.
     */
    void processPaging(int offset, int count)
    {
        nextOffset = offset + count;

        if (count > 0)
        {
            emptyLayout.setVisibility(View.GONE);
        }

        if (count < pagingLimit)
        {
            adapter.setEndlessProgressItem(null); // 마지막 페이지
        } else
        {
            adapter.setEndlessScrollListener(this, endlessProgressItem);
        }
    }

    //=====================================================================================
    // FlexibleAdapter.EndlessScrollListener
    //=====================================================================================
    @Override
    public void onLoadMore(int lastPosition, int currentPage)
    {
        LogUtil.log(getClass(), "onLoadMore", "lastPosition=" + lastPosition + ", nextOffset=" + nextOffset);
        getData(nextOffset, pagingLimit);
    }

    @Override
    public void noMoreLoad(int newItemsSize)
    {
        LogUtil.log(getClass(), "noMoreLoad", "newItemsSize=" + newItemsSize);
    }
}
