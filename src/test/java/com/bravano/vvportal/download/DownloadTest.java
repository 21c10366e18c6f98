/*
 * Covers the download bookkeeping. DownloadInfoDao saves, reads and deletes per-member download
 * rows. DownloadListManager moves entries from its pending list into its downloading list and
 * settles their force flags. ViewerTaskQueue picks the next page to fetch from its main, media or
 * PDF queue for a book. setUp empties the lists and the main queue, makes member 5 current and
 * opens a session that tearDown closes. The first test follows one entry from its first save,
 * through persistPending, to being paused and deleted.
 */
package com.bravano.vvportal.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.dao.database.manager.SessionManager;
import com.bravano.vvportal.database.BookshelfDatabaseHelper;
import com.bravano.vvportal.download.cache.DownloadListManager;
import com.bravano.vvportal.download.cache.ViewerTaskQueue;
import com.bravano.vvportal.download.db.DownloadInfoDao;
import com.bravano.vvportal.model.SyncRequest;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.data.entity.ViewerPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Both managers are singletons, so state left by one test reaches the next unless setUp clears
     * it.
     */
    private final DownloadListManager lists = DownloadListManager.getInstance();
    private final ViewerTaskQueue queues = ViewerTaskQueue.getInstance();
    private SessionContext session;

    @Before
    public void setUp() {
        lists.clearDownloading();
        lists.clearPending();
        queues.resetMainQueue();
        // Member id 5 is the first argument; new entries take it as memberId, and the queries
        // below pass the same 5.
        VVPApplication.instance.member = new KickMemberInfo(5, 1, 1, 0L, 0.0, "", "", "", "", "", "", "", 1, 1, 0L);
        session = SessionManager.getInstance().openDatabase();
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().closeDatabase();
    }

    @Test
    public void downloadsAreListedPersistedAndStored() {
        SQLiteDatabase db = new BookshelfDatabaseHelper(VVPApplication.instance).getWritableDatabase();
        // The book row gives the cover and update time that the saved entry must copy; the
        // buy_record row with the same id gives its category.
        db.execSQL("INSERT INTO book(book_id,book_type,book_cover,update_time) VALUES(7,3,'c.jpg',1600000000)");
        db.execSQL("INSERT INTO buy_record(id,type,category_name) VALUES(7,1,'History')");
        db.close();
        BookRecord record = DbConnectionHolder.getInstance().openDatabase();
        DownloadInfoDao dao = DownloadInfoDao.getInstance();
        // The first save creates the entry with both offline and force flags set.
        DownloadInfo info = dao.saveDownloadInfo(session, record, 7, 3, true, true);
        assertEquals(Arrays.asList(5, "History", "c.jpg", 1600000000),
                Arrays.asList(info.memberId, info.category, info.cover, info.updateDate));
        // the second save finds the row: offline stays on, force follows the call
        info = dao.saveDownloadInfo(session, record, 7, 3, false, false);
        DbConnectionHolder.getInstance().closeDatabase();
        // Offline stays true from the first save, while force now follows the second call's false.
        assertTrue(info.isOffline && !info.forceManual);

        info.pdfProgress = 40;
        info.pdfStatus = DownloadStore.STATUS_DOWNLOADING;
        lists.addPending(info);
        // Persisting moves the entry from pending to downloading and writes its progress, status
        // and offline flag to the session's database.
        lists.persistPending(session);
        assertTrue(lists.isDownloading(7) && lists.findPending(7) == null);
        DownloadInfo stored = dao.queryDownloadInfo(session, 7, 5);
        assertEquals(Arrays.asList(40, DownloadStore.STATUS_DOWNLOADING, true),
                Arrays.asList(stored.pdfProgress, stored.pdfStatus, stored.isOffline));

        // series and sync requests match the downloading book by its exact id
        BookFilterRequest series = new BookFilterRequest();
        SyncRequest sync = new SyncRequest();
        // The sync request is checked through its target, so editing series.bookIdList below
        // changes both answers.
        sync.target = series;
        series.bookIdList = Arrays.asList("17", "70");
        // 17 and 70 both contain the digit 7 but neither matches book 7.
        assertTrue(!lists.hasDownloadingIn(series) && !lists.hasDownloadingFor(sync));
        series.bookIdList = Arrays.asList("17", "7");
        assertTrue(lists.hasDownloadingIn(series) && lists.hasDownloadingFor(sync));

        // Removing all downloads returns the same object to pending and stores it as paused; its
        // row stays until deleteDownloadInfo.
        lists.removeAllDownloading(session);
        assertSame(info, lists.findPending(7));
        assertEquals(DownloadStore.STATUS_PAUSED, dao.queryDownloadInfo(session, 7, 5).pdfStatus);
        dao.deleteDownloadInfo(session, 7);
        assertNull(dao.queryDownloadInfo(session, 7, 5));
    }

    @Test
    public void persistPendingForceFlags() {
        // with nothing downloading a forced entry keeps its flag and becomes the active one (tail)
        DownloadInfo a = info(1, 1, true);
        // b is not forced, so a is the only forced entry in this batch.
        DownloadInfo b = info(2, 1, false);
        lists.addPending(a);
        lists.addPending(b);
        lists.persistPending(session);
        assertTrue(a.forceManual && lists.getLastDownloading() == a);

        // with a forced entry downloading, pending entries lose their flag; the one for the same
        // book takes that entry's flag, keeps its offline flag and replaces it
        DownloadInfo c = info(3, 1, true);
        // a2 is again for book 1, the book of the forced entry a that is now downloading.
        DownloadInfo a2 = info(1, 1, false);
        a2.isOffline = true;
        lists.addPending(c);
        lists.addPending(a2);
        lists.persistPending(session);
        assertTrue(!c.forceManual && a2.forceManual && a2.isOffline);
        assertSame(a2, lists.getLastDownloading());

        // Selecting b moves the force flag onto b and clears it on the other downloading entries,
        // a2 and c.
        lists.selectDownloading(b);
        assertTrue(b.forceManual && !a2.forceManual && !c.forceManual);
        // the forced entry need not be the last one downloading: its pending copy still takes over
        DownloadInfo b2 = info(2, 1, false);
        lists.addPending(b2);
        // b sits before c and a2, yet b2 still takes its flag and ends up at the tail.
        lists.persistPending(session);
        assertTrue(b2.forceManual);
        assertSame(b2, lists.getLastDownloading());
    }

    @Test
    public void pickNextPageQueueChoice() {
        // A null book gives no pick at all.
        assertNull(queues.pickNextPage(null));
        // One type-0 page per queue; the pick pairs the page with its queue's index: 0 main, 1
        // media, 2 PDF.
        ViewerPage main = page(0, queues.getMainQueue());
        ViewerPage media = page(0, queues.getMediaQueue());
        ViewerPage pdf = page(0, queues.getPdfQueue());
        DownloadInfo mediaBook = info(1, 3, false);
        // A type-3 book takes from the media queue first.
        assertPick(mediaBook, media, 1);
        // A main-queue page of type 11 wins over the media queue; back at type 0 it does not.
        main.type = 11;
        assertPick(mediaBook, main, 0);
        main.type = 0;
        // With media empty, the type-3 book falls to the PDF queue.
        queues.clearMediaQueue();
        assertPick(mediaBook, pdf, 2);
        // A type-2 book takes from main even though PDF still has a page; a type-1 book takes from
        // PDF.
        assertPick(info(2, 2, false), main, 0);
        assertPick(info(3, 1, false), pdf, 2);
        // Once PDF is empty as well, both book types fall back to main.
        queues.clearPdfQueue();
        assertPick(mediaBook, main, 0);
        assertPick(info(3, 1, false), main, 0);
    }

    private static DownloadInfo info(int bookId, int bookType, boolean force) {
        // Only bookId, bookType and force vary across these tests; every other argument is fixed.
        return new DownloadInfo(bookId, bookType, 5, 0, 0, 0, 0, false, force, "", "", 0);
    }

    private static ViewerPage page(int type, ArrayList<ViewerPage> queue) {
        ViewerPage page = new ViewerPage();
        page.type = type;
        // The page goes into the list the getter returns, which is the list pickNextPage draws
        // from.
        queue.add(page);
        return page;
    }

    private void assertPick(DownloadInfo info, ViewerPage page, int queue) {
        // pickNextPage runs twice per check. Later checks reuse the same pages, so a pick must not
        // remove its page from the queue.
        assertSame(page, queues.pickNextPage(info).first);
        assertEquals(queue, (int) queues.pickNextPage(info).second);
    }
}
