/*
 * Builds the image URLs the app requests from the configured file server, and picks
 * device-dependent thumbnail sizes ("/t1.jpg" to "/t3.jpg") through DeviceConfig. It also creates
 * the system intent used to pick an image, decodes local files with optional downsampling, and
 * assigns per-type placeholder images to views. Each remote URL starts with
 * serverConfig.fileServerUrl + "/files/" + vvCode. The book-specific getters all funnel through
 * buildItemUrl into buildResourceUrlWithFlags, which chooses both the path segment and the suffix.
 */
package com.bravano.vvportal.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bookview.BookStatusUtils;
import com.bravano.vvportal.config.DeviceConfig;
import com.bravano.vvportal.util.CommonUtils;

import java.io.File;

public class ImageHelper {

    public static Intent createPickImageIntent(){
        Intent intent = new Intent();

        // Android N and later use ACTION_PICK on the MediaStore external images collection. KitKat
        // up to N uses ACTION_OPEN_DOCUMENT, and older versions use ACTION_GET_CONTENT. The last
        // two add CATEGORY_OPENABLE so that only streams the app can open are offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setAction(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }

        return intent;
    }

    /**
     * Returns null when the file does not exist. A zero width or height skips sampling and decodes
     * at full size.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height){
        Bitmap result = null;
        File file = new File(path);
        if(file.exists()){
            if(width!=0 && height!=0){
                // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // 计算inSampleSize值
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // outWidth and outHeight were filled in by the bounds-only decode above, so that
                // decode must come first.
                options.inSampleSize = CommonUtils.calculateInSampleSize(options.outWidth, options.outHeight, width, height);

                // 使用获取到的inSampleSize值再次解析图片
                result = BitmapFactory.decodeFile(path, options);
            }else{
                result = BitmapFactory.decodeFile(path);
            }
        }
        return result;
    }

    private static String buildImageFileName(int albumId) {
        String albumIdStr = String.valueOf(albumId);

        // For albumId 42 this gives "42.jpg" on large devices and "42_t1.jpg" otherwise.
        return DeviceConfig.isLargeDevice() ? albumIdStr + ".jpg" : albumIdStr + "_t1.jpg";
    }

    public static String buildResourceUrl(int typeCode, String vvCode, String fileTypeFolder, String bookId, boolean isTry) {
        return ImageHelper.buildResourceUrlWithFlags(typeCode, vvCode, fileTypeFolder, bookId, isTry, false);
    }

    public static String buildResourceUrlWithFlags(int resType, String vvCode, String fileTypeFolder, String bookId, boolean isTry, boolean forceCover) {
        // Size precedence is isTry (3), then forceCover (1), then the device size (2 on large
        // devices, 1 otherwise). Media types override whatever was chosen here.
        int size;
        if (isTry) {
            size = 3;
        } else if (forceCover) {
            size = 1;
        } else {
            size = DeviceConfig.isLargeDevice() ? 2 : 1;
        }

        String resPath;
        if (BookStatusUtils.isPdf(resType)) {
            resPath = "/pdf/";
        } else if (BookStatusUtils.isEpub(resType)) {
            resPath = "/epub/";
        } else if (BookStatusUtils.isMedia(resType)) {
            // media images always use the smallest thumbnail
            size = 1;
            resPath = "/media/";
        } else if (BookStatusUtils.isSpecialColumn(resType)) {
            // Special columns get an empty segment, which leaves a double slash in the path.
            resPath = "//";
        } else if (BookStatusUtils.isColumn(resType)) {
            resPath = "/column/";
        } else {
            resPath = "/";
        }
        // Example: a PDF type with vvCode "abc", folder "f" and bookId "7", on a large device and
        // without flags, yields fileServerUrl + "/files/abc/pdf/f/7/t2.jpg".
        return VVPApplication.instance.serverConfig.fileServerUrl + "/files/" + vvCode + resPath + fileTypeFolder + "/" + bookId + ImageHelper.getThumbSuffix(size);
    }

    public static String getPageUrl(Book book) {
        return ImageHelper.buildItemUrl(book, false, false);
    }

    public static String getCoverUrl(Book book) {
        // Passes isTry as true, so the URL ends in "/t3.jpg" unless the book is a media type.
        return ImageHelper.buildItemUrl(book, true, false);
    }

    public static String getSmallCoverUrl(Book book) {
        // forceCover always selects "/t1.jpg".
        return ImageHelper.buildItemUrl(book, false, true);
    }

    /** The company identifier is the vvCode, the book's identifier its folder, and its id the last segment. */
    private static String buildItemUrl(Book book, boolean isTry, boolean forceCover) {
        return ImageHelper.buildResourceUrlWithFlags(book.type, book.companyIdentifier, book.identifier, String.valueOf(book.id), isTry, forceCover);
    }

    public static String buildWeikuListUrl(String vvCode, String presentSlug, String fileIdentifier) {
        // Here the file identifier comes before the present slug. buildBookListUrl uses the
        // opposite order.
        return VVPApplication.instance.serverConfig.fileServerUrl + "/files/" + vvCode + "/image/weikulist/" + fileIdentifier + "/" + presentSlug;
    }

