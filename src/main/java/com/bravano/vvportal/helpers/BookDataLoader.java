/*
 * Loads book and series details off the main thread, stores them through the item and note DAOs,
 * and reports each outcome as a local broadcast whose action string the caller can extend with a
 * suffix. Reads run on VVPApplication's executor and the note insert runs on writeExecutor. Most
 * tasks open the DbConnectionHolder and SessionManager databases, pass both handles to ApiParser
 * and the DAOs, and close them in a finally block, so every open is paired with a close even when
 * parsing throws. verifyItemOwnership handles items missing locally: it checks the local store
 * and, if asked, fetches the detail by type, saves it, refreshes pay status and broadcasts
 * update_not_exist_item_success. The last two methods fill views with book marks or keyword
 * history.
 */
package com.bravano.vvportal.helpers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.BookDetail;
import com.bravano.vvportal.bean.ProgressListener;
import com.bravano.vvportal.bean.SeriesInfo;
import com.bravano.vvportal.bookview.PayStatusRefresher;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.dao.NoteDao;
import com.bravano.vvportal.database.ItemDao;
import com.bravano.vvportal.dao.dao.PaidInfoDao;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.dao.database.manager.SessionManager;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.model.KeywordModel;
import com.bravano.vvportal.net.AccountApi;
import com.bravano.vvportal.net.ApiParser;
import com.bravano.vvportal.net.RequestCallback;
import com.bravano.vvportal.database.dao.BookRepository;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.TextViewHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BookDataLoader {

    /**
     * Tells receivers that an item missing from the local store has now been fetched and saved.
     * The id and type are the same values the fetch was started with, so a receiver can match the
     * broadcast to the item it asked about.
     */
    private static void sendUpdateItemSuccess(int itemId, int itemType) {
        Intent i = new Intent("update_not_exist_item_success");
        i.putExtra("ITEM_ID", itemId);
        i.putExtra("ITEM_TYPE", itemType);
        BroadcastHelper.send(i);
    }

    /**
     * Failure broadcast for detail loads. The action is "detail_fail" followed by the caller's
     * suffix, so a receiver registers for its own suffix only; for example, action "_book" gives
     * "detail_fail_book". The flag is sent back unchanged with the error code.
     */
    private static void sendDetailFail(int result, String action, int flag) {
        Intent i = new Intent("detail_fail" + action);
        i.putExtra("KEY_WORKER_ERROR_CODE", result);
        i.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastHelper.send(i);
    }

    /**
     * Success counterpart of sendDetailFail, using the same suffix rule. data must be Serializable
     * because it travels as an Intent extra; here it is a BookDetail, a SeriesInfo or the boxed
     * long row id from createItemAsync.
     */
    private static void sendDetailSuccess(int flag, String action, Serializable data) {
        Intent i = new Intent("detail_success" + action);
        i.putExtra("KEY_WORKER_FLAG", flag);
        i.putExtra("KEY_WORKER_DATA", data);
        BroadcastHelper.send(i);
    }

    /**
     * Failure broadcast for the pay screen. result is the parser's result code, or 0 when an
     * exception was thrown.
     */
    private static void sendPayInfoFail(int result) {
        Intent i = new Intent("pay_frag_get_info_fail");
        i.putExtra("API_RESULT", result);
        BroadcastHelper.send(i);
    }

    /**
     * KEY_WORKER_DATA_2 carries the needRegister flag the load was started with, so the receiver
     * knows whether the detail was also saved.
     */
    private static void sendPayBookSuccess(BookDetail bookDetail, boolean read) {
        Intent i = new Intent("pay_frag_get_book_success");
        i.putExtra("KEY_WORKER_DATA", bookDetail);
        i.putExtra("KEY_WORKER_DATA_2", read);
        BroadcastHelper.send(i);
    }

    private static void sendPaySeriesSuccess(SeriesInfo seriesInfo, boolean read) {
        Intent i = new Intent("pay_frag_get_series_success");
        i.putExtra("KEY_WORKER_DATA", seriesInfo);
        i.putExtra("KEY_WORKER_DATA_2", read);
        BroadcastHelper.send(i);
    }

    /**
     * Starts a fetch for an item not yet stored locally. Nothing is sent when
     * AccountApi.canRequest() is false. Any exception thrown while scheduling is only logged, so
     * callers get no failure broadcast for it.
     */
    private static void loadDetailByType(int itemId, int type, int accountId, String bookFingerPrint, String sign, ProgressListener listener) {
        try {
            if (AccountApi.canRequest()) {
                // type 1 is a book, every other type is loaded as a series
                if (type == 1) {
                    updateNotExistItem(itemId, type, accountId, bookFingerPrint, sign, listener);
                } else {
                    loadDetail(itemId, sign, accountId, bookFingerPrint, type, listener);
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * The caller keeps ownership of both handles and closes them in its own finally block after
     * this returns.
     */
    private static void refreshPayStatus(BookRecord bookRecord, SessionContext sessionContext, ProgressListener listener) {
        PayStatusRefresher.refresh(bookRecord, sessionContext, listener);
    }

    /**
     * Fetches a book's detail when the book is missing locally. It returns before any request when
     * the fingerprint or sign is null or empty. The response is handled on a second executor task
     * rather than on the callback's thread. A result code of 1 saves the book, refreshes pay
     * status when a listener was given, and then broadcasts success; other result codes and parse
     * errors send nothing.
     */
    private static void updateNotExistItem(final int itemId, final int type, int accountId, String bookFingerPrint, String sign, final ProgressListener listener) {
        if (TextUtils.isEmpty(bookFingerPrint) || TextUtils.isEmpty(sign)) return;
        BookDataLoader.requestDataAsync(false, accountId, bookFingerPrint, sign, itemId, null, new RequestCallback() {
            @Override
            public void onResponse(String response, Map<String, String> headers) {
                VVPApplication.instance.executor.execute(() -> {
                    BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
                    SessionContext s = SessionManager.getInstance().openDatabase();

                    try {
                        BookDetail bookDetail = ApiParser.parseBookDetail(bookRecord, s, response, true);
                        if (bookDetail.result == 1) {
                            ItemDao.getInstance().saveBook(bookRecord, s, bookDetail.book);
                            if (listener != null) {
                                refreshPayStatus(bookRecord, s, listener);
                            }
                            sendUpdateItemSuccess(itemId, type);
                        }
                    } catch (Exception e) {
                        AppLogger.logError(e);
                    } finally {
                        // Closed in finally so both holders are released even when parsing or
                        // saving throws.
                        DbConnectionHolder.getInstance().closeDatabase();
                        SessionManager.getInstance().closeDatabase();
                    }
                });
            }

            // A failed request is ignored here, so listeners receive no broadcast for it.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Returns whether the item already exists locally, via isItemExist with its final flag set to
     * true. When it does not exist and shouldUpdate is true, it also starts an asynchronous fetch.
     * The return value still reports false in that case, so callers learn about the fetched item
     * only from the update_not_exist_item_success broadcast.
     */
    public static boolean verifyItemOwnership(BookRecord bookRecord, int itemId, int type, int accountId, String bookFingerPrint, String sign, ProgressListener listener, boolean shouldUpdate) {
        boolean isOwned = ItemDao.getInstance().isItemExist(bookRecord, type, String.valueOf(itemId), true);
        if (!isOwned && shouldUpdate) {
            loadDetailByType(itemId, type, accountId, bookFingerPrint, sign, listener);
        }
        return isOwned;
    }

    /**
     * Schedules AccountApi.requestSeriesDetail on the executor and returns at once. An exception
     * while issuing the request is only logged here and is not passed to the callback.
     */
    public static void requestDataAsyncSwapped(final boolean isUrlDomain, final int accountId, final String method, final int verifyType, final String signPostfix, final String appendBody, final RequestCallback callback) {
        VVPApplication.instance.executor.execute(() -> {
            try {
                AccountApi.requestSeriesDetail(isUrlDomain, accountId, method, verifyType, signPostfix, appendBody, callback);
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        });
    }

    /**
     * Book counterpart of requestDataAsyncSwapped. The parameter order differs, with fingerPrint
     * between method and verifyType, so arguments must be matched by position against this
     * signature.
     */
    public static void requestDataAsync(final boolean isUrlDomain, final int accountId, final String method, final String fingerPrint, final int verifyType, final String appendBody, final RequestCallback callback) {
        VVPApplication.instance.executor.execute(() -> {
            try {
                AccountApi.requestBookDetail(isUrlDomain, accountId, method, fingerPrint, verifyType, appendBody, callback);
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        });
    }

    /**
     * Sends maps from book and series fingerprints to times in one request. On a new executor task
     * it then lets ApiParser.parseBooksAndNotify apply the response with both databases open. The
     * lambda captures the maps themselves, so changing them before the task runs changes what is
     * sent.
     */
    public static void refreshPaidItemsAsync(final HashMap<String, String> bookFingerAndTimeMap, final HashMap<String, String> seriesFingerAndTimeMap) {
        VVPApplication.instance.executor.execute(() -> {
            try {
                AccountApi.requestPaidItems(bookFingerAndTimeMap, seriesFingerAndTimeMap, new RequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        VVPApplication.instance.executor.execute(() -> {
                            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
                            SessionContext sessionContext = SessionManager.getInstance().openDatabase();

                            try {
                                ApiParser.parseBooksAndNotify(bookRecord, sessionContext, response);
                            } catch (Exception e) {
                                AppLogger.logError(e);
                            } finally {
                                DbConnectionHolder.getInstance().closeDatabase();
                                SessionManager.getInstance().closeDatabase();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        });
    }

    /**
     * Same two-step flow as refreshPaidItemsAsync, but it asks for series items and hands the
     * response to ApiParser.parseSeriesGroups.
     */
    public static void refreshSeriesAsync(final HashMap<String, String> bookFingerAndTimeMap, final HashMap<String, String> seriesFingerAndTimeMap) {
        VVPApplication.instance.executor.execute(() -> {
            try {
                AccountApi.requestSeriesItems(bookFingerAndTimeMap, seriesFingerAndTimeMap, new RequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        VVPApplication.instance.executor.execute(() -> {
                            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
                            SessionContext sessionContext = SessionManager.getInstance().openDatabase();

                            try {
                                ApiParser.parseSeriesGroups(bookRecord, sessionContext, response);
                            } catch (Exception e) {
                                AppLogger.logError(e);
                            } finally {
                                DbConnectionHolder.getInstance().closeDatabase();
                                SessionManager.getInstance().closeDatabase();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        });
    }

    /**
     * Loads a series detail on the executor and always saves it, with no series notify flag and
     * with pay taken from the caller. It broadcasts detail_success plus action with the SeriesInfo
     * whatever its result code, so receivers must check result. If anything throws, it broadcasts
     * detail_fail plus action with code 0.
     */
    public static void loadSeriesDetailAsync(final String action, final int flag, final String fingerPrint, final int accountId, final boolean pay) {
        VVPApplication.instance.executor.execute(() -> {
            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
            SessionContext s = SessionManager.getInstance().openDatabase();

            try {
                SeriesInfo seriesInfo = fetchSeriesDetail(bookRecord, s, fingerPrint, accountId, true, false, pay);
                sendDetailSuccess(flag, action, seriesInfo);
            } catch (Exception e) {
                AppLogger.logError(e);
                sendDetailFail(0, action, flag);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
                SessionManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Loads a book for the pay screen. Unlike loadBookDetailAsync, a result code other than 1 is
     * turned into pay_frag_get_info_fail carrying that code, so the success broadcast only ever
     * holds a parsed book. needRegister controls saving and is also sent back as
     * KEY_WORKER_DATA_2.
     */
    public static void loadPayBookAsync(final String fingerPrint, final int accountId, final boolean needRegister) {
        VVPApplication.instance.executor.execute(() -> {
            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
            SessionContext sessionContext = SessionManager.getInstance().openDatabase();

            try {
                BookDetail bookDetail = fetchBookDetail(bookRecord, sessionContext, fingerPrint, accountId, needRegister, true);
                if (bookDetail.result == 1) {
                    sendPayBookSuccess(bookDetail, needRegister);
                } else {
                    sendPayInfoFail(bookDetail.result);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendPayInfoFail(0);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
                SessionManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Series counterpart of loadPayBookAsync. It always passes pay as true and asks
     * saveDetailWithFlag to notify when saving, and saving happens only when needRegister is true.
     */
    public static void loadPaySeriesAsync(final String fingerPrint, final int accountId, final boolean needRegister) {
        VVPApplication.instance.executor.execute(() -> {
            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
            SessionContext sessionContext = SessionManager.getInstance().openDatabase();

            try {
                SeriesInfo seriesInfo = fetchSeriesDetail(bookRecord, sessionContext, fingerPrint, accountId, needRegister, true, true);
                if (seriesInfo.result == 1) {
                    sendPaySeriesSuccess(seriesInfo, needRegister);
                } else {
                    sendPayInfoFail(seriesInfo.result);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendPayInfoFail(0);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
                SessionManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Inserts a note row on writeExecutor instead of executor, and it opens only the
     * DbConnectionHolder database. A return of -1 from NoteDao.insert counts as failure; any other
     * value is sent as the success payload, boxed to a Long.
     */
    public static void createItemAsync(final String action, final int flag, final int userId, final int bookSQLId, final int parentId, final int type, final String content, final String noteDate) {
        VVPApplication.instance.writeExecutor.execute(() -> {
            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();

            try {
                long itemId = NoteDao.insert(bookRecord, userId, bookSQLId, parentId, type, content, noteDate, null, true);
                if (itemId != -1)
                    sendDetailSuccess(flag, action, itemId);
                else
                    sendDetailFail(0, action, flag);
            } catch (Exception e) {
                AppLogger.logError(e);
                sendDetailFail(0, action, flag);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Parses the detail and, only for result code 1, refreshes the account's relation, attaches
     * the paid info looked up with type 1 (book), and saves when saveData is true. Other result
     * codes return the parsed object untouched, so callers must check result before reading book.
     * A JSONException propagates to the async caller, which turns it into a failure broadcast.
     */
    private static BookDetail fetchBookDetail(BookRecord bookRecord, SessionContext sessionContext, String fingerPrint, int accountId, boolean saveData, boolean pay) throws JSONException {
        BookDetail bookDetail = ApiParser.parseBookDetail(bookRecord, sessionContext, fingerPrint, saveData);
        if (bookDetail.result == 1) {
            BookRepository.refreshRelation(bookRecord, accountId, bookDetail.book.relation, pay);
            bookDetail.paidInfo = PaidInfoDao.getInstance().getPaidInfo(bookRecord, bookDetail.book.id, 1, accountId);
            if (saveData) {
                saveDetailToCache(bookRecord, sessionContext, 1, bookDetail);
            }
        }
        return bookDetail;
    }

    /**
     * Series form of fetchBookDetail, using type 2 for the paid info lookup and the save.
     * shouldBroadcastSeries is forwarded as the notify flag of ItemDao.saveSeries.
     */
    private static SeriesInfo fetchSeriesDetail(BookRecord bookRecord, SessionContext sessionContext, String fingerPrint, int accountId, boolean saveData, boolean shouldBroadcastSeries, boolean pay) throws JSONException {
        SeriesInfo seriesInfo = ApiParser.parseSeriesDetail(bookRecord, sessionContext, fingerPrint, saveData);
        if (seriesInfo.result == 1) {
            BookRepository.refreshRelation(bookRecord, accountId, seriesInfo.series.relation, pay);
            seriesInfo.paidInfo = PaidInfoDao.getInstance().getPaidInfo(bookRecord, seriesInfo.series.id, 2, accountId);
            if (saveData) {
                saveDetailWithFlag(bookRecord, sessionContext, 2, seriesInfo, shouldBroadcastSeries);
            }
        }
        return seriesInfo;
    }

    /**
     * Opens the session database before the book database and closes them in that same order.
     * Success is broadcast whatever the result code, as in loadSeriesDetailAsync, and any
     * exception becomes detail_fail with code 0.
     */
    public static void loadBookDetailAsync(final String action, final int flag, final String fingerPrint, final int accountId, final boolean saveData) {
        VVPApplication.instance.executor.execute(() -> {
            SessionContext s = SessionManager.getInstance().openDatabase();
            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();

            try {
                BookDetail bookDetail = fetchBookDetail(bookRecord, s, fingerPrint, accountId, true, saveData);
                sendDetailSuccess(flag, action, bookDetail);
            } catch (Exception e) {
                AppLogger.logError(e);
                sendDetailFail(0, action, flag);
            } finally {
                SessionManager.getInstance().closeDatabase();
                DbConnectionHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Series path for items missing locally. A result code of 1 writes the series with
     * ItemDao.updateSeries rather than saveSeries, refreshes pay status if a listener was given,
     * and broadcasts update_not_exist_item_success with the original itemId and type. Other codes,
     * parse errors and request errors send nothing.
     */
    public static void loadDetail(final int itemId, final String sign, int accountId, String bookFingerPrint, int type, final ProgressListener listener) {
        requestDataAsyncSwapped(false, itemId, sign, accountId, bookFingerPrint, null, new RequestCallback() {
            @Override
            public void onResponse(String response, Map<String, String> headers) {
                VVPApplication.instance.executor.execute(() -> {
                    BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
                    SessionContext sessionContext = SessionManager.getInstance().openDatabase();
                    try {
                        SeriesInfo seriesInfo = ApiParser.parseSeriesDetail(bookRecord, sessionContext, response, true);
                        if (seriesInfo.result == 1) {
                            ItemDao.getInstance().updateSeries(bookRecord, seriesInfo.series, true);
                            if (listener != null) {
                                refreshPayStatus(bookRecord, sessionContext, listener);
                            }
                            sendUpdateItemSuccess(itemId, type);
                        }
                    } catch (Exception e) {
                        AppLogger.logError(e);
                    } finally {
                        DbConnectionHolder.getInstance().closeDatabase();
                        SessionManager.getInstance().closeDatabase();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Book save path; notify only matters for series, so it is always false here.
     */
    private static void saveDetailToCache(BookRecord bookRecord, SessionContext s, int type, Object detail) {
        saveDetailWithFlag(bookRecord, s, type, detail, false);
    }

    /**
     * Saves a book when type is 1, and detail must then be a BookDetail. Any other type saves a
     * series, and detail must then be a SeriesInfo. A mismatched object throws ClassCastException,
     * which is caught and only logged like any other save error. sendDetailSaved runs only when
     * the save did not throw.
     */
    private static void saveDetailWithFlag(BookRecord bookRecord, SessionContext s, int type, Object detail, boolean notify) {
        try {
            int id;
            if (type == 1) {
                ItemDao.getInstance().saveBook(bookRecord, s, ((BookDetail) detail).book);
                id = ((BookDetail) detail).book.id;
            } else {
                ItemDao.getInstance().saveSeries(bookRecord, ((SeriesInfo) detail).series, notify, true);
                id = ((SeriesInfo) detail).series.id;
            }
            BroadcastHelper.sendDetailSaved(type, id);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    // Returns true when the detail has no book marks to show.
    public static boolean showBookMarks(BookDetail detail, Context context, ViewGroup bookmarkGroup, View view, View view1, View.OnClickListener onClickListener) {
        boolean noMarks;
        // The literal text "null" counts as no marks, the same as a null or empty string.
        if (TextUtils.isEmpty(detail.marks) || detail.marks.equals("null")) {
            view.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            noMarks = true;
        } else {
            view.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            noMarks = false;
            // Cleared first so repeated calls replace the marks instead of adding to them.
            bookmarkGroup.removeAllViews();
            // Marks are split on commas with no trimming, so "a, b" gives "a" and " b". An empty
            // piece between two commas still gets its own view, while String.split drops trailing
            // empty pieces.
            String[] markList = detail.marks.split(",");
            LayoutInflater inflater = LayoutInflater.from(context);
            for (String mark : markList) {
                // attachToRoot is false so the inflated view is returned and added once by addView
                // below.
                TextView markView = (TextView) inflater.inflate(R.layout.item_book_detail_book_mark, bookmarkGroup, false);
                TextViewHelper.setText(markView, mark);
                markView.setOnClickListener(onClickListener);
                bookmarkGroup.addView(markView);
            }
        }
        return noMarks;
    }

    /**
     * Returns false when the list is empty and true when keywords were shown. An empty list hides
     * the layout with INVISIBLE, so it keeps its space.
     */
    public static boolean showMicroLibHistory(List<KeywordModel> keywords, FlowLayout flowLayout, View.OnClickListener onClickListener) {
        boolean shown;
        // keywords must not be null.
        if (keywords.isEmpty()) {
            flowLayout.setVisibility(View.INVISIBLE);
            shown = false;
        } else {
            shown = true;
            flowLayout.setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();
            // Inflates with the application context rather than an activity, so no activity theme
            // applies to these views.
            LayoutInflater inflater = LayoutInflater.from(VVPApplication.instance);
            for (KeywordModel k : keywords) {
                TextView keywordView = (TextView) inflater.inflate(R.layout.layout_micro_lib_history, flowLayout, false);
                TextViewHelper.setText(keywordView, k.word);
                // The KeywordModel is stored as the tag, so the shared click listener can read
                // which keyword was tapped.
                keywordView.setTag(k);
                keywordView.setOnClickListener(onClickListener);
                flowLayout.addView(keywordView);
            }
        }
        return shown;
    }
}
