/*
 * Shows the intro popup for a morning or evening skincare check and passes its data on to the
 * question screen. onCreate reads the info and question list from the intent bundle, closes if the
 * info is missing or its type is neither "MOR" nor "EVE", and otherwise themes the title image and
 * next button. Tapping next opens the question screen with the same bundle keys when PrefUtil
 * reports a login, and otherwise shows the login dialog.
 */
package com.branobex.main.daily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.model.DailySkincareInfo;
import com.branobex.model.DailySkincareQuestionInfo;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;

import java.util.ArrayList;

public class DailySkincareStartActivity extends Activity {
    private DailySkincareInfo mDailySkincareInfo;
    private ArrayList<DailySkincareQuestionInfo> mQuestionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_skincare_start);

        initDailyData();

        findViewById(R.id.daily_popup_close_btn).setOnClickListener(v -> finish());

        // Closes before the type switch reads skincareType from a missing info object.
        if(mDailySkincareInfo == null){
            finish();
            return;
        }

        ImageView titleImg = findViewById(R.id.daily_popup_title_img);
        Button nextButton = findViewById(R.id.daily_popup_next_btn);

        // The type chooses the title art, the button background and the button label; any other
        // value closes the popup.
        switch(mDailySkincareInfo.skincareType){
            case "MOR": // 아침
                titleImg.setBackgroundResource(R.drawable.daily_morning);
                nextButton.setBackgroundResource(R.drawable.selector_daily_morning);
                nextButton.setText(R.string.str_morning_skin_care);
                break;

            case "EVE": // 저녁
                titleImg.setBackgroundResource(R.drawable.daily_evening);
                nextButton.setBackgroundResource(R.drawable.selector_daily_evening);
                nextButton.setText(R.string.str_evening_skin_care);
                break;

            default:
                finish();
                return;
        }

        ((TextView)findViewById(R.id.daily_popup_title_text)).setText(mDailySkincareInfo.title);

        ((TextView)findViewById(R.id.daily_popup_text)).setText(mDailySkincareInfo.info);

        nextButton.setOnClickListener(v -> {
            if (PrefUtil.isLogin(DailySkincareStartActivity.this)) {
                // 질문 화면으로 이동
                Intent intent = new Intent(DailySkincareStartActivity.this, DailySkincareQuestionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", mDailySkincareInfo);
                // The list is forwarded as it is, even when null, in which case the question
                // screen finds no groups and closes.
                bundle.putParcelableArrayList("data_list", mQuestionList);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                // Finishing here means that pressing back from the questions does not return to
                // this popup.
                finish();
            } else {
                // 로그인 안내
                Bundle bundle = new Bundle();
                bundle.putString("daily_skin_pop", "Y");
                MessageUtil.showLoginDialog(DailySkincareStartActivity.this, bundle);
            }
        });
    }

    private void initDailyData() {
        Intent intent = getIntent();
        // Expects a "bundle" extra with "data" and "data_list" entries, the same keys this screen
        // passes on.
        mDailySkincareInfo = intent.getBundleExtra("bundle").getParcelable("data");
        mQuestionList = intent.getBundleExtra("bundle").getParcelableArrayList("data_list");
    }
}
