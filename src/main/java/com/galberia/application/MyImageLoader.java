package com.galberia.application;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the app-wide Universal Image Loader. Images are kept in memory and on disk unless a
 * screen passes its own display options.
 */
public class MyImageLoader {

    /**
     * Call this Method from {@link GalberiaApplication}'s onCreate method, before any screen asks
     * ImageLoader.getInstance() for an image.
     */
    static void init(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    private MyImageLoader() {
        // no instances
    }
}
