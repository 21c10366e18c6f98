package com.bravano.vvportal.util;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Book;

/**
 * Text helpers for views and server strings.
 */
public class TextViewHelper {

    /** Sets the text; a null text clears the view. */
    public static void setText(TextView textView, String text) {
        textView.setText(text == null ? "" : text);
    }

    /** An account is a mobile number (11 digits from 1) or a mail address. */
    public static boolean isValidAccount(String account) {
        return account != null && (account.matches("1\\d{10}") || account.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
    }

    /** A missing server value (null, or JSON null read as "null") becomes "". */
    public static String normalize(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }

    /** The price a book sells at now: its discount price within the discount's time, else the current price. */
    public static double getPrice(Book book) {
        long now = System.currentTimeMillis() / 1000;
        // Times are in seconds and both bounds are inclusive; a discountEnd of 0 means there is no
        // discount.
        boolean discounted = book.discountEnd > 0 && now >= book.discountStart && now <= book.discountEnd;
        return discounted ? book.discountPrice : book.currentPrice;
    }

    /** Shows a positive price; true when it did, else the text is cleared. */
    public static boolean bindPlainPrice(Resources res, TextView tvPrice, double price) {
        // Zero and negative prices clear the view.
        setText(tvPrice, price > 0 ? res.getString(R.string.price_format, price) : null);
        return price > 0;
    }

    /** The status of a paid book: free at price 0, else to buy. */
    public static void bindPriceStatus(Resources res, TextView tvStatus, double salePrice) {
        setText(tvStatus, res.getString(salePrice > 0 ? R.string.price_status_buy : R.string.sts_13022));
    }

    /** Shows a positive sale price, followed by the higher original price struck through; true when shown. */
    public static boolean bindSalePrice(Resources res, TextView tvPrice, double originalPrice, double salePrice) {
        if (!bindPlainPrice(res, tvPrice, salePrice)) return false;
        // An original price that is not higher shows only the sale price, already set above.
        if (originalPrice > salePrice) {
            String sale = res.getString(R.string.price_format, salePrice);
            SpannableString text = new SpannableString(sale + " " + res.getString(R.string.price_format, originalPrice));
            // The strike starts after the space, so only the original price is crossed out.
            text.setSpan(new StrikethroughSpan(), sale.length() + 1, text.length(), 0);
            tvPrice.setText(text);
        }
        return true;
    }
}
