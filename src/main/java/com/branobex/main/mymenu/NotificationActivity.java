/*
 * Lists push notifications stored in the local database and opens the screen that matches each one
 * on click. onCreate opens DBManager, deletes old rows, and fills a FlexibleAdapter synchronously
 * from the DB in getData. Pull-to-refresh replaces the adapter and runs getData again.
 * Notifications are marked read in two places: on listing for non-link pushes, and on click for
 * any unread row with a database id. onDestroy closes the DB opened in onCreate.
 */
package com.branobex.main.mymenu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.db.DBManager;
import com.branobex.db.NotificationInfo;
import com.branobex.listener.NotificationClickListener;
import com.branobex.main.mymenu.item.NotificationItem;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.List;

public class NotificationActivity extends FragmentActivity implements FlexibleAdapter.OnItemClickListener,
        NotificationClickListener {
    private Context mContext;
    /**
     * Stays null when onCreate finishes early without a login token, which is why onDestroy
     * null-checks it.
     */
    private DBManager mDBManager;
    private ProgressBar mProgressBar;
    private RelativeLayout mEmptyLayout = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    private RecyclerView mRecyclerView = null;
    private FlexibleAdapter<NotificationItem> mAdapter = null;

    @Override
    public void onBackPressed() { finish(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymenu_noti);

        mContext = this;
        mProgressBar = findViewById(R.id.progressbar);
        mEmptyLayout = findViewById(R.id.no_data_layout);
        mEmptyLayout.setVisibility(View.GONE);
        TextView empty_title = findViewById(R.id.txt_no_data_title);
        empty_title.setText(getString(R.string.notify_empty));
        TextView empty_desc = findViewById(R.id.txt_no_data_desc);
        empty_desc.setText("");

        mRecyclerView = findViewById(R.id.noti_list);
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.color_main);
        // Refresh builds a fresh empty adapter before reloading, so rows are not appended to the
        // old list.
        mRefreshLayout.setOnRefreshListener(() -> {
            if (mEmptyLayout.getVisibility() == View.VISIBLE) mEmptyLayout.setVisibility(View.GONE);
            setAdapter4Refresh();
            getData();
        });

        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(R.string.title_notification);

        findViewById(R.id.btnSideMenu).setOnClickListener(v -> IntentUtil.goMenuSide(this));
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // The view setup above runs first, so the layout exists even when the activity finishes
        // here, before the database is opened.
        if (PrefUtil.getLoginToken(mContext) == null) {	// 로그인 토큰이 없으면..
            LogUtil.log(getClass(), "onCreate", "토큰없음");
            finish();
            return;
        }

        mDBManager = DBManager.getInstance(this);
        mDBManager.open();
        // Order matters: old rows are deleted before the adapter is created and the list is read,
        // so they never appear.
        removeNotiTooOld();
        setAdapter();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mDBManager != null) {
            mDBManager.close();
        }
    }

    private void setRefresh(boolean refresh) {
        mRefreshLayout.setRefreshing(refresh);
    }

    private void showProgressbar(boolean show) {
        if(mProgressBar != null) {
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClickNotificationInfo(int position, NotificationInfo info) {
        // Link pushes are left unread by getData, so a click is what marks them read. Rows without
        // a positive db_id are not updated.
        if(info.db_id > 0 && info.db_read != 1) {
            mDBManager.notiUpdateToRead(info.db_id);
        }

        // Routing checks fields in a fixed priority: comment, then post type, then an event with
        // an http URL, then coupon, then a bare URL. The first match wins, so a notification with
        // a commentId always opens comments even if it also carries a post type.
        if(info.commentId > 0) {
            IntentUtil.goComment(this, info.postId);
        } else if(info.postType != 0) {
            // Only postType values 1, 4 and 2 open a detail screen; any other non-zero value only
            // logs.
            switch(info.postType) {
                case 1:
                    IntentUtil.goBeautyDetail(this, info.postId, null);
                    break;

                case 4:
                    IntentUtil.goAestheDetail(this, info.postId);
                    break;

                case 2:
                    IntentUtil.goCommunityDetail(this, info.postId);
                    break;

                default:
                    LogUtil.log(getClass(), "onClickNotificationInfo", "준비되지 않은 타입. postType="+info.postType);
                    break;
            }
        } else if(info.eventId > 0 
        	&& info.url != null && (info.url.startsWith("http") || info.url.startsWith("https"))) {
        	IntentUtil.goEventWebview(this, info.title, info.url);
        } else if(info.coupon != 0) {
        	// 쿠폰 페이지
        	IntentUtil.goCouponView(this);
        } else if(info.commentId == 0 
            && info.eventId == 0 
            && info.postId == 0
            && info.url != null
            && (info.url.startsWith("http") || info.url.startsWith("https"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        return false;
    }

    private void setAdapter() {
        mAdapter= new FlexibleAdapter<>(null, this, true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setAdapter4Refresh() {
        mAdapter= new FlexibleAdapter<>(null, this, true);
        // swapAdapter with false discards the old adapter's recycled views, since the new
        // adapter's items are unrelated.
        mRecyclerView.swapAdapter(mAdapter, false);
        mAdapter.notifyDataSetChanged();
    }

    private void removeNotiTooOld() {
        // 14 days
        long criteria = System.currentTimeMillis() - 1209600000L;
        mDBManager.notiDeleteBefore(criteria);
    }

    private void getData() {
        // During a pull-to-refresh the swipe spinner already shows progress, so the separate
        // progress bar is used only for the first load.
        if(!mRefreshLayout.isRefreshing()) showProgressbar(true);

        List<NotificationInfo> list = mDBManager.getNotiList();
        final int size = list.size();
        for(int i=0; i<size; i++) {
            NotificationInfo notiInfo = list.get(i);

            // The in-memory copy is updated as well as the DB row, so the item built just below
            // renders as read.
            if(!Utils.isLinkPush(notiInfo) && notiInfo.db_read == 0) {    // 링크푸시가 아닌 일반 푸시인경우만 읽음처리
                // 알림 목록에 들어오면 일단 읽음처리를 한다.
                mDBManager.notiUpdateToRead(notiInfo.db_id);
                notiInfo.db_read = 1;
            }

            // Each item is added one at a time, with its index in the DB list as its position.
            NotificationItem notificationItem = new NotificationItem(mContext, i, notiInfo, this);
            mAdapter.addItem(notificationItem);
        }

        if(size == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }

        // controller reset
        if(mRefreshLayout.isRefreshing()) {
            setRefresh(false);
        } else {
            showProgressbar(false);
        }

        // Runs after every load, including each refresh, whenever push content is turned off in
        // preferences.
        if(!PrefUtil.getPushContentsState(getApplicationContext()))
        MessageUtil.showSettingDialog(this, R.string.notify_off_title, R.string.notify_off_message);
    }
}
