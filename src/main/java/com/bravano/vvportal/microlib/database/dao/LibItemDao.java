package com.bravano.vvportal.microlib.database.dao;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.cache.DbConnection;
import com.bravano.vvportal.microlib.cache.SqlDatabase;
import com.bravano.vvportal.microlib.dao.ItemDao;
import com.bravano.vvportal.microlib.model.LibraryItem;

import java.util.List;

/**
 * Stores the items a micro-library answer brings (group pages, search results) in the library's
 * micro_lib_item table, the way microlib.dao.ItemDao writes them.
 */
public class LibItemDao {
    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LibItemDao instance;

    private LibItemDao() {
    }

    public static LibItemDao getInstance() {
        if (instance == null) {
            synchronized (LibItemDao.class) {
                if (instance == null) {
                    instance = new LibItemDao();
                }
            }
        }
        return instance;
    }

    /** Adds the items to the ones stored; an item already stored is updated. */
    public void insertItems(int libraryId, String token, List<LibraryItem> items) {
        ItemDao.getInstance().saveItemsSync(libraryId, token, items);
    }

    /** Drops the library's stored items, then stores these. */
    public void replaceItems(int libraryId, String token, List<LibraryItem> items) {
        DbConnection connection = ChannelRepository.getInstance().getConnection(libraryId);
        // The counted open is released in finally, even when the delete or the save throws.
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));
        try {
            // Removes every stored item of this library, not only those in the new list, so an
            // empty list leaves the library with no items.
            db.delete("micro_lib_item", "library_id =?", new String[]{String.valueOf(libraryId)});
            ItemDao.getInstance().saveItemsSync(libraryId, token, items);
        } catch (Exception e) {
            // Failures are only logged. The delete and the save are not in one transaction, so a
            // failed save can leave the old items gone.
            AppLogger.log(e);
        } finally {
            connection.close();
        }
    }
}
