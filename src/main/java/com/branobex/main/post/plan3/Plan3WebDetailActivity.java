/*
 * Shows a three-day plan post: a horizontal strip of day items is inserted above the inherited web
 * view, the user's participation info is fetched, and each day's related post is loaded into the
 * web view. Every day selection reaches the web view as a MSG_VIEW_POSTREL message on the handler,
 * whether it comes from a click, from the strip settling after a snap scroll, or from the delayed
 * initial load. When a video ends, completion of the current day is reported to the server. The
 * reply replaces joinInfo and leads either to a coupon popup or straight to a result screen, which
 * then finishes this activity. The adapter holds a leading spacer, one item per related post, then
 * a trailing spacer, so adapter position equals day index plus one.
 */
package com.branobex.main.post.plan3;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.listener.CouponIssueDismissListener;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.common.item.SpaceItem;
import com.branobex.main.post.plan3.item.Plan3DetailProgressDayItem;
import com.branobex.model.HomeCareProgramInfo;
import com.branobex.model.PostRelInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespHomeCareProgramInfoModel;
import com.branobex.template.CommonCallback;
import com.branobex.template.PostWebActivity;
import com.branobex.util.CrashUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * Relies on postInfo and webView from the parent screen, and listens for the coupon popup closing
 * so the result screen can follow it.
 */
public class Plan3WebDetailActivity extends PostWebActivity implements CouponIssueDismissListener {

    /**
     * Holds the activity weakly and drops every message once the activity is finishing or
     * destroyed, so delayed messages never touch a dead screen.
     */
    protected class MessageHandler extends Handler {

        /**
         * For MSG_VIEW_POSTREL, obj carries the PostRelInfo, arg1 the zero-based day index, and
         * arg2 is 1 only when the selection came from the strip's own scrolling.
         */
        public static final int MSG_VIEW_POSTREL = 210;
        static final int MSG_RCV_POSTINFO = 100;
        static final int MSG_SCROLL_TOP = 310;
        private final WeakReference<Plan3WebDetailActivity> refActivity;

        MessageHandler(Plan3WebDetailActivity activity) {
            refActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Plan3WebDetailActivity activity = refActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

            LogUtil.log(getClass(), "handleMessage", "what=" + msg.what);

            switch (msg.what) {
                case MSG_SCROLL_TOP:
                    NestedScrollView videoContentScroll = activity.findViewById(R.id.videoContentScroll);
                    videoContentScroll.fullScroll(View.FOCUS_UP);
                    // scrollTo(0, 0) follows fullScroll so the content lands exactly at the top
                    // position.
                    videoContentScroll.scrollTo(0, 0);
                    break;
                case MSG_VIEW_POSTREL:
                    // arg2 becomes the viewCall flag, which tells viewPostRel whether to scroll
                    // the day strip.
                    activity.viewPostRel((PostRelInfo) msg.obj, msg.arg1, msg.arg2 == 1);
                    break;
                case MSG_RCV_POSTINFO:
                    break;
                default:
                    LogUtil.log(getClass(), "handleMessage", "아직 준비되지 않음. what=" + msg.what);
            }
        }
    }

    /**
     * Zero-based index into postInfo.relPostList of the day now in the web view; it is set only by
     * viewPostRel and read by sharing, completion reporting and the result screen.
     */
    private int currIdx;
    protected MessageHandler handler;
    private RecyclerView dayRecyclerView;
    private FlexibleAdapter dayAdapter;
    private PlanDayScrollListener dayScrollListener;
    /**
     * dayIndex is the day opened first and the only day that processVideoEnd can complete;
     * dayStatus holds one completion flag per day.
     */
    private HomeCareProgramInfo joinInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MessageHandler(this);

        RelativeLayout relativeLayout = findViewById(R.id.webViewLayout);

