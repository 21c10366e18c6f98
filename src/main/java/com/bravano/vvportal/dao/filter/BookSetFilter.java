package com.bravano.vvportal.dao.filter;

import android.content.res.Resources;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bookview.BookStatusUtils;
import com.bravano.vvportal.bookview.BookViewHelper;

/** Sizes of a book set's covers on the screen. */
public class BookSetFilter {
    private static volatile BookSetFilter instance;

    private BookSetFilter() {
    }

    public static BookSetFilter getInstance() {
        if (instance == null) {
            synchronized (BookSetFilter.class) {
                if (instance == null) {
                    instance = new BookSetFilter();
                }
            }
        }
        return instance;
    }

    /**
     * {width, height} in px of the set's covers: layout 1 (the list) uses the detail cover, the
     * others the card's book; square-cover types are as high as wide.
     */
    public int[] computeCoverSizes(BookFilterRequest request, int layoutType) {
        int width;
        int height;
        // Layout 1 uses the detail-page dimensions; any other value uses the card size.
        if (layoutType == 1) {
            Resources res = VVPApplication.instance.getResources();
            width = res.getDimensionPixelSize(R.dimen.book_detail_book_width);
            height = res.getDimensionPixelSize(R.dimen.book_detail_book_height);
        } else {
            int[] card = BookViewHelper.getCardDimensions();
            width = card[0];
            height = card[1];
        }
        // Square types reuse the width, so a 200 by 280 card gives {200, 200}.
        return new int[]{width, BookStatusUtils.isSquareCoverType(request.type) ? width : height};
    }
}
