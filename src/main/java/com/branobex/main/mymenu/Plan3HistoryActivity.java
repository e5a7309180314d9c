/*
 * Shows the logged-in user's home care program history as a paged, divided list. onCreate and
 * onActivityResult request pages through getData, and the paged response comes back through
 * Plan3HistoryCallback into processData, which turns each history record into a MyMenuPlan3Item.
 * The adapter, recyclerView, progressbar and pagingLimit come from CommonListActivity.
 */
package com.branobex.main.mymenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.widget.ProgressBar;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.mymenu.item.MyMenuPlan3Item;
import com.branobex.model.HomeCareProgramHistoryInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespHomeCareHistoryModel;
import com.branobex.template.CommonListActivity;
import com.branobex.template.CommonListCallback;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class Plan3HistoryActivity extends CommonListActivity<RespHomeCareHistoryModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.processInflate(R.layout.activity_postlist, R.string.title_my_3day_plan);

        // A vertical divider drawn with the app's own shape drawable goes between rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divider));
        recyclerView.addItemDecoration(itemDecoration);

        // The first page is requested from offset 0 with the template's page size.
        getData(0, pagingLimit);
    }

    @Override
    protected void getData(int loadFrom, int loadCount) {
        // The login token and paging range go to the server. The progress bar is shown before
        // enqueueing, and loadFrom is passed to the callback along with it.
        Call<RespHomeCareHistoryModel> call = ServerApiService.getApi().getHomeCareHistory(PrefUtil.getLoginToken(this), loadFrom, loadCount);
        showProgressBar(true);
        call.enqueue(new Plan3HistoryCallback(this, progressbar, loadFrom));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(getClass(), "onActivityResult", "requestCode="+requestCode+", resultCode="+resultCode);

        // RESULT_PROGRAM_STEP_UPDATE for REQUEST_PROGRAM_STEP clears the list and reloads from
        // offset 0. Any other pair leaves the list as it is.
        if (requestCode == Skin10Constants.REQUEST_PROGRAM_STEP && resultCode == Skin10Constants.RESULT_PROGRAM_STEP_UPDATE) {
            adapter.clear();
            getData(0, pagingLimit);
        }
    }

    @Override
    public int processData(RespHomeCareHistoryModel model, boolean isLoadMore) {
        // Unlike the bookmark list, a null model is also treated as empty. Any empty result shows
        // the empty screen and returns 0, even on a load-more request.
        if (model == null || model.data == null || model.data.isEmpty()) {
            super.showEmptyData(R.string.post_plan3_no_ing_title, R.string.post_plan3_no_ing_desc);

            return 0;
        }

        // Clears only when isLoadMore is false. A further page is appended instead.
        if (!isLoadMore) {
            adapter.clear();
        }

        ArrayList<AbsItem> items = new ArrayList<>();

        List<HomeCareProgramHistoryInfo> data = model.data;
        int itemCount = 0;
        // Items are numbered from 0 within each page. itemCount doubles as the item index and as
        // the count this method returns.
        for (HomeCareProgramHistoryInfo postInfo : data) {
            items.add(new MyMenuPlan3Item(itemCount, this, postInfo));
            itemCount++;
        }

        // The whole page is passed to the adapter at once through its load-more completion.
        adapter.onLoadMoreComplete(items);

        return itemCount;
    }

    /**
     * Adds no behaviour; it only binds CommonListCallback to this activity and
     * RespHomeCareHistoryModel.
     */
    class Plan3HistoryCallback extends CommonListCallback<Plan3HistoryActivity, RespHomeCareHistoryModel> {
        Plan3HistoryCallback(Plan3HistoryActivity context, ProgressBar progress, int loadFrom) {
            super(context, progress, loadFrom);
        }
    }
}
