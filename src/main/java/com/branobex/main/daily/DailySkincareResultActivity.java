/*
 * Shows the server's skincare result as two swipeable pages: a counselling text page and a page of
 * up to two recommended products. getData reads the result and "content_id" from the intent,
 * records the result under a date-and-type key through PrefUtil, and rejects unknown types or
 * missing result data, in which case onCreate finishes before building views. The adapter receives
 * the result together with a listener that opens a product's url in the system browser. The page
 * indicator follows the pager the same way as on the question screen.
 */
package com.branobex.main.daily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.listener.GoodsInfoListener;
import com.branobex.model.DailySkincareResultInfo;
import com.branobex.model.GoodsInfo;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.PrefUtil;

import java.util.Calendar;

public class DailySkincareResultActivity extends Activity {
    private boolean mMorning;
    private DailySkincareResultInfo mDailySkincareResultInfo;
    private LinearLayout mIndicatorPanel;
    private ImageView[] mIndicatorImgs;

    /**
     * Called from product item clicks on the second page. It does nothing for a missing product or
     * a product without a url.
     */
    private final GoodsInfoListener mGoodsInfoListener = (position, goodsInfo) -> {
        if (goodsInfo != null && goodsInfo.url != null) {
            IntentUtil.goSystemBrowsing(DailySkincareResultActivity.this, goodsInfo.url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_skincare_result);

        // A false return covers both an unknown type and missing result data.
        if (!getData()) {
            finish();
            return;
        }

        ViewPager viewPager = findViewById(R.id.daily_popup_pager);
        ResultPageAdapter adapter = new ResultPageAdapter(this, mMorning, mDailySkincareResultInfo, mGoodsInfoListener);
        viewPager.setAdapter(adapter);

        mIndicatorPanel = findViewById(R.id.daily_pager_indicator_panel);
        // The adapter always reports two pages, so two dots are created.
        setupPageIndicator(adapter.getCount());

        findViewById(R.id.daily_popup_close_btn).setOnClickListener(v -> finish());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                setPageIndicatorActivePage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        // Applies the first page's dot highlight directly, since no swipe has happened yet.
        viewPager.setCurrentItem(0);
        setPageIndicatorActivePage(viewPager.getCurrentItem());
    }

    private boolean getData() {
        Intent intent = getIntent();
        // The result and "content_id" are both put there by the question screen after a successful
        // submit.
        mDailySkincareResultInfo = intent.getBundleExtra("bundle").getParcelable("data");
        String contentId = intent.getStringExtra("content_id");

        // Only "MOR" and "EVE" are accepted; any other value makes onCreate close the screen.
        switch(contentId){
            case "MOR": // 아침
                mMorning = true;
                break;

            case "EVE": // 저녁
                mMorning = false;
                break;

            default:
                return false;
        }

        // 오늘 결과를 본 것으로 저장
        Calendar calendar = Calendar.getInstance();
        // The key joins year, Calendar's zero-based month, day of month and type, so a March
        // morning result is stored as year-2-day_MOR. The key is written before the null check on
        // the result, so it is saved whenever the type is valid.
        PrefUtil.putDailySkincareResult(
                this,
                calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DATE) + "_" + contentId
        );

        // With a valid type but no result data this returns false, and the screen closes.
        return mDailySkincareResultInfo != null;
    }

    private void setupPageIndicator(int size) {
        mIndicatorImgs = new ImageView[size];

        for (int i=0; i<size; i++) {
            mIndicatorImgs[i] = new ImageView(this);
            mIndicatorImgs[i].setBackgroundResource(R.drawable.daily_popup_indi);

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 4dp on each side, converted for screen density, so neighbouring dots are 8dp apart.
            int dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            lParams.setMargins(dp, 0, dp, 0);

            mIndicatorImgs[i].setLayoutParams(lParams);
            mIndicatorPanel.addView(mIndicatorImgs[i]);
        }
    }

    private void setPageIndicatorActivePage(int active) {
        // Only the active dot gets the morning or evening highlight; every other dot is reset to
        // the plain drawable.
        for (int i=0, l=mIndicatorImgs.length; i<l; i++) {
            int resId = R.drawable.daily_popup_indi;

            if (active == i) {
                resId = mMorning ? R.drawable.daily_morning_indi : R.drawable.daily_evening_indi;
            }

            mIndicatorImgs[i].setBackgroundResource(resId);
        }
    }

    /**
     * Serves a fixed pair of pages built from a single result object; position picks the layout.
     */
    private class ResultPageAdapter extends PagerAdapter {
        private final Context mContext;
        private final boolean mMorning;
        private final DailySkincareResultInfo mDailySkincareResultInfo;
        final GoodsInfoListener mListener;

