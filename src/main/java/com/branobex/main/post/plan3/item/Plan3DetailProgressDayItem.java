/*
 * Renders one day cell in a horizontal program-progress strip, labelling it by day number and
 * either "TODAY" or a calendar date, and colouring it by that day's completion status. The day's
 * place is fixed at construction, while the shared HomeCareProgramInfo (current day index and
 * per-day status list) must be supplied through setHomeCareProgramInfo before binding, or the cell
 * binds blank. The selected flag is kept on the item rather than the view holder, so a recycled
 * holder picks up the right state on each bind.
 */
package com.branobex.main.post.plan3.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.model.HomeCareProgramInfo;
import com.branobex.model.PostRelInfo;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.Calendar;
import java.util.List;

public class Plan3DetailProgressDayItem extends AbsItem<Plan3DetailProgressDayItem.InnerViewHolder> {

    private final Context mContext;

    // 이것은 여기서 세팅되는 것이 아니라 밖에서 주입 받음.
    private HomeCareProgramInfo mHomeCareProgramInfo;

    /**
     * Selection state is owned by the item and pushed onto both text views at the end of every
     * bind.
     */
    private boolean mIsSelected = false;
    /**
     * Zero-based day position within the program; it is compared with HomeCareProgramInfo.dayIndex
     * and used as an index into dayStatus.
     */
    private int mDayIndex = -1;

    private final PostRelInfo mPostRelInfo;

    public Plan3DetailProgressDayItem(int index, final Context context, int day, final PostRelInfo postRelInfo) {
        super(index);
        this.mContext = context;
        this.mDayIndex = day;
        this.mPostRelInfo = postRelInfo;
    }

    public void setHomeCareProgramInfo(HomeCareProgramInfo model) {
        mHomeCareProgramInfo = model;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public int getDayIndex() {
        return mDayIndex;
    }

    public PostRelInfo getPostRelInfo() {
        return mPostRelInfo;
    }

    @Override
    public Plan3DetailProgressDayItem.InnerViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new Plan3DetailProgressDayItem.InnerViewHolder(view, adapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(FlexibleAdapter adapter, final Plan3DetailProgressDayItem.InnerViewHolder holder, int position, List payloads) {
        // Records the adapter position in the base item before any view work.
        super.setBindPosition(position);

        // Without program info, both labels are blanked and the text colours are left as they
        // were.
        if(mHomeCareProgramInfo == null) {
            holder.txtOrder.setText("");
            holder.txtDate.setText("");
        }
        else {
            holder.txtOrder.setText(String.valueOf(mDayIndex));
            holder.txtDate.setText(String.valueOf(mDayIndex));

            // This cell is the program's current day; the order label reads, for index 2, 2 + 1 +
            // "day" = "3day", since the int addition runs before the string concatenation.
            if(mHomeCareProgramInfo.dayIndex == mDayIndex) {
                holder.txtOrder.setText(mDayIndex +1 + "day");
                holder.txtDate.setText("TODAY");
                holder.txtDate.setTextColor(mContext.getResources().getColorStateList(R.color.selector_plan3_date_today));
                holder.txtOrder.setTextColor(mContext.getResources().getColorStateList(R.color.selector_plan3_order_today));
            }
            else {

                // 오늘 날짜를 기준으로 이 아이템에 해당하는 날짜를 계산한다.
                Calendar cal = Calendar.getInstance();
                // Shifts today by the gap between this cell and the current day; with current day
                // 3 and this cell 5 the calendar moves forward two days, and with cell 1 it moves
                // back two.
                cal.add(Calendar.DAY_OF_YEAR, mDayIndex - mHomeCareProgramInfo.dayIndex);

                // Calendar.MONTH is zero-based, so one is added to show, for example, March as 3.
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);

                holder.txtDate.setText(month + "/" + day);
                holder.txtOrder.setText(String.valueOf(mDayIndex + 1));

                // Status colours are only used when the list exists and reaches this index;
                // otherwise the neutral selector colours apply.
                if(mHomeCareProgramInfo.dayStatus != null && mHomeCareProgramInfo.dayStatus.size() > mDayIndex) {
                    if(mHomeCareProgramInfo.dayStatus.get(mDayIndex)) {
                        holder.txtDate.setTextColor(mContext.getResources().getColorStateList(R.color.selector_plan3_date_complete));
                        holder.txtOrder.setTextColor(mContext.getResources().getColorStateList(R.color.selector_plan3_order_complete));
                    }
                    else {
                        holder.txtDate.setTextColor(mContext.getResources().getColorStateList(R.color.selector_plan3_date_uncomplete));
                        holder.txtOrder.setTextColor(mContext.getResources().getColorStateList(R.color.selector_plan3_order_uncomplete));
                    }
                }
                else {
                    holder.txtDate.setTextColor(mContext.getResources().getColorStateList(R.color.selector_plan3_date_selector));
                    holder.txtOrder.setTextColor(mContext.getResources().getColorStateList(R.color.selector_plan3_order_selector));
                }
            }
        }

        // Set after the colours so the colour state lists resolve their selected variant, and in
        // every branch including the blank one.
        holder.txtOrder.setSelected(isSelected());
        holder.txtDate.setSelected(isSelected());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_hor_prg_day;
    }

    final class InnerViewHolder extends FlexibleViewHolder {

        final TextView txtOrder;
        final TextView txtDate;

        InnerViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            txtOrder = view.findViewById(R.id.txt_order);
            txtDate = view.findViewById(R.id.txt_date);
        }

    }
}
