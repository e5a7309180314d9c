/*
 * Loads recommended training posts for the stored token and lists them. onCreate wires the close
 * button, the nickname and an empty adapter, then getData shows the progress layout and queues the
 * request. DataResponseHandler hides the progress layout on every outcome and, on a usable
 * response, rebuilds the list with a gap item before and after the posts. The status bar is pink
 * while the screen is started and white again after onStop.
 */
package com.branobex.main.diag.consult;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.diag.item.DiagRecommGapItem;
import com.branobex.main.diag.item.DiagRecommItem;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespDiagRecommListModel;
import com.branobex.network.model.home.RespHomePostDataModel;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 피부 고민진단 추천 트레이닝 관련
 */
public class DiagRecommendActivity extends AppCompatActivity {

    private FlexibleAdapter<AbsItem> diagRecommAdapter;
    private RelativeLayout progressBarLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diag_recommand);

        this.progressBarLayout = findViewById(R.id.diagRecommProgressBarLayout);

        findViewById(R.id.diagRecommCloseBtn).setOnClickListener((v)-> {
            finish();
        });

        TextView nickName = findViewById(R.id.diagRecommNicknameTextView);
        nickName.setText(String.format("%s님", PrefUtil.getNickName(this)));

        this.diagRecommAdapter =  new FlexibleAdapter<>(null, null, true);

        RecyclerView recyclerView = findViewById(R.id.diagRecommView);
        SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(diagRecommAdapter);

        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.setStatusBarColor(this, R.color.color_pink2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.setStatusBarColor(this, R.color.white_color);
    }

    /**
     * 프로그레스 On/Off
     */
    private void showProgressBar(boolean show) {
        if (progressBarLayout != null) {
            // INVISIBLE rather than GONE keeps the layout's space; the null check skips the call
            // when the view was not found.
            progressBarLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void getData() {
        showProgressBar(true);
        String token = PrefUtil.getToken(this);
        // The response arrives through DataResponseHandler, which hides the progress layout in
        // both its failure and response paths.
        ServerApiService.getApi().getDiagRecommTraining(token).enqueue(new DataResponseHandler(this));
    }

    class DataResponseHandler implements retrofit2.Callback<RespDiagRecommListModel> {

        final DiagRecommendActivity activity;

        DataResponseHandler(DiagRecommendActivity activity) {
            this.activity = activity;
        }

        public void onFailure(Call<RespDiagRecommListModel> call, Throwable t) {
            // On a network failure, the error is logged and a network error toast is shown; the
            // list is left as it was.
            activity.showProgressBar(false);
            LogUtil.log(getClass(), "onFailure", t);
            MessageUtil.showToast(DiagRecommendActivity.this, getString(R.string.error_network_failed));
        }

        public void onResponse(Call<RespDiagRecommListModel> call, Response<RespDiagRecommListModel> response) {
            activity.showProgressBar(false);
            LogUtil.log(getClass() , call, response);

            // A response outside the 2xx range shows an internal error toast and leaves the list
            // unchanged.
            if (!response.isSuccessful()) {
                LogUtil.log(getClass(), "onResponse", "실패응답");
                MessageUtil.showToast(activity,  activity.getString(R.string.error_internal));
                return;
            }
            // A response that arrives while the activity is finishing or destroyed is dropped
            // before the adapter is touched.
            if (activity.isFinishing() || activity.isDestroyed()){
                LogUtil.log(getClass(), "onResponse", "종료 중. 응답무시");
                return;
            }

            // Clearing first makes each response replace the list rather than append to it.
            activity.diagRecommAdapter.clear();

            // index numbers every item: a gap at 0, posts from 1, and a final gap after the last
            // post. For example, three posts give gap 0, posts 1 to 3 and gap 4, while an empty
            // list leaves only the trailing gap at 0.
            int index = 0;
            List<RespHomePostDataModel> models = response.body().getData();
            for(RespHomePostDataModel model : models) {
                if (index == 0) {
                    DiagRecommGapItem gapItem = new DiagRecommGapItem(index);
                    activity.diagRecommAdapter.addItem(gapItem);
                    index++;
                }
                DiagRecommItem item = new DiagRecommItem(activity, index++, model);
                activity.diagRecommAdapter.addItem(item);
            }

            DiagRecommGapItem gapItem = new DiagRecommGapItem(index);
            activity.diagRecommAdapter.addItem(gapItem);
        }
    }

}
