package com.branobex.main.diag.question;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.model.DiagQuestionModel;
import com.branobex.model.SkinQuestionModel;

import java.util.List;

/**
 * Always four pages. Page 0 holds the four skin-trouble choices, and pages 1 to 3 each hold up to
 * five yes/no questions. Every choice and yes/no button shares mClickListener.
 */
class DiagQuestionPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final DiagQuestionModel mQuestions;
    private final View.OnClickListener mClickListener;

    public DiagQuestionPagerAdapter(Context context, DiagQuestionModel questions,
                                    final String nickName, View.OnClickListener clickListener) {
        this.mContext = context;
        this.mQuestions = questions;
        this.mClickListener = clickListener;
    }

    /**
     * Remove a page for the given position. The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by
     *                  {@link #instantiateItem(View, int)}.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast works because instantiateItem returns the page view itself as the page object.
        container.removeView((View) object);
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater=(LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // Page 0 has its own layout; pages 1 to 3 share the yes/no layout.
        if (position == 0) {
            // 스킨 컨디션
            view = inflater.inflate(R.layout.item_diag_interview_start, container, false);
        } else {
            view = inflater.inflate(R.layout.item_diag_interview_yn, container, false);
        }
        setQuestionData(position, view);
        container.addView(view);
        view.setTag(Integer.valueOf(position));
        return view;
    }

    private void setQuestionData(int itemPosition, View view) {
        // skinTrouble must hold at least four entries, or get() throws IndexOutOfBoundsException.
        if (itemPosition == 0) {
            // 스킨 컨디션 화면
            List<SkinQuestionModel> q4list = mQuestions.skinTrouble;

            DiagSelection btnQ1 = (DiagSelection) view.findViewById(R.id.btn_skin_trouble_1);
            setQ4Resource(btnQ1, q4list.get(0));
            DiagSelection btnQ2 = (DiagSelection) view.findViewById(R.id.btn_skin_trouble_2);
            setQ4Resource(btnQ2, q4list.get(1));
            DiagSelection btnQ3 = (DiagSelection) view.findViewById(R.id.btn_skin_trouble_3);
            setQ4Resource(btnQ3, q4list.get(2));
            DiagSelection btnQ4 = (DiagSelection) view.findViewById(R.id.btn_skin_trouble_4);
            setQ4Resource(btnQ4, q4list.get(3));
        } else {
            // 설문 1 , 설문 2 , 설문 3

            if(mQuestions != null) {
                TextView q1 = (TextView) view.findViewById(R.id.txt_diag_question_1);
                TextView q2 = (TextView) view.findViewById(R.id.txt_diag_question_2);
                TextView q3 = (TextView) view.findViewById(R.id.txt_diag_question_3);
                TextView q4 = (TextView) view.findViewById(R.id.txt_diag_question_4);
                TextView q5 = (TextView) view.findViewById(R.id.txt_diag_question_5);

                LinearLayout q5Layout = (LinearLayout) view.findViewById(R.id.diag_question_page_item_5);
                // The last page hides its fifth row, so the three pages show 5 + 5 + 4 = 14
                // questions.
                q5Layout.setVisibility(itemPosition == 3 ? View.GONE : View.VISIBLE);

                // Each yes/no page starts five questions later: page 1 uses indices 0-4, page 2
                // uses 5-9, page 3 uses 10-13.
                int pos = (itemPosition - 1) * 5;

                // Indices pos to pos + 3 must exist. Only the fifth question is checked against
                // the list size.
                q1.setText(mQuestions.skinQuestion.get(pos).question);
                q2.setText(mQuestions.skinQuestion.get(pos + 1).question);
                q3.setText(mQuestions.skinQuestion.get(pos + 2).question);
                q4.setText(mQuestions.skinQuestion.get(pos + 3).question);
                // When the list is too short, the fifth text keeps whatever the layout gives it.
                if(mQuestions.skinQuestion.size() > pos + 4) {
                    q5.setText(mQuestions.skinQuestion.get(pos + 4).question);
                }

                // Yes and no alternate per row. All ten buttons get the listener, including row
                // five on page 3, where it is hidden.
                final int[] idList = new int[]{
                        R.id.btn_diag_question_yes_1,
                        R.id.btn_diag_question_no_1,
                        R.id.btn_diag_question_yes_2,
                        R.id.btn_diag_question_no_2,
                        R.id.btn_diag_question_yes_3,
                        R.id.btn_diag_question_no_3,
                        R.id.btn_diag_question_yes_4,
                        R.id.btn_diag_question_no_4,
                        R.id.btn_diag_question_yes_5,
                        R.id.btn_diag_question_no_5,
                };

                for (int id : idList) {
                    Button btn = (Button) view.findViewById(id);
                    btn.setOnClickListener(mClickListener);
                }
            }
        }
    }

    /**
     * Returns without change when the layout lacks the button or the list entry is null.
     */
    private void setQ4Resource(DiagSelection btn, SkinQuestionModel q) {
        if (btn == null || q == null)
            return;

        btn.setText(q.type, q.key, q.question);
        btn.setOnClickListener(mClickListener);
    }

    @Override
    public int getCount() {
            // Fixed count. setQuestionData's indexing assumes exactly these four pages.
            return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key object.
        return view == object;
    }
}
