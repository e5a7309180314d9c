/*
 * Shows one stored notification with a round profile image, the body text and the sent time.
 * bindViewHolder chooses the image by sender kind. For link notifications it also shows a link
 * area and a read or unread background. A tap repaints an unread item white at once and hands the
 * info to the NotificationClickListener together with the bound position.
 */
package com.branobex.main.mymenu.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.db.NotificationInfo;
import com.branobex.listener.NotificationClickListener;
import com.branobex.main.common.item.AbsItem;
import com.branobex.util.GlideUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class NotificationItem extends AbsItem<NotificationItem.ViewHolder> {

    private final Context mContext;
    private final NotificationInfo mInfo;
    private final NotificationClickListener mClickListener;

    public NotificationItem(Context context, int id, NotificationInfo info, NotificationClickListener listener) {

        super(id);
        mContext = context;
        mInfo = info;
        mClickListener = listener;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder, final int position, List payloads) {

        super.setBindPosition(position);

        // 1: notification sent by a user, otherwise by the system
        if (mInfo.userNoti == 1) {
            // A user notification without a profile URL draws the placeholder resource instead, so
            // it still gets the circle crop.
            if (!Utils.isEmptyString(mInfo.profile)) {
                GlideUtil.drawCircle(mContext, mInfo.profile, R.drawable.skin10_note_pro_noimage, holder.mProfileImage);
            } else {
                GlideUtil.drawCircle(mContext, R.drawable.skin10_note_pro_noimage, R.drawable.skin10_note_pro_noimage, holder.mProfileImage);
            }
        } else {
            // Every notification not marked as from a user gets the fixed system profile image.
            GlideUtil.drawCircle(mContext, R.drawable.profile_sys, R.drawable.profile_sys, holder.mProfileImage);
        }

        holder.mNoti.setText(mInfo.body);
        holder.mRegisterTime.setText(Utils.convertTimeMills(mInfo.sentTime));


        // Only link notifications show the link area and an unread tint; plain ones are always
        // white, whatever db_read holds.
        if (Utils.isLinkPush(mInfo)) {

            holder.mLinkLayout.setVisibility(View.VISIBLE);

            // db_read 1 gets the white background; any other value gets the unread color.
            if (mInfo.db_read == 1) {
                holder.mNotiLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white_color));
            } else {
                holder.mNotiLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_unread_noti_back));
            }
        } else {
            holder.mLinkLayout.setVisibility(View.GONE);
            holder.mNotiLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white_color));
        }

        holder.mNotiLayout.setOnClickListener((view) -> {

            // Only the view is repainted; this item does not change mInfo.db_read, so a later
            // rebind shows whatever value the info then holds.
            if (mInfo.db_read == 0) {
                holder.mNotiLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white_color));
            }

            if (mClickListener != null) {
                // The position passed is getBindPosition() rather than the position captured by
                // this lambda.
                mClickListener.onClickNotificationInfo(getBindPosition(), mInfo);
            }
        });
    }


    public final class ViewHolder extends FlexibleViewHolder {

        final ImageView mProfileImage;
        final TextView mNoti;
        final TextView mRegisterTime;
        final View mNotiLayout;
        final View mLinkLayout;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mProfileImage = view.findViewById(R.id.user_icon);
            mNoti = view.findViewById(R.id.text_noti);
            mRegisterTime = view.findViewById(R.id.register_time);
            mNotiLayout = view.findViewById(R.id.noti_layout);
            mLinkLayout = view.findViewById(R.id.notiLinkLayout);
        }
    }
}
