/*
 * Keeps a private SQLite database of topic and message ids the user has already seen, through one
 * lazily created shared instance. Tables are created on first open. Lookups and inserts swallow
 * every exception, so a failure reads as "not seen" or is dropped.
 */
package com.dalsalix.things;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class EuDataBase {
    /**
     * Created on the first getDb call and reused afterwards, so the first context passed opens the
     * database.
     */
    private static EuDataBase eudb = null;
    private SQLiteDatabase db;

    public static EuDataBase getDb(Context context) {
        if (eudb == null) {
            eudb = new EuDataBase(context);
        }

        return eudb;
    }

    private EuDataBase(Context context) {
        db = context.openOrCreateDatabase("euask.db",Context.MODE_PRIVATE,null);
        CreateTables();
    }

    /**
     * 删除3天之前的数据
     */
    public void clearData() {
        try {
            // Removes topic rows with an rDate older than three days; message rows are kept.
            db.execSQL("delete from R_Topic where rDate < date('now', '-3 day')");
        } catch (Exception e) {
        }
    }

    public boolean CreateTables() {
        boolean ret = false;
        try {
            // UNIQUE on topicid makes a repeated insert fail, and addReaded swallows that, so each
            // id is stored once. rDate defaults to the day of the insert.
            db.execSQL("CREATE TABLE IF NOT EXISTS R_Topic ( topicid INTEGER UNIQUE,rDate   DATE    DEFAULT ( date(  )  ))");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_R_Topic ON R_Topic (topicid DESC)");

            db.execSQL("CREATE TABLE IF NOT EXISTS R_Message ( msgid INTEGER UNIQUE,rDate   DATE    DEFAULT ( date(  )  ))");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_R_Message ON R_Message (msgid DESC)");

            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public boolean IsMsgReaded(int id) {
        boolean ret = false;
        try {
            // Any matching row means read, and a query error returns false. SQLite table names are
            // case-insensitive, so r_message matches R_Message.
            Cursor cr = db.rawQuery("select * from r_message where msgid=" + String.valueOf(id),null);
            if (cr.getCount() > 0) {
                ret = true;
            }
            cr.close();
        } catch (Exception e) {
        }
        return ret;
    }

    public boolean IsTopicReaded(int topic) {
        boolean ret = false;
        try {
            Cursor cr = db.rawQuery("select * from r_topic where topicid=" + String.valueOf(topic),null);
            if (cr.getCount() > 0) {
                ret = true;
            }
            cr.close();
        } catch (Exception e) {
        }
        return ret;
    }

    public void addReaded(int id) {
        try {
            // Formatting an int with %d keeps the statement purely numeric.
            String sql = String.format("insert into R_Topic(topicid) values(%d)",id);
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public void addReadMsg(int id) {
        try {
            // A duplicate id violates UNIQUE and the empty catch ignores it.
            String sql = String.format("insert into R_Message(msgid) values(%d)",id);
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }
}
