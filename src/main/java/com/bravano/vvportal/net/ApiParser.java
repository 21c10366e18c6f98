/*
 * Turns JSON responses from the server into beans, saves them through the DAO singletons, and
 * updates app-wide state on VVPApplication and AppPrefs. A typical public entry point first
 * decodes the raw text with requestDecoded when headers are given. It then parses it with
 * parseJsonObject, which also records the server time, and runs checkStatus, which may log the
 * user out or broadcast an invalid book. Only on status 1 does it parse and store the payload. The
 * shared helpers for books, series, periods, channels and messages write to the database as they
 * parse, so callers must pass an open BookRecord and, where asked, a SessionContext. The
 * micro-library loaders instead run on an RxJava io thread, open and close their own connection,
 * and report through EventBus events.
 */
package com.bravano.vvportal.net;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.SparseArray;

import cn.touchv.adJBvf.R;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.BookDetail;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bean.BuyRecord;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.bean.ChannelWidget;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.bean.Message;
import com.bravano.vvportal.bean.ObtainRes;
import com.bravano.vvportal.bean.OrderItem;
import com.bravano.vvportal.bean.PeriodItem;
import com.bravano.vvportal.bean.PurchaseTarget;
import com.bravano.vvportal.bean.SaleItem;
import com.bravano.vvportal.bean.SeriesInfo;
import com.bravano.vvportal.bean.ServiceRecord;
import com.bravano.vvportal.bean.SubCategory;
import com.bravano.vvportal.bean.WebItem;
import com.bravano.vvportal.bookview.BookStatusUtils;
import com.bravano.vvportal.bookview.FileStore;
import com.bravano.vvportal.bookview.PageMapper;
import com.bravano.vvportal.bookview.PageTypeTool;
import com.bravano.vvportal.core.PeriodChecker;
import com.bravano.vvportal.core.ResponseDecoder;
import com.bravano.vvportal.database.ItemDao;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.dao.database.manager.SessionManager;
import com.bravano.vvportal.database.dao.AppDao;
import com.bravano.vvportal.database.dao.BookRepository;
import com.bravano.vvportal.database.dao.MediaSourceDao;
import com.bravano.vvportal.database.dao.PageNameDao;
import com.bravano.vvportal.database.dao.PeriodDao;
import com.bravano.vvportal.database.dao.media.MediaCacheDao;
import com.bravano.vvportal.transcode.TranscodeInfoDao;
import com.bravano.vvportal.config.DeviceConfig;
import com.bravano.vvportal.download.audio.DBaudioDao;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.dao.FavoriteRepository;
import com.bravano.vvportal.microlib.dao.GroupDao;
import com.bravano.vvportal.microlib.dao.KeywordDao;
import com.bravano.vvportal.microlib.database.dao.LibItemDao;
import com.bravano.vvportal.microlib.dao.PageApiDao;
import com.bravano.vvportal.microlib.event.ChannelEvent;
import com.bravano.vvportal.microlib.event.GroupEvent;
import com.bravano.vvportal.microlib.event.HotWordEvent;
import com.bravano.vvportal.microlib.event.ItemDetailEvent;
import com.bravano.vvportal.microlib.event.SearchEvent;
import com.bravano.vvportal.microlib.model.Component;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.microlib.model.KeywordModel;
import com.bravano.vvportal.microlib.model.ItemField;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.multimedia.lesson.LessonTree;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaSource;
import com.bravano.vvportal.multimedia.model.MultimediaItem;
import com.bravano.vvportal.multimedia.playback.model.PlaybackCredentials;
import com.bravano.vvportal.multimedia.video.model.TranscodeInfo;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.prefs.LoginPagePrefs;
import com.bravano.vvportal.helpers.BookDataLoader;
import com.bravano.vvportal.request.helpers.LoginHelper;
import com.bravano.vvportal.request.helpers.ProgressLoader;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.HashTool;
import com.bravano.vvportal.util.PathTool;
import com.bravano.vvportal.util.TextViewHelper;
import com.bravano.vvportal.util.TitleFormatter;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器响应
 */
public final class ApiParser {

    /**
     * Type 3 passes through unchanged, and any other value goes through
     * BookStatusUtils.normalizeType. Message accessory types are read through this, and 3 selects
     * the service branch of parseCodeString, so that value has to survive normalization.
     */
    private static int normalizeType(int type) {
        return type != 3 ? BookStatusUtils.normalizeType(type) : type;
    }