        ResultPageAdapter(Context context, boolean morning, DailySkincareResultInfo info, GoodsInfoListener listener) {
            mContext = context;
            mMorning = morning;
            mDailySkincareResultInfo = info;
            mListener = listener;
        }

        @Override
        public int getCount() {
            // Always two pages: counselling text and recommended products.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;

            // Position 0 is counselling and position 1 is recommendations. Any other position gets
            // an empty view, which a count of 2 never asks for.
            switch (position) {
                case 0:
                    // 상담 내용
                    view = LayoutInflater.from(mContext).inflate(R.layout.activity_daily_skincare_counseling, null);
                    ImageView imageView = view.findViewById(R.id.daily_counseling_page_image);
                    // The header image follows the morning or evening theme.
                    imageView.setBackgroundResource(mMorning ? R.drawable.daily_morning_2 : R.drawable.daily_evening_2);
                    TextView textView = view.findViewById(R.id.daily_counseling_page_text);
                    textView.setText(mDailySkincareResultInfo.contents);
                    // Lets long counselling text scroll inside the TextView instead of being cut
                    // off.
                    textView.setMovementMethod(new ScrollingMovementMethod());
                    break;

                case 1:
                    // 추천 상품
                    view = LayoutInflater.from(mContext).inflate(R.layout.activity_daily_skincare_result_recommend, null);

                    ((TextView)view.findViewById(R.id.daily_recommend_title)).setText(mDailySkincareResultInfo.goodsTitle);

                    // 상품이 두 개 이상일 때만 두 번째 항목 표시
                    LinearLayout item2 = view.findViewById(R.id.daily_recommend_item2);
                    item2.setVisibility(mDailySkincareResultInfo.goodsList.size() > 1 ? View.VISIBLE : View.GONE);

                    // Parallel arrays indexed by product position: product 0 fills the first
                    // slot's views and product 1 fills the second slot's.
                    int[] imgId = new int[]{R.id.daily_recommend_img1, R.id.daily_recommend_img2};
                    int[] numId = new int[]{R.id.daily_recommend_num1, R.id.daily_recommend_num2};
                    int[] textId = new int[]{R.id.daily_recommend_text1, R.id.daily_recommend_text2};
                    int[] evenings = new int[]{R.drawable.daily_evening_number_01, R.drawable.daily_evening_number_02};
                    int[] mornings = new int[]{R.drawable.daily_morning_number_01, R.drawable.daily_morning_number_02};
                    int[] itemId = new int[]{ R.id.daily_recommend_item1, R.id.daily_recommend_item2};
                    ImageView goodsImg;
                    for (int i=0; i < mDailySkincareResultInfo.goodsList.size(); i++) {
                        // 표시할 수 있는 항목 수까지만
                        if (i >= imgId.length) {
                            break;
                        }

                        final GoodsInfo goodsInfo = mDailySkincareResultInfo.goodsList.get(i);

                        // Number badges are set only when there are several products; a single
                        // product shows no number image.
                        if (mDailySkincareResultInfo.goodsList.size() > 1) {
                            imageView = view.findViewById(numId[i]);
                            imageView.setBackgroundResource(mMorning ? mornings[i] : evenings[i]);
                        }
                        ((TextView)view.findViewById(textId[i])).setText(goodsInfo.title);
                        goodsImg = view.findViewById(imgId[i]);
                        GlideUtil.draw(mContext, goodsInfo.thumb, R.drawable.no_image, goodsImg);

                        LinearLayout item = view.findViewById(itemId[i]);
                        // Runs after every layout of the item. If the item lies within its
                        // parent's width it returns; otherwise it sets weight 1, and
                        // setLayoutParams starts another layout pass in which the check runs
                        // again.
                        item.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                            // A detached item has no parent whose width could be compared.
                            if (v.getParent() == null) {
                                return;
                            }

                            // 부모 영역을 벗어나면 가중치를 1로 지정
                            if (left >= 0 && right <=((View)v.getParent()).getWidth()) {
                                return;
                            }

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)v.getLayoutParams();
                            layoutParams.weight = 1f;
                            v.setLayoutParams(layoutParams);
                        });

                        // The lambda needs an effectively final copy of the loop index.
                        final int pos = i;
                        item.setOnClickListener(v -> {
                            // The click passes the slot index and its product to the listener,
                            // which here opens the product url.
                            if (mListener != null) {
                                mListener.onClickGoodsInfo(pos, goodsInfo);
                            }
                        });
                    }
                    break;

                default:
                    // Fallback for positions other than 0 and 1; it keeps the method returning a
                    // view.
                    view = new View(mContext);
                    break;
            }

            container.addView(view);
            return view;
        }
    }
}
