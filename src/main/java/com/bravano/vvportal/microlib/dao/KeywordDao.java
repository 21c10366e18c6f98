/*
 * Keeps search keywords per library in micro_lib_keyword, where member id -1 holds the hot list
 * and other member ids hold a member's own history. loadKeywords returns up to 30 rows for one
 * member. saveKeywords replaces the library's whole hot list, and upsertKeywords updates or adds
 * keywords matched on library, word and member. Each public method opens the library's connection
 * through ChannelRepository with DemoTool.getSearchData, prints and swallows exceptions, and
 * closes the connection in finally.
 */
package com.bravano.vvportal.microlib.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.cache.DbConnection;
import com.bravano.vvportal.microlib.cache.SqlDatabase;
import com.bravano.vvportal.microlib.model.KeywordModel;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class KeywordDao {
    private static volatile KeywordDao instance = null;

    private KeywordDao() {
    }

    public static KeywordDao getInstance() {
        if (instance == null) {
            synchronized (KeywordDao.class) {
                if (instance == null) {
                    instance = new KeywordDao();
                }
            }
        }
        return instance;
    }

    /**
     * Clears and refills the reused values object; every column is written, keyword_id included.
     */
    private ContentValues toContentValues(ContentValues values, KeywordModel newData) {
        values.clear();
        values.put("keyword_id", newData.keywordId);
        values.put("word", newData.word);
        values.put("member_id", newData.memberId);
        values.put("search_count", newData.searchCount);
        values.put("upd_time", newData.updTime);
        values.put("library_id", newData.libraryId);
        values.put("company_id", newData.companyId);
        values.put("hot_index", newData.hotIndex);
        return values;
    }

    private List<KeywordModel> queryKeywords(SqlDatabase database, int libraryId, int memberId) {
        List<KeywordModel> models = new ArrayList<>();
        // Member -1 holds the hot keywords, other members their own history
        String orderBy = memberId == -1 ? "hot_index DESC " : "upd_time DESC ";
        // At most 30 rows come back. The member id in each model is the argument, not a value read
        // from the row.
        Cursor cursor = database.queryWithLimit("micro_lib_keyword", null, "library_id =? AND member_id =?"
                , new String[]{String.valueOf(libraryId), String.valueOf(memberId)}, null, null, orderBy, String.valueOf(30));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int column_keywordId = cursor.getInt(cursor.getColumnIndex("keyword_id"));
                String column_word = cursor.getString(cursor.getColumnIndex("word"));
                int column_libraryId = cursor.getInt(cursor.getColumnIndex("library_id"));
                int column_companyId = cursor.getInt(cursor.getColumnIndex("company_id"));
                int column_searchCount = cursor.getInt(cursor.getColumnIndex("search_count"));
                long column_updateTime = cursor.getLong(cursor.getColumnIndex("upd_time"));
                int column_hotIndex = cursor.getInt(cursor.getColumnIndex("hot_index"));
                models.add(new KeywordModel(column_keywordId, column_word, column_searchCount,
                        column_updateTime, column_libraryId, column_companyId, memberId, column_hotIndex));
            }
        }
        database.closeCursor(cursor);
        return models;
    }

    private void replaceKeywords(SqlDatabase database, List<KeywordModel> keywords, int libraryId) {
        // Deletes every hot keyword (member -1) of this library first, so an empty list just
        // clears the hot list. The new rows keep whatever member_id their models carry.
        database.delete("micro_lib_keyword", "library_id =? AND member_id =?"
                , new String[]{String.valueOf(libraryId), String.valueOf(-1)});
        if (!keywords.isEmpty()) {
            ContentValues values = new ContentValues();
            int size = keywords.size();
            for (int i = 0; i < size; ++i) {
                KeywordModel newData = keywords.get(i);
                values = toContentValues(values, newData);
                database.insert("micro_lib_keyword", "keyword_id", values);
            }
        }
    }

    public List<KeywordModel> loadKeywords(int libraryId, String token, int memberId) {
        List<KeywordModel> models = null;
        DbConnection connection = ChannelRepository.getInstance().getConnection(libraryId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));
        try {
            models = queryKeywords(db, libraryId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
        // A failed query yields an empty list instead of null.
        return models == null ? new ArrayList<>() : models;
    }

    /**
     * Runs the delete and the inserts without a transaction; an exception is printed and not
     * rethrown.
     */
    public void saveKeywords(List<KeywordModel> models, int libraryId, String token) {
        DbConnection connection = ChannelRepository.getInstance().getConnection(libraryId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));
        try {
            replaceKeywords(db, models, libraryId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
    }

    /**
     * Synchronized on the singleton, so concurrent upserts in this process do not interleave their
     * update-then-insert steps.
     */
    public synchronized void upsertKeywords(List<KeywordModel> keywords, int libraryId, String token) {
        DbConnection connection = ChannelRepository.getInstance()
                .getConnection(libraryId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));
        try {
            if (!keywords.isEmpty()) {
                ContentValues values = new ContentValues();
                int size = keywords.size();
                // Slot 0 holds the library id for every keyword; slots 1 and 2 are overwritten
                // with each keyword's word and member id.
                String[] args = new String[]{String.valueOf(libraryId), "", ""};
                for (int i = 0; i < size; i++) {
                    KeywordModel newData = keywords.get(i);
                    values = toContentValues(values, newData);
                    args[1] = newData.word;
                    args[2] = String.valueOf(newData.memberId);

                    // Insert when no single existing row was updated
                    int affectRow = db.update("micro_lib_keyword", values, "library_id =? AND word =? AND member_id =?", args);
                    if (affectRow != 1) {
                        db.insert("micro_lib_keyword", "keyword_id", values);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
    }
}
