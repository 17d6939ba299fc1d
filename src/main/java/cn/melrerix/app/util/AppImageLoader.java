/*
 * Provides two lazily created Universal Image Loader instances, plus the configuration and
 * DisplayImageOptions presets they use. initCache resolves a cache directory with getStorageDir
 * and initializes a loader with a weak-reference memory cache and an LRU disk cache; a loader
 * needs this before it displays images. Each option getter builds fresh options per call. All of
 * them cache in memory and on disk and decode scaled down to the target size in RGB_565; they
 * differ only in placeholder drawable and corner rounding.
 */
package cn.melrerix.app.util;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.melrerix.app.AppContext;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;

public class AppImageLoader extends ImageLoader {

    /**
     * volatile lets the unlocked first check in the getters see only a fully built loader.
     */
    private static volatile AppImageLoader instance;
    private static volatile AppImageLoader secondInstance;

    /**
     * Creates the primary loader with double-checked locking on ImageLoader.class, the same lock
     * secondaryInstance uses; the inner check stops two racing threads from each building one. The
     * returned loader is not yet initialized.
     */
    public static AppImageLoader sharedInstance(){

        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new AppImageLoader();
                }
            }
        }

        return instance;
    }

    private final static int MEMORY_CACHE_LIMIT = 16 * 1024 * 1024; // 16 MB
    private final static int DISK_CACHE_LIMIT = 32 * 1024 * 1024; // 32 MB
    private ImageLoaderConfiguration createDiskConfig(File cacheDir) {
        return createLruDiskConfig(cacheDir, DISK_CACHE_LIMIT);
    }

    private ImageLoaderConfiguration createMemoryConfig(File cacheDir, int limit) {
        if (limit <= 0 || limit > MEMORY_CACHE_LIMIT) {
            limit = MEMORY_CACHE_LIMIT;
        }
        return new ImageLoaderConfiguration.Builder(AppContext.appContext).memoryCache(
                        new LRULimitedMemoryCache(limit))
                .diskCache(new UnlimitedDiskCache(cacheDir)).build();
    }

    /**
     * When the LRU disk cache cannot be created, the configuration keeps the weak memory cache and
     * takes the loader's default disk cache.
     */
    private ImageLoaderConfiguration createLruDiskConfig(File cacheDir, long limit) {
        ImageLoaderConfiguration config = null;
        try {
            // LruDiskCache may throw IOException; it names files by the MD5 hash of the image URI
            // and evicts least recently used files once their total passes limit bytes.
            config = new ImageLoaderConfiguration.Builder(AppContext.appContext)
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(
                            new LruDiskCache(cacheDir, new Md5FileNameGenerator(),
                                    limit)).build();
        } catch (IOException e) {
            e.printStackTrace();
            config = new ImageLoaderConfiguration.Builder(AppContext.appContext)
                    .memoryCache(new WeakMemoryCache()).build();
        }
        return config;
    }

    /**
     * Returns a second loader kept apart from sharedInstance, so it can be initialized with a
     * different cache directory.
     */
    public static AppImageLoader secondaryInstance() {
        if (secondInstance == null) {
            synchronized (ImageLoader.class) {
                if (secondInstance == null) {
                    secondInstance = new AppImageLoader();
                }
            }
        }
        return secondInstance;
    }


    /**
     * Blurs a mutable copy with radius 30; passing true tells BitmapBlur to blur that copy in
     * place, so the caller's bitmap is left as it was.
     */
    public Bitmap blurBitmap(Bitmap bitmap){
        return BitmapBlur.blurBitmap(bitmap.copy(bitmap.getConfig(), true), 30,true);
    }

    /**
     * res is shown for an empty URI, while loading and on failure; RGB_565 uses two bytes per
     * pixel and drops alpha.
     */
    public DisplayImageOptions getDisplayOptions(int res){
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(res)
                .showImageOnLoading(res)
                .showImageOnFail(res)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        return options;
    }

    /**
     * path should begin with a separator, because getStorageDir appends it directly to a directory
     * path.
     */
    public void initCache(String path){
        File cacheDir = getStorageDir(path);
        init(createLruDiskConfig(cacheDir, DISK_CACHE_LIMIT));
    }


    /**
     * A 360 pixel corner radius renders square views up to 720 pixels across as circles.
     */
    public DisplayImageOptions getRoundedDisplayOptions(int res){
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(res)
                .showImageOnLoading(res)
                .showImageOnFail(res)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();

        return options;
    }

    /**
     * "/app/img" becomes <external root>/app/img when external storage is mounted and that
     * directory exists or can be created; otherwise the same path under the internal files
     * directory is returned, and that fallback directory is not created here.
     */
    public File getStorageDir(String path){
        File storageDir;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File  file = Environment.getExternalStorageDirectory();
            String mPath = file.getAbsolutePath() + path;
            storageDir = new File(mPath);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            if (!storageDir.exists()) {
                //如果创建目录失败，则改用应用内部存储目录
                String temPath = AppContext.appContext.getFilesDir().getPath() + path;
                storageDir = new File(temPath);
            }
        } else {
            String path1 = AppContext.appContext.getFilesDir().getPath() + path;
            storageDir = new File(path1);
        }
        return storageDir;
    }

    /**
     * Sets no placeholder drawables for empty URIs, loading or failure.
     */
    public DisplayImageOptions getPlainOptions(){

        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Uses a 5 pixel corner radius; getRoundedOptions and getSmallRoundedOptions build the same
     * options.
     */
    public DisplayImageOptions getRoundedCornerOptions(int res){
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .showImageOnLoading(res)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
    }

    /**
     * Rounds like getRoundedDisplayOptions, but with no placeholders.
     */
    public DisplayImageOptions getCircleOptions(){
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
    }

    public DisplayImageOptions getRoundedOptions(int res){
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .showImageOnLoading(res)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

        return options;
    }

    public DisplayImageOptions getSmallRoundedOptions(int res){
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .showImageOnLoading(res)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

        return options;
    }

}
