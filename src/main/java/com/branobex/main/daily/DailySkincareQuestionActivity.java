/*
 * Shows a paged questionnaire for a morning or evening skincare check, with one page per distinct
 * question group, and posts the checked question ids to the server. onCreate reads the intent
 * bundle through initDailyData, which builds the ordered, de-duplicated group list, and the pager
 * adapter then draws each group's questions as rows with a check button. The adapter shares the
 * activity's mAnswers list, so each tap adds or removes an id in it and submitAnswers later sends
 * that same list. setupPageIndicator must run before setPageIndicatorActivePage, because the
 * latter indexes mIndicatorImgs and shows the submit button only on the last page.
 */
package com.branobex.main.daily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branobex.R;
import com.branobex.model.DailySkincareInfo;
import com.branobex.model.DailySkincareQuestionInfo;
import com.branobex.model.DailySkincareResultInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespDailySkincareResultModel;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailySkincareQuestionActivity extends Activity {
    /**
     * Header data passed in from the start screen; its skincareType picks the theme and its
     * skincareId is sent along with the answers.
     */
    private DailySkincareInfo mDailySkincareInfo;
    /**
     * True for "MOR" and false for "EVE". It chooses between the morning and evening drawables and
     * strings both here and in the adapter.
     */
    private boolean mMorning;
    /**
     * Distinct group names in first-seen order. Its size is the page count and index i is page i's
     * group, so groups A, A, B, A give [A, B] and two pages.
     */
    private final ArrayList<String> mGroups = new ArrayList<>();
    /**
     * Full question list from the intent. It is null when the bundle lacks "data_list".
     */
    private ArrayList<DailySkincareQuestionInfo> mQuestionList;
    /**
     * Ids of checked questions in tap order. The adapter holds this same instance, so page clicks
     * change it directly.
     */
    private final ArrayList<Integer> mAnswers = new ArrayList<>();

    private TextView mTitleText;
    private LinearLayout mIndicatorPanel;
    private ImageView[] mIndicatorImgs;
    private Button mSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_skincare_question);
        initDailyData();
        // Any type other than "MOR" or "EVE" closes the screen before any view is looked up.
        switch(mDailySkincareInfo.skincareType){
            case "MOR": // 아침
                mMorning = true;
                break;

            case "EVE": // 저녁
                mMorning = false;
                break;

            default:
                finish();
                return;
        }

        // 질문 그룹이 없으면 종료
        if (mGroups.size() < 1) {
            finish();
            return;
        }

        mTitleText = findViewById(R.id.daily_popup_title_text);
        mIndicatorPanel = findViewById(R.id.daily_pager_indicator_panel);
        mSubmitButton = findViewById(R.id.daily_popup_submit_btn);

        // The submit button's label and background follow the morning or evening choice.
        mSubmitButton.setText(mMorning ? R.string.str_submit_morning_skin_care : R.string.str_submit_evening_skin_care);
        mSubmitButton.setBackgroundResource(mMorning ? R.drawable.selector_daily_morning : R.drawable.selector_daily_evening);

        findViewById(R.id.daily_popup_close_btn).setOnClickListener(v -> finish());

        ViewPager viewPager = findViewById(R.id.daily_popup_pager);
        // mAnswers is passed by reference, so checks made on any page are seen by submitAnswers
        // without copying.
        QuestionPageAdapter adapter = new QuestionPageAdapter(this, mMorning, mGroups, mQuestionList, mAnswers);
        viewPager.setAdapter(adapter);

        // Creates one dot per page. This has to happen before the first setPageIndicatorActivePage
        // call, which reads mIndicatorImgs.
        setupPageIndicator(adapter.getCount());
        mSubmitButton.setOnClickListener(v -> submitAnswers());

        // Keeps the dots, title and submit-button visibility in step with whichever page the user
        // swipes to.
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
        // The first page's state is applied by hand rather than waiting for a swipe. With a single
        // group, active 0 equals length 1 minus 1, so the submit button shows at once.
        viewPager.setCurrentItem(0);
        setPageIndicatorActivePage(viewPager.getCurrentItem());
    }

    private void initDailyData() {
        Intent intent = getIntent();
        // Both values come from the "bundle" extra, stored under the same keys that the start
        // screen writes.
        mDailySkincareInfo = intent.getBundleExtra("bundle").getParcelable("data");
        mQuestionList = intent.getBundleExtra("bundle").getParcelableArrayList("data_list");

        // Without a list, mGroups stays empty and onCreate then finishes.
        if(mQuestionList == null)
            return;

        // 질문 그룹 목록 생성 (중복 제외)
        for (DailySkincareQuestionInfo questionInfo : mQuestionList) {
            // Skips null entries and null group names. The contains check keeps each name once, in
            // the order it first appears.
            if (questionInfo != null && questionInfo.groupName != null && !mGroups.contains(questionInfo.groupName)) {
                mGroups.add(questionInfo.groupName);
            }
        }
        // This only logs; closing the screen is left to the size check in onCreate.
        if (mGroups.size() == 0) {
            LogUtil.log(getClass(), "initDailyData", "그룹목록없음");
        }
    }

    private void setupPageIndicator(int size) {
        mIndicatorImgs = new ImageView[size];

        for (int i=0; i<size; i++) {
            mIndicatorImgs[i] = new ImageView(this);
            mIndicatorImgs[i].setBackgroundResource(R.drawable.daily_popup_indi);

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 4dp to pixels for the current density, for example 8px at density 2.0. It
            // is applied on both sides, so adjacent dots sit 8dp apart.
            int dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            lParams.setMargins(dp, 0, dp, 0);

            mIndicatorImgs[i].setLayoutParams(lParams);
            // Dots are added in page order, so dot i matches page i.
            mIndicatorPanel.addView(mIndicatorImgs[i]);
        }
    }

    private void setPageIndicatorActivePage(int active) {
        // Resets every dot to the plain drawable and gives only the active index the morning or
        // evening highlight.
        for (int i=0, l=mIndicatorImgs.length; i<l; i++) {
            int resId = R.drawable.daily_popup_indi;

            if (active == i) {
                resId = mMorning ? R.drawable.daily_morning_indi : R.drawable.daily_evening_indi;
            }

            mIndicatorImgs[i].setBackgroundResource(resId);
        }

        // 마지막 페이지에서만 제출 버튼 표시
        mSubmitButton.setVisibility(active == mIndicatorImgs.length -1 ? View.VISIBLE : View.GONE);
        mTitleText.setText(mGroups.size() < active ? "질문 그룹이 없네요?" : mGroups.get(active));
    }

    private void submitAnswers() {
        // At least one question must be checked. Otherwise a toast is shown and nothing is sent.
        if (mAnswers.size() == 0) {
            Toast.makeText(this, "질문 항목을 체크해주세요~", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled while the request is in flight so repeated taps do not post again. Both
        // callbacks enable it again.
        mSubmitButton.setEnabled(false);

        String token = PrefUtil.getToken(DailySkincareQuestionActivity.this);
        // Sends the checked ids plus three counts: total questions, checked and unchecked. For
        // example, 10 questions with 3 checked sends 10, 3 and 7.
        ServerApiService.getApi().postDailySkincare(token, mDailySkincareInfo.skincareId, mAnswers, mQuestionList.size(), mAnswers.size(), mQuestionList.size() - mAnswers.size()).enqueue(new Callback<RespDailySkincareResultModel>() {
            @Override
            public void onResponse(Call<RespDailySkincareResultModel> call, Response<RespDailySkincareResultModel> response) {
                if (response.isSuccessful()) {
                    RespDailySkincareResultModel result = response.body();

                    // A header resultCode of 0 is the only case that opens the result screen.
                    if (result.header.resultCode == 0) {
                        DailySkincareResultInfo data = result.data;

                        // 결과 화면으로 이동
                        Intent intent = new Intent(DailySkincareQuestionActivity.this, DailySkincareResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", data);
                        // The result screen reads "content_id" to choose its theme and closes
                        // itself if the value is neither "MOR" nor "EVE".
                        intent.putExtra("content_id", mDailySkincareInfo.skincareType);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                        // Finishing here means that pressing back from the result does not return
                        // to the questionnaire.
                        finish();

                    } else {
                        // A non-zero result code is only logged. The user stays on the last page
                        // with the button usable again.
                        LogUtil.log(getClass(), "submitAnswers", "실패처리필요");
                    }

                } else {
                    // An HTTP error response is handled the same way: it is logged and the user
                    // can retry.
                    LogUtil.log(getClass(), "submitAnswers", "실패처리필요");
                }

                mSubmitButton.setEnabled(true);
            }

            @Override
            public void onFailure(Call<RespDailySkincareResultModel> call, Throwable t) {
                // A network or parsing failure is logged and the button is re-enabled so the user
                // can submit again.
                LogUtil.log(getClass(), "submitAnswers", "실패처리필요", t);
                mSubmitButton.setEnabled(true);
            }
        });
    }

    /**
     * Builds one page per group, listing every question whose groupName equals that group, in
     * question-list order.
     */
    private class QuestionPageAdapter extends PagerAdapter {
        private final Context mContext;
        private final boolean mMorning;
        private final ArrayList<String> mQuestionGroups;
        private final ArrayList<DailySkincareQuestionInfo> mQuestionList;
        /**
         * Same instance as the activity's mAnswers. The click handler's adds and removes are
         * exactly what submitAnswers sends.
         */
        private final ArrayList<Integer> mAnswer;

        QuestionPageAdapter(Context context, boolean morning, ArrayList<String> questionGroups, ArrayList<DailySkincareQuestionInfo> questionList, ArrayList<Integer> answer) {
            mContext = context;
            mMorning = morning;
            mQuestionGroups = questionGroups;
            mQuestionList = questionList;
            mAnswer = answer;
        }

        @Override
        public int getCount() {
            // The page count equals the number of distinct groups.
            return mQuestionGroups.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // When a page is destroyed and later re-created, its rows are rebuilt and their checks
            // are restored from mAnswer.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; container.addView below attaches it.
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_daily_skincare_question_list, null);
            LinearLayout questionLayout = view.findViewById(R.id.daily_question_layout);

            String questionGroup = mQuestionGroups.get(position);
            LinearLayout layout;
            ImageButton imageButton;
            LinearLayout.LayoutParams layoutParams;
            TextView textView;
            int margin;
            // Scans the whole question list for every page, so the work grows with questions times
            // pages.
            for (int i=0; i<mQuestionList.size(); i++) {
                // questionGroup comes from mGroups and is never null, so questions with a null
                // groupName never match any page.
                if (questionGroup.equals(mQuestionList.get(i).groupName)) {
                    // 질문 한 줄
                    layout = new LinearLayout(mContext);
                    // Each question row has a fixed height of 51dp.
                    margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, getResources().getDisplayMetrics());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margin));
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.TOP);

                    // 체크 버튼
                    imageButton = new ImageButton(mContext);
                    // A weight of 0 keeps the check button at its own width, while the text view's
                    // weight of 1 takes the rest of the row.
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                    margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());
                    // The top and bottom margins are a fifth of 11dp. For example, 22px at density
                    // 2.0 gives 4px, truncated by integer division.
                    int topBottomMargin = margin/5;
                    layoutParams.setMargins(0, topBottomMargin, margin, topBottomMargin);
                    imageButton.setLayoutParams(layoutParams);
                    imageButton.setBackgroundResource(mMorning ? R.drawable.selector_daily_morning_check : R.drawable.selector_daily_evening_check);
                    // Restores the checked state from mAnswer, so swiping away and back keeps
                    // earlier checks.
                    imageButton.setSelected(mAnswer.contains(mQuestionList.get(i).questionId));
                    // The question id is stored as the tag so the shared click handler knows which
                    // id to add or remove.
                    imageButton.setTag(mQuestionList.get(i).questionId);
                    imageButton.setOnClickListener(v -> {
                        // The selection is flipped first and the list then follows it: a newly
                        // selected button adds its id once, and a cleared one removes it. Because
                        // the tag is an Integer, remove(Object) deletes the value rather than an
                        // index.
                        v.setSelected(!v.isSelected());
                        Integer tag = (Integer) v.getTag();
                        if (v.isSelected()) {
                            mAnswer.add(tag);
                        } else if (mAnswer.contains(tag)) {
                            mAnswer.remove(tag);
                        }
                    });
                    layout.addView(imageButton);

                    // 질문 내용
                    textView = new TextView(mContext);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    textView.setTextColor(Color.parseColor("#7d7d7d"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setText(mQuestionList.get(i).contents);
                    layout.addView(textView);

                    questionLayout.addView(layout);
                }
            }

            container.addView(view);
            return view;
        }
    }

}
