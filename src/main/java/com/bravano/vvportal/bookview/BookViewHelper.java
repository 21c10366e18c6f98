/*
 * Static helpers that put book, price, sale-period, order and title data onto Android views, and
 * work out sizes and column counts from DeviceConfig (tablet or phone, orientation, screen width,
 * density) and from resources reached through VVPApplication.instance. Small integer codes pass
 * between the methods: getBookActionType turns a status and a sale flag into an action code,
 * getLayoutType folds that code with a layout mode, and bindActionButton uses the code to pick an
 * icon and a view tag. Most label binders set the visibility of their view and report whether it
 * is shown, and bindAllLabels combines those results. The class holds no fields of its own.
 * Timestamps are read as epoch seconds by the relative-time and sale-period methods and as
 * milliseconds by bindDateRange.
 */
package com.bravano.vvportal.bookview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.BookRepository;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.BookDetail;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.bean.OrderItem;
import com.bravano.vvportal.bean.SaleItem;
import com.bravano.vvportal.bean.SeriesItem;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.dao.filter.BookSetFilter;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.multimedia.model.MultimediaItem;
import com.bravano.vvportal.pager.PageChangeListener;
import com.bravano.vvportal.pager.PageScroller;
import com.bravano.vvportal.config.DeviceConfig;
import com.bravano.vvportal.util.TextViewHelper;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class BookViewHelper {

    /**
     * Converts the byte count held as a string in fileSize to megabytes by dividing by 1024 twice,
     * so "3145728" gives 3.0. A string that does not parse as a number leaves the result at 0
     * instead of throwing, so the caller shows "0.00".
     */
    private static double parseSizeMb(BookDetail b) {
        double sizeMb = 0;
        try {
            double d = Double.parseDouble(b.fileSize);
            sizeMb = d / 1024 / 1024;
        } catch (NumberFormatException e) {}
        return sizeMb;
    }

    /**
     * Banner height for a non-sale banner that uses the full screen width, with nothing
     * subtracted.
     */
    public static float getDefaultBannerRatio() {
        return getBannerRatio(false, 0);
    }

    /**
     * Returns a pixel height rather than a bare ratio: the factor chosen by tablet and sale flag
     * is multiplied by the usable width. Only a tablet in landscape showing a non-sale banner also
     * subtracts the landscape banner margin on both sides. For example, on a phone with a non-sale
     * banner, a screen width of 1080 and widthAdjust 0, the result is 0.375 × 1080 = 405.
     */
    public static float getBannerRatio(boolean isSale, int widthAdjust) {
        boolean isTablet = DeviceConfig.isTablet();
        boolean isLandscape = DeviceConfig.isLandscape();
        float ratio;
        if (!isSale) {
            ratio = isTablet ? 0.358f : 0.375f;
        } else {
            ratio = isTablet ? 0.208f : 0.31f;
        }
        if (isTablet && isLandscape && !isSale) {
            return ratio * (DeviceConfig.getScreenWidth() - VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.iv_big_banner_margin_pad_land) * 2 - widthAdjust);
        }
        return ratio * (DeviceConfig.getScreenWidth() - widthAdjust);
    }

    /**
     * Only layout mode 0 looks at the action code: code 2 becomes 0, code 1 stays 1, and any other
     * code, 0 included, becomes 2. Any non-zero layout mode gives 2 whatever the action code.
     */
    public static int getLayoutType(int actionType, int layoutType) {
        if (layoutType == 0) {
            if (actionType == 2) return 0;
            if (actionType != 1) return 2;
            return 1;
        }
        return 2;
    }

    /**
     * In modes 1 and 2 a width above minWidth gives 6 or 5 columns. For example, mode 1 with width
     * 800 and minWidth 600 gives 6. A width at or below minWidth, or any other mode, falls back to
     * 4 for channel type 12 and 1 for all other channel types.
     */
    public static int getGridSpanCount(int layoutMode, int channelType, int width, int minWidth) {
        if (layoutMode == 2 || layoutMode == 1) {
            if (width <= minWidth) {
                return channelType == 12 ? 4 : 1;
            }
            return (layoutMode == 1) ? 6 : 5;
        }
        return channelType == 12 ? 4 : 1;
    }

    /**
     * Status 3 gives 0 for sale and 2 otherwise. Status 2 gives 1 for non-sale only when an app
     * config exists and its loginMode is 2, and 0 in every other case. Statuses 1 and 4 give 0,
     * and any other value gives 2. A null appConfig is checked first, so status 2 never
     * dereferences it.
     */
    public static int getBookActionType(int bookStatus, boolean isSale) {
        if (bookStatus == 3) {
            return isSale ? 0 : 2;
        }
        if (bookStatus == 2) {
            if (VVPApplication.instance.appConfig != null && VVPApplication.instance.appConfig.loginMode == 2) {
                return isSale ? 0 : 1;
            }
            return 0;
        }
        return (bookStatus == 1 || bookStatus == 4) ? 0 : 2;
    }

    /**
     * Runs the status-to-action mapping first and then the layout folding, so the result is one of
     * 0, 1 or 2.
     */
    public static int resolveActionType(int bookStatus, boolean isSale, int layoutMode) {
        return getLayoutType(getBookActionType(bookStatus, isSale), layoutMode);
    }

    /**
     * Picks the channel's dp size for the current form factor and orientation, then scales it by
     * display density and truncates. For example, 120 dp at density 2.0 gives 240 px.
     */
    public static int getScaledSizePx(Channel channel) {
        int dp = DeviceConfig.isTablet()
                ? (DeviceConfig.isLandscape() ? channel.sizePadLandscape : channel.sizePadPortrait)
                : channel.sizePhone;
        return (int) (dp * DeviceConfig.getDisplayMetrics().density);
    }

    /**
     * The returned code does not simply mirror the view's state. A filterable request that is
     * already purchased hides the cover and returns 0. A filterable request that is not purchased
     * shows the cover and returns 2. A request that is not filterable hides the cover but still
     * returns 2. getCoverSizes later treats 0 as the case with no sizes.
     */
    public static int applyCoverVisibility(BookFilterRequest request, ImageView ivCover) {
        int coverVisibility = 0;
        if (BookStatusUtils.isFilterableType(request.filterType) && BookStatusUtils.isFilterableMode(request.filterMode)) {
            if (request.purchased) {
                ivCover.setVisibility(View.INVISIBLE);
            } else {
                ivCover.setVisibility(View.VISIBLE);
                coverVisibility = 2;
            }
        } else {
            ivCover.setVisibility(View.INVISIBLE);
            coverVisibility = 2;
        }
        return coverVisibility;
    }

    /**
     * The action code comes from the book's chargeType and purchased flag rather than the isSale
     * argument, while isSale only selects which icon variant is used. The button is hidden (GONE)
     * when the cover is hidden. The icon setters then skip the image in that case but still write
     * the code into the view tag.
     */
    public static int bindActionButton(boolean isSale, Book book, ImageView btnAction, boolean coverHidden) {
        int actionType = getBookActionType(book.chargeType, book.purchased);
        if (!coverHidden) {
            btnAction.setVisibility(View.VISIBLE);
        } else {
            btnAction.setVisibility(View.GONE);
        }

        if (actionType == 2) {
            setBuyActionIcon(isSale, btnAction, coverHidden);
        } else if (actionType == 1) {
            setLoginActionIcon(isSale, btnAction, coverHidden);
        } else {
            setReadActionIcon(isSale, btnAction, coverHidden);
        }
        return actionType;
    }

    /**
     * Uses 3 columns on a tablet in landscape, 2 on a tablet in portrait and 1 on a phone.
     */
    public static GridLayoutManager createBookGridLayoutManager(Context context) {
        int spanCount = DeviceConfig.isTablet()
                ? (DeviceConfig.isLandscape() ? 3 : 2)
                : 1;
        return new GridLayoutManager(context, spanCount);
    }

    /**
     * Long form of the relative time text.
     */
    public static String formatRelativeTime(Context context, long timestamp) {
        return formatRelativeTimeShort(context, timestamp, false);
    }

    /**
     * The timestamp is in epoch seconds and is compared with the current time in seconds.
     * Differences up to 3600 s use minutes, up to 86400 s use hours, up to 172800 s use a fixed
     * string, and anything older uses a formatted date. For example, 5400 s gives 1 hour, and 45 s
     * gives 0 minutes, which is raised to 1.
     */
    public static String formatRelativeTimeShort(Context context, long timestamp, boolean shortFormat) {
        long now = System.currentTimeMillis() / 1000;
        String timeStr;

        if (timestamp != 0 && now > timestamp) {
            long secondsDiff = now - timestamp;
            if (secondsDiff <= 3600) {
                long minutes = secondsDiff / 60;
                if (minutes == 0) minutes = 1;
                timeStr = shortFormat ?
                        String.format(context.getString(R.string.s0005), minutes) :
                        String.format(context.getString(R.string.s0004), minutes);
            } else if (secondsDiff <= 86400) {
                long hours = secondsDiff / 3600;
                if (hours == 0) hours = 1;
                timeStr = shortFormat ?
                        String.format(context.getString(R.string.s0007), hours) :
                        String.format(context.getString(R.string.s0006), hours);
            } else if (secondsDiff <= 172800) {
                timeStr = shortFormat ?
                        context.getString(R.string.s0009) :
                        context.getString(R.string.s0008);
            } else {
                // The date pattern comes from a string resource and the current locale. The
                // seconds value is multiplied by 1000 because Date takes milliseconds.
                SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.sts_19036), Locale.getDefault());
                timeStr = shortFormat ?
                        String.format(context.getString(R.string.s0011), dateFormat.format(new Date(timestamp * 1000))) :
                        String.format(context.getString(R.string.s0010), dateFormat.format(new Date(timestamp * 1000)));
            }
        } else {
            // A zero timestamp, or one that is not earlier than now, falls back to the one-minute
            // text and does not show a date.
            timeStr = shortFormat ?
                    String.format(context.getString(R.string.s0005), 1) :
                    String.format(context.getString(R.string.s0004), 1);
        }
        return timeStr;
    }

    /**
     * Inserts the value into the format string resource.
     */
    public static String formatLabel(Context context, String value) {
        return String.format(context.getString(R.string.s0013), value);
    }

    /**
     * Falls back to name when title is null or empty.
     */
    public static String getDisplayTitle(Book book) {
        return TextUtils.isEmpty(book.title) ? book.name : book.title;
    }

    /**
     * Requests the cover image, then sizes the view from dimension resources. Square-cover types
     * get the book width for both sides, and all other types get the book height by the book
     * width. The layout params object is changed in place, so the new size applies to the view's
     * existing params. Returns the URL that was requested.
     */
    public static String bindBookCover(BookDetail bookDetail, NetworkImageView nivCover, Resources res) {
        String coverUrl = ImageHelper.getPageUrl(bookDetail.book);
        ImageHelper.loadImageWithDefault(nivCover, coverUrl, bookDetail.book.type);

        ViewGroup.LayoutParams params = nivCover.getLayoutParams();
        int height, width;
        if (BookStatusUtils.isSquareCoverType(bookDetail.book.type)) {
            width = height = res.getDimensionPixelSize(R.dimen.book_detail_book_width);
        } else {
            height = res.getDimensionPixelSize(R.dimen.book_detail_book_height);
            width = res.getDimensionPixelSize(R.dimen.book_detail_book_width);
        }
        params.height = height;
        params.width = width;
        nivCover.setVisibility(View.VISIBLE);
        return coverUrl;
    }

    /**
     * Pages are zero-based. When the page fits completely inside the list, exactly pageSize items
     * are copied. Otherwise the copy runs from the page start to the end of the list. For example,
     * with 10 items and pageSize 4, page 0 gives items 0 to 3, page 2 gives items 8 and 9, and
     * page 3 starts at 12, which is past the end, so it gives an empty list.
     */
    public static ArrayList sublistPage(int page, int pageSize, List list) {
        int start;
        int size = list.size();
        ArrayList result = new ArrayList();
        if ((page + 1) * pageSize <= size) {
            start = page * pageSize;
            for (int i = 0; i < pageSize; i++) {
                result.add(list.get(start + i));
            }
        } else {
            start = page * pageSize;
            for (int i = start; i < size; i++) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    /**
     * Does nothing for any activity that is not a BookSetActivity.
     */
    public static void refreshBookSetActivity(Activity activity) {
        if (activity instanceof BookSetActivity) {
            ((BookSetActivity) activity).refreshBookSet();
        }
    }

    /**
     * Reads the background color from the application-wide theme config.
     */
    public static void setDefaultBackground(View view) {
        view.setBackgroundColor(VVPApplication.instance.themeConfig.backgroundColor);
    }

    /**
     * Picks the channel's dp margin for the form factor and orientation and converts it to pixels
     * by density. The view must carry RecyclerView.LayoutParams, or the cast throws
     * ClassCastException. The left, right and bottom margins are reset to 0.
     */
    public static void setTopMargin(View view, Channel channel) {
        int marginTop = DeviceConfig.isTablet()
                ? (DeviceConfig.isLandscape() ? channel.marginTopPadLandscape : channel.marginTopPadPortrait)
                : channel.marginTopPhone;
        int scaledMarginTop = (int) (marginTop * DeviceConfig.getDisplayMetrics().density);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.setMargins(0, scaledMarginTop, 0, 0);
    }

    /**
     * A null view is ignored. Only flag type 3 shows the multimedia flag, and every other type
     * makes the view INVISIBLE so it still keeps its space.
     */
    public static void setFlagVisibility(ImageView imageView, int flagType) {
        if (imageView != null) {
            if (flagType == 3) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.book_flag_multimedia);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Square-cover types get one string and all other types get the other. Here the value passed
     * as bookStatus is treated as a cover type.
     */
    public static void setCoverLabel(TextView tvInfo, int bookStatus, Resources res) {
        if (BookStatusUtils.isSquareCoverType(bookStatus)) {
            TextViewHelper.setText(tvInfo, res.getString(R.string.sts_17001));
        } else {
            TextViewHelper.setText(tvInfo, res.getString(R.string.sts_11027));
        }
    }

    public static void setDetailLabel(TextView tvCover, BookDetail bookDetail, Resources res) {
        TextViewHelper.setText(tvCover, res.getString(R.string.sts_11035));
    }

    /**
     * Non-sale form of bindTimeLimitText.
     */
    public static void bindTimeLimit(TextView tvDiscount, SeriesItem series, Resources resources, int layoutType) {
        bindTimeLimitText(false, tvDiscount, series, resources, layoutType);
    }

    /**
     * Shows the price with none of the hide options.
     */
    public static void bindPrice(Book book, Resources res, TextView tvPrice, TextView tvStatus) {
        bindPriceDetail(book, res, tvPrice, tvStatus, false, false, false);
    }

    /**
     * Same as bindPrice, but lets the price view collapse when there is no price to show.
     */
    public static void bindPriceWithMode(Book book, Resources res, TextView tvPrice, TextView tvStatus, boolean forceHidePrice) {
        bindPriceDetail(book, res, tvPrice, tvStatus, forceHidePrice, false, false);
    }

    /**
     * Charge type 4 hides both views and returns early; every other type first makes both views
     * visible. Types 1 and 2 set a fixed status string and a plain price. Other types derive the
     * status from the sale price and show the sale price against the original price. When setting
     * visibility, forceHidePrice wins: the view collapses (GONE) only when no price was bound.
     * Without it, statusOnly makes the view INVISIBLE when there is no price or when forceHidePair
     * is set. Otherwise the price stays VISIBLE even if no price was bound.
     */
    public static void bindPriceDetail(Book book, Resources res, TextView tvPrice, TextView tvStatus, boolean forceHidePrice, boolean statusOnly, boolean forceHidePair) {
        if (setPairVisibility(book.chargeType, tvPrice, tvStatus)) return;

        double salePrice = TextViewHelper.getPrice(book);
        boolean hasPrice = false;
        if (book.chargeType == 1) {
            TextViewHelper.setText(tvStatus, res.getString(R.string.sts_13022));
            hasPrice = TextViewHelper.bindPlainPrice(res, tvPrice, salePrice);
        } else if (book.chargeType == 2) {
            TextViewHelper.setText(tvStatus, res.getString(R.string.sts_13018));
            hasPrice = TextViewHelper.bindPlainPrice(res, tvPrice, salePrice);
        } else {
            TextViewHelper.bindPriceStatus(res, tvStatus, salePrice);
            hasPrice = TextViewHelper.bindSalePrice(res, tvPrice, book.originalPrice, salePrice);
        }

        int priceVisibility = View.VISIBLE;
        if (forceHidePrice) {
            if (!hasPrice) {
                priceVisibility = View.GONE;
            }
        } else if (statusOnly) {
            if (!hasPrice || forceHidePair) {
                priceVisibility = View.INVISIBLE;
            }
        }
        tvPrice.setVisibility(priceVisibility);
    }

    /**
     * Charge types 1, 2 and 4 show the size label. Type 3 shows the size label only when
     * orderInfoMode is 0 and otherwise shows the sale count. Any other charge type leaves the
     * label's text and visibility as they were.
     */
    public static void bindBookInfoLabel(BookDetail bookDetail, int orderInfoMode, Resources res, TextView label) {
        if (bookDetail.book.chargeType == 1 || bookDetail.book.chargeType == 4) {
            setSizeLabel(bookDetail, label, res);
        } else if (bookDetail.book.chargeType == 2) {
            setSizeLabel(bookDetail, label, res);
        } else if (bookDetail.book.chargeType == 3) {
            if (orderInfoMode == 0) {
                setSizeLabel(bookDetail, label, res);
            } else {
                TextViewHelper.setText(label, res.getString(R.string.sts_11001, bookDetail.saleCount));
            }
        }
    }

    /**
     * The format argument is contentCount, and the square-cover check chooses between the two
     * format strings.
     */
    private static void setSizeLabel(BookDetail bookDetail, TextView label, Resources res) {
        TextViewHelper.setText(label, res.getString(BookStatusUtils.isSquareCoverType(bookDetail.book.type)
                ? R.string.sts_11003 : R.string.sts_11002, bookDetail.contentCount));
    }

    /**
     * Only showStatus 1 shows the status text, and every other value collapses the view.
     */
    public static void bindOrderStatus(OrderItem item, TextView tvOrderStatus) {
        if (item.showStatus == 1) {
            TextViewHelper.setText(tvOrderStatus, item.statusText);
            tvOrderStatus.setVisibility(View.VISIBLE);
        } else {
            tvOrderStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Only the left padding is set, and the other three sides are reset to 0. Levels 2 and 1 get
     * their own padding, and any other level, including a negative one, gets the level-0 padding.
     */
    public static void setPaddingByLevel(MultimediaItem item, int paddingL0, int paddingL1, int paddingL2, View view) {
        if (item.level == 2) {
            view.setPadding(paddingL2, 0, 0, 0);
        } else if (item.level == 1) {
            view.setPadding(paddingL1, 0, 0, 0);
        } else {
            view.setPadding(paddingL0, 0, 0, 0);
        }
    }

    // Replaces the ViewPager's internal scroller through reflection
    public static void setPagerScroller(PageChangeListener listener, ViewPager viewPager, int duration) {
        // The field is looked up by its name on ViewPager itself; if that name is absent at
        // runtime the NoSuchFieldException is caught, logged, and the pager keeps its own
        // scroller, so paging still works with the default duration.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // The scroller is created with the pager's context and the listener. Its duration is
            // assigned after it is installed, which still reaches the pager because the pager now
            // holds this same instance.
            PageScroller scroller = new PageScroller(viewPager.getContext(), listener);
            field.set(viewPager, scroller);
            scroller.duration = duration;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon is replaced only while the cover is shown, but the tag is written in every case so
     * the view always carries action code 1.
     */
    private static void setLoginActionIcon(boolean isSale, ImageView btnAction, boolean coverHidden) {
        if (!coverHidden) {
            if (isSale) {
                btnAction.setImageResource(R.mipmap.btn_book_set_login);
            } else {
                btnAction.setImageResource(R.mipmap.btn_book_set_login_2);
            }
        }
        btnAction.setTag(R.id.book_set_action_free_type, 1);
    }

    /**
     * For a sale, the text comes from a string resource with its first character raised as
     * superscript. For a non-sale the text is cleared and the view's visibility is left unchanged.
     */
    public static void setSuperscriptPrice(boolean isSale, TextView tvPrice, Resources res) {
        if (isSale) {
            SpannableString ss = new SpannableString(res.getString(R.string.sts_13046));
            // The span covers only the first character of the string.
            ss.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPrice.setText(ss);
        } else {
            tvPrice.setText("");
        }
    }

    /**
     * startTime and endTime are epoch seconds. Unlimited items are shown only in layout 1.
     * Day-limited items in layout 0 are INVISIBLE before the start, show the remaining time during
     * the period and show fixed text after it; other layouts show limitDays. Date-range items are
     * always shown, and the text depends on whether now is before, inside or after the range. An
     * item that matches none of the three kinds leaves the view as it was, so it keeps whatever
     * text and visibility it had before.
     */
    public static void bindTimeLimitText(boolean isSale, TextView tvDiscount, SeriesItem item, Resources res, int layoutType) {
        long now = System.currentTimeMillis() / 1000;
        if (BookStatusUtils.isUnlimited(item)) {
            if (layoutType == 1) {
                tvDiscount.setVisibility(View.VISIBLE);
                setSuperscriptPrice(isSale, tvDiscount, res);
            } else {
                tvDiscount.setVisibility(View.INVISIBLE);
            }
        } else if (BookStatusUtils.isDayLimited(item)) {
            if (layoutType == 0) {
                if (now >= item.startTime) {
                    tvDiscount.setVisibility(View.VISIBLE);
                    if (now <= item.endTime) {
                        // For example, with 190000 s left, daysLeft is about 2.2, so the count
                        // shown is 2. Anything over 7 days shows the end date instead, and a
                        // fraction of a day is raised to 1.
                        float daysLeft = (item.endTime - now) * 1.0f / 86400f;
                        if (daysLeft > 7.0F) {
                            TextViewHelper.setText(tvDiscount, res.getString(R.string.sts_13042, new SimpleDateFormat(res.getString(R.string.sts_19033), Locale.getDefault()).format(new Date(item.endTime * 1000L))));
                        } else {
                            int daysRemaining = (int) daysLeft;
                            if (daysRemaining == 0) daysRemaining = 1;
                            TextViewHelper.setText(tvDiscount, res.getString(R.string.sts_13054, String.valueOf(daysRemaining)));
                        }
                    } else {
                        TextViewHelper.setText(tvDiscount, res.getString(R.string.sts_13044));
                    }
                } else {
                    tvDiscount.setVisibility(View.INVISIBLE);
                }
            } else {
                tvDiscount.setVisibility(View.VISIBLE);
                TextViewHelper.setText(tvDiscount, res.getString(R.string.sts_13041, item.limitDays));
            }
        } else if (BookStatusUtils.isDateRangeLimited(item)) {
            // Both ends of the range are formatted with the same pattern resource, after
            // converting seconds to milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat(res.getString(R.string.sts_19033), Locale.getDefault());
            String dateRange = res.getString(R.string.sts_13052,
                    sdf.format(new Date(item.startTime * 1000L)),
                    sdf.format(new Date(item.endTime * 1000L)));
            if (now < item.startTime) {
                tvDiscount.setVisibility(View.VISIBLE);
                if (layoutType == 1) {
                    TextViewHelper.setText(tvDiscount, dateRange);
                } else {
                    TextViewHelper.setText(tvDiscount, dateRange + res.getString(R.string.sts_13055));
                }
            } else if (now >= item.startTime && now <= item.endTime) {
                tvDiscount.setVisibility(View.VISIBLE);
                if (layoutType == 1) {
                    TextViewHelper.setText(tvDiscount, dateRange);
                } else {
                    TextViewHelper.setText(tvDiscount, dateRange + res.getString(R.string.sts_13056));
                }
            } else {
                tvDiscount.setVisibility(View.VISIBLE);
                if (layoutType == 1) {
                    TextViewHelper.setText(tvDiscount, dateRange);
                } else {
                    // In non-1 layouts, a range that has already ended drops the dates and shows
                    // only the fixed text.
                    TextViewHelper.setText(tvDiscount, res.getString(R.string.sts_13044));
                }
            }
        }
    }

    /**
     * Returning true tells bindPriceDetail to stop, because charge type 4 shows neither view. Any
     * other type resets both views to VISIBLE before they are bound.
     */
    private static boolean setPairVisibility(int type, TextView tvPrice, TextView tvStatus) {
        if (type == 4) {
            tvPrice.setVisibility(View.INVISIBLE);
            tvStatus.setVisibility(View.INVISIBLE);
            return true;
        } else {
            tvPrice.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Same as setTitleBarText with the second title not emphasized.
     */
    public static boolean setTitleBar(int barType, String firstTitle, String secondTitle, ChannelTitleBar titleBar) {
        return setTitleBarText(barType, firstTitle, secondTitle, titleBar, false);
    }

    /**
     * For bar type 2, an empty title or the literal string "null" is passed as null, and the
     * method returns true. Any other bar type clears both titles and returns false. Unlike
     * updateTitleBar, this never changes the bar's visibility.
     */
    public static boolean setTitleBarText(int barType, String firstTitle, String secondTitle, ChannelTitleBar titleBar, boolean emphasizeSecond) {
        if (barType == 2) {
            String titleOne = (TextUtils.isEmpty(firstTitle) || firstTitle.equals("null")) ? null : firstTitle;
            String titleTwo = (TextUtils.isEmpty(secondTitle) || secondTitle.equals("null")) ? null : secondTitle;
            titleBar.setTitles(titleOne, titleTwo, emphasizeSecond);
            return true;
        }
        titleBar.setTitles(null, null, emphasizeSecond);
        return false;
    }

    // Returns true when none of the labels is shown
    public static boolean bindAllLabels(TextView tvCount, TextView tvTag, TextView tvFileSize, TextView tvAuthor, TextView tvCategory, TextView tvTimeLimit, BookDetail book, Resources res) {
        // Each binder is called and stored before the results are combined, so every view is
        // updated even when an earlier label is hidden. A single short-circuit expression would
        // skip the later binders.
        boolean authorShown = setAuthorLabel(tvAuthor, book, res);
        boolean categoryShown = setCategoryLabel(tvCategory, book, res);
        boolean fileSizeShown = setFileSizeLabel(tvFileSize, book, res);
        boolean countShown = setCountLabel(tvCount, book, res);
        boolean tagShown = setTagLabel(tvTag, book, res);
        boolean timeLimitShown = bindSaleLabel(tvTimeLimit, book.book, res);

        return !authorShown && !categoryShown && !fileSizeShown && !countShown && !tagShown && !timeLimitShown;
    }

    // Returns true when the time-limit label is shown
    private static boolean bindSaleLabel(TextView tvTimeLimit, SaleItem sale, Resources res) {
        // A series that cannot be found hides the label. Otherwise layout type 2 is used, which
        // under bindTimeLimitText hides unlimited items, shows limitDays for day-limited items and
        // uses the non-1 date-range texts.
        SeriesItem series = BookRepository.findSeries(sale.seriesId);
        if (series == null) {
            tvTimeLimit.setVisibility(View.INVISIBLE);
        } else {
            bindTimeLimit(tvTimeLimit, series, res, 2);
        }
        // The result is read back from the view's visibility instead of being tracked, so any
        // branch of bindTimeLimitText that leaves the view invisible counts as not shown.
        return tvTimeLimit.getVisibility() == View.VISIBLE;
    }

    /**
     * Writes a new orderType onto the book. Sort types 1 to 4 copy across directly. Sort type 0
     * also sets orderType 1 but is the only case that returns true. An unknown sort type leaves
     * orderType unchanged and returns false.
     */
    private static boolean setOrderType(Book book, int sortType) {
        if (sortType == 4) {
            book.orderType = 4;
        } else if (sortType == 1) {
            book.orderType = 1;
        } else if (sortType == 3) {
            book.orderType = 3;
        } else if (sortType == 0) {
            book.orderType = 1;
            return true;
        } else if (sortType == 2) {
            book.orderType = 2;
        }
        return false;
    }

    /**
     * The view is hidden when the list is null, empty or has no more than minSize items. For
     * example, minSize 3 with 3 items hides it. collapseView chooses GONE over INVISIBLE.
     */
    public static boolean setVisibleIfNotEmpty(List list, View portraitView, int minSize, boolean collapseView) {
        if (list == null || list.isEmpty() || list.size() <= minSize) {
            if (collapseView) {
                portraitView.setVisibility(View.GONE);
            } else {
                portraitView.setVisibility(View.INVISIBLE);
            }
            return false;
        }
        portraitView.setVisibility(View.VISIBLE);
        return true;
    }

    // Returns [gridCols, apiW, apiSeriesW, stretchW, placholW, seriesW]
    public static int[] computeGridSizes(int gridCols, int apiW, int apiSeriesW, int stretchW,
                                          int placholW, int seriesW, int portLasso,
                                          int land7Lasso, int screenW, double density) {
        // Every value is returned unchanged unless screenW is no more than gridCols times the
        // column count (6 for tablet landscape, 5 for tablet portrait, 4 for phone). In that case
        // gridCols is recomputed from screenW minus 40, or minus 20 on a phone, divided by the
        // count, and the other widths are derived from it. For example, on a phone with screenW
        // 360, gridCols 100, density 2 and portLasso 10: gridCols becomes 85, apiW 170, stretchW
        // 160 and apiSeriesW 80.
        if (DeviceConfig.isTablet()) {
            if (DeviceConfig.isLandscape()) {
                if (screenW <= gridCols * 6) {
                    gridCols = (screenW - 40) / 6;
                    apiW = (int) (gridCols * density);
                    stretchW = apiW - portLasso;
                    apiSeriesW = (int) (stretchW / density);
                    seriesW = apiW - land7Lasso;
                    placholW = (int) (seriesW / density);
                }
            } else if (screenW <= gridCols * 5) {
                gridCols = (screenW - 40) / 5;
                apiW = (int) (gridCols * density);
                stretchW = apiW - portLasso;
                apiSeriesW = (int) (stretchW / density);
                seriesW = apiW - land7Lasso;
                placholW = (int) (seriesW / density);
            }
        } else if (screenW <= gridCols * 4) {
            gridCols = (screenW - 20) / 4;
            apiW = (int) (gridCols * density);
            stretchW = apiW - portLasso;
            apiSeriesW = (int) (stretchW / density);
            seriesW = apiW - land7Lasso;
            placholW = (int) (seriesW / density);
        }
        return new int[]{gridCols, apiW, apiSeriesW, stretchW, placholW, seriesW};
    }

    /**
     * Returns null when there is no index map, when coverIndex is not mapped, when the book list
     * is empty, or when setOrderType reports sort type 0. The mapped index must be valid for
     * books, or get throws. Before that decision is made, setOrderType has already rewritten the
     * book's orderType. The coverVisibility value from applyCoverVisibility is used as the sort
     * type, so 0 gives null and 2 asks the filter for sizes.
     */
    public static int[] getCoverSizes(BookFilterRequest request, int coverIndex, int coverVisibility, int layoutType) {
        if (request.bookIndexMap == null) return null;
        Integer referencedBook = request.bookIndexMap.get(coverIndex);
        if (referencedBook == null) return null;
        int bookIdx = referencedBook;
        if (!request.books.isEmpty() && !setOrderType(request.books.get(bookIdx), coverVisibility)) {
            return BookSetFilter.getInstance().computeCoverSizes(request, layoutType);
        }
        return null;
    }

    /**
     * Width per column minus both container margins and both shadow margins. For example, 1080 / 3
     * − 2 × 8 − 2 × 4 = 336.
     */
    private static int calcCardWidth(int screenW, int containerMargin, int shadowMargin, int count) {
        return (screenW / count) - containerMargin * 2 - shadowMargin * 2;
    }

    /**
     * Normalizes titles the same way as setTitleBarText, but also hides the bar when both titles
     * are absent or when the bar type is not 2. Titles are set only while the bar is shown.
     */
    public static void updateTitleBar(int barType, String titleA, String titleB, ChannelTitleBar channelTitleBar, boolean emphasizeB) {
        if (barType == 2) {
            String a = (TextUtils.isEmpty(titleA) || titleA.equals("null")) ? null : titleA;
            String b = (TextUtils.isEmpty(titleB) || titleB.equals("null")) ? null : titleB;
            if (a == null && b == null) {
                channelTitleBar.setVisibility(View.GONE);
            } else {
                channelTitleBar.setVisibility(View.VISIBLE);
                channelTitleBar.setTitles(a, b, emphasizeB);
            }
        } else {
            channelTitleBar.setTitles(null, null, emphasizeB);
            channelTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for any activity that is not a BookSetActivity.
     */
    public static void resetBookSetActivity(Activity activity) {
        if (activity instanceof BookSetActivity) {
            ((BookSetActivity) activity).resetBookSet();
        }
    }

    /**
     * Needs RecyclerView.LayoutParams on the view and resets all four margins to 0.
     */
    public static void clearMargin(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
    }

    /**
     * Square-cover types get one string and all other types get the other.
     */
    public static void setBookStatusLabel(TextView tvInfo, BookDetail bookDetail, Resources res) {
        TextViewHelper.setText(tvInfo, res.getString(BookStatusUtils.isSquareCoverType(bookDetail.book.type) ? R.string.sts_11015 : R.string.sts_11016));
    }

    /**
     * Times are passed straight to Date here, so they are read as milliseconds. Order type 6 shows
     * only the start. Any other type shows a single time when start and end are equal, and
     * otherwise the two times joined with " - ".
     */
    public static void bindDateRange(OrderItem item, TextView textView) {
        String dateRange;
        if (item.orderType == 6) {
            SimpleDateFormat sdf = getDateFormat();
            dateRange = sdf.format(new Date(item.startTime));
        } else {
            SimpleDateFormat sdf = getDateFormat();
            if (item.startTime == item.endTime) {
                dateRange = sdf.format(new Date(item.startTime));
            } else {
                dateRange = sdf.format(new Date(item.startTime)) + " - " + sdf.format(new Date(item.endTime));
            }
        }
        TextViewHelper.setText(textView, dateRange);
    }

    /**
     * The buy icon is replaced only while the cover is shown, and the tag is set to 2 in every
     * case.
     */
    private static void setBuyActionIcon(boolean isSale, ImageView btnAction, boolean coverHidden) {
        if (!coverHidden) {
            if (isSale) {
                btnAction.setImageResource(R.mipmap.btn_book_set_buy);
            } else {
                btnAction.setImageResource(R.mipmap.btn_book_set_buy_2);
            }
        }
        btnAction.setTag(R.id.book_set_action_free_type, 2);
    }

    // Returns [bookW, bookH, vertMargin, sideMargin, cardW, cardH]
    public static int[] getCardDimensions() {
        // strideW is the width one card takes with its margins. The book width shrinks only when
        // the screen cannot fit 6 cards (tablet landscape), 4 (tablet portrait) or 3 (phone) at
        // the full stride. For example, with bookW 200, containerMarginH 10 and sideMargin 5,
        // strideW is 230. A phone 600 wide is below 690, so bookW becomes 200 − 20 − 10 = 170 and
        // bookH becomes 221.
        int vertMargin = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.card_shadow_vertical);
        int sideMargin = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.card_shadow_horizontal);
        int btnDeleteSize = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.bs_book_btn_delete_size);
        int topMargin = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.bs_item_layout_margin_t);
        int bookW = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_book_bg_width);
        int containerMarginH = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_item_layout_margin_h);
        int strideW = containerMarginH * 2 + bookW + sideMargin * 2;
        int screenW = DeviceConfig.getScreenWidth();
        if (DeviceConfig.isTablet()) {
            if (DeviceConfig.isLandscape()) {
                if (screenW <= strideW * 6) {
                    bookW = calcCardWidth(screenW, containerMarginH, sideMargin, 6);
                }
            } else if (screenW <= strideW * 4) {
                bookW = calcCardWidth(screenW, containerMarginH, sideMargin, 4);
            }
        } else if (screenW <= strideW * 3) {
            bookW = calcCardWidth(screenW, containerMarginH, sideMargin, 3);
        }
        // Height is 1.3 times the width, truncated. The card adds the delete button size to the
        // width and the top margin to the height.
        int bookH = (int) (bookW * 1.3);
        int cardW = btnDeleteSize + (sideMargin * 2 + bookW);
        int cardH = topMargin + (vertMargin * 2 + bookH);
        return new int[]{bookW, bookH, vertMargin, sideMargin, cardW, cardH};
    }

    /**
     * A new formatter is built on every call, so no formatter instance is shared between callers.
     */
    private static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    }

    /**
     * The read icon is replaced only while the cover is shown, and the tag is set to 0 in every
     * case.
     */
    private static void setReadActionIcon(boolean isSale, ImageView btnAction, boolean coverHidden) {
        if (!coverHidden) {
            if (isSale) {
                btnAction.setImageResource(R.mipmap.btn_book_set_read);
            } else {
                btnAction.setImageResource(R.mipmap.btn_book_set_read_2);
            }
        }
        btnAction.setTag(R.id.book_set_action_free_type, 0);
    }

    /**
     * The label is a prefix from a string resource followed by the category. The first three
     * characters get the item text color and the rest is blue. The text is set directly as a span
     * string rather than through TextViewHelper.
     */
    private static boolean setCategoryLabel(TextView tvCategory, BookDetail b, Resources res) {
        if (TextUtils.isEmpty(b.category)) {
            tvCategory.setVisibility(View.GONE);
            return false;
        }
        tvCategory.setVisibility(View.VISIBLE);
        String text = res.getString(R.string.sts_11007) + b.category;
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(res.getColor(R.color.book_detail_book_item_text));
        spannableString.setSpan(colorSpan, 0, 3, 0);
        ForegroundColorSpan colorSpanBlue = new ForegroundColorSpan(res.getColor(R.color.blue));
        spannableString.setSpan(colorSpanBlue, 3, text.length(), 0);
        tvCategory.setText(spannableString);
        return true;
    }

    /**
     * An empty author collapses the view and counts as not shown in bindAllLabels.
     */
    private static boolean setAuthorLabel(TextView tvAuthor, BookDetail b, Resources res) {
        if (TextUtils.isEmpty(b.book.author)) {
            tvAuthor.setVisibility(View.GONE);
            return false;
        }
        tvAuthor.setVisibility(View.VISIBLE);
        TextViewHelper.setText(tvAuthor, res.getString(R.string.sts_11005, b.book.author));
        return true;
    }

    /**
     * Empty marks collapse the view and count as not shown.
     */
    private static boolean setTagLabel(TextView tvTag, BookDetail b, Resources res) {
        if (TextUtils.isEmpty(b.marks)) {
            tvTag.setVisibility(View.GONE);
            return false;
        }
        tvTag.setVisibility(View.VISIBLE);
        TextViewHelper.setText(tvTag, res.getString(R.string.sts_11020, b.marks));
        return true;
    }

    /**
     * The size is shown in megabytes with two decimals, so 1572864 bytes shows as "1.50". The book
     * type chooses between the two format strings.
     */
    private static boolean setFileSizeLabel(TextView tvFileSize, BookDetail b, Resources res) {
        if (TextUtils.isEmpty(b.fileSize)) {
            tvFileSize.setVisibility(View.GONE);
            return false;
        }
        tvFileSize.setVisibility(View.VISIBLE);
        double sizeMb = parseSizeMb(b);
        DecimalFormat df = new DecimalFormat("0.00");
        String formattedSize = df.format(sizeMb);
        TextViewHelper.setText(tvFileSize, res.getString(
                BookStatusUtils.usesPrimarySizeLabel(b.book.type) ? R.string.sts_11021 : R.string.sts_11030, formattedSize));
        return true;
    }

    /**
     * Checks run in order. Page-count types use pageCount when it is non-zero. Duration types use
     * whole seconds when durationMs is at least 1000, so 125400 shows 125. Square-cover types show
     * pageCount even when it is 0. When no branch gives a label, the view collapses and the method
     * returns false.
     */
    private static boolean setCountLabel(TextView tvCount, BookDetail b, Resources res) {
        String label = "";
        if (BookStatusUtils.isPageCountType(b.book.type) && b.book.pageCount != 0) {
            label = res.getString(R.string.sts_11024, b.book.pageCount);
        } else if (BookStatusUtils.isDurationType(b.book.type) && b.durationMs >= 1000) {
            label = res.getString(R.string.sts_11028, (b.durationMs / 1000));
        } else if (BookStatusUtils.isSquareCoverType(b.book.type)) {
            label = res.getString(R.string.sts_11033, b.book.pageCount);
        }
        if (!TextUtils.isEmpty(label)) {
            TextViewHelper.setText(tvCount, label);
            tvCount.setVisibility(View.VISIBLE);
            return true;
        }
        tvCount.setVisibility(View.GONE);
        return false;
    }
}