        // The strip is anchored below the app bar and above the web view, then the web view is
        // re-anchored below plan3DayLayout so the two stack without overlap.
        RelativeLayout planDayRelativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_plan3_day, null, false);
        RelativeLayout.LayoutParams plan3DayParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        plan3DayParam.addRule(RelativeLayout.BELOW, R.id.appbar);
        plan3DayParam.addRule(RelativeLayout.ABOVE, R.id.webView);
        planDayRelativeLayout.setLayoutParams(plan3DayParam);
        relativeLayout.addView(planDayRelativeLayout);

        RelativeLayout.LayoutParams webParam = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        webParam.addRule(RelativeLayout.BELOW, R.id.plan3DayLayout);
        webView.setLayoutParams(webParam);

        // Runs only after the strip is in place and the web view re-anchored.
        super.updateView(getString(R.string.title_3day_plan), getIntent());
    }

    @Override
    protected void openPlan3() {
        LogUtil.log(getClass(), "openPlan3", postInfo);

        // Stops with an alert unless there is at least one related post and every related post has
        // a youtubeid; only then are participation details requested, and JoinInfoCallback builds
        // the strip from the reply.
        if (postInfo == null || postInfo.relPostList == null || postInfo.relPostList.isEmpty()) {
            LogUtil.log(getClass(), "openPlan3", "연관된 포스트 정보 불량");
            MessageUtil.showAlertDialog(this, R.string.error_error_post);
            return;
        }

        for (PostRelInfo rel : postInfo.relPostList) {
            if (Utils.isEmptyString(rel.youtubeid)) {
                LogUtil.log(getClass(), "openPlan3", "youtubeid 불량");
                MessageUtil.showAlertDialog(this, R.string.error_error_post);
                return;
            }
        }

        String token = PrefUtil.getToken(this);
        ServerApiService.getApi().getUserHomeCareProgramInfo(token, postInfo.id)
                .enqueue(new JoinInfoCallback(this, (ProgressBar) findViewById(R.id.progressbar)));
    }

    @Override
    protected void launchShare() {
        if (postInfo != null) {
            try {
                // With no related list, or currIdx outside it, this throws; the catch logs the
                // index and post id and shows the share error instead.
                PostRelInfo postRelInfo = postInfo.relPostList.get(currIdx);
                String shareText = getString(R.string.diag_rank_share)
                        + "\n\n" + postRelInfo.shareUrl;
                IntentUtil.goShare(this, shareText, null);
            } catch (Exception ex) {
                CrashUtil.log("3일플랜 공유실패. currIdx=" + currIdx
                        + ", postId=" + postInfo.id, ex);
                MessageUtil.showAlertDialog(this, R.string.error_error_shareurl, false);
            }

        } else {
            MessageUtil.showAlertDialog(this, R.string.error_error_shareurl, false);
        }
    }

    // 3일플랜 일차 목록을 구성한다.
    private void processPlanDay(HomeCareProgramInfo homeCareProgramInfo) {
        // 리사이클러를 초기화한다.
        dayAdapter = new FlexibleAdapter(null, new DayClickListener(this));
        dayRecyclerView = findViewById(R.id.videoDayRecycler);
        dayRecyclerView.setAdapter(dayAdapter);

        // 가로 리니어 레이아웃 매니저로 생성한다.
        dayRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // 스냅핼퍼 설정
        LinearSnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(dayRecyclerView);
        dayRecyclerView.setOnFlingListener(helper);

        this.joinInfo = homeCareProgramInfo;

        // 앞뒤에 스페이스 아이템을 두고, 사이에 일차 아이템을 넣는다.
        dayAdapter.addItem(new SpaceItem(0));
        // With three related posts the adapter ends up as spacer, days 1, 2, 3 at positions 1 to
        // 3, and spacer at position 4; each day item also keeps its list index i. The spacer sizes
        // passed here are replaced once PlanDayLayoutListener measures the strip.
        int num = 1;
        for (int i = 0; i < postInfo.relPostList.size(); i++) {
            Plan3DetailProgressDayItem item = new Plan3DetailProgressDayItem(num++, this, i, postInfo.relPostList.get(i));
            item.setHomeCareProgramInfo(homeCareProgramInfo);
            dayAdapter.addItem(item);
        }
        dayAdapter.addItem(new SpaceItem(num));

        // 날짜영역 크기 조정을 위한 리스너 등록
        ViewTreeObserver observer = dayRecyclerView.getViewTreeObserver();
        // Registered before any layout pass, so it fires once the first day items have been
        // measured.
        observer.addOnGlobalLayoutListener(new PlanDayLayoutListener(dayRecyclerView, dayAdapter));

        // 스크롤 이벤트 리스너 등록
        dayScrollListener = new PlanDayScrollListener(this, dayRecyclerView, dayAdapter);
        dayRecyclerView.addOnScrollListener(dayScrollListener);

        // 현재날짜 or 이어보기 내용을 플레이한다.
        Message msg = handler.obtainMessage(MessageHandler.MSG_VIEW_POSTREL,
                this.joinInfo.dayIndex, 0, postInfo.relPostList.get(this.joinInfo.dayIndex));
        // arg2 is 0, so the strip scrolls to this day; the delay gives the strip time to lay out,
        // because scrollToDay does nothing while position 0 has no view holder. joinInfo.dayIndex
        // must be a valid index into relPostList.
        handler.sendMessageDelayed(msg, 500L);
    }

    // 쿠폰 지급 팝업이 닫혔을 때.
    @Override
    public void onCouponIssueDismiss() {
        // 결과 화면으로 이동하고 현재 화면을 종료한다.
        launchResult();
    }


    // 3일 플랜 결과 화면으로 이동하고 이 액티비티는 종료한다.
    private void launchResult() {
        // 1단계. 모든 일차가 완료되었는지를 판단해서 화면을 분리한다.
        boolean allComplete = !this.joinInfo.dayStatus.contains(false);
        // dayStatus containing no false counts as all done; an empty list also counts as all done.
        LogUtil.log(getClass(), "launchResult", "전체완료여부="+allComplete);

        Intent goResult;
        if (allComplete) {
            goResult = new Intent(this, Plan3CompleteActivity.class);
        }
        else {
            goResult = new Intent(this, Plan3FinishActivity.class);
            // Example: with dayStatus [true, true, false] and currIdx 1, the finish screen gets
            // day_num 1 and complete_cnt 2.
            goResult.putExtra("day_num", currIdx);
            int cnt = 0;
            for (boolean n : this.joinInfo.dayStatus)
                if (n) cnt++;
            goResult.putExtra("complete_cnt", cnt);
        }

        // The result is set before finish() so the screen that opened this one learns that plan
        // progress changed.
        setResult(Skin10Constants.RESULT_PROGRAM_STEP_UPDATE);
        Bundle bundle = new Bundle();
        // The plan post travels to both result screens under "data" inside the "bundle" extra.
        bundle.putParcelable("data", this.postInfo);
        goResult.putExtra("bundle", bundle);
        startActivity(goResult);
        finish();
    }

    // 웹뷰상의 비디오가 완료되었을 때 처리사항
    public void processVideoEnd(int postType, long postId, String content) {
        LogUtil.log(getClass(), "processVideoEnd", "");
        // Only the web page's report is trusted here when it matches the current day; otherwise
        // nothing is sent.
        if (this.postInfo == null) {
            CrashUtil.log("비디오가 종료되었으나 3일 플랜 정보가 없음. 완료정보 서버에 올려주기 무시", new Exception("processVideoEnd"));
            return;
        }
        // 1단계. 현재 진행 일차이면서 아직 완료되지 않은 경우에만 처리한다.
        if (joinInfo.dayIndex == currIdx && !joinInfo.dayStatus.get(currIdx)) {
            // 2단계. 현재 표시되고 있는 포스트 정보와 동일할 때만 완료처리한다. 정상적인 플로우가 아니면 무시한다.
            PostRelInfo currPost = postInfo.relPostList.get(currIdx);
            // The ended video must match both the id and the post type of the post in the web
            // view; a report from any other page is logged and ignored.
            if (currPost == null || currPost.id != postId || currPost.postType != postType) {
                LogUtil.log(getClass(), "processVideoEnd", "비디오 재생 완료 정보가 일치하지 않아 무시함",
                        new Exception("processVideoEnd. postId=" + postId + ", currPost.id="
                                + (currPost == null ? "null" : String.valueOf(currPost.id))));
                return;
            }

            // 3단계. 일차 완료처리를 서버에 보고한다.
            String token = PrefUtil.getToken(this);
            // The server reply, handled by PlanDoneCallback, carries the updated participation
            // info, which then drives the result screen.
            ServerApiService.getApi()
                    .setUserHomeCareProgramDone(token, this.postInfo.id, currIdx, content)
                    .enqueue(new PlanDoneCallback(this, (ProgressBar) findViewById(R.id.progressbar)));
        }
    }

    // 선택된 일차의 포스트를 웹뷰에 보여준다.
    protected void viewPostRel(PostRelInfo post, int idx, boolean viewCall) {
        if (post == null) {
            LogUtil.log(getClass(), "viewPostRel", "버그예상. info=" + post);
            return;
        }

        // Set before scrolling and loading so sharing and completion always refer to the newly
        // selected day.
        this.currIdx = idx;

        // Only manual selections (click, initial load) scroll the strip. A scroll-driven selection
        // arrives with viewCall true and skips this, so selecting never triggers another scroll.
        // dayScrollListener alone is taken off and added back; the snap helper's listener stays.
        if (!viewCall) {
            // 이 부분은 스크롤 이벤트가 아닌 수동 이벤트인 경우에만 타도록 함.
            dayRecyclerView.removeOnScrollListener(dayScrollListener);
            // Day index plus one gives the adapter position, because of the leading spacer.
            scrollToDay(idx + 1);
            dayRecyclerView.addOnScrollListener(dayScrollListener);
        }

        // The page URL is built from the related post's id and the three-day plan item type.
        String url = Utils.getPostWebUrl(post.id, Skin10Constants.ITEM_TYPE_3DAY_PLAN);

        webView.loadUrl(url, Utils.getHttpExtraHeader(this));
    }

    private boolean scrollToDay(int idx) {
        // The leading spacer's width serves as the offset when the target day has no view yet.
        RecyclerView.ViewHolder prevHolder = dayRecyclerView.findViewHolderForAdapterPosition(0);
        if (prevHolder == null || prevHolder.itemView == null) {
            LogUtil.log(getClass(), "scrollToDay", "앗!!! ");
            return false;
        }

        // After PlanDayLayoutListener runs, this width is (strip width - day width) / 2, so a day
        // placed this far from the left edge sits in the center.
        int interval = prevHolder.itemView.getMeasuredWidth();

        RecyclerView.ViewHolder holder = dayRecyclerView.findViewHolderForAdapterPosition(idx);
        if (holder==null) {
            // A day that is off screen is jumped to without animation and placed interval pixels
            // from the start, which centers it once the spacer is sized.
            SmoothScrollLinearLayoutManager llm = (SmoothScrollLinearLayoutManager) dayRecyclerView.getLayoutManager();
            llm.scrollToPositionWithOffset(idx, interval);
            return false;
        }

        View view = holder.itemView;
        if (view == null) return false;

        // 두 영역의 위치를 가져와서 비교한다.
        Rect recyclerRect = new Rect();
        dayRecyclerView.getGlobalVisibleRect(recyclerRect);

        Rect itemRect = new Rect();
        view.getGlobalVisibleRect(itemRect);

        // 아이템의 중심점이 리사이클러의 중심점에 오도록 그 차이를 구한다.
        int offset = itemRect.centerX() - recyclerRect.centerX();

        dayRecyclerView.smoothScrollBy(offset, 0);
        // True only when an animated scroll was started; viewPostRel ignores the result.
        return true;
    }

    class JoinInfoCallback extends CommonCallback<Plan3WebDetailActivity, RespHomeCareProgramInfoModel> {

        JoinInfoCallback(Plan3WebDetailActivity activity, ProgressBar progressbar) {
            super(activity, progressbar);
        }

        @Override
        protected Integer processResponse(boolean success, RespHomeCareProgramInfoModel data) {
            // The activity comes from the base callback, which was built with this activity and
            // the progress bar.
            Plan3WebDetailActivity activity = refActivity.get();

            // 1단계. 네트워크 I/O 이슈. 메세지 노출
            if (!success || data == null) {
                // A failed call or empty body leaves the strip unbuilt and shows an internal
                // error.
                MessageUtil.showAlertDialog(activity, R.string.error_internal);
                return null;
            }

            // 2단계. 정상 수신된 정보에서 3일 플랜 정보를 추출해서 보여준다.
            if (data.data != null) {
                activity.processPlanDay(data.data);
            } else {
                // 2-2. 정보가 없으면, 기본 정보를 만들어서 보여준다.
                HomeCareProgramInfo sample = new HomeCareProgramInfo();
                sample.dayIndex = 0;
                sample.popupType = 0;   // 쿠폰 지급 타입. 지급하지 않음.
                sample.dayStart = Utils.convertPlan3Date(new Date());
                sample.dayTotal = activity.postInfo.relPostList.size();
                sample.dayStatus = new ArrayList<>();
                for (int i=0 ; i < sample.dayTotal ; i++) sample.dayStatus.add(false);

                activity.processPlanDay(sample);
            }
            return null;
        }
    }

    // 서버에 3일 플렌 미션 완료 정보를 전송해서, 서버로부터 최신 정보를 업데이트 한다.
    class PlanDoneCallback extends CommonCallback<Plan3WebDetailActivity, RespHomeCareProgramInfoModel> {

        PlanDoneCallback(Plan3WebDetailActivity activity, ProgressBar progressbar) {
            super(activity, progressbar);
        }

        @Override
        protected Integer processResponse(boolean success, RespHomeCareProgramInfoModel data) {
            Plan3WebDetailActivity activity = refActivity.get();
            // The reply can arrive after the user has left, so it is dropped for a finishing or
            // destroyed activity.
            if (activity==null || activity.isFinishing() || activity.isDestroyed()) return null;

            // 1단계. 실패 응답이면 로그만 남긴다.
            if (!success || data == null || data.data == null || data.header.resultCode != 0) {

                CrashUtil.log("3일플랜 참여완료 전달에 대해 실패응답 받음. targetPostId=" + activity.postInfo.id
                        + ", index="+activity.currIdx, new Exception());
                return null;
            }

            // 2단계. 정상 수신된 정보로 참여 정보를 갱신한다.
            activity.joinInfo = data.data;
            LogUtil.log(getClass(), "processResponse", "참여정보(완료) update. "+ activity.joinInfo);

            // 3단계. 팝업표시에 대한 결과처리
            if (data.data.popupType != 0)
                IntentUtil.goCouponIssue(activity.getFragmentManager(), data.data.popupType, activity);
            else
                activity.launchResult();

            return null;
        }
    }


    /**
     * Picks the day under the strip's center each time scrolling settles, which is how a swipe or
     * fling selects a day.
     */
    class PlanDayScrollListener extends RecyclerView.OnScrollListener {

        private final WeakReference<Plan3WebDetailActivity> refActivity;
        private final RecyclerView recyclerView;
        private final FlexibleAdapter adapter;

        PlanDayScrollListener(Plan3WebDetailActivity activity, RecyclerView recyclerView, FlexibleAdapter adapter) {
            refActivity = new WeakReference<>(activity);
            this.recyclerView = recyclerView;
            this.adapter = adapter;
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            LogUtil.log(getClass(), "onScrollStateChanged", "newState=" +newState);

            Plan3WebDetailActivity activity = refActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            LinearLayoutManager llm;

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    llm = (SmoothScrollLinearLayoutManager) recyclerView.getLayoutManager();

                    // Only fully visible items are checked; the spacers are skipped below because
                    // they are not day items.
                    int startPos = llm.findFirstCompletelyVisibleItemPosition();
                    int endPos = llm.findLastCompletelyVisibleItemPosition();

                    Rect visibleRect = new Rect();
                    recyclerView.getGlobalVisibleRect(visibleRect);
                    // The center is read before the loop, because the loop reuses visibleRect for
                    // each item's bounds.
                    int centerX = visibleRect.centerX();
                    int centerY = visibleRect.centerY();

                    // 2단계. 표시 중심점을 포함하는 일차 아이템을 선택한다.
                    for (int i=startPos ; i <= endPos ; i++) {
                        Object item = adapter.getItem(i);
                        if (!(item instanceof Plan3DetailProgressDayItem)) continue;

                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        holder.itemView.getGlobalVisibleRect(visibleRect);

                        if (visibleRect.contains(centerX, centerY)) {
                            // 해당 위치를 발견했으면 매세지 핸들러에게 전달하고, 다른것은 아예 메세지 큐를 정리한다.
                            Plan3DetailProgressDayItem dayItem = (Plan3DetailProgressDayItem) adapter.getItem(i);
                            // Pending selections, including the delayed initial load, are dropped
                            // so only the settled day loads; arg2 is 1 so viewPostRel does not
                            // scroll the strip again.
                            activity.handler.removeMessages(MessageHandler.MSG_VIEW_POSTREL);
                            activity.handler.obtainMessage(MessageHandler.MSG_VIEW_POSTREL,
                                    dayItem.getDayIndex(), 1, dayItem.getPostRelInfo()).sendToTarget();
                            break;
                        }
                    }
            }
        }
    }

    /**
     * Sizes both spacers once, so the first and last day can scroll to the center of the strip.
     */
    class PlanDayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final RecyclerView recyclerView;
        private final FlexibleAdapter adapter;

        PlanDayLayoutListener(RecyclerView recyclerView, FlexibleAdapter adapter) {
            this.recyclerView = recyclerView;
            this.adapter = adapter;
        }

        @Override
        public void onGlobalLayout() {
            LogUtil.log(getClass(), "onGlobalLayout", "날짜영역 조정");

            // 1단계. 리스너 제거.
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // 2단계. 데이 아이템이 없으면 실행하지 않는다.
            if (recyclerView.getChildCount() <= 1) return;

            // 3단계. 한개의 아이템에 대해서 절반 사이즈만큼 빼준다.
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(1);
            // Example: strip width 1080 and day width 360 give (1080 - 360) / 2 = 360 for each
            // spacer. Position 1's width is used for every day.
            int avg = (recyclerView.getMeasuredWidth() - vh.itemView.getMeasuredWidth()) / 2;

            // 4단계. 스페이스 크기를 조정한다.
            for (int i=0 ; i<adapter.getItemCount() ; i++) {
                AbsItem item = (AbsItem) adapter.getItem(i);
                if (item instanceof SpaceItem) {
                    // Only spacers whose width differs are updated and notified, which avoids
                    // needless rebinding.
                    if (((SpaceItem) item).getSpaceWidth() != avg) {
                        ((SpaceItem) item).setSpaceWidth(avg);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    class DayClickListener implements FlexibleAdapter.OnItemClickListener {

        private final WeakReference<Plan3WebDetailActivity> refActivity;

        DayClickListener(Plan3WebDetailActivity activity) {
            this.refActivity = new WeakReference<>(activity);
        }

        @Override
        public boolean onItemClick(View view, int position) {
            LogUtil.log(getClass(), "onItemClick", "position="+position);

            Plan3WebDetailActivity activity = this.refActivity.get();
            if (activity==null || activity.isFinishing() || activity.isDestroyed()) return false;

            //  1단계. 핸들러에게 특정 일차에 해당하는 부분의 동영상을 재생할 수 잇도록 한다.
            position -= 1;  // 앞의 스페이스 아이템 보정
            PostRelInfo relInfo = activity.postInfo.relPostList.get(position);
            // arg2 is 0, so viewPostRel scrolls the strip to center the clicked day.
            activity.handler.obtainMessage(MessageHandler.MSG_VIEW_POSTREL, position, 0, relInfo).sendToTarget();
            return false;
        }
    }
}
