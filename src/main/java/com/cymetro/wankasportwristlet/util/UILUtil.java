/*
 * Configures Universal Image Loader and displays avatar images. initImageLoader must run before
 * any display call, and it sets userOpt as the default options. The three option sets differ only
 * in the placeholder drawable shown while loading, for an empty URI and on failure; all three
 * cache in memory and on disk, fade in, and decode as RGB_565. Display methods build the URI by
 * appending an icon name to Constants.iconsUrl.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class UILUtil {

    /**
     * FadeInBitmapDisplayer(300, true, false, false) fades over 300 ms, but only for images
     * fetched from the network, not those from the disk or memory cache. RGB_565 uses 2 bytes per
     * pixel instead of 4.
     */
    public static DisplayImageOptions userOptForScales = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.user2) // resource or drawable
            .showImageForEmptyUri(R.drawable.user2) // resource or drawable
            .showImageOnFail(R.drawable.user2) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300, true, false, false))
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

    public static DisplayImageOptions groupOpt = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_head_group) // resource or drawable
            .showImageForEmptyUri(R.drawable.default_head_group) // resource or drawable
            .showImageOnFail(R.drawable.default_head_group) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300, true, false, false))
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

    public static DisplayImageOptions userOpt = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_head_user) // resource or drawable
            .showImageForEmptyUri(R.drawable.default_head_user) // resource or drawable
            .showImageOnFail(R.drawable.default_head_user) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300, true, false, false))
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();


    public static void displayUserIco(String ico, ImageView iv) {
        // No options are passed, so the default set in initImageLoader (userOpt) applies.
        ImageLoader.getInstance().displayImage(Constants.iconsUrl + ico, iv);
    }

    public static void displayGroupIco(String ico, ImageView iv) {
        ImageLoader.getInstance().displayImage(Constants.iconsUrl + ico, iv, groupOpt);
    }

    public static void displayUserIcoForScales(String ico, ImageView iv) {
        String uri;
        // Local file URIs pass through unchanged; any other value, including null, is appended to
        // Constants.iconsUrl.
        if (ico != null && ico.startsWith("file:///")) {
            uri = ico;
        }else {
            uri = Constants.iconsUrl + ico;
        }
        ImageLoader.getInstance().displayImage(uri,iv, userOptForScales);
    }

    public static void initImageLoader(Context context) {
        // Turns off the image library's debug and general logging before it is initialised.
        com.nostra13.universalimageloader.utils.L.writeDebugLogs(false);
        com.nostra13.universalimageloader.utils.L.writeLogs(false);
        // The memory cache is an eighth of the maximum heap, e.g. 32 MB for a 256 MB heap. The
        // disk cache holds 50 MB, with file names made from the MD5 of each URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(userOpt).memoryCache(new LruMemoryCache((int)
                (Runtime.getRuntime().maxMemory() / 8))).diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
        // Each memory figure is divided by 1024 twice, giving whole megabytes.
        L.p("内存信息：",Runtime.getRuntime().maxMemory()/1024/1024,
                Runtime.getRuntime().totalMemory()/1024/1024,Runtime.getRuntime().freeMemory()/1024/1024);

    }
}
