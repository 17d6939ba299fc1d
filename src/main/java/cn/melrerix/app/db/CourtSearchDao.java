/*
 * Keeps a local SQLite store of court searches and chat user profiles behind one shared
 * SQLiteOpenHelper. getInstance builds the single DAO on first use, and every public method is
 * synchronized on it, so calls from different threads run one at a time. A saved search first
 * deletes its identical earlier row, so reading by descending id returns each distinct search
 * once, newest first; chat users are written by user_id, replacing any earlier row, and read back
 * as EaseUser objects.
 */
package cn.melrerix.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melrerix.app.model.ViewModel.SearchCourtHistoryViewModel;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own SQLite data: the court search history and the chat users' nickname and avatar.
 */
public class CourtSearchDao {
    private static final String DB_NAME = "melrerix.db";
    /**
     * Raising this number runs onUpgrade, which changes no table.
     */
    private static final int DB_VERSION = 1;
    /**
     * Caps only how many rows getSearchHistory returns; older rows stay in the table.
     */
    private static final int HISTORY_SIZE = 10;

    private static CourtSearchDao instance = null;
    private final SQLiteOpenHelper helper;

    private CourtSearchDao(Context context) {
        // The application context keeps the long-lived singleton from holding on to an Activity
        // passed in by a caller.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, province TEXT, "
                        + "city TEXT, court TEXT, department TEXT, post TEXT, keyword TEXT)");
                db.execSQL("CREATE TABLE chat_user (user_id TEXT PRIMARY KEY, nick_name TEXT, avatar_url TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized CourtSearchDao getInstance(Context context) {
        if (instance == null) {
            instance = new CourtSearchDao(context);
        }
        return instance;
    }

    /**
     * Stores one search; the same search made before moves to the top instead of being listed twice.
     */
    public synchronized void saveSearchHistory(String province, String city, String court, String department,
                                               String post, String keyword) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // IS instead of = makes null arguments match null columns; with =, a search saved with a
        // null post would never be deleted and would pile up.
        db.execSQL("DELETE FROM search_history WHERE province IS ? AND city IS ? AND court IS ? "
                        + "AND department IS ? AND post IS ? AND keyword IS ?",
                new Object[]{province, city, court, department, post, keyword});
        ContentValues values = new ContentValues();
        values.put("province", province);
        values.put("city", city);
        values.put("court", court);
        values.put("department", department);
        values.put("post", post);
        values.put("keyword", keyword);
        // The new row gets a higher AUTOINCREMENT id than any before it, which is what puts it
        // first in getSearchHistory.
        db.insert("search_history", null, values);
    }

    /**
     * The latest searches, newest first.
     */
    public synchronized List<SearchCourtHistoryViewModel> getSearchHistory() {
        List<SearchCourtHistoryViewModel> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query("search_history",
                new String[]{"province", "city", "court", "department", "post", "keyword"},
                null, null, null, null, "id DESC", String.valueOf(HISTORY_SIZE));
        try {
            while (cursor.moveToNext()) {
                SearchCourtHistoryViewModel model = new SearchCourtHistoryViewModel();
                // Indexes follow the projection order above; province is read into region and post
                // into officer.
                model.setRegion(cursor.getString(0));
                model.setCity(cursor.getString(1));
                model.setCourtName(cursor.getString(2));
                model.setDepartment(cursor.getString(3));
                model.setOfficer(cursor.getString(4));
                model.setKeyword(cursor.getString(5));
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void saveEaseChatUser(String userId, String nickName, String avatarUrl) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("nick_name", nickName);
        values.put("avatar_url", avatarUrl);
        // CONFLICT_REPLACE swaps out a row with the same user_id, so saving a user twice keeps one
        // row holding the latest values, nulls included.
        helper.getWritableDatabase().insertWithOnConflict("chat_user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The saved chat user, or null when none is saved under userId.
     */
    public synchronized EaseUser getEaseChatUser(String userId) {
        Cursor cursor = helper.getReadableDatabase().query("chat_user", new String[]{"nick_name", "avatar_url"},
                "user_id = ?", new String[]{userId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            EaseUser user = new EaseUser(userId);
            user.setNickname(cursor.getString(0));
            user.setAvatar(cursor.getString(1));
            return user;
        } finally {
            cursor.close();
        }
    }
}
