/*
 * Holds one push notification, both as a row of DBManager's noti table and as a Parcelable that
 * can be passed between Android components. DBManager fills every field when reading rows and
 * stores all but db_id and db_read when inserting. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, and CREATOR exposes that constructor to the framework.
 */
package com.branobex.db;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationInfo implements Parcelable {

    public int commentId;
    public int eventId;
    public int postId;
    public int postType;
    public String body;
    public String title;
    public String profile;
    public String url;
    public int userNoti;	    //일반 사용자 푸시
    public int coupon;        //쿠폰 정보
    public long sentTime;     //수신한 푸시의 시간을 long으로 기록
    public long db_id;   //db에서 고유번호 (내부에서만 사용)
    public int db_read; //0이면 읽지 않은 정보, 1이면 읽은 정보

    public NotificationInfo() {}

    public NotificationInfo(int commentId, int eventId, int postId, int postType, String body, String title, String profile, String url, int userNoti, int coupon, long sentTime) {
        this.commentId = commentId;
        this.eventId = eventId;
        this.postId = postId;
        this.postType = postType;
        this.body = body;
        this.title = title;
        this.profile = profile;
        this.url = url;
        this.userNoti = userNoti;
        this.coupon = coupon;
        this.sentTime = sentTime;
        // db_id stays at 0 here; only objects read back through DBManager.getNotiList carry a real
        // _id.
        this.db_read = 0;
    }

    /**
     * Must read the same types in the same order as writeToParcel; adding a field means changing
     * both, or every later field reads the wrong bytes.
     */
    protected NotificationInfo(Parcel in) {

        commentId = in.readInt();
        eventId = in.readInt();
        postId = in.readInt();
        postType = in.readInt();
        body = in.readString();
        title = in.readString();
        profile = in.readString();
        url = in.readString();
        userNoti = in.readInt();
        coupon = in.readInt();
        sentTime = in.readLong();
        db_id = in.readLong();
        db_read = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commentId);
        dest.writeInt(eventId);
        dest.writeInt(postId);
        dest.writeInt(postType);
        dest.writeString(body);
        dest.writeString(title);
        dest.writeString(profile);
        dest.writeString(url);
        dest.writeInt(userNoti);
        dest.writeInt(coupon);
        dest.writeLong(sentTime);
        dest.writeLong(db_id);
        dest.writeInt(db_read);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR field to rebuild single objects and arrays
     * from a Parcel.
     */
    public static final Creator<NotificationInfo> CREATOR = new Creator<NotificationInfo>() {
        @Override
        public NotificationInfo createFromParcel(Parcel in) {
            return new NotificationInfo(in);
        }

        @Override
        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };

    @Override
    public String toString() {
        return "NotificationInfo{" +
                "commentId=" + commentId +
                ", eventId=" + eventId +
                ", postId=" + postId +
                ", postType=" + postType +
                ", body='" + body + '\'' +
                ", title='" + title + '\'' +
                ", profile='" + profile + '\'' +
                ", url='" + url + '\'' +
                ", userNoti=" + userNoti +
                ", coupon=" + coupon +
                ", sentTime=" + sentTime +
                ", db_id=" + db_id +
                ", db_read=" + db_read +
                '}';
    }
}
