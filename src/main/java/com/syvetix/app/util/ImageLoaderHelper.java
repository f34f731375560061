/*
 * Thin wrappers over the shared Universal Image Loader instance for plain, circular and uncached
 * display, plus a helper that turns a bitmap into a small JPEG.
 */
package com.syvetix.app.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.ByteArrayOutputStream;

/**
 * Universal Image Loader 的封装（BaseApplication 中初始化）
 */
public class ImageLoaderHelper {

    private static final int THUMB_SIZE = 150;

    /**
     * Holds the singleton; BaseApplication re-initialises this same instance, so the field stays
     * usable.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 使用默认配置（内存与磁盘缓存）显示图片
     */
    public static void displayImage(ImageView imageView, String url) {
        imageLoader.displayImage(url, imageView);
    }

    /**
     * 显示圆形图片（头像）
     *
     * @param radius 调用方传 0：圆形
     */
    public static void displayRoundImage(int radius, ImageView imageView, String url) {
        // Built on each call; CircleBitmapDisplayer crops the loaded bitmap to a circle when it is
        // shown.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        imageLoader.displayImage(url, imageView, options);
    }

    /**
     * 不缓存的图片（如图片验证码），每次都从网络读取
     */
    public static void showTempImage(ImageView imageView, String url) {
        // Both caches are off, so repeat calls for the same url fetch it again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        imageLoader.displayImage(url, imageView, options);
    }

    /**
     * 缩放为 150x150 并压缩为 JPEG 字节（微信分享缩略图）；bmp 为 null 时返回 null
     *
     * @param recycle 是否回收传入的 bmp
     */
    public static byte[] bmpToScaledByteArray(Bitmap bmp, boolean recycle) {
        if (bmp == null) {
            return null;
        }
        // Any aspect ratio is stretched to 150x150; createScaledBitmap may return bmp itself when
        // it is already that size.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 85 on the JPEG scale of 0 to 100.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, output);
        // Only a separate copy is recycled here; the caller's bitmap is recycled only when recycle
        // asks for it.
        if (thumb != bmp) {
            thumb.recycle();
        }
        if (recycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