    public static String buildCategoryImageUrl(String vvCode, String folderSlug, String categorySlug, int albumId) {
        return VVPApplication.instance.serverConfig.fileServerUrl + "/files/" + vvCode + "/image/category/" + folderSlug + "/" + categorySlug + "/" + buildImageFileName(albumId);
    }

    public static String buildChannelImageUrl(String vvCode, String folderSlug, String channelSlug, String imageName) {
        return VVPApplication.instance.serverConfig.fileServerUrl + "/files/" + vvCode + "/image/channel/" + folderSlug + "/" + channelSlug + "/" + imageName + getChannelSuffix();
    }

    public static String buildWeikuChannelUrl(String vvCode, String presentSlug, String channelSlug, String fileIdentifier, boolean saveInfo, boolean isLogo) {
        // The size is only used for the non-logo URL: 2 on large devices, 1 otherwise.
        int size = DeviceConfig.isLargeDevice() ? 2 : 1;
        // Returns null when saveInfo is false. With isLogo the URL ends at the logo path and
        // has no thumbnail suffix.
        return saveInfo ? (isLogo ? VVPApplication.instance.serverConfig.fileServerUrl + "/files/" + vvCode + "/image/weikuchannel/" + channelSlug + "/logo/" + presentSlug : VVPApplication.instance.serverConfig.fileServerUrl + "/files/" + vvCode + "/image/weikuchannel/" + channelSlug + "/" + fileIdentifier + "/" + presentSlug + getThumbSuffix(size)) : null;
    }

    public static void setDefaultImage(int bookType, ImageView imageView) {
        // Branch order matters if a type satisfies more than one check, because the first match
        // wins. Types matching none get the channel drawable.
        if (BookStatusUtils.isBook(bookType)) {
            imageView.setImageResource(R.mipmap.bg_def_book);
        } else if (BookStatusUtils.isColumn(bookType)) {
            imageView.setImageResource(R.mipmap.bg_def_columns);
        } else if (BookStatusUtils.isMedia(bookType)) {
            imageView.setImageResource(R.mipmap.bg_def_multimedia);
        } else if (BookStatusUtils.isSpecialColumn(bookType)) {
            imageView.setImageResource(R.mipmap.bg_def_columns);
        } else {
            imageView.setImageDrawable(VVPApplication.instance.getResources().getDrawable(R.drawable.bg_channel));
        }
    }

    public static void loadImage(NetworkImageView imageView, String url) {
        // Passes -1 as the type, so which placeholders are used depends on how BookStatusUtils
        // classifies -1.
        loadImageWithDefault(imageView, url, -1);
    }

    /**
     * The initial values are replaced in every branch. Types that match no category fall back to a
     * plain colour resource.
     */
    public static void loadImageWithDefault(NetworkImageView imageView, String url, int bookType) {
        int error = R.mipmap.bg_def_multimedia;
        int defaultRes = R.mipmap.bg_def_book;

        if (BookStatusUtils.isBook(bookType)) {
            defaultRes = R.mipmap.bg_def_book;
            error = R.mipmap.bg_def_book;
        } else if (BookStatusUtils.isMedia(bookType)) {
            defaultRes = R.mipmap.bg_def_multimedia;
            error = R.mipmap.bg_def_multimedia;
        } else if (BookStatusUtils.isColumn(bookType)) {
            defaultRes = R.mipmap.bg_def_columns;
            error = R.mipmap.bg_def_columns;
        } else if (BookStatusUtils.isSpecialColumn(bookType)) {
            defaultRes = R.mipmap.bg_def_columns;
            error = R.mipmap.bg_def_columns;
        } else {
            defaultRes = R.color.bg_series_def;
            error = R.color.bg_series_def;
        }

        // The error and default images are set before setImageUrl, so they apply to the load that
        // call starts.
        imageView.setErrorImageResId(error);
        imageView.setDefaultImageResId(defaultRes);
        imageView.setImageUrl(url, VVPApplication.instance.imageLoader);
    }

    public static String getUserIconUrl() {
        /** 获取用户头像logo */
        if (VVPApplication.instance.user.logoUrl.startsWith("http")) {
            return VVPApplication.instance.user.logoUrl;
        } else {
            return "http://api.bookportal.example/files/html/users/" + VVPApplication.instance.user.logoUrl;
        }
    }

    private static String getThumbSuffix(int size) {
        String result;
        // Sizes 1, 2 and 3 map to their own thumbnail names. Any other value falls back to
        // "/t1.jpg".
        switch (size) {
            case 1:
                result = "/t1.jpg";
                break;
            case 2:
                result = "/t2.jpg";
                break;
            case 3:
                result = "/t3.jpg";
                break;
            default:
                result = "/t1.jpg";
                break;
        }
        return result;
    }

    public static String buildBookListUrl(String vvCode, String presentSlug, String fileIdentifier) {
        return VVPApplication.instance.serverConfig.fileServerUrl + "/files/" + vvCode + "/image/booklist/" + presentSlug + "/" + fileIdentifier;
    }

    private static String getChannelSuffix() {
        // Large high-resolution devices get "/t3.jpg", other large devices "/t2.jpg", and all
        // remaining devices "/t1.jpg".
        return DeviceConfig.isLargeDevice() ? (DeviceConfig.isHighResolution() ? "/t3.jpg" : "/t2.jpg") : "/t1.jpg";
    }
}
