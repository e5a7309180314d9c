/*
 * Shows the six-page first-run tutorial in a SwipeViewPager fed by TutorialPagerAdapter. A
 * page-change listener keeps a row of six page dots in step with the pager. A skip link moves
 * ahead, and a footer on the last page opens login and closes this screen. The tutorial-shown
 * preference is written in onCreate, before the user pages through anything. onStart, which
 * follows onCreate and every return from the background, resets the pager to the first page, and
 * onStop switches the status bar back to white.
 */
package com.branobex.main.intro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.branobex.R;
import com.branobex.main.common.SwipeViewPager;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

public class TutorialActivity extends Activity {

    private ImageView[] pageDotImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_tutorial);

        Utils.setStatusBarColor(this, R.color.color_fa);

        // One dot per adapter page. The listener's loop relies on this length matching getCount,
        // which is 6.
        pageDotImg = new ImageView[6];
        pageDotImg[0] = findViewById(R.id.tutorialPage1DotImg);
        pageDotImg[1] = findViewById(R.id.tutorialPage2DotImg);
        pageDotImg[2] = findViewById(R.id.tutorialPage3DotImg);
        pageDotImg[3] = findViewById(R.id.tutorialPage4DotImg);
        pageDotImg[4] = findViewById(R.id.tutorialPage5DotImg);
        pageDotImg[5] = findViewById(R.id.tutorialPage6DotImg);

        SwipeViewPager pager = (SwipeViewPager) findViewById(R.id.tutorial_vpager);
        pager.setPagingEnabled(true);
        pager.setAdapter(new TutorialPagerAdapter(getApplicationContext()));
        // onStart runs right after onCreate and moves the pager to page 0, so this starting page
        // is not what the user first sees.
        pager.setCurrentItem(2);
        pageDotImg[2].setSelected(true);

        findViewById(R.id.tutorialSkipTextView).setOnClickListener(new SkipListener(pager));
        findViewById(R.id.tutorialLastFooterLayout).setOnClickListener((v) -> launchLoginActivity());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the last page (index 5) the dot row is hidden and the login footer shown, and
                // any other page reverses that. INVISIBLE keeps the space of both layouts.
                if (position == pager.getAdapter().getCount() - 1) {
                    findViewById(R.id.tutorialPagingLayout).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tutorialLastFooterLayout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tutorialPagingLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.tutorialLastFooterLayout).setVisibility(View.INVISIBLE);
                }

                // Leaves exactly one dot selected: the one matching the new page.
                for(int idx = 0 ; idx < pageDotImg.length ; idx++){
                    if(position == idx)
                        pageDotImg[idx].setSelected(true);
                    else
                        pageDotImg[idx].setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //
        // save to pref
        //
        PrefUtil.setShownTutorial(this, true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The colour is set again here because onStop resets it to white.
        Utils.setStatusBarColor(this, R.color.color_fa);
        LogUtil.log(getClass(), "onStart", "=====");
        SwipeViewPager pager = findViewById(R.id.tutorial_vpager);
        // Every return to the foreground restarts at the video page, and the first dot is selected
        // directly here.
        pager.setCurrentItem(0);
        pageDotImg[0].setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log(getClass(), "onResume", "=====");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.setStatusBarColor(this, R.color.white_color);
        LogUtil.log(getClass(), "onStop", "=====");
    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen, because super is not called. It steps one page back, and
        // on the first page it does nothing.
        SwipeViewPager pager = (SwipeViewPager) findViewById(R.id.tutorial_vpager);

        int currentPage = pager.getCurrentItem();
        if (currentPage != 0) {
            pager.setCurrentItem(currentPage - 1);
        }
    }

    private void launchLoginActivity(){
        // finish removes the tutorial, so going back from the login screen does not return to it.
        IntentUtil.goLogin(this, null);
        finish();
    }

    class SkipListener implements View.OnClickListener {
        private final SwipeViewPager pager;

        SkipListener(SwipeViewPager pager) {
            this.pager = pager;
        }

        @Override
        public void onClick(View v) {
            if (pager != null) {
                if (pager.getCurrentItem() == 0)
                    pager.setCurrentItem(1);
                else
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            }
        }
    }
}
