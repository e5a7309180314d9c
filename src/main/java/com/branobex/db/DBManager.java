/*
 * Stores received push notifications in a local SQLite table and reads, marks and deletes them.
 * One DBManager per process, from getInstance, owns one OpenHelper and the writable database it
 * yields. open() and close() are reference-counted, so the database stays open until the count
 * falls back to zero. The OpenHelper creates the noti table on a fresh install and, on upgrade,
 * adds it or drops two old tables. Rows move in and out as NotificationInfo objects, with _id and
 * read mapped to db_id and db_read.
 */
package com.branobex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.branobex.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

    /**
     * Created lazily under the class lock in getInstance and never cleared, so it lives for the
     * whole process.
     */
    private static DBManager mInstance = null;

    private final Context mContext;

    private OpenHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Number of open() calls not yet matched by close(); the helper and database are released only
     * when it drops to zero or below.
     */
    private int mOpenCount = 0;

    //DATABASE
    private static final String DATABASE_NAME 		= "branobex.com.branobex.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion;
     * onUpgrade's branches key off versions 2 and 5.
     */
    private static final int DATABASE_VERSION 		= 5;

    //SKIN CARE (dropped on upgrade to version 5)
    private static final String DATABASE_TABLE_SKINCARE_PROG 		= "skincare_prog";
    /**
     * Only named in DROP statements during onUpgrade; onCreate never creates these tables.
     */
    private static final String DATABASE_TABLE_SKINCARE_PROG_SUB = "skincare_prog_sub";

    /**
     * IF NOT EXISTS lets both onCreate and the version-2 upgrade step run this without failing
     * when the table is already there.
     */
    private static final String DATABASE_CREATE_NOTIFICATION   =
            "CREATE TABLE IF NOT EXISTS noti ("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                    "commentid INTEGER , " +
                    "eventid INTEGER , " +
                    "postid INTEGER , " +
                    "posttype INTEGER , " +
                    "body TEXT , " +
                    "title TEXT , " +
                    "profile TEXT , " +
                    "url TEXT , " +
                    "usernoti INTEGER , " +
                    "coupon INTEGER , " +
                    "senttime INTEGER , " +
                    "read INTEGER "+
                    ");";


    private static final String DATABASE_TABLE_NOTIFICATION     = "noti";

    private static final String SCP_NOTI_ID 		= "_id";
    private static final String SCP_NOTI_COMMENT_ID = "commentid";
    private static final String SCP_NOTI_EVENT_ID = "eventid";
    private static final String SCP_NOTI_POST_ID 	= "postid";
    private static final String SCP_NOTI_POST_TYPE = "posttype";
    private static final String SCP_NOTI_BODY 		= "body";
    private static final String SCP_NOTI_TITLE 	= "title";
    private static final String SCP_NOTI_PROFILE = "profile";
    private static final String SCP_NOTI_URL 	= "url";
    private static final String SCP_NOTI_USER_NOTI 		= "usernoti";
    private static final String SCP_NOTI_COUPON 		= "coupon";
    private static final String SCP_NOTI_SENT_TIME 	= "senttime";
    private static final String SCP_NOTI_READ 		= "read";

    private DBManager(Context context) {
        this.mContext = context;
    }

    /**
     * Only the first caller's application context is stored; later contexts are ignored, so an
     * Activity passed here is not held by the singleton.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Each call raises the count, but only the first, while no helper exists, builds the helper
     * and opens the writable database, which may throw SQLiteException; every data method below
     * uses mDb, so this must be called first.
     */
    public void open() throws SQLiteException {

        mOpenCount++;
        LogUtil.log(getClass(), "open", "openCount=" + mOpenCount);

        if (mDbHelper==null) {
            mDbHelper = new OpenHelper(mContext.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
            mDb = mDbHelper.getWritableDatabase();
        }
    }

    public void close() {

        mOpenCount--;
        LogUtil.log(getClass(), "close", "openCount=" + mOpenCount);

        // Example: after two open() calls, the first close() leaves the count at 1 and nothing
        // closes; the second brings it to 0, so helper and database are closed and nulled and a
        // later open() rebuilds them.
        if (mOpenCount<=0) {
            if (mDbHelper!=null) {
                mDbHelper.close();
                mDbHelper=null;
            }
            if (mDb!=null) {
                mDb.close();
                mDb=null;
            }
        }
    }

    /**
     * Being an inner class, it reads the outer class's SQL and table-name constants; open() is the
     * only place it is constructed.
     */
    private class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            LogUtil.log(OpenHelper.class, "OpenHelper", "version="+version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.log(OpenHelper.class, "onCreate", "");
            // Runs only when the database file does not exist yet, so a fresh install gets just
            // the noti table at version 5.
            db.execSQL(DATABASE_CREATE_NOTIFICATION);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.log(OpenHelper.class, "onUpgrade", "oldVersion="+oldVersion+", newVersion="+newVersion);
            // Steps are cumulative: from version 1 both blocks run, from 3 or 4 only the drop step
            // runs, and at 5 SQLiteOpenHelper does not call onUpgrade.
            if(oldVersion<2) {
                db.execSQL(DATABASE_CREATE_NOTIFICATION);
                LogUtil.log(getClass(), "onUpgrade", "");
            }
            if(oldVersion<5) {
                // A failed drop is logged and swallowed, so the upgrade still finishes and the new
                // version is recorded.
                try {
                    db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_SKINCARE_PROG);
                    db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_SKINCARE_PROG_SUB);
                }
                catch (Exception e) {
                    LogUtil.log(getClass(), "onUpgrade", e);
                }
            }
        }
    }


    /**
     * Copies every field except db_id and db_read; read is always stored as 0 and SQLite assigns
     * _id. The id insert returns is discarded, so notiData.db_id is left unchanged.
     */
    public void notiInsert(NotificationInfo notiData) {
        ContentValues values = new ContentValues();
        values.put(SCP_NOTI_COMMENT_ID, notiData.commentId);
        values.put(SCP_NOTI_EVENT_ID, notiData.eventId);
        values.put(SCP_NOTI_POST_ID, notiData.postId);
        values.put(SCP_NOTI_POST_TYPE, notiData.postType);
        values.put(SCP_NOTI_BODY, notiData.body);
        values.put(SCP_NOTI_TITLE, notiData.title);
        values.put(SCP_NOTI_PROFILE, notiData.profile);
        values.put(SCP_NOTI_URL, notiData.url);
        values.put(SCP_NOTI_USER_NOTI, notiData.userNoti);
        values.put(SCP_NOTI_COUPON, notiData.coupon);
        values.put(SCP_NOTI_SENT_TIME, notiData.sentTime);
        values.put(SCP_NOTI_READ, 0);
        mDb.insert(DATABASE_TABLE_NOTIFICATION, null, values);
    }

    /**
     * COUNT(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives 0.
     */
    public int getNotiUnReadCnt() {
        int cnt = 0;
        String sql = "SELECT COUNT(*) FROM " + DATABASE_TABLE_NOTIFICATION + " WHERE " + SCP_NOTI_READ + " = 0";
        Cursor c = mDb.rawQuery(sql, null);
        c.moveToFirst();
        cnt = c.getInt(0);
        c.close();
        return cnt;
    }

    /**
     * Returns all rows, newest sentTime first, as new NotificationInfo objects with db_id and
     * db_read filled from _id and read; an empty table gives an empty list.
     */
    public List<NotificationInfo> getNotiList() {
        List<NotificationInfo> ret = new ArrayList<NotificationInfo>();

        String sql = "SELECT * FROM "+DATABASE_TABLE_NOTIFICATION+" ORDER BY "+SCP_NOTI_SENT_TIME+" DESC";
        Cursor c = mDb.rawQuery(sql, null);

        int col_id = c.getColumnIndex(SCP_NOTI_ID);
        int col_commentid = c.getColumnIndex(SCP_NOTI_COMMENT_ID);
        int col_eventid = c.getColumnIndex(SCP_NOTI_EVENT_ID);
        int col_postid = c.getColumnIndex(SCP_NOTI_POST_ID);
        int col_posttype = c.getColumnIndex(SCP_NOTI_POST_TYPE);
        int col_body = c.getColumnIndex(SCP_NOTI_BODY);
        int col_title = c.getColumnIndex(SCP_NOTI_TITLE);
        int col_profile = c.getColumnIndex(SCP_NOTI_PROFILE);
        int col_url = c.getColumnIndex(SCP_NOTI_URL);
        int col_usernoti = c.getColumnIndex(SCP_NOTI_USER_NOTI);
        int col_coupon = c.getColumnIndex(SCP_NOTI_COUPON);
        int col_senttime = c.getColumnIndex(SCP_NOTI_SENT_TIME);
        int col_read = c.getColumnIndex(SCP_NOTI_READ);

        // The cursor starts before the first row, so moveToNext both advances and reports whether
        // a row remains.
        while (c.moveToNext()){
            NotificationInfo data = new NotificationInfo();
            data.commentId = c.getInt(col_commentid);
            data.eventId = c.getInt(col_eventid);
            data.postId = c.getInt(col_postid);
            data.postType = c.getInt(col_posttype);
            data.body = c.getString(col_body);
            data.title = c.getString(col_title);
            data.profile = c.getString(col_profile);
            data.url = c.getString(col_url);
            data.userNoti = c.getInt(col_usernoti);
            data.coupon = c.getInt(col_coupon);
            data.sentTime = c.getLong(col_senttime);
            data.db_id = c.getLong(col_id);
            data.db_read = c.getInt(col_read);
            ret.add(data);
        }
        c.close();

        return ret;
    }

    /**
     * Sets read to 1 for the row whose _id is id, which takes it out of getNotiUnReadCnt; an id
     * with no row changes nothing.
     */
    public void notiUpdateToRead(long id) {
        String sql = "UPDATE "+DATABASE_TABLE_NOTIFICATION+" SET "+SCP_NOTI_READ+" = 1 WHERE "+SCP_NOTI_ID+"="+id;
        mDb.execSQL(sql);
    }

    /**
     * Deletes the row with this _id (a NotificationInfo's db_id). Rows sent before a time go
     * through notiDeleteBefore.
     */
    public void notiDelete(long id) {
        String sql = "DELETE FROM "+DATABASE_TABLE_NOTIFICATION+" WHERE _id="+id;
        mDb.execSQL(sql);
    }

    /**
     * Strictly less than: a row whose senttime equals periodTime is kept, and periodTime must be
     * in the same units as the stored sentTime values.
     */
    public void notiDeleteBefore(long periodTime) {
        String sql = "DELETE FROM "+DATABASE_TABLE_NOTIFICATION+" WHERE "+SCP_NOTI_SENT_TIME+" < "+periodTime;
        mDb.execSQL(sql);
    }

    /**
     * Empties the table; because _id is AUTOINCREMENT, later inserts keep counting up rather than
     * reusing old ids.
     */
    public void notiDelete() {
        String sql = "DELETE FROM "+DATABASE_TABLE_NOTIFICATION;
        mDb.execSQL(sql);
    }

}
