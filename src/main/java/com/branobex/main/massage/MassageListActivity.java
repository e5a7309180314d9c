/*
 * Shows the AR massage list, fetching it in full from the server each time the screen resumes and
 * rebuilding the adapter from the reply. MassageListCallback checks the reply and passes it to
 * processData, which turns entries with a negative massageId into video rows and the rest into
 * massage rows.
 */
package com.branobex.main.massage;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.massage.item.MassageListItem;
import com.branobex.main.massage.item.MassageListVideoItem;
import com.branobex.model.ARMassageInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespARMassageListModel;
import com.branobex.template.CommonCallback;
import com.branobex.template.CommonListActivity;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

public class MassageListActivity extends CommonListActivity<RespARMassageListModel> {
    class MassageListCallback extends CommonCallback<MassageListActivity, RespARMassageListModel> {
        MassageListCallback(MassageListActivity activity, ProgressBar progressBar) {
            super(activity, progressBar);
        }

        @Override
        protected Integer processResponse(boolean isSuccess, RespARMassageListModel responseModel) {
            if (!isSuccess || responseModel == null || responseModel.data == null) {
                // The log shows null as the resultCode when the body or its header is missing.
                LogUtil.log(getClass(), "onResponse", "실패응답 처리필요. resultCode="
                        + (responseModel == null || responseModel.header == null ? null : responseModel.header.resultCode));
                return R.string.error_internal;
            }
            MassageListActivity activity = refActivity.get();
            // The callback always passes false, so each reply is a full reload that clears the
            // adapter first.
            activity.processData(responseModel, false);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.processInflate(R.layout.activity_postlist, R.string.title_ar_massage);

        // 2147483647 >> 16 is 32767, the limit handed to getData.
        pagingLimit = Integer.MAX_VALUE >> 16;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log(getClass(), "onResume", "");

        //마사지 컨텐츠 새로고침
        getData(0, pagingLimit);
    }

    @Override
    protected void getData(int offset, int limit) {
        String token = PrefUtil.getToken(this);
        // The offset and limit are not sent, because the server call takes only the token and
        // returns the whole list.
        ServerApiService.getApi().getARMassageList(token).enqueue(new MassageListCallback(this, progressbar));
    }

    @Override
    public int processData(RespARMassageListModel responseModel, final boolean isLoadMore) {
        int processCount = 0;
        // A null or empty list leaves the adapter as it was, without clearing it, and returns 0.
        if (responseModel != null && responseModel.data != null && !responseModel.data.isEmpty()) {
            final List<AbsItem> items = new ArrayList<>();
            final List<ARMassageInfo> massageList = responseModel.data;
            if (!isLoadMore) {
                adapter.clear();
            }

            // processCount serves as each item's position and as the returned total. For example,
            // ids -1, 5 and 7 give a video row at 0 and massage rows at 1 and 2, returning 3.
            for (ARMassageInfo massageInfo : massageList) {
                if (massageInfo.massageId < 0) {
                    //massageId가 음수이면 영상 항목
                    items.add(new MassageListVideoItem(this, processCount, massageInfo.mainImg));
                    processCount++;
                } else {
                    //마사지 List
                    items.add(new MassageListItem(processCount, this, massageInfo));
                    processCount++;
                }
            }
            adapter.onLoadMoreComplete(items);
        }
        return processCount;
    }
}