    /**
     * Parses the purchase-record list for userId and returns the raw status, so callers see the
     * kick-out code or any other code unchanged. On status 1 it marks the record state as 2,
     * stamps API time slot 5, and hands the record array to saveBuyRecords. That call replaces the
     * local records for the user and broadcasts the change.
     */
    public static int parseRecordResult(BookRecord d, String result, int userId) throws JSONException {
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, true);
        if (status == 1) {
            // The preference is written only when it differs from 2, so repeated syncs skip a
            // redundant write.
            if (AppPrefs.getRecordState() != 2) {
                AppPrefs.setRecordState(2);
            }
            AppDao.getInstance().updateApiTime(d, 5);
            // A missing record array leaves local records untouched. An empty array still goes
            // through saveBuyRecords, including its stale-record removal and change broadcast.
            JSONArray recordArray = jsonRoot.optJSONArray("record");
            if (recordArray != null) {
                saveBuyRecords(d, recordArray, userId);
            }
        }
        return status;
    }

    /**
     * 免费加入购物车和免费购买, 解析服务器响应
     */
    public static int parseBuyResult(BookRecord d, String result, PurchaseTarget saleItem, boolean isAdd, ArrayList<Message> listInputMsg, HashMap<String, Integer> mapReqMsgCode, Map<String, String> head) throws IOException, JSONException {
        // The body arrives encoded and is decoded with the request headers before JSON parsing.
        // checkStatus runs only for its kick-out and broadcast side effects; its return value is
        // not the result of this method.
        result = requestDecoded(head, result);
        JSONObject jsonRoot = parseJsonObject(result);
        checkStatus(d, jsonRoot, true);
        // Integer.MIN_VALUE is returned when there is no ret array, when the add path gets an
        // empty array, or when the free-buy path finds no entry with status 1 or 4005.
        int status = Integer.MIN_VALUE;
        int userId = jsonRoot.optInt("userId");
        JSONArray retArray = jsonRoot.optJSONArray("ret");
        if (retArray != null) {
            int length = retArray.length();
            ArrayList<BuyRecord> listSaleItem = new ArrayList<>();
            // Buy records from every processed entry collect in one list, deduplicated by
            // BuyRecord.equals, and are saved together after the loop.
            for (int i = 0; i < length; i++) {
                JSONObject bookObj = retArray.getJSONObject(i);
                // 加入、购买的条目id
                int itemPeriodId = bookObj.optInt("itemPeriodId");
                // 验证结果
                String code = bookObj.optString("code");
                int itemStatus = bookObj.optInt("status");
                // 当前书是否存在所属系列
                int isSeries = bookObj.optInt("is_exist_buy_series");
                // isMain is true, so entries go through parseBuyItem, which reads the buy_* layout
                // and saves each entry's PeriodItem at once.
                parseBuyRecords(d, listSaleItem, bookObj.optJSONArray("buyRecords"), userId, true);
                if (isAdd) {
                    // 免费加入购物车
                    applyPurchaseTarget(d, saleItem, listSaleItem, itemPeriodId, isSeries);
                    // In the add path the caller's PurchaseTarget is updated in place, and the
                    // entry's own status becomes the result.
                    status = itemStatus;
                } else {
                    // 免费购买
                    markFreeBought(itemStatus, code, listInputMsg, mapReqMsgCode, isSeries);
                    // Any entry with status 1 or 4005 sets the result to -11111, so one success
                    // among failures still yields that value, and later failures do not reset it.
                    if (itemStatus == 1 || itemStatus == 4005) {
                        status = -11111;
                    }
                }
                // 加入购物车时只处理第一条
                if (i == 0 && isAdd) {
                    break;
                }
            }
            // Runs even when no record was collected, so an empty ret array leads to a save call
            // with an empty list.
            PeriodDao.getInstance().saveBuyRecords(d, listSaleItem);
            return status;
        }

        return status;
    }

    /**
     * Appends to saleItems rather than replacing it, so calls made for several ret entries add up
     * in one list. A null retArray adds nothing.
     */
    private static void parseBuyRecords(BookRecord d, ArrayList<BuyRecord> saleItems, JSONArray retArray, int userId, boolean isMain) throws JSONException {
        if (retArray != null) {
            int length = retArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject itemObj = retArray.getJSONObject(i);
                // isMain picks the field layout: parseBuyItem for buy-result entries, parseItem
                // for account records. parseItem returns null for records bought under another
                // company, and those nulls are dropped, as are records equal to one already in the
                // list.
                BuyRecord item = isMain ? parseBuyItem(d, itemObj, userId) : parseItem(d, itemObj, userId);
                if (item != null && !saleItems.contains(item)) {
                    saleItems.add(item);
                }
            }
        }
    }

    /**
     * Acts only when both the message list and the code map are given and the entry status is 1 or
     * 4005. The code is looked up in mapReqMsgCode, which collectShelfItem filled with each code's
     * index in listInputMsg. Unknown codes and out-of-range indexes are ignored. Example: code "A"
     * mapped to 2 with status 4005 sets listInputMsg[2].period.payed to 2.
     */
    private static void markFreeBought(int status, String code, ArrayList<Message> listInputMsg, HashMap<String, Integer> mapReqMsgCode, int isSeries) {
        if (listInputMsg != null && mapReqMsgCode != null
                && (status == 1 || status == 4005)) {
            Integer numPos = mapReqMsgCode.get(code);
            if (numPos != null && numPos >= 0 && numPos < listInputMsg.size()) {
                Message tempMsgItem = listInputMsg.get(numPos);
                if (tempMsgItem.item != null && tempMsgItem.period != null) {
                    tempMsgItem.period.payed = 2;
                    // A book (itemType 1) whose series was bought (isSeries 2) is flagged
                    // boughtBySeries instead of having its period applied. Every other item gets
                    // the paid period applied through PeriodChecker.applyPeriod.
                    if (tempMsgItem.item.itemType == 1
                            && isSeries == 2) {
                        tempMsgItem.item.boughtBySeries = true;
                    } else {
                        PeriodChecker.applyPeriod(tempMsgItem.item, tempMsgItem.period);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no PurchaseTarget is given, which is the case when parseBuyResult runs for
     * message code checks.
     */
    private static void applyPurchaseTarget(BookRecord d, PurchaseTarget saleItem, ArrayList<BuyRecord> saleItems, int periodId, int isSeries) {
        if (saleItem != null) {
            ArrayList<PeriodItem> emptyItems = new ArrayList<>();
            for (BuyRecord saleItem1 : saleItems) {
                emptyItems.add(saleItem1.period);

                // The target takes the first record period whose id equals periodId, and only if
                // it had no period already. Every record period is still gathered for the
                // subscription check.
                if (saleItem.period == null && saleItem1.period.id == periodId) {
                    saleItem.period = saleItem1.period;
                }
            }

            // With no matching period, subscribed is left as it was.
            if (saleItem.period == null)
                return;

            // A book covered by a bought series (isSeries 2) is forced to subscribed. Otherwise
            // subscription is computed by PeriodChecker.isSubscribed over all the gathered
            // periods, not only the matched one.
            if (saleItem.itemType == 1
                    && isSeries == 2) {
                saleItem.subscribed = true;
            } else {
                saleItem.subscribed = PeriodChecker.isSubscribed(d, emptyItems);
            }
        }
    }

    /**
     * Decodes and validates the setup payload and persists it only when every required field is
     * present. checkStatus runs with false here, so a 1215 status does not log anyone out.
     */
    public static int parseAppSetup(BookRecord d, Map<String, String> head, String result, String secret, String aid, String keyLn) throws IOException, JSONException {
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        int status = checkStatus(d, jsonRoot, false);
        if (status == 1) {
            int appType = jsonRoot.optInt("appType", -1);
            int companyId = jsonRoot.optInt("companyId", -1);
            String companyIdentifier = jsonRoot.optString("companyIdentifier", "");
            String appIdentifier = jsonRoot.optString("appIdentifier", "");
            int pageShowType = jsonRoot.optInt("pageShowType");
            String coinName = jsonRoot.optString("coinName", "");
            JSONObject configObj = jsonRoot.optJSONObject("config");
            String tempOssUrl = "";
            String shareUrl = "";
            if (configObj != null) {
                tempOssUrl = configObj.optString("speedUrl", "");
                shareUrl = configObj.optString("shareUrl", "");
            }

            // A missing appType or companyId (default -1), or any empty identifier, coin name or
            // config URL, turns the result into Integer.MIN_VALUE, and nothing is saved.
            // pageShowType has no such check and defaults to 0.
            if (appType == -1 || companyId == -1 || TextUtils.isEmpty(companyIdentifier) || TextUtils.isEmpty(appIdentifier) || TextUtils.isEmpty(coinName) || TextUtils.isEmpty(tempOssUrl) || TextUtils.isEmpty(shareUrl)) {
                status = Integer.MIN_VALUE;
            } else {
                // The app info is stored in the database first, key files are created once, and
                // the social keys go to DemoTool and preferences. Only then are the in-memory app
                // info and lib page id set. createKeyFiles can throw IOException, which leaves
                // those later steps undone.
                saveAppInfo(d, appType, companyId, companyIdentifier, appIdentifier, coinName, tempOssUrl, shareUrl);
                createKeyFiles();
                DemoTool.socialERiven(VVPApplication.instance, secret, aid, keyLn);
                AppPrefs.saveSocialKeys(secret, aid);
                VVPApplication.instance.setAppInfo(companyId, companyIdentifier, appIdentifier, coinName, tempOssUrl, shareUrl);
                // The lib page id is derived from appType and pageShowType by PageMapper and
                // stored in preferences.
                int libPageId = PageMapper.toLibPageId(appType, pageShowType);
                AppPrefs.setLibPageId(libPageId);
            }
        }
        return status;
    }

    /**
     * 通用校验 服务器返回状态码
     */
    static int checkStatus(BookRecord d, JSONObject jsonRoot, boolean isLoadService) {
        // A missing status key reads as 0.
        int status = jsonRoot.optInt("status");
        // A 1215 status clears the logged-in user and broadcasts a kick-out, but only when
        // isLoadService is true. Setup, registration, binding and the other calls that pass false
        // get the code back with no logout. A 4012 status sends the book_invalid broadcast
        // whatever the flag is. The status is returned unchanged in every case.
        if (isLoadService && status == 1215) {
            kickOut(d);
        } else if (status == 4012) {
            BroadcastHelper.send(new Intent("book_invalid"));
        }

        return status;
    }

    /**
     * Falls back to the default user and clears the stored login, then sends the kick-out
     * broadcast.
     */
    private static void kickOut(BookRecord d) {
        // The user is reset before the broadcast, so receivers already see the default user when
        // they react.
        clearUserCache(d);
        BroadcastHelper.sendKickOut();
    }

    /**
     * Appends one ChannelWidget per kept category to channelWidgetList and returns the channel's
     * display_style, which parseCategoryTree does not use. category_cover is read once and applied
     * to every category of the channel.
     */
    private static int parseCategories(JSONObject channel, List<ChannelWidget> channelWidgetList, int channelId, int pageId, String appIdentifier, int companyId, String companyIdentifier) throws JSONException {
        int displayStyle = channel.optInt("display_style");
        String categoryCover = channel.optString("category_cover");
        JSONArray array = channel.optJSONArray("category");
        if (array != null) {
            int length = array.length();
            // An empty category array adds nothing but still returns display_style.
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject categoryObject = array.getJSONObject(i);
                    if (categoryObject != null) {
                        int allBookNum = categoryObject.optInt("book_count");
                        int openBookCount = categoryObject.optInt("open_book_count");
                        int categoryId = categoryObject.optInt("category_id");
                        String categoryName = categoryObject.optString("category_text");
                        int order = categoryObject.optInt("category_order");

                        JSONArray subCatArray = categoryObject.optJSONArray("child");
                        ArrayList<SubCategory> subList = null;
                        if (subCatArray != null && subCatArray.length() != 0) {
                            subList = parseSubCategories(subCatArray, categoryId, channelId, pageId, appIdentifier, companyId, companyIdentifier);
                        }

                        if (subList == null) {
                            subList = new ArrayList<>();
                        }

                        // A category is kept if it has open books or at least one sub-category
                        // survives parseSubCategories, which drops sub-categories with no open
                        // books. Example: open_book_count 0 with every child at 0 gives an empty
                        // sub list, so the category is skipped. A null sub list was replaced by an
                        // empty one just above, so ChannelWidget always gets a list.
                        if (openBookCount != 0 || !subList.isEmpty()) {
                            channelWidgetList.add(new ChannelWidget(categoryId, pageId, appIdentifier,
                                    companyId, companyIdentifier, categoryName, allBookNum,
                                    subList, order, openBookCount, categoryCover, channelId));
                        }
                    }
                }
            }
        }
        return displayStyle;
    }

    /**
     * Entry point for the non-micro page; parseChannelPageInner holds the apiId rules.
     */
    public static Pair<Integer, List<Channel>> parseChannelPage(BookRecord d, SessionContext s, String result, int apiId, int channelId, int companyId, int orientation, String channelIdentifier) throws JSONException {
        return parseChannelPageInner(d, s, result, apiId, channelId, companyId, orientation, channelIdentifier, false);
    }

    /**
     * Returns a pair of status and channels. The channels are null for any status other than 1,
     * and also null when a successful response has no channel array.
     */
    public static Pair<Integer, List<Channel>> parseChannelPageInner(BookRecord d, SessionContext s, String result, int apiId, int channelId, int companyId, int orientation, String channelIdentifier, boolean isMicro) throws JSONException {
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, true);
        Pair<Integer, List<Channel>> pair;
        if (status == 1) {
            // apiId -1 skips the API time update entirely. -2 records the time per page
            // (channelId and companyId). Any other value is passed to updateApiTime as its second
            // argument.
            if (apiId != -1) {
                if (isMicro) {
                    // The micro path stores apiId as the page API time keyed by channel, company,
                    // orientation and identifier, and this includes -2.
                    PageApiDao.getInstance().savePageApiTime(channelId, companyId, orientation, channelIdentifier, apiId);
                } else {
                    if (apiId == -2) {
                        AppDao.getInstance().updatePageApiTime(d, channelId, companyId);
                    } else {
                        AppDao.getInstance().updateApiTime(d, apiId);
                    }
                }
            }

            JSONArray channels = jsonRoot.optJSONArray("channel");

            String pageNameV = jsonRoot.optString("page_name");
            String pageNameH = jsonRoot.optString("rel_page_name");
            // PageTypeTool.isMainPage decides which name is stored: page_name for the main page,
            // rel_page_name for others. A missing key stores an empty string.
            PageNameDao.savePageName(channelId, companyId, PageTypeTool.isMainPage(companyId) ? pageNameV : pageNameH);

            // channelId and orientation are passed on to the non-micro parseChannelsOf. That call
            // saves the parsed channels through BookRepository before returning them.
            List<Channel> channelList = parseChannelsOf(d, s, channels, channelId, companyId, orientation, channelIdentifier);

            pair = new Pair<>(status, channelList);
        } else {
            pair = new Pair<>(status, null);
        }
        return pair;
    }

    /**
     * 单本书
     */
    static Book parseBook(BookRecord d, JSONObject book) throws JSONException {
        // Missing numeric fields read as 0 and missing strings as empty, so a book without book_id
        // still parses with id 0.
        int bookId = book.optInt("book_id");
        String bookIdentifier = book.optString("book_identifier");
        int companyId = book.optInt("company_id");
        String companyIdentifier = book.optString("company_identifier");
        String bookName = book.optString("book_name");
        String bookAuthor = book.optString("book_author");
        String bookCopyRight = book.optString("book_copyright");
        int charge = book.optInt("book_charge");
        int bookType = book.optInt("book_type");
        String bookShortName = book.optString("book_short_name");
        // Returns null for charge 5 or an unsupported book type, before the cover, prices and
        // periods are read. Every caller here either drops such a null or returns it.
        if (charge == 5 || !BookStatusUtils.isSupportedType(bookType)) return null;
        String bookCoverUrl = book.optString("book_cover_url");
        double bookRealPrice = book.optDouble("book_real_price");
        double bookBasePrice = book.optDouble("book_base_price");

        String bookIntr = book.optString("book_intr");
        long updateTime = book.optLong("update_time");

        int pageSize = book.optInt("book_page");
        long discountStartDate = book.optLong("book_discount_start");
        long discountEndDate = book.optLong("book_discount_end");
        double discountCoin = book.optDouble("book_discount_price");

        int isTrial = book.optInt("book_trial");
        int bookModel = book.optInt("book_view_type");
        // The periods are parsed but not saved here; callers save them through PeriodDao.
        // isSubscribe is derived from these periods against the local state in d.
        ArrayList<PeriodItem> items = parseBookItems(book.optJSONArray("period_e_book"));
        boolean isSubscribe = PeriodChecker.isSubscribed(d, items);
        int columnIsOver = book.optInt("column_is_over", 0);
        // Column entries are parsed with a null transcode list, so no cloud stream entries are
        // collected, and columnCount is the number of parsed column items.
        List<MediaItem> column = parseColumnItems(book.optJSONArray("column"), null, bookId, bookType, false);
        int columnCount = column.size();
        int displayDetail = book.optInt("display_detail", 1);
        // bookIntr is passed twice, once as the intro and once in the later slot after the short
        // name.
        return new Book(bookId, bookIdentifier, companyId, companyIdentifier,
                bookName, bookAuthor, bookCopyRight, charge, bookCoverUrl,
                bookRealPrice, bookBasePrice, bookIntr, pageSize, 1, 0, 0, updateTime,
                discountStartDate, discountEndDate, discountCoin, isTrial, bookType, 1.0f, bookModel, items, isSubscribe, bookShortName, bookIntr, column, columnIsOver, displayDetail, columnCount);
    }

    /**
     * 书籍详情页，解析服务器响应
     */
    public static BookDetail parseBookDetail(BookRecord d, SessionContext s, String result, boolean isLoadService) throws JSONException {
        // Always returns a BookDetail: a full one on success, otherwise a placeholder with only
        // the status set. isLoadService controls both the kick-out handling in checkStatus and the
        // book-changed broadcast.
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, isLoadService);
        BookDetail bookDetail = null;
        if (status == 1) {
            JSONObject bookObj = jsonRoot.optJSONObject("book");
            if (bookObj != null) {
                Book b = parseBook(d, bookObj);
                if (b != null) {
                    // The book's periods are saved first, since parseBook does not persist them.
                    // The related books parsed just below go through parseBooksOf, which saves
                    // them and their periods in a transaction on d.
                    PeriodDao.getInstance().savePeriods(d, b.periods);

                    // 书籍isbn
                    String isbn = bookObj.optString("book_isbn");
                    // 书籍标签
                    String label = bookObj.optString("book_label");
                    // 书籍出版时间
                    long publish = bookObj.optLong("book_open_time");
                    // 分类id
                    int category = bookObj.optInt("category_id");
                    // 文件大小
                    String size = bookObj.optString("book_size");
                    // 销量
                    int saled = bookObj.optInt("saled");
                    // 浏览次数
                    int visited = bookObj.optInt("visited");
                    // 字数
                    int textCount = bookObj.optInt("book_word_count");
                    // 分类名
                    String categoryText = bookObj.optString("category_text");
                    // 相似书籍
                    ArrayList<Book> relevant = parseBooksOf(d, s, jsonRoot.optJSONArray("relevant"));

                    // is_exist_buy_series 2 marks the book as bought through its series. Unlike
                    // markBoughtIfSeries, there is no itemType check here.
                    markSeriesBought(b, bookObj.optInt("is_exist_buy_series"));
                    // For media and column books this rewrites the stored lessons when the book
                    // changed, and returns the stored source. For other types it returns null.
                    MediaSource tempMediaSource = parseMediaForBook(d, s, b, bookObj);

                    // Playback progress is loaded only for media types, not for column books.
                    if (BookStatusUtils.isMediaType(b.type)) {
                        ObtainRes obtainRes = ProgressLoader.getInstance().load(s, b.id);
                        b.mediaProgress = obtainRes.progress;
                        b.mediaPosition = obtainRes.position;
                    }

                    String bookIntr2 = "";
                    String backgroundUrl = "";
                    // limitPeriodDay comes from the parsed Book. The extend fields fill the second
                    // intro and the background URL, which stay empty when the object is absent.
                    int limitPeriodDay = b.limitPeriodDay;
                    JSONObject extendField = bookObj.optJSONObject("book_extend_field");
                    if (extendField != null) {
                        bookIntr2 = extendField.optString("book_intr2");
                        backgroundUrl = extendField.optString("display_backgroud_url");
                    }
                    bookDetail = new BookDetail(b, isbn, label, publish, size, category,
                            categoryText, saled, visited, relevant, 0, status, textCount, tempMediaSource, limitPeriodDay, backgroundUrl, bookIntr2);
                    // Only the first element of the shelf-state query is used, and it must be an
                    // Integer for the cast to succeed.
                    Object[] objects = BookRepository.getInstance().queryShelfState(d, s, b.id, b.type);
                    bookDetail.book.shelfState = (Integer) objects[0];

                    if (isLoadService) {
                        BroadcastHelper.sendBookChanged();
                    }
                }
            }
        }

        // The placeholder is returned when the status is not 1, the book object is missing, or
        // parseBook rejected the book.
        if (bookDetail == null) {
            bookDetail = new BookDetail(null, null, null, 0, null, 0, null, 0, 0, null, 0, status, 0, null, 0, null, null);
        }

        return bookDetail;
    }

    /**
     * Type 1 yields a Book and type 2 a series. Any other type, or a missing sub-object, yields
     * null. Both branches persist what they parse: periods first, then the book or the series.
     */
    private static SaleItem parseItemByType(BookRecord d, SessionContext s, JSONObject object, int type, HashMap<String, String> mapPreTitle, HashMap<String, String> mapPreCat) throws JSONException {
        SaleItem item = null;

        if (type == 1) {
            JSONObject book = object.optJSONObject("book");
            if (book != null) {
                item = parseBook(d, book);
                // A rejected book (charge 5 or unsupported type) returns null before anything is
                // saved.
                if (item == null) return null;
                PeriodDao.getInstance().savePeriods(d, item.periods);
                markBoughtIfSeries(book, item);
                BookRepository.getInstance().saveBook(d, s, (Book) item);
            }
        } else if (type == 2) {
            JSONObject series = object.optJSONObject("series");
            if (series != null) {
                item = parseSeries(d, s, series);
                PeriodDao.getInstance().savePeriods(d, item.periods);
                BookRepository.getInstance().isRead(d, item.type, item.id);
                // Book ids are resolved before the save, so the stored series carries its
                // bookIdList. When saveSeries returns true, the series id is put into both maps
                // for a later async refresh in finishMessages.
                fillSeriesBookIds((BookFilterRequest) item);
                if (BookRepository.getInstance().saveSeries(d, (BookFilterRequest) item, false)) {
                    mapPreTitle.put(String.valueOf(item.id), String.valueOf(item.identifier));
                    mapPreCat.put(String.valueOf(item.id), String.valueOf(item.companyIdentifier));
                }
            }
        }

        return item;
    }

    /**
     * Returns null for any non-1 status or a missing user object. On success the built user is
     * saved through AppDao.
     */
    public static KickMemberInfo parseUser(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        int status;
        JSONObject root = parseJsonObject(requestDecoded(head, result));
        status = checkStatus(d, root, true);
        // The stored login time becomes the user's timestamp, unlike the login and bind paths,
        // which use the current time.
        long timeStamp = AppPrefs.getLoginTime();
        KickMemberInfo user = null;
        if (status == 1) {
            JSONObject object = root.optJSONObject("user");
            if (object != null) {
                user = buildUser(object, timeStamp, 1);
                AppDao.getInstance().saveUser(d, user);
            }
        }
        return user;
    }

    /**
     * 根据服务器数据构造用户
     */
    private static KickMemberInfo buildUser(JSONObject object, long timeStamp, int status) {
        // Missing ints read as 0 and missing strings as empty. The caller must pass a non-null
        // object.
        int userId = object.optInt("user_id");
        int userType = object.optInt("user_type");
        int userSex = object.optInt("user_sex");
        long userBirth = object.optLong("user_birthday");
        // user_birthday is scaled by 1000, so 86400 becomes 86400000. A missing value stays 0.
        userBirth *= 1000;
        double balance = object.optDouble("balance", 0);
        String userIdentifier = object.optString("user_identifier");
        String userToken = object.optString("user_login_token");
        String userNickname = object.optString("user_nickname");
        String userAccount = object.optString("user_account");
        String userPn = object.optString("user_pn");
        String userEmail = object.optString("user_mail");
        String userLogoLink = object.optString("user_logo_url");
        int userProvince = object.optInt("user_province_id");

        // Nickname, account, phone, mail and logo URL pass through TextViewHelper.normalize. The
        // identifier and token are used as read.
        userNickname = TextViewHelper.normalize(userNickname);
        userAccount = TextViewHelper.normalize(userAccount);
        userPn = TextViewHelper.normalize(userPn);
        userEmail = TextViewHelper.normalize(userEmail);
        userLogoLink = TextViewHelper.normalize(userLogoLink);

        // status and timeStamp come from the caller, and every caller here passes 1 as the status.
        return new KickMemberInfo(userId, userType, userSex, userBirth, balance, userIdentifier, userToken,
                userNickname, userAccount, userPn, userEmail, userLogoLink, userProvince, status, timeStamp);
    }

    /**
     * Returns null when there is no in-memory user, and this check comes before decoding, so no
     * status side effect happens then. It also returns null for any status other than 1 or 4005.
     * Otherwise it returns an OrderItem holding the order fields and the payment parameters copied
     * from the response.
     */
    public static OrderItem parseOrder(BookRecord d, String result, int saleType, String code, int priceType, int periodId, String account, int accountId, PeriodItem bookItem, String price, String email, String companyIdentifier, String bookCopyRight, int payType, Map<String, String> head) throws IOException, JSONException {
        if (VVPApplication.instance.user == null) return null;
        result = requestDecoded(head, result);
        JSONObject jsonRoot = parseJsonObject(result);

        int status = checkStatus(d, jsonRoot, true);
        Double registerPrice;
        String orderNo;
        long timeStamp;
        int payMethod;
        String partnerId;
        String signStr;
        String paramStr;
        String subject;
        String body;
        String service;
        String charset;
        String signType;
        String notifyUrl;
        String paymentType;
        String sellerId;
        String itBPay;
        String noncestr;
        String prepayId;
        String packageStr;

        if (status == 1 || status == 4005) {
            // payState is 2 when the server reports payed 2 or the status is 4005, and 0
            // otherwise. Example: status 1 with payed 1 gives 0, while status 4005 gives 2
            // whatever payed is.
            int payState = jsonRoot.optInt("payed") != 2 && status != 4005 ? 0 : 2;
            registerPrice = jsonRoot.optDouble("price", -1);
            orderNo = jsonRoot.optString("orderNo");
            // For 4005 the timestamp is the recorded buy_time, otherwise the order's timeStamp.
            // Both default to -1.
            if (status == 4005) {
                timeStamp = jsonRoot.optLong("buy_time", -1);
            } else {
                timeStamp = jsonRoot.optLong("timeStamp", -1);
            }
            payMethod = jsonRoot.optInt("payMethod", -1);
            partnerId = jsonRoot.optString("partnerId");
            signStr = jsonRoot.optString("signStr");
            paramStr = jsonRoot.optString("paramStr");
            subject = jsonRoot.optString("subject");
            body = jsonRoot.optString("body");
            service = jsonRoot.optString("service");
            charset = jsonRoot.optString("charset");
            signType = jsonRoot.optString("signType");
            notifyUrl = jsonRoot.optString("notifyUrl");
            paymentType = jsonRoot.optString("paymentType");
            sellerId = jsonRoot.optString("sellerId");
            itBPay = jsonRoot.optString("itBPay");
            noncestr = jsonRoot.optString("noncestr");
            prepayId = jsonRoot.optString("prepayId");
            packageStr = jsonRoot.optString("packageStr");

            long buyStartTime = jsonRoot.optLong("buy_period_start", -1);
            long usePeriod = jsonRoot.optLong("buy_period", -1);

            // 4005 时沿用服务器返回的有效期
            if (BookStatusUtils.hasFixedPeriod(bookItem)) {
                // A fixed period takes its start and length from bookItem, unless the status is
                // 4005.
                if (status != 4005) {
                    buyStartTime = bookItem.buyPeriodStart;
                    usePeriod = bookItem.buyPeriod;
                }
            } else if (BookStatusUtils.hasRelativePeriod(bookItem)) {
                // A relative period starts at the order timestamp, and its end comes from
                // PeriodChecker.calcPeriodEnd(timeStamp, bookItem.usePeriod).
                if (status != 4005) {
                    usePeriod = PeriodChecker.calcPeriodEnd(timeStamp, bookItem.usePeriod);
                    buyStartTime = timeStamp;
                }
            } else {
                // With neither kind of period, the bookItem values are used for every status,
                // including 4005. bookItem must be non-null for all three branches.
                buyStartTime = bookItem.buyPeriodStart;
                usePeriod = bookItem.buyPeriod;
            }

            OrderItem orderItem = new OrderItem(saleType, code, priceType, periodId, account,
                    accountId, bookItem, price, email, companyIdentifier, bookCopyRight
                    , payType, payState, registerPrice, orderNo, timeStamp, buyStartTime, usePeriod, payMethod,
                    partnerId, signStr, subject, body, service, charset
                    , signType, notifyUrl, paymentType, sellerId, itBPay, noncestr, prepayId, packageStr, paramStr);
            return orderItem;
        }
        return null;
    }

    /**
     * 帐号书架购买记录
     */
    private static BuyRecord parseItem(BookRecord d, JSONObject object, int userId) {
        // Records bought under a company other than the current app's company give null before
        // anything is saved. This needs appInfo to be set on the application.
        int loginAcid = object.optInt("item_buy_company_id");
        if (loginAcid != VVPApplication.instance.appInfo.companyId) return null;
        int itemId = object.optInt("item_id");
        String itemIdentifier = object.optString("item_identifier");
        int buyAcid = object.optInt("item_company_id");
        String buyAcidIdentifier = object.optString("item_company_identifier");
        int itemType = BookStatusUtils.normalizeType(object.optInt("item_type"));
        String itemName = object.optString("item_name");
        String itemCover = object.optString("item_cover");
        String itemAuthor = object.optString("item_author");
        String category = object.optString("item_category");
        long buyTime = object.optLong("item_buy_time", -1);
        int isExample = object.optInt("item_book_type");
        int periodId = object.optInt("item_buy_period_id");
        int isPreSale = object.optInt("item_valid_status");
        int limitPeriod = object.optInt("item_valid_period");
        int isActive = object.optInt("item_is_active");
        long preStartTime = object.optLong("item_valid_start", -1);
        long preEndTime = object.optLong("item_valid_end", -1);
        long buyStartTime = object.optLong("item_buy_period_start", -1);
        long usePeriod = object.optLong("item_buy_period", -1);

        // The PeriodItem is built with payed 2, buy time and period values from the record, and -1
        // in the unused slots.
        PeriodItem baseBookItem = new PeriodItem(periodId, itemId, itemType, isPreSale, limitPeriod, preStartTime, preEndTime, isActive, -1, -1, -1
                , -1, -1, 2, buyTime, buyStartTime, usePeriod, true);
        boolean preSale = PeriodChecker.isPreSale(baseBookItem);

        // Each record's period is saved as soon as it is parsed, with its own ContentValues.
        PeriodDao.getInstance().savePeriod(d, new ContentValues(), baseBookItem);
        return new BuyRecord(itemId, itemIdentifier, buyAcid, buyAcidIdentifier, loginAcid, itemType, userId, isExample, itemName, 0, itemCover, itemAuthor, category, 0, null, buyTime, buyStartTime, usePeriod, baseBookItem, preSale);
    }

    /**
     * Uses the default: internal pay shown, and the fixed appId argument.
     */
    private static BookFilterRequest parseSeries(BookRecord d, SessionContext s, JSONObject seriesObj) throws JSONException {
        return parseSeries(d, s, seriesObj, true, 1525833590);
    }

    /**
     * 系列详情，解析服务器响应
     */
    private static BookFilterRequest parseSeries(BookRecord d, SessionContext s, JSONObject seriesObj, boolean showInternalPay, int appId) throws JSONException {
        int seriesId = seriesObj.optInt("series_id");
        String seriesIdentifier = seriesObj.optString("series_identifier");
        int companyId = seriesObj.optInt("company_id");
        String companyIdentifier = seriesObj.optString("company_identifier");
        String seriesName = seriesObj.optString("series_name");
        String seriesShortName = seriesObj.optString("series_short_name");
        int seriesTypeId = seriesObj.optInt("series_type_id");

        // The cover depends on the orientation at parse time: landscape reads the pad_x URL,
        // otherwise pad_y.
        String seriesCoverUrl = DeviceConfig.isLandscape() ? seriesObj.optString("series_cover_pad_x_url") : seriesObj.optString("series_cover_pad_y_url");
        String seriesThumbnailUrl = seriesObj.optString("series_thumhmail_url");
        int seriesUse = seriesObj.optInt("series_use");

        double seriesRealPrice = seriesObj.optDouble("series_real_price");
        double seriesBasePrice = seriesObj.optDouble("series_base_price");
        String seriesUrl = seriesObj.optString("series_url");
        String channelUrl = seriesObj.optString("channel_cover_url");
        String bookIds = seriesObj.optString("book_all");
        long seriesUpdateTime = seriesObj.optLong("series_update_time");

        String seriesIntr = seriesObj.optString("series_intr");

        int pageId = seriesObj.optInt("series_page_id");
        JSONArray booksArray = seriesObj.optJSONArray("book");
        JSONArray webArray = seriesObj.optJSONArray("web");
        JSONArray itemArray = seriesObj.optJSONArray("period_e_book");

        // showInternalPay is passed as parseBookList's cache flag. Series from the three-argument
        // overload (true) therefore save their books and the books' periods, while channel series
        // (false) do not.
        ArrayList<Book> books = parseBookList(d, s, booksArray, showInternalPay);
        ArrayList<WebItem> webs = parseWebs(d, webArray);
        ArrayList<PeriodItem> items = parseBookItems(itemArray);
        // Subscription is computed from the series' own periods, not from those of its books.
        boolean isSubscribe = PeriodChecker.isSubscribed(d, items);

        return new BookFilterRequest(seriesId, seriesIdentifier, companyId, companyIdentifier,
                seriesName, seriesTypeId, seriesCoverUrl, seriesThumbnailUrl,
                seriesUse, seriesRealPrice, seriesBasePrice, seriesUrl,
                channelUrl, bookIds, books, 0, null, 0, 0, seriesUpdateTime, seriesIntr
                , pageId, webs, items, isSubscribe, seriesShortName, appId);
    }

    /**
     * 解析微件的返回 group
     */
    private static ComponentGroup parseGroup(JSONObject groupObj,
                                    JSONObject groupObjItems,
                                    int channelId, String channelIdentifier) {

        // Missing ints read as 0. The caller must pass a non-null groupObj.
        int groupId = groupObj.optInt("group_id");
        String groupIdentifier = groupObj.optString("group_identify");
        int libraryId = groupObj.optInt("library_id");
        String groupName = groupObj.optString("group_name");
        String groupDes = groupObj.optString("group_description");
        int isOnline = groupObj.optInt("group_online");
        int isDelete = groupObj.optInt("group_deleted");
        long dateCreate = groupObj.optLong("create_time");
        long dateModified = groupObj.optLong("update_time");

        int filterConfig = groupObj.optInt("group_filter_type");
        String filterRange = groupObj.optString("group_param");
        String coverUrl = groupObj.optString("group_cover_url");
        String coverXUrl = groupObj.optString("group_cover_pad_x_url");
        String coverYUrl = groupObj.optString("group_cover_pad_y_url");
        int companyId = groupObj.optInt("company_id");
        int groupChannelId = groupObj.optInt("channel_id");
        int order = groupObj.optInt("group_order");

        // The two intros and the channel cover default to null, not to an empty string, when
        // missing.
        String intr1 = groupObj.optString("group_intr1", null);
        String intr2 = groupObj.optString("group_intr2", null);
        String channelCoverUrl = groupObj.optString("channel_cover_url", null);
        List<LibraryItem> groupItems = null;
        // Items are parsed only when a group_items object is passed; parseGroups passes null, so
        // channel groups carry a null item list. When items are parsed, they are also inserted
        // into LibItemDao under the given channelId and channelIdentifier.
        if (groupObjItems != null) {
            groupItems = parseItemsOf(groupObjItems.optJSONArray("item"), 0, channelId, channelIdentifier, true, null, 0);
        }
        return new ComponentGroup(groupId, groupIdentifier, libraryId, groupName,
                groupDes, isOnline, isDelete, dateCreate, dateModified,
                filterConfig, filterRange, coverUrl, coverXUrl, coverYUrl,
                companyId, groupChannelId, order, channelCoverUrl, intr1, intr2, groupItems);
    }

    /**
     * 解析微件的返回 item
     */
    private static LibraryItem parseComponentItem(int libId, JSONObject item) {
        // Missing numeric fields default to -1, except the two times, which default to 0. The
        // libId argument goes into the last id slot, and the fields list starts null.
        int itemId = item.optInt("item_id", -1);
        String itemIdentifier = item.optString("item_identify");
        int itemNumber = item.optInt("item_number", -1);
        String itemName = item.optString("item_name");
        String description = item.optString("item_description");
        int libraryId = item.optInt("library_id", -1);
        int sublibId = item.optInt("sublib_id", -1);
        int itemOnline = item.optInt("item_online", -1);
        int itemDeleted = item.optInt("item_deleted", -1);
        long createTime = item.optLong("create_time");
        long updateTime = item.optLong("update_time");
        int companyId = item.optInt("company_id", -1);
        int groupId = item.optInt("group_id", -1);
        int relType = item.optInt("rel_type", -1);
        int groupOrder = item.optInt("rel_order", -1);
        return new LibraryItem(itemId, itemIdentifier, itemNumber, itemName, description,
                libraryId, sublibId, itemOnline, itemDeleted, createTime, updateTime, companyId,
                groupId, relType, groupOrder, libId, null);
    }

    /**
     * Builds a MediaSource for a media or column book and, when needUpdate is set, rewrites the
     * stored lessons, items, cache and transcode rows. It returns what MediaSourceDao holds for
     * bookId and type, not the object built here, so with needUpdate false the result is whatever
     * was stored before.
     */
    public static MediaSource parseMediaBook(BookRecord d, SessionContext s, int bookId, int type
            , boolean needUpdate, JSONObject bookObj, long isSubscribe, int isPreSale
            , String thumbnail, List<MediaItem> mediaItems, boolean isDemo) throws JSONException {

        String author = bookObj.optString("book_author");
        String cover = bookObj.optString("book_cover_url");
        int bookLibId = bookObj.optInt("media_provider_id");

        // A non-empty cover becomes thumbnail + "/" + cover + "/t1.jpg". For example, thumbnail ""
        // and cover "c1" give "/c1/t1.jpg". An empty cover stays empty.
        if (!TextUtils.isEmpty(cover)) {
            cover = thumbnail + "/" + bookObj.optString("book_cover_url") + "/t1.jpg";
        }
        String title = bookObj.optString("book_name");
        ArrayList<MultimediaItem> lessons = new ArrayList<>();
        ArrayList<TranscodeInfo> liveVideos = new ArrayList<>();
        List<MediaItem> temp = null;
        // Column books reuse items already parsed with the book when they are given. Otherwise
        // they parse the column array and collect cloud stream entries into liveVideos. Other
        // books parse the flat lesson array into folders and files, prepare the items, and link
        // the tree with LessonTree.build.
        if (BookStatusUtils.isColumnType(type)) {
            if (mediaItems == null || mediaItems.isEmpty()) {
                temp = parseColumnItems(bookObj.optJSONArray("column"), liveVideos, bookId, type, isDemo);
            } else {
                temp = mediaItems;
                MediaItem.prepareList(temp, type, isDemo);
            }
        } else {
            temp = parseLessonFolders(bookObj.optJSONArray("lesson"), bookId, bookLibId, lessons, liveVideos);
            MediaItem.prepareList(temp, type, isDemo);
            LessonTree.build(lessons);
        }
        // fileCount counts media items only, not folders.
        int fileCount = temp.size();
        MediaSource is = new MediaSource(bookId, type, title, author
                , cover, "", isSubscribe, isPreSale, fileCount
                , 0L, null, null, 0, 0);
        // Lessons, items, cache and transcode rows for the book are deleted before any save, so
        // rows from an earlier version go even when the new lists are empty. The source and its
        // owner come last. The owner is the current user's id, so the in-memory user must be set.
        if (needUpdate) {
            MediaSourceDao.getInstance().deleteLessons(s, bookId);
            if (!lessons.isEmpty())
                MediaSourceDao.getInstance().saveLessons(s, lessons);
            MediaSourceDao.getInstance().deleteItems(s, bookId);
            if (!temp.isEmpty())
                MediaSourceDao.getInstance().saveItems(s, temp);
            MediaCacheDao.getInstance().deleteByBook(s, bookId);
            TranscodeInfoDao.getInstance().deleteByBookId(s, bookId);
            if (!liveVideos.isEmpty())
                TranscodeInfoDao.getInstance().saveTranscodeInfos(s, liveVideos);
            MediaSourceDao.getInstance().saveSource(s, is);
            MediaSourceDao.getInstance().updateSourceOwner(s, is.bookId, VVPApplication.instance.user.id);

            // Finally this single book id is passed to refreshBooks.
            ArrayList<Integer> bookIdList = new ArrayList<>();
            bookIdList.add(is.bookId);
            BookRepository.getInstance().refreshBooks(d, bookIdList);
        }

        return MediaSourceDao.getInstance().getSource(s, bookId, type);
    }

    /**
     * Returns null for books that are neither media nor column types.
     */
    private static MediaSource parseMediaForBook(BookRecord d, SessionContext s, Book book, JSONObject bookObj) throws JSONException {
        MediaSource mediaSource = null;
        final boolean isPlaybillOpen = BookStatusUtils.isMediaType(book.type);
        final boolean isColumnOpen = BookStatusUtils.isColumnType(book.type);
        if (isPlaybillOpen || isColumnOpen) {
            long lastUpdate = MediaSourceDao.getInstance().getUpdateTime(s, book.id);
            // 本地没有数据或书籍已更新时重新保存
            boolean needUpdate = lastUpdate <= 0 || book.updateTime > lastUpdate;
            if (needUpdate) {
                DBaudioDao.getInstance().delete(s, book.id);
            }

            String thumbnailUrl = "";
            int preSale = book.preSale;
            // isSubscribe is passed as -1 and the thumbnail as empty. book.columns is reused, so
            // column lessons parsed with the book are not parsed again.
            mediaSource = parseMediaBook(d, s, book.id, book.type, needUpdate, bookObj
                    , -1, preSale, thumbnailUrl, book.columns, false);
        }
        return mediaSource;
    }

    /**
     * Builds one MediaItem from a lesson or column object, appends it to mediaItems and returns
     * it. The web-link fields come from a nested web object when present. Otherwise they come from
     * flat lesson fields, where the common title falls back to the lesson title. File URLs depend
     * on the provider: non-cloud lessons read audio (type 2) or video (type 3) URLs, and cloud
     * lessons read a video id and a stream list.
     */
    private static MediaItem parseLesson(int bookId, int providerId, List<MediaItem> mediaItems
            , List<TranscodeInfo> liveVideos, JSONObject lessonObj,
                                         int lessonId, Calendar mCalendar)
            throws JSONException {
        String title = getLessonName(lessonObj);
        title = TitleFormatter.format(title);
        int hasSubtitle = lessonObj.optInt("has_subtitle", -1);
        long size = lessonObj.optLong("lesson_size", -1);
        // lesson_play_time is scaled by 1000, so a missing value gives -1000, not -1.
        int duration = lessonObj.optInt("lesson_play_time", -1) * 1000;
        int height = lessonObj.optInt("lesson_height", -1);
        int width = lessonObj.optInt("lesson_width", -1);
        int lessonType = lessonObj.optInt("lesson_type", -1);
        long dateCreated = lessonObj.optLong("create_time", -1);
        int order = lessonObj.optInt("order_num");

        int webId;
        int webType;
        int resType;
        String webAccessUrl;
        String cmnTitle;

        // Without a web object the ids and types default to -1. With one, the two service fields
        // default to 0 instead.
        JSONObject web = lessonObj.optJSONObject("web");
        if (web == null) {
            webId = lessonObj.optInt("web_id", -1);
            webType = lessonObj.optInt("web_service_id", -1);
            resType = lessonObj.optInt("web_service_type", -1);
            webAccessUrl = lessonObj.optString("web_access_url");

            cmnTitle = pickTitle(lessonObj, title);
        } else {
            webId = web.optInt("id", -1);
            webType = web.optInt("web_service_id");
            resType = web.optInt("web_service_type");
            cmnTitle = web.optString("cmn_title");
            webAccessUrl = web.optString("web_access_url");
        }

        JSONObject fileUrl = lessonObj.optJSONObject("lesson_file_url");
        String subtitleUrl = "";
        String imageUrl = "";
        int audioMode = 0;
        String url = "";
        String videoId = "";
        if (fileUrl != null) {
            if (!MediaItem.isCloudProvider(providerId)) {
                if (lessonType == 2) {
                    url = fileUrl.optString("audio_file_url");
                    // Audio lessons set audioMode 4, and every other lesson type keeps 0.
                    audioMode = 4;
                    // Subtitle URLs are read only when has_subtitle is 1, in each provider branch.
                    if (hasSubtitle == 1) {
                        subtitleUrl = fileUrl.optString("audio_subtitle_url");
                    }
                } else if (lessonType == 3) {
                    url = fileUrl.optString("vidio_file_url");
                    imageUrl = fileUrl.optString("vidio_image_url");
                    if (hasSubtitle == 1) {
                        subtitleUrl = fileUrl.optString("vidia_subtitle_url");
                    }
                }
            } else {
                // Cloud lessons keep an empty url and are identified by videoId. Their subtitle is
                // read from the audio subtitle key whatever the lesson type.
                videoId = fileUrl.optString("vid");
                imageUrl = fileUrl.optString("vidio_image_url");
                if (hasSubtitle == 1) {
                    subtitleUrl = fileUrl.optString("audio_subtitle_url");
                }

                // Cloud lessons take their size from the main video among their own streams,
                // chosen after sorting them. The list is shared by all lessons of the book, and
                // each lesson's streams are added at its end.
                if (liveVideos != null) {
                    JSONArray videoInfos = fileUrl.optJSONArray("info");
                    // first marks where this lesson's streams begin, so the subList view below
                    // covers only the entries just added.
                    int first = liveVideos.size();
                    parseVideoInfos(liveVideos, videoInfos, providerId, bookId, videoId, duration);
                    List<TranscodeInfo> lessonVideos = liveVideos.subList(first, liveVideos.size());
                    // The subList is a view, so sorting it reorders those entries inside
                    // liveVideos itself.
                    TranscodeInfo.sortList(lessonVideos);
                    TranscodeInfo mainVideo = TranscodeInfo.pickMain(lessonVideos);
                    // With no main stream picked, the lesson keeps lesson_size, or -1 if that was
                    // missing too.
                    if (mainVideo != null) {
                        size = mainVideo.size;
                    }
                }
            }
        }

        // create_time is multiplied by 1000 for the calendar, so a missing value (-1) gives a
        // moment just before the epoch. The calendar is shared across the lessons of a call. MONTH
        // is 0-based, so March gives 2.
        mCalendar.setTime(new Date(dateCreated * 1000));
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);

        MediaItem item = new MediaItem(lessonId, bookId, lessonType, order, title, url, subtitleUrl, hasSubtitle, duration, size, 0, audioMode, 0, 0, width, height, providerId, videoId, null, null, imageUrl, dateCreated, webId, webType, resType, cmnTitle, webAccessUrl, year, month);
        mediaItems.add(item);
        return item;
    }

    /**
     * Returns the key id, secret and security token from the Credentials object for the given
     * videoId, or null on any other status or a missing object. checkStatus runs with false, so
     * 1215 does not log the user out here.
     */
    public static PlaybackCredentials parsePlaybackCredentials(BookRecord d, String result, Map<String, String> head, String videoId) throws IOException, JSONException {
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        int status = checkStatus(d, jsonRoot, false);
        if (status == 1) {
            JSONObject object = jsonRoot.optJSONObject("Credentials");
            if (object != null) {
                String keyId = object.optString("AccessKeyId");
                String keySecret = object.optString("AccessKeySecret");
                String securityToken = object.optString("SecurityToken");

                return new PlaybackCredentials(videoId, keyId, keySecret, securityToken);
            }
        }
        return null;
    }

    /**
     * Returns the decoded body text with no JSON parsing or status check.
     */
    public static String fetchResponse(String result, Map<String, String> head) throws IOException {
        return requestDecoded(head, result);
    }

    /**
     * Joins book ids with commas and drops the trailing one. Ids 3 and 7 give "3,7", and an empty
     * list gives "".
     */
    private static String joinBookIds(ArrayList<Book> bookList) {
        StringBuilder sb = new StringBuilder();
        for (Book book : bookList)
            sb.append(book.id).append(",");
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    static String requestDecoded(Map<String, String> head, String result) throws IOException {
        // 返回 HTML 说明服务出错
        if (result.contains("<div>"))
            throw new IOException("service error");
        // The X-NO, X-TS, X-APPID and X-UID header values go into HeaderBuilder.build, and its
        // result is passed with the body to DemoTool.socialEJinx. That output is decoded by
        // ResponseDecoder and finally inflated to text. A header missing from the map is passed on
        // as null.
        String no = head.get("X-NO");
        String uid = head.get("X-UID");
        return inflateToString(ResponseDecoder.decode(DemoTool.socialEJinx(
                HeaderBuilder.build(no, head.get("X-TS"), head.get("X-APPID"), uid), result)));
    }

    /**
     * Accessory type 3 joins the service object's service_type and accessory_url with a fixed
     * separator, and gives an empty string without a service object. Other types read code_str. An
     * empty result makes needReqSign false in parseMessageList.
     */
    private static String parseCodeString(JSONObject accessoryObj, int accessoryType) {
        String codeString;
        if (accessoryType == 3) {
            String serviceCode = "";
            JSONObject serviceObj = accessoryObj.optJSONObject("service");
            if (serviceObj != null) {
                serviceCode = serviceObj.optString("service_type") + "&qiuheti&" + serviceObj.optString("accessory_url");
            }
            codeString = serviceCode;
        } else {
            codeString = accessoryObj.optString("code_str");
        }
        return codeString;
    }

    /**
     * Returns web_title, or backup when that key is missing or empty.
     */
    private static String pickTitle(JSONObject obj, String backup) {
        String res = obj.optString("web_title");
        return TextUtils.isEmpty(res) ? backup : res;
    }

    private static String inflateToString(byte[] in) throws IOException {
        // The input must be zlib-compressed; InflaterInputStream throws an IOException on anything
        // else.
        ByteArrayInputStream input = new ByteArrayInputStream(in);
        ByteArrayOutputStream output = new ByteArrayOutputStream(512);
        int b;
        // The loop ends only on -1 from read(). A zero byte inside the payload is written like any
        // other byte. Closing the stream releases its inflater.
        try (InflaterInputStream inflater = new InflaterInputStream(input)) {
            while (-1 != (b = inflater.read()))
                output.write(b);
        }
        output.close();
        // The bytes are turned into text with the platform default charset.
        return output.toString();
    }

    /**
     * Parses one page of messages, saves them for the receiver and returns them; refreshMessages
     * does the same without returning the list.
     */
    public static ArrayList<Message> parseAndCacheMessages(BookRecord d, SessionContext s, String result, boolean isLoadService, int receiverIdentify, int pageno) throws JSONException {
        ArrayList<Message> messages = parseMessageList(d, s, result, isLoadService, receiverIdentify, pageno);
        BookRepository.getInstance().saveMessages(d, messages, receiverIdentify);
        return messages;
    }

    /**
     * The cache flag is always true here, so books and their periods are written through d.
     */
    private static ArrayList<Book> parseBooksOf(BookRecord d, SessionContext s, JSONArray booksArray) throws JSONException {
        return parseBookList(d, s, booksArray, true);
    }

    /**
     * Non-micro overload; the parsed channels are saved through BookRepository.
     */
    private static ArrayList<Channel> parseChannelsOf(BookRecord d, SessionContext s, JSONArray channelsArray, int userId, int companyId, int pageShowType, String rootCat) throws JSONException {
        return parseChannelsOf(d, s, channelsArray, userId, companyId, false, pageShowType, rootCat);
    }

    /**
     * Returns null only when the array itself is missing. An empty array still runs the save step
     * with an empty list. Each channel object becomes a Channel with its category tree, series,
     * groups and components. cacheKeys are then filled, and the whole list goes to
     * ChannelRepository for the micro library or to BookRepository otherwise.
     */
    private static ArrayList<Channel> parseChannelsOf(BookRecord d, SessionContext s, JSONArray channelsArray, int userId, int companyId, boolean isIntoMicroLib, int pageShowType, String rootCat) throws JSONException {
        if (channelsArray == null) return null;
        int length = channelsArray.length();
        ArrayList<Channel> channels = new ArrayList<>();
        if (length != 0) {
            for (int i = 0; i < length; i++) {
                JSONObject channelObject = channelsArray.optJSONObject(i);
                if (channelObject != null) {
                    int channelId = channelObject.optInt("channel_id");
                    int companyId2 = channelObject.optInt("company_id");
                    String companyIdentifier = channelObject.optString("company_identifier");
                    String appIdentifier = channelObject.optString("app_identifier");
                    int showChannelTypeId = channelObject.optInt("channel_type_id");
                    String channelName = channelObject.optString("channel_name");
                    int channelShowType = channelObject.optInt("channel_show_type");
                    int channelShowInClient = channelObject.optInt("channel_show_in_client");
                    int channelOrder = channelObject.optInt("channel_order");
                    String channelUrl = channelObject.optString("series_all");

                    String channelIdentifier = channelObject.optString("channel_identifier");
                    int channelNum = channelObject.optInt("channel_show_num", 1);
                    int phoneTopSplit = channelObject.optInt("phone_top_split");
                    int sPadTopSplit = channelObject.optInt("s_pad_top_split");
                    int hPadTopSplit = channelObject.optInt("h_pad_top_split");

                    int phoneInsideSplit = channelObject.optInt("phone_inside_split");
                    int sPadInsideSplit = channelObject.optInt("s_pad_inside_split");
                    int hPadInsideSplit = channelObject.optInt("h_pad_inside_split");
                    String secondChannelName = channelObject.optString("second_channel_name");

                    int viewCount = channelObject.optInt("view_count");
                    int viewCountStatus = channelObject.optInt("view_count_status");
                    int showStyle = channelObject.optInt("show_style");

                    JSONObject catJsonObj = channelObject.optJSONObject("cat");
                    List<ChannelWidget> channelWidgetList = parseCategoryTree(catJsonObj, channelId, companyId, appIdentifier, companyId2, companyIdentifier);
                    // Series are parsed with companyId as their appId argument and with caching
                    // off, so their nested books are not saved here.
                    List<BookFilterRequest> seriesList = parseSeriesList(d, s, channelObject.optJSONArray("series"), companyId);
                    int childCategoryId = channelObject.optInt("channel_in_page");
                    int topSplit = channelObject.optInt("top_split");

                    int pcModel = channelObject.optInt("model_pc");
                    int phoneModel = channelObject.optInt("model_phone");
                    //背景色
                    String phoneColorText = channelObject.optString("color_phone");
                    int phoneColor = 0;
                    // Only text starting with '#' is parsed as a color; anything else leaves 0.
                    // Color.parseColor throws IllegalArgumentException for a malformed value such
                    // as "#12", and that exception propagates out of the parse.
                    if (phoneColorText.startsWith("#")) {
                        phoneColor = Color.parseColor(phoneColorText);
                    }
                    //背景图
                    String phoneLogo = channelObject.optString("logo_phone");

                    //当前系列下 group
                    List<ComponentGroup> groups = parseGroups(channelObject.optJSONArray("group"), pageShowType, rootCat);
                    //当前系列下 微件
                    List<Component> components = parseComponents(channelObject.optJSONArray("comp"));

                    Channel channel = new Channel(channelId, companyId2, companyIdentifier, appIdentifier,
                            showChannelTypeId, channelName, channelShowType, channelShowInClient, channelOrder
                            , channelUrl, channelIdentifier, channelNum, phoneTopSplit, sPadTopSplit, hPadTopSplit, phoneInsideSplit, sPadInsideSplit, hPadInsideSplit, secondChannelName, viewCount, viewCountStatus, showStyle, seriesList
                            , channelWidgetList, childCategoryId, topSplit, pcModel, phoneModel, phoneColor, phoneLogo, groups, components
                            , companyId, userId, null);
                    channels.add(channel);
                }
            }
        }

        // Each channel's cacheKeys list is rebuilt from its own groups in the micro library, or
        // from its own series otherwise.
        for (Channel c : channels) {
            List<String> cacheKeys = new ArrayList<>();
            if (isIntoMicroLib) {
                for (ComponentGroup g : c.groups) {
                    cacheKeys.add(g.cacheKey);
                }
                c.cacheKeys = cacheKeys;
            } else {
                for (BookFilterRequest series : c.seriesList) {
                    cacheKeys.add(series.cacheKey);
                }
                c.cacheKeys = cacheKeys;
            }
        }

        if (isIntoMicroLib) {
            ChannelRepository.getInstance().saveChannels(pageShowType, rootCat, channels, userId, companyId);
        } else {
            BookRepository.getInstance().saveChannels(d, s, channels, userId, companyId);
        }
        return channels;
    }


    /**
     * Null array entries and rejected books (parseBook null) are skipped. A missing or empty array
     * gives an empty list with no writes. When cache is true, the books are saved first and then
     * all their periods inside one transaction on d, so the periods are committed together.
     */
    private static ArrayList<Book> parseBookList(BookRecord d, SessionContext s, JSONArray bookArray, boolean cache) throws JSONException {
        ArrayList<Book> bookList = new ArrayList<>();
        if (bookArray != null) {
            int length = bookArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject bookObject = bookArray.getJSONObject(i);
                    if (bookObject != null) {
                        Book b = parseBook(d, bookObject);
                        if (b != null) {
                            bookList.add(b);
                        }
                    }
                }
                if (cache) {
                    BookRepository.getInstance().saveBooks(d, s, bookList);
                    try {
                        d.beginTransaction();
                        for (Book b : bookList) {
                            PeriodDao.getInstance().savePeriods(d, b.periods);
                        }
                        d.setTransactionSuccessful();
                    } finally {
                        d.endTransaction();
                    }
                }
            }
        }
        return bookList;
    }

    /**
     * On status 1 this stamps API slot 6 and reads keyword_text from each entry; entries must be
     * objects, or getJSONObject throws.
     */
    public static ArrayList<String> parseKeywords(BookRecord d, String result) throws JSONException {
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, true);
        ArrayList<String> keywords = new ArrayList<>();
        if (status == 1) {
            AppDao.getInstance().updateApiTime(d, 6);
            JSONArray array = jsonRoot.optJSONArray("keyword");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject keywordObject = array.getJSONObject(i);
                    keywords.add(keywordObject.optString("keyword_text"));
                }
            }
        }
        // Runs for every status, so a failed response stores an empty keyword list.
        ItemDao.saveKeywords(keywords);
        return keywords;
    }

    /**
     * Null entries are skipped, and a missing or empty array yields an empty list.
     */
    private static ArrayList<WebItem> parseWebs(BookRecord d, JSONArray webArray) throws JSONException {
        ArrayList<WebItem> webs = new ArrayList<>();
        if (webArray != null) {
            int length = webArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject webObject = webArray.getJSONObject(i);
                    if (webObject != null) {
                        webs.add(parseWeb(d, webObject));
                    }
                }
            }
        }
        return webs;
    }

    /**
     * Builds a WebItem with counters, dates and read state. Missing ints read as 0, and
     * create_time defaults to -1.
     */
    private static WebItem parseWeb(BookRecord d, JSONObject object) {
        int webId = object.optInt("id");
        int seriesId = object.optInt("series_id");
        int order = object.optInt("web_order");
        int webServiceType = object.optInt("web_service_type");
        int webServiceId = object.optInt("web_service_id");
        int webDisplayType = object.optInt("web_style");
        int openButton = object.optInt("web_expand_status");
        // hasRead comes from local state queried by service id and type, not from the response.
        boolean hasRead = BookRepository.getInstance().isRead(d, webServiceId, webServiceType);

        String title = object.optString("cmn_title");
        String description = object.optString("cmn_describe");
        String readFrom = object.optString("cmn_source");
        int containBook = object.optInt("cmn_cover_style");

        String imgNews = object.optString("cmn_news_cover");
        String imgDaily = object.optString("cmn_daily_cover");
        int titleShowInClient = object.optInt("cmn_title_show_in_client");
        long createTime = object.optLong("create_time", -1);

        long startDate;//资讯为创建时间
        long endDate;
        int webNewsType;
        String webUrl;
        // Service type 6 takes its start from web_create and has no end. Its link is web_news_url
        // for news type 2 and web_access_url otherwise. Other types take start and end from
        // web_start and web_end. All dates are scaled by 1000, so web_start 1000 gives 1000000 and
        // a missing value gives 0.
        if (webServiceType == 6) {
            startDate = object.optLong("web_create") * 1000;
            endDate = 0;
            webNewsType = object.optInt("web_news_type", 1);
            if (webNewsType == 2) {
                webUrl = object.optString("web_news_url");
            } else {
                webUrl = object.optString("web_access_url");
            }
        } else {
            startDate = object.optLong("web_start") * 1000;
            endDate = object.optLong("web_end") * 1000;
            webNewsType = object.optInt("web_type", 1);
            webUrl = object.optString("web_access_url");
        }

        // All counters stay 0 when there is no cmn_fun object.
        int likes = 0;
        int comment = 0;
        int share = 0;
        int likesCnt = 0;
        int commentCnt = 0;
        int shareCnt = 0;
        JSONObject cmnFunObj = object.optJSONObject("cmn_fun");
        if (cmnFunObj != null) {
            likes = cmnFunObj.optInt("likes");
            comment = cmnFunObj.optInt("comment");
            share = cmnFunObj.optInt("share");
            likesCnt = cmnFunObj.optInt("likes_cnt");
            commentCnt = cmnFunObj.optInt("comment_cnt");
            shareCnt = cmnFunObj.optInt("share_cnt");
        }

        return new WebItem(webId, seriesId, title, description, order,
                webServiceType, webServiceId, webNewsType, webDisplayType, openButton, webUrl, imgNews, hasRead, readFrom,
                likesCnt, startDate, "", endDate, "", titleShowInClient, likes, comment, share, containBook, commentCnt,
                shareCnt, imgDaily, createTime);
    }


    /**
     * Keeps only sub-categories with a non-zero open_book_count and skips null entries. The parent
     * id, channel and page context are copied onto each kept entry.
     */
    private static ArrayList<SubCategory> parseSubCategories(JSONArray subCatArray, int parentId, int channelId, int pageId, String appIdentifier, int companyId, String companyIdentifier) {
        ArrayList<SubCategory> subList = new ArrayList<>();
        if (subCatArray != null) {
            for (int i = 0; i < subCatArray.length(); i++) {
                JSONObject subCatObject = subCatArray.optJSONObject(i);
                if (subCatObject != null) {
                    int categoryId = subCatObject.optInt("category_id");
                    String categoryName = subCatObject.optString("category_text");
                    int allBookNum = subCatObject.optInt("book_count");
                    int order = subCatObject.optInt("child_order");
                    int openBookCount = subCatObject.optInt("open_book_count");
                    if (openBookCount != 0) {
                        subList.add(new SubCategory(categoryId, pageId, appIdentifier, companyId, companyIdentifier, parentId, categoryName, allBookNum, order, openBookCount, channelId));
                    }
                }
            }
        }
        return subList;
    }

    /**
     * Returns null, not an empty list, for a missing or empty array. Every field is tagged with
     * parentItemId next to its own content_id.
     */
    private static List<ItemField> parseExtendFields(int parentItemId, JSONArray fieldArray) throws JSONException {
        List<ItemField> itemFieldList = null;
        if (fieldArray != null) {
            int length = fieldArray.length();
            if (length != 0) {
                itemFieldList = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject fieldObject = fieldArray.getJSONObject(i);

                    //自定义字段属于哪个Item
                    int itemId = fieldObject.optInt("content_id");
                    //自定义字段ID
                    int fieldId = fieldObject.optInt("extend_field_id");
                    //自定义字段类型
                    int fieldType = fieldObject.optInt("extend_field_type");
                    //自定义字段内容
                    String fieldContent = fieldObject.optString("content_html");
                    //自定义字段名
                    String fieldName = fieldObject.optString("extend_field_name");

                    itemFieldList.add(new ItemField(parentItemId, itemId, fieldId, fieldType, fieldContent, fieldName));
                }
            }
        }
        return itemFieldList;
    }

    /**
     * Parses each series with showInternalPay false, so its books and their periods are not
     * cached, and then resolves its book ids. Null entries are skipped.
     */
    private static List<BookFilterRequest> parseSeriesList(BookRecord d, SessionContext s, JSONArray array, int appId) throws JSONException {
        List<BookFilterRequest> channelSeriesList = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject seriesObj = array.optJSONObject(i);
                    if (seriesObj != null) {
                        BookFilterRequest series = parseSeries(d, s, seriesObj, false, appId);
                        fillSeriesBookIds(series);
                        channelSeriesList.add(series);
                    }
                }
            }
        }

        return channelSeriesList;
    }

    /**
     * Builds one Component per entry, in array order, with each value copied as read; a missing or
     * empty array yields an empty list.
     */
    private static List<Component> parseComponents(JSONArray array) {
        List<Component> componentList = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    int componentId = obj.optInt("component_id");
                    String componentIdentifier = obj.optString("component_identify");
                    String componentName = obj.optString("component_name");
                    String componentComment = obj.optString("component_comment");
                    String componentPlaceholder = obj.optString("component_placehoder");

                    int componentType = obj.optInt("component_type");
                    int componentSearchtype = obj.optInt("search_type");
                    String componentSearchscope = obj.optString("search_scope");
                    String componentSearchconfig = obj.optString("search_config");
                    long createTime = obj.optLong("create_time");
                    long updateTime = obj.optLong("update_time");

                    int libId = obj.optInt("library_id");
                    int companyId = obj.optInt("company_id");
                    int channelId = obj.optInt("channel_id");
                    int groupId = obj.optInt("group_id");
                    int groupOrder = obj.optInt("group_order");
                    String channelCoverUrl = obj.optString("channel_cover_url");
                    componentList.add(new Component(componentId, componentIdentifier, componentName, componentComment
                            , componentPlaceholder, componentType, componentSearchtype, componentSearchscope, componentSearchconfig,
                            createTime, updateTime, libId, companyId, channelId, groupId, groupOrder, channelCoverUrl));
                }
            }
        }
        return componentList;
    }

    /**
     * Parses every entry into a LibraryItem and highlights matches of sub when one is given. The
     * list is then stored under pageId and identify, inserted when incremental is true and
     * replacing the stored items otherwise. A missing array still reaches the DAO with an empty
     * list.
     */
    private static List<LibraryItem> parseItemsOf(JSONArray array, int libId, int pageId, String identify, boolean incremental, String sub, int color) {
        List<LibraryItem> itemList = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                LibraryItem item = parseComponentItem(libId, object);
                itemList.add(item);

                if (sub != null) {
                    highlight(item, sub, color);
                }
            }
        }
        if (incremental) {
            LibItemDao.getInstance().insertItems(pageId, identify, itemList);
        } else {
            LibItemDao.getInstance().replaceItems(pageId, identify, itemList);
        }
        return itemList;
    }

    /**
     * "*" highlights the whole name and description. Otherwise each space-separated word becomes a
     * case-insensitive regex, with * turned into .* and ? turned into .?. Other characters of the
     * keyword are quoted, so they match as they are.
     */
    private static void highlight(LibraryItem item, String sub, int color) {
        SpannableStringBuilder assembleTitle = new SpannableStringBuilder(item.title);
        SpannableStringBuilder assembleIntro = new SpannableStringBuilder(item.description);

        // The whole-text case spans from 0 to each text's length.
        if (sub.equals("*")) {
            int titleLen = item.title.length();

            assembleTitle.setSpan(new ForegroundColorSpan(color)
                    , 0, titleLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int introLen = item.description.length();

            assembleIntro.setSpan(new ForegroundColorSpan(color)
                    , 0, introLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Splitting on single spaces turns "a  b" into "a", "" and "b", and each word is
            // searched on its own.
            String[] words = sub.split(" ");

            //空格分开多次查找
            for (String word : words) {
                String wordRegex = Pattern.quote(word);

                // Pattern.quote wraps the word in \Q...\E. Replacing * with \E.*\Q closes the
                // quote, inserts the wildcard and reopens it, so "ab*c" becomes \Qab\E.*\Qc\E,
                // which matches "abXYc".
                if (wordRegex.contains("*")) {
                    wordRegex = wordRegex.replace("*", "\\E.*\\Q");
                }

                // ? becomes .?, one optional character, so "a?c" matches both "ac" and "abc".
                if (wordRegex.contains("?")) {
                    wordRegex = wordRegex.replace("?", "\\E.?\\Q");
                }

                Pattern pattern = Pattern.compile(wordRegex, Pattern.CASE_INSENSITIVE);

                Matcher matcherTitle = pattern.matcher(item.title);
                Matcher matcherIntro = pattern.matcher(item.description);

                // Spans from every word are added to the same builders, so matches from several
                // words all stay highlighted.
                while (matcherTitle.find()) {
                    int start = matcherTitle.start();
                    int end = matcherTitle.end();

                    assembleTitle.setSpan(new ForegroundColorSpan(color)
                            , start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                while (matcherIntro.find()) {
                    int start = matcherIntro.start();
                    int end = matcherIntro.end();

                    assembleIntro.setSpan(new ForegroundColorSpan(color)
                            , start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // The span fields are replaced even when nothing matched, giving plain copies of the title
        // and description.
        item.titleSpan = assembleTitle;
        item.summarySpan = assembleIntro;
    }

    /**
     * Walks a flat lesson array in which each entry is a folder or a file. Every non-null entry
     * becomes a MultimediaItem, and files also become MediaItems through parseLesson. Folders
     * carry their id and name with lessonId -1. Files carry folderId -1 and the MediaItem's fileId
     * as propId. An is_type other than "folder" or "file" counts as type 2 but gets no MediaItem,
     * so its propId stays 0.
     */
    private static List<MediaItem> parseLessonFolders(JSONArray lessonArray, int bookId, int providerId
            , ArrayList<MultimediaItem> lessons, ArrayList<TranscodeInfo> liveVideos) throws JSONException {
        List<MediaItem> mediaItems = new ArrayList<>();
        if (lessonArray != null) {
            int length = lessonArray.length();
            if (length > 0) {
                Calendar mCalendar = Calendar.getInstance();
                int fileIndex = 0;
                for (int i = 0; i < length; i++) {
                    JSONObject obj = lessonArray.optJSONObject(i);
                    if (obj != null) {
                        // fileIndex is 1-based and also advances for folders, so it is the
                        // position among non-null entries. Example: folder, file, file give 1, 2,
                        // 3.
                        fileIndex++;
                        int parentId = obj.optInt("parent_id", 0);
                        int level = obj.optInt("level_num", 0);
                        String isType = obj.optString("is_type");
                        int lessonId;
                        int folderId;
                        // 1: 文件夹, 2: 文件
                        int type;
                        String tempFolderName;
                        if (isType.equals("folder")) {
                            lessonId = -1;
                            folderId = obj.optInt("id");
                            type = 1;
                            tempFolderName = obj.optString("name");
                        } else {
                            lessonId = parseLessonId(obj);
                            folderId = -1;
                            type = 2;
                            tempFolderName = "";
                        }

                        int propId = 0;
                        if (isType.equals("file")) {
                            MediaItem item = parseLesson(bookId, providerId, mediaItems, liveVideos, obj, lessonId, mCalendar);
                            propId = item.fileId;
                        }
                        MultimediaItem item2 = new MultimediaItem(bookId, parentId, folderId, tempFolderName, level, fileIndex, type, lessonId, propId);
                        lessons.add(item2);
                    }
                }
            }
        }
        return mediaItems;
    }

    /**
     * Prefers id and falls back to lesson_id when id is absent. A real id of -1 also triggers the
     * fallback, and a missing lesson_id then gives 0.
     */
    private static int parseLessonId(JSONObject obj) {
        int id = obj.optInt("id", -1);
        if (id == -1) {
            id = obj.optInt("lesson_id");
        }
        return id;
    }

    /**
     * Each entry is parsed with no items object, so groups here carry a null item list and write
     * nothing to LibItemDao.
     */
    private static List<ComponentGroup> parseGroups(JSONArray array, int libId, String identity) {
        List<ComponentGroup> groupList = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    ComponentGroup g = parseGroup(array.optJSONObject(i), null, libId, identity);
                    groupList.add(g);
                }
            }
        }
        return groupList;
    }


    /**
     * Parses every column entry as a lesson with provider -1 and then prepares the list for the
     * type and demo flag. A null liveVideos skips stream parsing. An entry that is not an object
     * makes getJSONObject throw a JSONException.
     */
    private static List<MediaItem> parseColumnItems(JSONArray array, List<TranscodeInfo> liveVideos, int bookId, int type, boolean isDemo) throws JSONException {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        Calendar mCalendar = Calendar.getInstance();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);

                int lessonId = parseLessonId(obj);
                parseLesson(bookId, -1, mediaItems, liveVideos, obj, lessonId, mCalendar);
            }
        }
        MediaItem.prepareList(mediaItems, type, isDemo);
        return mediaItems;
    }

    /**
     * With a cat object present, this fills the list and sets the category state preference to 2,
     * even if no category was kept. With none, it returns an empty list and leaves the state as it
     * was.
     */
    private static List<ChannelWidget> parseCategoryTree(JSONObject catObj, int channelId
            , int pageId, String appIdentifier, int companyId,
                                                         String companyIdentifier) throws JSONException {
        ArrayList<ChannelWidget> categoryTree = new ArrayList<>();
        if (catObj != null) {
            parseCategories(catObj, categoryTree, channelId, pageId, appIdentifier, companyId, companyIdentifier);
            AppPrefs.setCategoryState(2);
        }
        return categoryTree;
    }

    /**
     * Malformed text throws JSONException here. A parsed response always updates the server time,
     * before any status check.
     */
    static JSONObject parseJsonObject(String result) throws JSONException {
        JSONObject jsonRoot = new JSONObject(result);
        //保存时间
        saveServerTime(jsonRoot);

        return jsonRoot;
    }

    /**
     * Builds PeriodItems from the period entries. payed defaults to 1 and the buy times to -1. The
     * final flag is true when is_active is anything but 1, so is_active 0 gives true and 1 gives
     * false.
     */
    private static ArrayList<PeriodItem> parseBookItems(JSONArray bookItemArray) {
        ArrayList<PeriodItem> bookItems = new ArrayList<>();
        if (bookItemArray != null) {
            int length = bookItemArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject bookItemObj = bookItemArray.optJSONObject(i);

                    int bookItemId = bookItemObj.optInt("id");
                    int itemId = bookItemObj.optInt("item_id");
                    int itemType = BookStatusUtils.normalizeType(bookItemObj.optInt("item_type"));
                    int isActive = bookItemObj.optInt("is_active");
                    int isPresale = bookItemObj.optInt("use_period_status");
                    int usePeriod = bookItemObj.optInt("use_period");
                    long preSaleStart = bookItemObj.optLong("pre_sale_start");
                    long preSaleEnd = bookItemObj.optLong("pre_sale_end");
                    int isSubscribed = bookItemObj.optInt("payed", 1);
                    long createTime = bookItemObj.optLong("buy_time", -1);
                    long buyStartTime = bookItemObj.optLong("buy_period_start", -1);
                    long usePeriod2 = bookItemObj.optLong("buy_period", -1);
                    PeriodItem bookItem = new PeriodItem(bookItemId, itemId, itemType, isPresale, usePeriod, preSaleStart, preSaleEnd, isActive, -1, -1, -1
                            , -1, -1, isSubscribed, createTime, buyStartTime, usePeriod2, isActive != 1);
                    bookItems.add(bookItem);
                }
            }
        }

        return bookItems;
    }

    /**
     * Switches the in-memory user to the stored default user before the stored login is cleared.
     */
    private static void clearUserCache(BookRecord d) {
        setAppUser(AppDao.getInstance().getDefaultUser(d));
        AppDao.getInstance().clearLoginUser(d);
    }

    /**
     * A null user is replaced by one built in place with id 0, type 2, empty strings, and birthday
     * and timestamp set to now. onUserChanged runs after the assignment, so listeners read the new
     * user.
     */
    private static void setAppUser(KickMemberInfo user) {
        KickMemberInfo appUser;
        if (user == null) {
            long now = System.currentTimeMillis();
            appUser = new KickMemberInfo(0, 2, 1, now, 0.0, "", "", "", "", "", "", "", 1, 1, now);
        } else {
            appUser = user;
        }
        VVPApplication.instance.user = appUser;
        VVPApplication.instance.onUserChanged();
    }

    /**
     * A non-1 status returns before any work. Otherwise each list entry's series is parsed with
     * its own book array and its book ids resolved. The writes then run in three steps: every
     * period in one transaction, isRead for each series in a second, and finally the series list.
     * The book-changed broadcast fires only when at least one series was parsed.
     */
    public static void parseSeriesGroups(BookRecord d, SessionContext s, String result) throws JSONException {
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, true);
        if (status != 1) return;

        JSONArray seriesArray = jsonRoot.optJSONArray("list");
        if (seriesArray != null) {
            int length = seriesArray.length();
            if (length != 0) {
                ArrayList<BookFilterRequest> channelSeriesList = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject objSeries = seriesArray.optJSONObject(i);
                    // Each entry's series sits under a nested series key, and entries without it
                    // are skipped.
                    JSONObject objSeries2 = objSeries.optJSONObject("series");
                    if (objSeries2 != null) {
                        BookFilterRequest series = parseSeries(d, s, objSeries2);
                        // The three-argument parseSeries already cached the series' nested books.
                        // They are then replaced by the entry's own book array, which parseBooksOf
                        // also caches.
                        series.books = parseBooksOf(d, s, objSeries.optJSONArray("book"));
                        fillSeriesBookIds(series);
                        channelSeriesList.add(series);
                    }
                }

                // Periods of all series are committed in one transaction before the series list is
                // saved.
                d.beginTransaction();
                try {
                    for (BookFilterRequest series : channelSeriesList) {
                        PeriodDao.getInstance().savePeriods(d, series.periods);
                    }
                    d.setTransactionSuccessful();
                } finally {
                    d.endTransaction();
                }

                d.beginTransaction();
                try {
                    for (BookFilterRequest series : channelSeriesList) {
                        BookRepository.getInstance().isRead(d, series.type, series.id);
                    }
                    d.setTransactionSuccessful();
                } finally {
                    d.endTransaction();
                }

                BookRepository.getInstance().saveSeriesList(d, channelSeriesList);

                if (!channelSeriesList.isEmpty())
                    BroadcastHelper.sendBookChanged();
            }
        }
    }

    /**
     * Same as parseAndCacheMessages, but the list is not returned.
     */
    public static void refreshMessages(BookRecord d, SessionContext s, String result, boolean isLoadService, int receiverIdentify, int pageNo) throws JSONException {
        ArrayList<Message> messages = parseMessageList(d, s, result, isLoadService, receiverIdentify, pageNo);
        BookRepository.getInstance().saveMessages(d, messages, receiverIdentify);
    }

    /**
     * Copies profile and session fields onto the existing app user, leaving id, type, account and
     * status as they were. A null user changes nothing.
     */
    private static void applyUserInfo(KickMemberInfo u) {
        if (u != null) {
            VVPApplication.instance.user.nickname = u.nickname;
            VVPApplication.instance.user.phone = u.phone;
            VVPApplication.instance.user.mail = u.mail;
            VVPApplication.instance.user.logoUrl = u.logoUrl;
            VVPApplication.instance.user.provinceId = u.provinceId;

            VVPApplication.instance.user.birthday = u.birthday;
            VVPApplication.instance.user.sex = u.sex;
            VVPApplication.instance.user.identifier = u.identifier;
            VVPApplication.instance.user.token = u.token;
            VVPApplication.instance.user.balance = u.balance;
        }
    }

    /**
     * Copies only province, sex, nickname, birthday and logo onto the app user. A null user
     * changes nothing.
     */
    private static void applyUserProfile(KickMemberInfo u) {
        if (u != null) {
            VVPApplication.instance.user.provinceId = u.provinceId;
            VVPApplication.instance.user.sex = u.sex;
            VVPApplication.instance.user.nickname = u.nickname;
            VVPApplication.instance.user.birthday = u.birthday;
            VVPApplication.instance.user.logoUrl = u.logoUrl;
        }
    }

    /**
     * 微件
     * 热词返回
     */
    @SuppressLint("CheckResult")
    public static void loadHotWords(String result, int libId, String rootCat, int pageId, int pageShowType, int pageNo) {
        // Runs on an io thread with its own connection, which is closed in finally. Success saves
        // the page API time, stores the keywords for libId and rootCat, and posts a successful
        // HotWordEvent, while any other status posts a failed one. An exception is only logged, so
        // no event is posted then.
        Completable.create(emitter -> {
            BookRecord d = DbConnectionHolder.getInstance().openDatabase();
            try {
                JSONObject jsonRoot = parseJsonObject(result);
                int status = checkStatus(d, jsonRoot, true);
                if (status == 1) {
                    PageApiDao.getInstance().savePageApiTime(pageId, pageShowType, libId, rootCat, pageNo);
                    JSONArray jsonArray = jsonRoot.optJSONArray("keyword");
                    List<KeywordModel> keywords = parseHotWords(jsonArray);
                    KeywordDao.getInstance().saveKeywords(keywords, libId, rootCat);

                    HotWordEvent event = new HotWordEvent(true, status);
                    EventBus.getDefault().post(event);
                } else {
                    HotWordEvent event = new HotWordEvent(false, status);
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e1) {
                AppLogger.log(e1);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, AppLogger::log);
    }

    /**
     * 举报, 服务器返回
     */
    public static int parseReportResult(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        // Status 1 passes through. Any other status becomes the first error code in errorMessage,
        // or -1 without one.
        result = requestDecoded(head, result);
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, true);
        if (status != 1) {
            status = parseErrorCode(jsonRoot);
        }
        return status;
    }

    /**
     * Returns setting_private_file on status 1 and null otherwise. A successful response without
     * the key returns an empty string.
     */
    public static String parseSettingFile(BookRecord d, String result) throws JSONException {
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, false);
        String url = null;
        if (status == 1) {
            url = jsonRoot.optString("setting_private_file");
        }
        return url;
    }

    /**
     * 获取课程名
     */
    private static String getLessonName(JSONObject lessonObject) {
        // Falls back to name when lesson_name is missing or empty.
        String lessonName = lessonObject.optString("lesson_name");
        if (TextUtils.isEmpty(lessonName)) {
            lessonName = lessonObject.optString("name");
        }
        return lessonName;
    }

    /**
     * Returns an empty list on failure. On status 1 the cached list is returned, and the
     * book-changed broadcast fires even when that list is empty.
     */
    public static ArrayList<Book> parseBookListResult(BookRecord d, SessionContext s, String result) throws JSONException {
        ArrayList<Book> bookArrayList = null;
        JSONObject json = parseJsonObject(result);
        int status = checkStatus(d, json, true);
        if (status == 1) {
            bookArrayList = parseBooksOf(d, s, json.optJSONArray("book"));
        }
        if (bookArrayList == null) {
            bookArrayList = new ArrayList<>();
        } else {
            BroadcastHelper.sendBookChanged();
        }
        return bookArrayList;
    }

    /**
     * On status 1 this stores the response time for the receiver and walks the message array. A
     * book or series carried by a message is parsed and saved by parseItemByType, and book or
     * series messages whose item was rejected are dropped. collectShelfItem shelves each kept
     * message's item or queues its code. finishMessages then starts refreshes, the shelf reload
     * broadcast and the code check.
     */
    private static ArrayList<Message> parseMessageList(BookRecord d, SessionContext s, String result, boolean isLoadService, int receiverIdentify, int pageno) throws JSONException {
        JSONObject json = parseJsonObject(result);
        int status = checkStatus(d, json, isLoadService);
        ArrayList<Message> messages = new ArrayList<>();
        if (status == 1) {
            long timeStamp = json.optLong("time");
            AppPrefs.setMessageTime(receiverIdentify, timeStamp);
            JSONArray messageArray = json.optJSONArray("message");
            if (messageArray != null) {
                HashMap<String, Integer> reqMsgCodeMap = new HashMap<>();
                StringBuilder builder = new StringBuilder();
                HashMap<String, String> mapPreCataToUpdate = new HashMap<>();
                HashMap<String, String> mapPreTitleToUpdate = new HashMap<>();
                HashMap<String, String> mapNorCataToUpdate = new HashMap<>();
                HashMap<String, String> mapNorTitleToUpdate = new HashMap<>();
                boolean hasAutoBookOrSeries = false;
                for (int i = 0; i < messageArray.length(); i++) {
                    JSONObject messageObject = messageArray.getJSONObject(i);

                    int messageId = messageObject.optInt("message_id");
                    String messageContent = messageObject.optString("message_content");
                    String messageTitle = messageObject.optString("message_title");
                    long sendTime = messageObject.optLong("send_time");
                    // Goes through normalizeType so type 3 survives for parseCodeString.
                    int accType = normalizeType(messageObject.optInt("accessory_type_id"));
                    String accContent = messageObject.optString("accessory_content");
                    // has_bookshelf is read with getInt, so a message without it throws
                    // JSONException and aborts the whole page.
                    int shouldUpdate = messageObject.getInt("has_bookshelf");

                    String code = parseCodeString(messageObject, accType);
                    int periodId = messageObject.optInt("item_period_id");

                    SaleItem item = parseItemByType(d, s, messageObject, accType, mapPreCataToUpdate, mapPreTitleToUpdate);
                    // hasItem turns true once any message carried a parsed book or series, and
                    // stays true.
                    hasAutoBookOrSeries = hasItem(hasAutoBookOrSeries, item);
                    PeriodItem baseEBookItem = PeriodChecker.findPeriod(item, periodId);
                    // A non-empty code makes the message take part in the code check and forces
                    // the shelf add in collectShelfItem.
                    boolean needReqSign = !TextUtils.isEmpty(code);
                    // The item is parsed and saved before this check, so a dropped message may
                    // still have stored its item.
                    if (shouldKeepMessage(accType, item)) {
                        messages.add(new Message(messageId, messageContent, messageTitle, sendTime, accType, accContent, code, item, 1, receiverIdentify, pageno, baseEBookItem));

                        // This looks only at the last message in the list, the one just added.
                        collectShelfItem(d, messages, mapPreCataToUpdate, mapPreTitleToUpdate, mapNorCataToUpdate, mapNorTitleToUpdate, shouldUpdate, needReqSign, builder, reqMsgCodeMap);
                    }
                }

                finishMessages(messages, hasAutoBookOrSeries, builder, reqMsgCodeMap, mapPreCataToUpdate, mapPreTitleToUpdate, mapNorCataToUpdate, mapNorTitleToUpdate);
            }
        }

        return messages;
    }

    /**
     * Works as a sticky OR: it returns true if the flag is already true or the item is non-null.
     */
    private static boolean hasItem(boolean hasAutoBookOrSeries, SaleItem item) {
        if (!hasAutoBookOrSeries) {
            return item != null;
        }
        return hasAutoBookOrSeries;
    }

    /**
     * Messages with other accessory types are always kept; types 1 and 2 are kept only with a
     * parsed item.
     */
    private static boolean shouldKeepMessage(int accType, SaleItem item) {
        return !(accType == 1 || accType == 2) || item != null;
    }

    /**
     * Works on the last message in the list, which is the one just added. Only book or series
     * messages with an item take part. An empty list does nothing.
     */
    private static void collectShelfItem(BookRecord d, ArrayList<Message> messages, HashMap<String, String> mapPreCataToUpdate, HashMap<String, String> mapPreTitleToUpdate, HashMap<String, String> mapNorCataToUpdate, HashMap<String, String> mapNorTitleToUpdate, int shouldUpdate, boolean needReqSign, StringBuilder builder, HashMap<String, Integer> reqMsgCodeMap) {
        if (!messages.isEmpty()) {
            int lastIndex = messages.size() - 1;
            Message msg = messages.get(lastIndex);
            if ((msg.accessoryType == 1 || msg.accessoryType == 2) && msg.item != null) {
                // A code with an unpaid period (payed 1) is appended with a trailing comma and
                // mapped to this message's index, which markFreeBought later uses. Example: a book
                // at index 4 with code "C" appends "C," and maps C to 4.
                if (needReqSign && msg.period != null && msg.period.payed == 1) {
                    builder.append(msg.code).append(",");
                    reqMsgCodeMap.put(msg.code, lastIndex);
                }

                // With a code or has_bookshelf 1, the item is added to the current user's shelf.
                // Messages of type 1 are shelved as books, and the others as series.
                if (needReqSign || shouldUpdate == 1) {
                    int bookType;
                    if (msg.accessoryType == 1) {
                        bookType = 1;
                    } else {
                        bookType = 2;
                    }
                    if (ItemDao.addToShelf(d, VVPApplication.instance.user.id, msg.item.id, bookType, msg.item.companyId, msg.item.companyIdentifier, msg.item.identifier, null, false) == ItemDao.NOT_STORED) {
                        // When addToShelf returns NOT_STORED, the item is queued for a refresh:
                        // books in the normal maps, series in the pre maps. One map takes id to
                        // identifier, and the other id to company identifier.
                        if (bookType == 1) {
                            mapNorCataToUpdate.put(String.valueOf(msg.item.id), String.valueOf(msg.item.identifier));
                            mapNorTitleToUpdate.put(String.valueOf(msg.item.id), String.valueOf(msg.item.companyIdentifier));
                        } else {
                            mapPreCataToUpdate.put(String.valueOf(msg.item.id), String.valueOf(msg.item.identifier));
                            mapPreTitleToUpdate.put(String.valueOf(msg.item.id), String.valueOf(msg.item.companyIdentifier));
                        }
                    }
                }
            }
        }
    }

    /**
     * One TranscodeInfo per stream entry. A stream with width and height both 0 is audio. The m3u8
     * format maps to 1, and every other format to 2.
     */
    private static void parseVideoInfos(List<TranscodeInfo> liveVideos, JSONArray array, int providerId, int bookId, String vid, long duration) throws JSONException {
        // A missing info array adds nothing. Every stream of a lesson shares its vid and duration,
        // and TranscodeInfo.parseDefinition maps the definition text to a level.
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                String format = obj.optString("fm");
                long fileSize = obj.optLong("sz");
                String definition = obj.optString("df");
                int width = obj.optInt("w");
                int height = obj.optInt("h");
                int enc = obj.optInt("enc");
                boolean isAudio = width == 0 && height == 0;
                int isM3U8Type = format.equalsIgnoreCase("m3u8") ? 1 : 2;
                int definitionLevel = TranscodeInfo.parseDefinition(definition);
                TranscodeInfo video = new TranscodeInfo(providerId, bookId, vid, isAudio, isM3U8Type, fileSize, definitionLevel, duration, width, height, 1, enc);
                liveVideos.add(video);
            }
        }
    }

    /**
     * Writes a hash of one fresh random UUID to the key file and a hash of another to the backup
     * path, then sets the flag. Once the flag is set, later calls do nothing. If a write throws,
     * the flag stays unset and the next call writes both files again.
     */
    public static void createKeyFiles() throws IOException {
        if (!AppPrefs.isKeyFileCreated()) {
            FileStore.write(HashTool.hash(UUID.randomUUID().toString()), PathTool.keyFilePath());
            FileStore.write(HashTool.hash(UUID.randomUUID().toString()), PathTool.backupKeyFilePath());
            AppPrefs.setKeyFileCreated();
        }
    }

    /**
     * 保存服务器时间
     */
    private static void saveServerTime(JSONObject jsonRoot) {
        // A missing or zero time leaves both the stored and the in-memory server time as they
        // were.
        long time = jsonRoot.optLong("time");
        if (time != 0) {
            AppPrefs.setServerTime(time);
            VVPApplication.instance.serverTime = time;
        }
    }

    /**
     * On status 1 this stamps API slot 9 and saves one ServiceRecord per non-null entry for
     * userId, with signed state 1. A missing or empty list skips the save.
     */
    public static int parseUserRecords(BookRecord d, String result, int userId) throws JSONException {
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, true);
        if (status == 1) {
            AppDao.getInstance().updateApiTime(d, 9);
            JSONArray objectArray = jsonRoot.optJSONArray("list");
            if (objectArray != null) {
                int length = objectArray.length();
                if (length != 0) {
                    ArrayList<ServiceRecord> userRecords = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = objectArray.getJSONObject(i);

                        if (jsonObject != null) {
                            int serviceId = jsonObject.optInt("service_id");
                            long buyTime = jsonObject.optLong("signed_time");
                            String contentPageField = jsonObject.optString("cmn_title");
                            String contentContentField = jsonObject.optString("cmn_describe");
                            String contentImageUrl = jsonObject.optString("url");
                            int resType = jsonObject.optInt("service_type");

                            ServiceRecord basePayRecord = new ServiceRecord(serviceId, userId, contentPageField, buyTime, contentContentField, contentImageUrl, 1, resType);
                            userRecords.add(basePayRecord);
                        }
                    }

                    BookRepository.getInstance().saveServiceRecords(d, userRecords, userId);
                }
            }

        }
        return status;
    }

    /**
     * Status 1 passes through. Any other status becomes the first error code, or -1 when
     * errorMessage is absent.
     */
    public static int parseStatusOrError(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        result = requestDecoded(head, result);
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, true);
        if (status != 1) {
            status = parseErrorCode(jsonRoot);
        }
        return status;
    }

    /**
     * Reads the buy-result layout. Unlike parseItem, it keeps records of every company and never
     * returns null.
     */
    private static BuyRecord parseBuyItem(BookRecord d, JSONObject object, int userId) {
        int loginAcid = object.optInt("buy_company_id");
        int itemId = object.optInt("buy_item_id");
        String itemIdentifier = object.optString("item_identifier");
        int buyAcid = object.optInt("company_id");
        String buyAcidIdentifier = object.optString("company_identifier");
        int itemType = BookStatusUtils.normalizeType(object.optInt("buy_item"));
        int pid = object.optInt("buy_period_id");
        int isPreSale = object.optInt("buy_period_status");
        int limitPeriod = object.optInt("use_period");
        int isActive = object.optInt("is_active");
        long buyTime = object.optLong("buy_time", -1);
        long preStartTime = object.optLong("pre_sale_start", -1);
        long preEndTime = object.optLong("pre_sale_end", -1);
        long buyStartTime = object.optLong("buy_period_start", -1);
        long usePeriod = object.optLong("buy_period", -1);
        // The period is marked payed 2 and saved at once, with its final flag false.
        PeriodItem baseBookItem = new PeriodItem(pid, itemId, itemType, isPreSale, limitPeriod, preStartTime, preEndTime, isActive, -1, -1, -1
                , -1, -1, 2, buyTime, buyStartTime, usePeriod, false);
        boolean preSale = PeriodChecker.isPreSale(baseBookItem);
        PeriodDao.getInstance().savePeriod(d, new ContentValues(), baseBookItem);
        BuyRecord saleItem1 = new BuyRecord(itemId, itemIdentifier, buyAcid, buyAcidIdentifier, loginAcid, itemType, userId, -1, "", -1, "", "", "", 0, null, buyTime, buyStartTime, usePeriod, baseBookItem, preSale);
        return saleItem1;
    }

    /**
     * 系列详情页，解析服务器响应
     */
    public static SeriesInfo parseSeriesDetail(BookRecord d, SessionContext s, String result, boolean isLoadService) throws JSONException {
        // Statuses other than 1 give a SeriesInfo with only the status. Status 1 without a series
        // object, or with a parse that throws, returns null.
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, isLoadService);
        SeriesInfo seriesDetail = null;
        if (status == 1) {
            JSONObject seriesObj = jsonRoot.optJSONObject("series");
            if (seriesObj != null) {
                // The shared connection is opened for the parse and closed in finally. Any
                // exception is printed and swallowed, which leaves seriesDetail null.
                DbConnectionHolder.getInstance().openDatabase();
                try {
                    BookFilterRequest series = parseSeries(d, s, seriesObj);
                    PeriodDao.getInstance().savePeriods(d, series.periods);
                    BookRepository.getInstance().isRead(d, series.type, series.id);
                    // The series' nested books are replaced by the top-level book array, which
                    // parseBooksOf caches, and book ids are resolved from that list.
                    series.books = parseBooksOf(d, s, jsonRoot.optJSONArray("book"));
                    fillSeriesBookIds(series);
                    seriesDetail = new SeriesInfo(series, 0, series.webs, status);
                    if (isLoadService) {
                        BroadcastHelper.sendBookChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DbConnectionHolder.getInstance().closeDatabase();
                }
            }
        } else {
            seriesDetail = new SeriesInfo(null, 0, null, status);
        }
        return seriesDetail;
    }

    /**
     * 系列关联书籍id
     */
    private static void fillSeriesBookIds(BookFilterRequest series) {
        // An empty bookIds string is rebuilt from the parsed books, so books 3 and 7 give "3,7".
        if (TextUtils.isEmpty(series.bookIds) && !series.books.isEmpty()) {
            series.bookIds = joinBookIds(series.books);
        }
        // A non-empty id string is resolved through findExistingBookIds. With no ids at all,
        // bookIdList is left as it was.
        if (!TextUtils.isEmpty(series.bookIds)) {
            series.bookIdList = PeriodDao.getInstance().findExistingBookIds(series.bookIds);
        }
    }

    /**
     * Same flow as parseBookListResult: an empty list on failure, and the broadcast on every
     * success.
     */
    public static ArrayList<Book> parseBookListAlt(BookRecord d, SessionContext s, String result) throws JSONException {
        ArrayList<Book> bookArrayList = null;
        JSONObject jsonRoot = parseJsonObject(result);
        int status = checkStatus(d, jsonRoot, true);
        if (status == 1) {
            bookArrayList = parseBooksOf(d, s, jsonRoot.optJSONArray("book"));
        }
        if (bookArrayList == null) {
            bookArrayList = new ArrayList<>();
        } else {
            BroadcastHelper.sendBookChanged();
        }
        return bookArrayList;
    }

    /**
     * 微件
     * 页面频道返回
     */
    @SuppressLint("CheckResult")
    public static void loadMicroLibPage(String result, int libId, String rootCat, int pageNo, int pageId, int pageShowType) {
        // Opens both the BookRecord and the SessionContext on the io thread and closes both in
        // finally. On status 1 this saves the page API time, parses the channels into the micro
        // library, which stores them in ChannelRepository, and posts a ChannelEvent with them.
        // Other statuses post a failed event, and an exception is only logged.
        Completable.create(emitter -> {
            BookRecord d = DbConnectionHolder.getInstance().openDatabase();
            SessionContext s = SessionManager.getInstance().openDatabase();
            try {
                JSONObject jsonRoot = parseJsonObject(result);
                int status = checkStatus(d, jsonRoot, true);
                if (status == 1) {
                    PageApiDao.getInstance().savePageApiTime(pageId, pageShowType, libId, rootCat, pageNo);
                    // The fixed 1 and 1525833590 fill the userId and companyId slots that the
                    // channels are stored under.
                    ArrayList<Channel> channels = parseChannelsOf(d, s, jsonRoot.optJSONArray("channel"), 1, 1525833590, true, libId, rootCat);

                    ChannelEvent event = new ChannelEvent(true, status);
                    event.channels = channels;
                    EventBus.getDefault().post(event);
                } else {
                    ChannelEvent event = new ChannelEvent(false, status);
                    EventBus.getDefault().post(event);
                }

            } catch (Exception e1) {
                AppLogger.log(e1);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
                SessionManager.getInstance().closeDatabase();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, AppLogger::log);
    }

    /**
     * 微件
     * Group列表返回
     */
    @SuppressLint("CheckResult")
    public static void loadGroup(String result, int libId, String rootCat) {
        // Parses one group with its items, which also inserts the items into LibItemDao. The group
        // is saved synchronously before the event is posted, so a subscriber reading the database
        // finds it. A failure status posts a failed GroupEvent, and an exception is only logged.
        Completable.create(emitter -> {
            BookRecord d = DbConnectionHolder.getInstance().openDatabase();
            try {
                JSONObject jsonRoot = parseJsonObject(result);
                int status = checkStatus(d, jsonRoot, true);
                if (status == 1) {
                    JSONObject object = jsonRoot.optJSONObject("group");
                    JSONObject objectItems = jsonRoot.optJSONObject("group_items");
                    int pageTotal = jsonRoot.optInt("pageTotal");
                    ComponentGroup group = parseGroup(object, objectItems, libId, rootCat);

                    GroupEvent event = new GroupEvent(true, status);
                    event.group = group;
                    event.pageTotal = pageTotal;

                    ArrayList<ComponentGroup> groups = new ArrayList<>();
                    groups.add(group);
                    GroupDao.getInstance().saveGroupsSync(libId, rootCat, groups);

                    EventBus.getDefault().post(event);
                } else {
                    GroupEvent event = new GroupEvent(false, status);
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e1) {
                AppLogger.log(e1);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, AppLogger::log);
    }

    /**
     * 微件
     * item详情返回
     */
    @SuppressLint("CheckResult")
    public static void loadItemDetail(String result, LibraryItem item, int libId, int pageId, String rootCat) {
        // Sets the fields and favorite flag on the caller's LibraryItem in place, so the posted event
        // and the caller share that object.
        Completable.create(emitter -> {
            // On status 1 the parsed extra fields and the favorite flag (1 or 0) are set before
            // the event is posted. The fields are null when item_contents is missing or empty.
            BookRecord d = DbConnectionHolder.getInstance().openDatabase();
            try {
                JSONObject jsonRoot = parseJsonObject(result);
                int status = checkStatus(d, jsonRoot, true);
                if (status == 1) {
                    JSONArray itemsArray = jsonRoot.optJSONArray("item_contents");
                    List<ItemField> itemFields = parseExtendFields(item.itemId, itemsArray);
                    ItemDetailEvent event = new ItemDetailEvent(true, status);
                    item.fields = itemFields;
                    event.item = item;
                    // The favorite lookup uses the item's own library id and item id together with
                    // libId, pageId and rootCat.
                    boolean isFav = FavoriteRepository.getInstance().isFavorite(item.libraryId, item.itemId, libId, pageId, rootCat);
                    item.favorite = isFav ? 1 : 0;
                    EventBus.getDefault().post(event);
                } else {
                    ItemDetailEvent event = new ItemDetailEvent(false, status);
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e1) {
                AppLogger.log(e1);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, AppLogger::log);
    }

    /**
     * 微件
     * 搜索结果返回
     */
    @SuppressLint("CheckResult")
    public static void loadSearchResult(String result, int libId, String rootCat, String keyword) {
        Completable.create(emitter -> {

            // The highlight color is read on the io thread before the connection opens.
            int color = VVPApplication.instance.getResources().getColor(R.color.search_list_highlight);

            BookRecord d = DbConnectionHolder.getInstance().openDatabase();
            try {
                JSONObject jsonRoot = parseJsonObject(result);
                int status = checkStatus(d, jsonRoot, true);
                if (status == 1) {
                    JSONArray array = jsonRoot.optJSONArray("searchResult");
                    int totalPage = jsonRoot.optInt("totalPage");
                    // Results are highlighted with the keyword and inserted incrementally under
                    // libId and rootCat.
                    List<LibraryItem> itemList = parseItemsOf(array, 0, libId, rootCat, true, keyword, color);
                    SearchEvent event = new SearchEvent(true, status);
                    event.items = itemList;
                    event.totalPage = totalPage;
                    EventBus.getDefault().post(event);
                } else {
                    SearchEvent event = new SearchEvent(false, status);
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e1) {
                // Unlike the other loaders, an exception here still posts a failed SearchEvent
                // with status 0, as does a subscription error, so a failed parse still reaches the
                // subscriber.
                AppLogger.log(e1);
                SearchEvent event = new SearchEvent(false, 0);
                EventBus.getDefault().post(event);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> {
                    AppLogger.log(e);
                    SearchEvent event = new SearchEvent(false, 0);
                    EventBus.getDefault().post(event);
                });
    }

    /**
     * Refreshes queued books and series when both maps of a pair are non-empty, and broadcasts a
     * shelf reload if any message had an item.
     */
    private static void finishMessages(ArrayList<Message> messages, boolean hasAutoBookOrSeries, StringBuilder builder, HashMap<String, Integer> reqMsgCodeMap, HashMap<String, String> mapPreCataToUpdate, HashMap<String, String> mapPreTitleToUpdate, HashMap<String, String> mapBCataToUpdate, HashMap<String, String> mapBTitleToUpdate) throws JSONException {
        if (!mapBCataToUpdate.isEmpty() && !mapBTitleToUpdate.isEmpty())
            BookDataLoader.refreshPaidItemsAsync(mapBCataToUpdate, mapBTitleToUpdate);
        if (!mapPreCataToUpdate.isEmpty() && !mapPreTitleToUpdate.isEmpty())
            BookDataLoader.refreshSeriesAsync(mapPreCataToUpdate, mapPreTitleToUpdate);
        if (hasAutoBookOrSeries) BroadcastHelper.sendShelfReload();
        // The trailing comma is dropped before the codes are sent, so "A,B," becomes "A,B".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            try {
                if (false) {
                    throw (UnsupportedEncodingException) null;
                }
                AccountApi.checkCodes(builder.toString(), new RequestCallback() {
                    @Override
                    public void onResponse(String result, Map<String, String> head) {
                        // The callback opens and closes its own connection. It passes the shared
                        // messages list and code map to parseBuyResult, so paid periods are set on
                        // those Message objects in place.
                        BookRecord d = DbConnectionHolder.getInstance().openDatabase();
                        try {
                            // -11111 表示有条目免费购买成功
                            if (parseBuyResult(d, result, null, false, messages, reqMsgCodeMap, head) == -11111) {
                                PeriodChecker.refreshShelf(VVPApplication.instance.user.id);
                            }
                        } catch (Exception ex) {
                            AppLogger.log(ex);
                        } finally {
                            DbConnectionHolder.getInstance().closeDatabase();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            } catch (UnsupportedEncodingException e) {
                AppLogger.log(e);
            }
        }
    }

    /**
     * Service types -1 and 6 skip the service record. Any other type saves one with the signed
     * state and time. Signed -1 also sets the application's serviceStateChanged flag. The web item
     * is saved in every case.
     */
    private static void saveServiceWeb(BookRecord d, int userId, int signed, long signedTime, WebItem web) {
        if (web.serviceType != -1 && web.serviceType != 6) {
            ContentValues values = new ContentValues();
            BookRepository.getInstance().saveServiceRecord(d, userId, values,
                    new ServiceRecord(web.serviceId, userId, web.title, signedTime, web.description, web.url, signed, web.serviceType));
            if (signed == -1) {
                VVPApplication.instance.serviceStateChanged = true;
            }
        }
        BookRepository.getInstance().saveWeb(d, web);
    }

    /**
     * Reorders the values to AppDao's parameter order, with appIdentifier ahead of companyId.
     */
    private static void saveAppInfo(BookRecord d, int appType, int companyId, String companyIdentifier, String appIdentifier, String coinName, String ossUrl, String shareUrl) {
        AppDao.getInstance().saveAppInfo(d, appType, appIdentifier, companyId, companyIdentifier, coinName, ossUrl, shareUrl);
    }

    /**
     * On status 1 the books are cached either way, but the book-changed broadcast fires only when
     * at least one book survived parsing.
     */
    public static void parseBooksAndNotify(BookRecord d, SessionContext s, String result) throws JSONException {
        JSONObject jsonRoot = parseJsonObject(result);
        if (checkStatus(d, jsonRoot, true) == 1 && !parseBooksOf(d, s, jsonRoot.optJSONArray("book")).isEmpty()) {
            BroadcastHelper.sendBookChanged();
        }
    }

    /**
     * For each result entry, joins the non-empty book ids and counts those missing from the series
     * kept in seriesArray. The ids, thumbnail and new count are then stored through
     * updateSeriesBooks. Example: local ids [1,2] and server ids [1,2,3] give "1,2,3", newCount 1
     * and newIds [3].
     */
    public static void parseSeriesBookIds(BookRecord d, String result, SparseArray<BookFilterRequest> seriesArray) throws JSONException {
        JSONObject jsonRoot = parseJsonObject(result);
        if (checkStatus(d, jsonRoot, true) == 1) {
            AppDao.getInstance().updateApiTime(d, 7);
            JSONArray resultArray = jsonRoot.optJSONArray("result");
            if (resultArray != null) {
                int length = resultArray.length();
                if (length != 0) {
                    HashMap<String, String> mapTitle = new HashMap<>();
                    HashMap<String, String> mapCat = new HashMap<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject seriesObj = resultArray.optJSONObject(i);
                        if (seriesObj != null) {
                            int seriesId = seriesObj.optInt("series_id");
                            String thumbnail = seriesObj.optString("thumbnail");
                            // book_ids is read with getJSONArray, so an entry without it throws
                            // and stops the remaining entries.
                            JSONArray bookIds = seriesObj.getJSONArray("book_ids");
                            BookFilterRequest series = seriesArray.get(seriesId);
                            int newCount = 0;
                            StringBuilder builder = new StringBuilder();
                            ArrayList<String> newIds = new ArrayList<>();
                            if (bookIds != null) {
                                int idCount = bookIds.length();
                                for (int j = 0; j < idCount; j++) {
                                    String bookId = bookIds.optString(j);
                                    if (!TextUtils.isEmpty(bookId)) {
                                        builder.append(bookId).append(",");
                                        // 记录本地系列中还没有的书籍
                                        if (series != null && !series.bookIdList.contains(bookId)) {
                                            newCount++;
                                            newIds.add(bookId);
                                        }
                                    }
                                }
                            }
                            String joinedIds = "";
                            int builderLength = builder.length();
                            if (builderLength > 0) {
                                builderLength--;
                                builder.deleteCharAt(builderLength);
                                joinedIds = builder.toString();
                            }
                            // The update runs for series that seriesArray does not hold too. Only
                            // the refresh queue needs a local series, since it reads the
                            // identifiers.
                            if (BookRepository.getInstance().updateSeriesBooks(d, seriesId, thumbnail, false, joinedIds, newCount, newIds)
                                    && series != null) {
                                mapTitle.put(String.valueOf(seriesId), String.valueOf(series.identifier));
                                mapCat.put(String.valueOf(seriesId), String.valueOf(series.companyIdentifier));
                            }
                        }
                    }
                    // All refreshes collected in the loop are started as one async call.
                    if (!mapTitle.isEmpty() && !mapCat.isEmpty()) {
                        BookDataLoader.refreshSeriesAsync(mapTitle, mapCat);
                    }
                }
            }
        }
    }

    /**
     * Parses the account records, dropping other companies' records, and lets syncBuyRecords fill
     * the four maps with items to refresh. Async refreshes start for each pair of maps that are
     * both non-empty.
     */
    private static void saveBuyRecords(BookRecord d, JSONArray recordArray, int userId) throws JSONException {
        ArrayList<BuyRecord> records = new ArrayList<>();
        parseBuyRecords(d, records, recordArray, userId, false);
        HashMap<String, String> bookTitles = new HashMap<>();
        HashMap<String, String> seriesTitles = new HashMap<>();
        HashMap<String, String> bookCats = new HashMap<>();
        HashMap<String, String> seriesCats = new HashMap<>();
        BookRepository.getInstance().syncBuyRecords(d, bookTitles, bookCats, seriesTitles, seriesCats, records);
        if (!bookTitles.isEmpty() && !bookCats.isEmpty()) {
            BookDataLoader.refreshPaidItemsAsync(bookTitles, bookCats);
        }
        if (!seriesTitles.isEmpty() && !seriesCats.isEmpty()) {
            BookDataLoader.refreshSeriesAsync(seriesTitles, seriesCats);
        }
        // The records are saved before removeStaleRecords runs for the same user, and the change
        // broadcast comes last.
        PeriodDao.getInstance().saveBuyRecords(d, records);
        PeriodDao.getInstance().removeStaleRecords(d, userId);
        BroadcastHelper.sendRecordChanged();
    }

    /**
     * Sets boughtBySeries for isSeries 2 whatever the item type is; other values leave it as it
     * was.
     */
    private static void markSeriesBought(SaleItem item, int isSeries) {
        if (isSeries == 2) {
            item.boughtBySeries = true;
        }
    }

    /**
     * Applies only to books (itemType 1) whose series was bought. A null item is ignored.
     */
    private static void markBoughtIfSeries(JSONObject object, SaleItem item) {
        int isSeries = object.optInt("is_exist_buy_series");
        if (item != null && item.itemType == 1 && isSeries == 2) {
            item.boughtBySeries = true;
        }
    }

    /**
     * Returns {user, status}. Statuses 1 and 1216 build a user and copy its phone into account,
     * and any other status leaves the user null. checkStatus runs with false, so 1215 logs no one
     * out here.
     */
    public static Object[] parseRegisterUser(BookRecord d, Map<String, String> head, String result) throws IOException, JSONException {
        Object[] objects = new Object[2];
        KickMemberInfo user = null;
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        int status = checkStatus(d, jsonRoot, false);
        if (status == 1 || status == 1216) {
            user = buildUser(jsonRoot.optJSONObject("user"), System.currentTimeMillis(), 1);
            user.account = user.phone;
        }
        objects[0] = user;
        objects[1] = status;
        return objects;
    }

    /**
     * Returns share_url on status 1, and null otherwise.
     */
    public static String parseShareUrl(BookRecord d, String result) throws JSONException {
        JSONObject jsonRoot = parseJsonObject(result);
        return checkStatus(d, jsonRoot, false) == 1 ? jsonRoot.optString("share_url") : null;
    }

    /**
     * Builds a WebItem from the info object of the signed service and saves it with the sign
     * state. The info object must be present on status 1.
     */
    public static void parseServiceSign(BookRecord d, String result, int userId) throws JSONException {
        JSONObject jsonRoot = parseJsonObject(result);
        if (checkStatus(d, jsonRoot, false) == 1) {
            int serviceType = jsonRoot.optInt("service_type");
            int serviceId = jsonRoot.optInt("service_id");
            JSONObject info = jsonRoot.optJSONObject("info");
            // signed defaults to -1, which saveServiceWeb answers by setting serviceStateChanged.
            int signed = info.optInt("signed", -1);
            long signedTime = info.optLong("signed_time");
            // A zero signed_time falls back to the current time in seconds, so a clock at 5000 ms
            // gives 5.
            long time = signedTime == 0L ? System.currentTimeMillis() / 1000L : signedTime;
            boolean hasRead = BookRepository.getInstance().isRead(d, serviceId, serviceType);
            String title = info.optString("cmn_title");
            String description = info.optString("cmn_describe");
            String source = info.optString("cmn_source");
            int coverStyle = info.optInt("cmn_cover_style");
            String newsCover = info.optString("cmn_news_cover");
            String dailyCover = info.optString("cmn_daily_cover");
            int titleShowInClient = info.optInt("cmn_title_show_in_client");
            long createTime = info.optLong("create_time", -1L);
            long startDate;
            long endDate;
            // Type 6 starts at createdate and has no end. Other types use startdate and enddate.
            // All are scaled by 1000.
            if (serviceType == 6) {
                startDate = info.optLong("createdate") * 1000L;
                endDate = 0L;
            } else {
                startDate = info.optLong("startdate") * 1000L;
                endDate = info.optLong("enddate") * 1000L;
            }
            String url = info.optString("url");
            int likes = 0;
            int comment = 0;
            int share = 0;
            int likesCnt = 0;
            int commentCnt = 0;
            int shareCnt = 0;
            JSONObject cmnFunObj = info.optJSONObject("cmn_fun");
            if (cmnFunObj != null) {
                likes = cmnFunObj.optInt("likes");
                comment = cmnFunObj.optInt("comment");
                share = cmnFunObj.optInt("share");
                likesCnt = cmnFunObj.optInt("likes_cnt");
                commentCnt = cmnFunObj.optInt("comment_cnt");
                shareCnt = cmnFunObj.optInt("share_cnt");
            }
            // -10086 为占位值
            saveServiceWeb(d, userId, signed, time,
                    new WebItem(-10086, -10086, title, description, -10086, serviceType, serviceId, 1, -10086, -10086, url, newsCover, hasRead, source, likesCnt, startDate,
                    "", endDate, "", titleShowInClient, likes, comment, share, coverStyle, commentCnt, shareCnt, dailyCover, createTime));
        }
    }

    /**
     * Keeps the names of pages 1, 3, 4 and 6 and ignores other ids. A later entry with the same id
     * overwrites an earlier one. All four names are written, so a page absent from the array is
     * stored as empty.
     */
    private static void savePageNames(JSONArray pageArray) throws JSONException {
        String pageOneName = "";
        String pageThreeName = "";
        String pageSixName = "";
        String pageFourName = "";
        if (pageArray != null) {
            int length = pageArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = pageArray.getJSONObject(i);
                int pageId = jsonObject.optInt("page_id");
                if (pageId == 1) {
                    pageOneName = jsonObject.optString("page_name");
                } else if (pageId == 3) {
                    pageThreeName = jsonObject.optString("page_name");
                } else if (pageId == 6) {
                    pageSixName = jsonObject.optString("page_name");
                } else if (pageId == 4) {
                    pageFourName = jsonObject.optString("page_name");
                }
            }
        }
        AppPrefs.savePageOneName(pageOneName);
        AppPrefs.savePageThreeName(pageThreeName);
        AppPrefs.savePageSixName(pageSixName);
        AppPrefs.savePageFourName(pageFourName);
    }

    /**
     * Status 1 clears the user cache. 1215 is returned as is, since checkStatus has already logged
     * the user out. Any other status becomes the first error code.
     */
    public static int parseLogoutResult(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        int status = checkStatus(d, jsonRoot, true);
        if (status != 1) {
            if (status != 1215) {
                status = parseErrorCode(jsonRoot);
            }
        } else {
            clearUserCache(d);
        }
        return status;
    }

    /**
     * 取 errorMessage 中第一个错误码
     */
    private static int parseErrorCode(JSONObject jsonRoot) {
        // Takes the value under the first key the iterator yields. A missing object or no keys
        // give -1, and a non-numeric value gives 0.
        JSONObject errorObj = jsonRoot.optJSONObject("errorMessage");
        int code = -1;
        if (errorObj != null) {
            Iterator<String> iterator = errorObj.keys();
            if (iterator.hasNext()) {
                code = errorObj.optInt(iterator.next());
            }
        }
        return code;
    }

    /**
     * Null entries are skipped, and each hot word gets -1 in the slot after company id.
     */
    private static List<KeywordModel> parseHotWords(JSONArray array) throws JSONException {
        List<KeywordModel> hotWords = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        int id = jsonObject.optInt("id");
                        String word = jsonObject.optString("word");
                        int searchCount = jsonObject.optInt("search_count");
                        long updateTime = jsonObject.optLong("update_time");
                        int libraryId = jsonObject.optInt("library_id");
                        int companyId = jsonObject.optInt("company_id");
                        int hot = jsonObject.optInt("hot");
                        hotWords.add(new KeywordModel(id, word, searchCount, updateTime, libraryId,
                                companyId, -1, hot));
                    }
                }
            }
        }
        return hotWords;
    }

    /**
     * Like parseStatusOrError, except that 1215 is returned unchanged rather than mapped to an
     * error code.
     */
    public static int parseStatusAllowKick(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        int status = checkStatus(d, jsonRoot, true);
        return status != 1 && status != 1215 ? parseErrorCode(jsonRoot) : status;
    }

    /**
     * Status 1 with a user object completes the login through LoginHelper, using the current time
     * as the timestamp. Status 1 without one becomes 1110. 1216 passes through, and any other
     * status becomes the first error code.
     */
    public static int parseLoginResult(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        int status = checkStatus(d, jsonRoot, true);
        if (status == 1) {
            JSONObject userObj = jsonRoot.optJSONObject("user");
            if (userObj != null) {
                LoginHelper.onLoginSuccess(d, buildUser(userObj, System.currentTimeMillis(), 1));
            } else {
                status = 1110;
            }
        } else if (status != 1216) {
            status = parseErrorCode(jsonRoot);
        }
        return status;
    }

    /**
     * On status 1 this stamps API slot 3. With a user object, it then copies the fields onto the
     * current user and saves them. A missing user object changes nothing except the API time.
     */
    public static void parseUserInfo(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        if (checkStatus(d, jsonRoot, true) == 1) {
            AppDao.getInstance().updateApiTime(d, 3);
            JSONObject userObj = jsonRoot.optJSONObject("user");
            if (userObj != null) {
                KickMemberInfo user = buildUser(userObj, System.currentTimeMillis(), 1);
                applyUserInfo(user);
                ItemDao.saveUserInfo(user);
            }
        }
    }

    /**
     * Success with a user object applies the profile fields, saves them and refreshes FileStore.
     * Success without one just returns 1.
     */
    public static int parseProfileUpdate(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        int status = checkStatus(d, jsonRoot, true);
        if (status != 1) {
            status = parseErrorCode(jsonRoot);
        } else {
            JSONObject userObj = jsonRoot.optJSONObject("user");
            if (userObj != null) {
                KickMemberInfo user = buildUser(userObj, System.currentTimeMillis(), 1);
                applyUserProfile(user);
                ItemDao.saveUserProfile(user);
                FileStore.refresh();
            }
        }
        return status;
    }

    /**
     * Statuses 1 and 1216 build the user, copy its phone into account and complete the login. The
     * user object must be present then, since buildUser reads it directly. Other statuses become
     * the first error code.
     */
    public static int parseBindResult(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        int status = checkStatus(d, jsonRoot, false);
        if (status != 1 && status != 1216) {
            status = parseErrorCode(jsonRoot);
        } else {
            KickMemberInfo user = buildUser(jsonRoot.optJSONObject("user"), System.currentTimeMillis(), 1);
            user.account = user.phone;
            LoginHelper.onLoginSuccess(d, user);
        }
        return status;
    }

    /**
     * Returns the first book's book_id, or -1 on failure, on an empty array or when the first
     * entry is null. A first entry without book_id throws JSONException.
     */
    static int parseFirstBookId(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        int bookId = -1;
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        if (checkStatus(d, jsonRoot, false) == 1) {
            JSONArray bookArray = jsonRoot.optJSONArray("book");
            if (bookArray != null && bookArray.length() > 0) {
                JSONObject bookObj = bookArray.optJSONObject(0);
                if (bookObj != null) {
                    bookId = bookObj.getInt("book_id");
                }
            }
        }
        return bookId;
    }

    /**
     * Returns the name, logo URL, helpdesk phone and mail in that order, or null on failure. The
     * info time is stamped with the last server time recorded. The info object must exist on
     * status 1.
     */
    public static String[] parseCompanyInfo(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        String[] companyInfo;
        if (checkStatus(d, jsonRoot, false) == 1) {
            AppPrefs.setCompanyInfoTime(VVPApplication.instance.serverTime);
            JSONObject info = jsonRoot.optJSONObject("info");
            companyInfo = new String[]{info.optString("company_name"), info.optString("company_logo_url"),
                    info.optString("helpdesk_tel"), info.optString("helpdesk_mail")};
        } else {
            companyInfo = null;
        }
        return companyInfo;
    }

    /**
     * On status 1 this stamps the app info time in seconds. The settings are saved only when
     * appType is present, pageShowType is present for app types that need it, and the oss URL is
     * non-empty. Otherwise the result becomes Integer.MIN_VALUE.
     */
    public static int parseAppInfo(BookRecord d, String result, Map<String, String> head) throws IOException, JSONException {
        JSONObject jsonRoot = parseJsonObject(requestDecoded(head, result));
        int status = checkStatus(d, jsonRoot, false);
        if (status == 1) {
            AppPrefs.setAppInfoTime(System.currentTimeMillis() / 1000L);
            int appType = jsonRoot.optInt("app_type_id", -1);
            int pageShowType = jsonRoot.optInt("page_show_type", -1);
            int scanStatus = jsonRoot.optInt("app_scanning_status", -1);
            int messageStatus = jsonRoot.optInt("app_message_status", -1);
            String backColorText = jsonRoot.optString("app_backcolor");
            String loginCoverUrl = jsonRoot.optString("app_login_cover_url");
            int loginPageStatus = jsonRoot.optInt("app_login_page_status");
            int displayStyle = jsonRoot.optInt("display_style");
            String forceVersion = jsonRoot.optString("app_force_version");
            String adviceVersion = jsonRoot.optString("app_advice_version");
            int updateStatus = jsonRoot.optInt("app_update_status");
            String shareUrl = jsonRoot.optString("and_share_url");
            int searchStatus = jsonRoot.optInt("app_search_status");
            String searchTip = jsonRoot.optString("app_search_tip_text");
            int relAppId = jsonRoot.optInt("rel_other_app_id");
            int relPageId = jsonRoot.optInt("rel_other_page_id");
            int channelStatus = jsonRoot.optInt("app_channel_status");
            int relCompanyId = jsonRoot.optInt("rel_other_company_id");
            // An empty search tip falls back to a string resource.
            if (TextUtils.isEmpty(searchTip)) {
                searchTip = VVPApplication.instance.getString(R.string.sts_19008);
            }
            savePageNames(jsonRoot.optJSONArray("page"));
            int webOpenStatus = jsonRoot.optInt("and_web_open_status", 1);
            String htmlDomain = jsonRoot.optString("app_html_domain");
            int wxAutoRegister = jsonRoot.optInt("sd_app_wx_auto_register");
            JSONObject configObj = jsonRoot.optJSONObject("config");
            String ossUrl;
            if (configObj != null) {
                ossUrl = configObj.optString("speedOss2Url");
            } else {
                ossUrl = "";
            }
            // Page names were saved above this check, so they are written even when the response
            // is rejected here.
            if (appType != -1 && (!PageTypeTool.needsPageShowType(appType) || pageShowType != -1) && !TextUtils.isEmpty(ossUrl)) {
                int libPageId = PageMapper.toLibPageId(appType, pageShowType);
                AppDao.getInstance().saveOssUrl(d, ossUrl);
                VVPApplication.instance.setOssUrl(ossUrl);
                AppPrefs.saveAppSettings(libPageId, scanStatus, messageStatus, loginPageStatus, displayStyle, forceVersion, adviceVersion, updateStatus, shareUrl, searchStatus,
                        searchTip, webOpenStatus, htmlDomain, relAppId, relPageId, channelStatus, relCompanyId, wxAutoRegister);
                // A missing or malformed color leaves -1, and the stack trace is printed. The
                // login cover URL is saved in either case.
                int backColor = -1;
                try {
                    backColor = Color.parseColor(backColorText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoginPagePrefs.save(backColor, loginCoverUrl);
                AppPrefs.markAppInfoLoaded();
            } else {
                status = Integer.MIN_VALUE;
            }
        }
        return status;
    }
}
