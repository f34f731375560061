package com.syvetix.app.global;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.picasso.Picasso;
import com.syvetix.app.http.HttpRequester;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用入口：保存全局Context，并初始化图片加载库（Universal Image Loader 与 Picasso）。
 * 两个图片库的网络请求都经过 HttpRequester.toServer，服务器地址只由一个设置决定。
 */
public class BaseApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // NetworkUtil reads the context when its class loads, so it is set before anything else.
        sContext = this;
        initImageLoader();
        initPicasso();
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(getCacheDir(), "images")))
                .imageDownloader(new ServerImageDownloader(this))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A process creates its Application once; a host that creates a new one in the same
        // process (Robolectric, one per test) gets a loader bound to the new one.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(config);
    }

    private void initPicasso() {
        Picasso picasso = new Picasso.Builder(this)
                .requestTransformer(request -> request.uri == null ? request
                        : request.buildUpon().setUri(Uri.parse(HttpRequester.toServer(request.uri.toString()))).build())
                .build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            // Already set by an earlier Application in this process; Picasso cannot replace it.
            picasso.shutdown();
        }
    }

    /**
     * UIL的网络下载器：图片地址先改写到配置的服务器。
     */
    private static class ServerImageDownloader extends BaseImageDownloader {

        ServerImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            return super.getStreamFromNetwork(HttpRequester.toServer(imageUri), extra);
        }
    }
}
