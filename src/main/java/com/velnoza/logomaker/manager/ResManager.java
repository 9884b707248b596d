/*
 * Maps resource names to files under the app's files directory and to CDN URLs, reports whether
 * each resource is ready, and queues downloads through DownloadHelper. Each kind of resource has a
 * path getter that creates its folder, a URL getter built with DownloadConfig, and usually a state
 * check that answers SUCCESS for an existing file or bundled asset before asking the helper about
 * the URL. Downloads either hand one DownloadTask to the helper or run on a shared five-thread
 * pool, where a multi-file config fetches its parts one after another and stops at the first
 * failure.
 */
package com.velnoza.logomaker.manager;

import android.text.TextUtils;
import android.util.Log;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.bean.Font;
import com.velnoza.logomaker.bean.entity.BannerConfig;
import com.velnoza.logomaker.bean.entity.BgConfig;
import com.velnoza.logomaker.bean.entity.MaterailConfig;
import com.velnoza.logomaker.bean.entity.StickerConfig;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.FontManager;
import com.velnoza.logomaker.download.CustomImageConfig;
import com.velnoza.logomaker.download.DownloadHelper;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.DownloadTask;
import com.velnoza.logomaker.download.ImageConfig;
import com.velnoza.logomaker.download.ListcoverDownloadConfig;
import com.velnoza.logomaker.download.LogoDownloadConfig;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.prilaren.cdn.DownloadConfig;
import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResManager {

    public static boolean debugEnabled =false;
    /**
     * Built eagerly when the class loads, so the constructor runs on first use of ResManager and
     * needs AppContextHolder.context to be set by then.
     */
    private static ResManager instance= new ResManager();
    /**
     * The app's internal files directory; every local path below, including files kept at its
     * root, is resolved against it.
     */
    public File cacheDir;
    /**
     * Counts downloadLogo calls for the log line only; it is changed on the calling thread, not on
     * the pool.
     */
    int logoCount =0;
    /**
     * Returns the eager instance; the locked double check would build one only if the field were
     * null.
     */
    public static ResManager getInstance() {
        if (instance == null) {
            synchronized (ResManager.class){
                if (instance == null) {
                    instance = new ResManager();
                }
            }
        }
        return instance;
    }

    private DownloadHelper downloadHelper;

    /**
     * Private, so objects come only from the static field above.
     */
    private ResManager() {
        downloadHelper = DownloadHelper.getInstance();
        // Reads the files directory once; later path getters reuse this value.
        cacheDir = AppContextHolder.context.getFilesDir();
    }
    public File getLogoJsonFile(String name) {
        // Creates the folder first so a download can write to the returned path; the file itself
        // is not created here.
        FileUtil.ensureDir(cacheDir+"/logojson");
        return new File(cacheDir,"logojson/"+name);
    }
    public File getStickerFile(String name) {


        FileUtil.ensureDir(cacheDir+"/sticker");
        return new File(cacheDir,"sticker/"+name);
    }

    public File getBannerFile(String name) {
        FileUtil.ensureDir(cacheDir+"/banner");
        return new File(cacheDir,"banner/"+name);
    }

    public File getMaskImageFile(String name) {
        FileUtil.ensureDir(cacheDir+"/maskImage");
        return new File(cacheDir,"maskImage/"+name);
    }

    public File getMaterialFile(String name) {
        // The local folder is spelled materail while getMaterialUrl uses material on the server;
        // the two spellings are independent, so renaming one moves where files are saved or
        // fetched and breaks finding existing files.
        FileUtil.ensureDir(cacheDir+"/materail");
        return new File(cacheDir,"materail/"+name);
    }

    public File getBgFile(String name) {
        FileUtil.ensureDir(cacheDir+"/bg");
        return new File(cacheDir, "bg/"+name);
    }


    //Font
    public File getFontFile(String name) {
        FileUtil.ensureDir(cacheDir+"/fonts");
        // The font name passes through FontManager, so the local file, the URL and the asset check
        // in getFontState all use the same mapped file name.
        return new File(cacheDir, "fonts/"+ FontManager.getInstance().getFontFileName(name));
    }

    public File getThumbnailStickerFile(String name) {
        FileUtil.ensureDir(cacheDir+"/thumbnail/sticker");
        // The leading slash in the child path still resolves under cacheDir, because File with a
        // parent turns an absolute child into a relative one.
        return new File(cacheDir,"/thumbnail/sticker/"+name);
    }

    public File getThumbnailBackgroundFile(String name) {
        FileUtil.ensureDir(cacheDir+"/thumbnail/background");
        return new File(cacheDir,"/thumbnail/background/"+name);
    }

    public File getThumbnailMaterialFile(String name) {
        FileUtil.ensureDir(cacheDir+"/thumbnail/materail");
        return new File(cacheDir,"/thumbnail/materail/"+name);
    }

    //Font
    public File getFontImageNormalFile(String name) {
        FileUtil.ensureDir(cacheDir+"/font/image/normal");
        return new File(cacheDir, "/font/image/normal/"+name);
    }

    //Font
    public File getFontImageSelectedFile(String name) {
        FileUtil.ensureDir(cacheDir+"/font/image/selected");
        return new File(cacheDir, "/font/image/selected/"+name);
    }

    //Group
    public File getGroupFile(String name) {
        FileUtil.ensureDir(cacheDir+"/group");
        return new File(cacheDir, "/group/"+name);
    }

    public File getCacheFile(String name) {
        // Creates no folder; names land directly in cacheDir, which is also where list covers and
        // thumbnail logos are kept.
        return new File(cacheDir, name);
    }

    public File getListcoverFile(String name) {
        // List covers share the root location with getThumbnailLogoState, so a cover file and a
        // thumbnail logo of the same name are one file.
        return getCacheFile(name);
    }

    public File getLogo1000File(String name) {
        FileUtil.ensureDir(cacheDir+"/logo1000");
        return new File(cacheDir, "/logo1000/"+name);
    }

    public String getBannerUrl(String name) {
        // Each URL getter prefixes a fixed server folder and passes true as the first argument to
        // DownloadConfig.getUrl; what that flag selects is up to DownloadConfig.
        return DownloadConfig.getInstance().getUrl(true,"banner/" + name);
    }

    public String getMaskImageUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"maskImage/" + name);
    }


    public String getLogoJsonUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"logojson/" + name);
    }
    public String getStickerUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"sticker/" + name);
    }

    public String getMaterialUrl(String name) {
        // The server folder here is material, unlike the local materail folder.
        return DownloadConfig.getInstance().getUrl(true,"material/" + name);
    }



    //获取Background URL
    public String getBackgroundUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"background/" + name);
    }

    //Font
    public String getFontUrl(String name) {
        // Uses the same FontManager mapping as getFontFile so the URL and the saved file name
        // match.
        return DownloadConfig.getInstance().getUrl(true,"font/fontfile/" + FontManager.getInstance().getFontFileName(name));
    }

    //thumbnails
    public String getThumbnailLogoUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"thumbnail/logo/" + name);
    }

    public String getThumbnailLogo1000Url(String name) {
        return DownloadConfig.getInstance().getUrl(true,"thumbnail/logo1000/" + name);
    }

    public String getThumbnailStickerUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"thumbnail/sticker/" + name);
    }

    public String getThumbnailBackgroundUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"thumbnail/background/" + name);
    }

    public String getThumbnailMaterialUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"thumbnail/material/" + name);
    }

    //Font
    public String getFontImageNormalUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"font/image/normal/" +name);
    }

    public String getFontImageSelectedUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"font/image/selected/" +name);
    }

    //Group
    public String getGroupUrl(String name) {
        return DownloadConfig.getInstance().getUrl(true,"group/" +name);
    }

    /**
     * Checks readiness in a fixed order: empty name, then file on disk, then the helper's state
     * for the URL.
     */
    public DownloadState getGroupDownloadState(String name){
        // An empty name counts as ready, so callers with nothing to fetch do not wait on it or
        // queue a download.
        if(TextUtils.isEmpty(name)){
            return DownloadState.SUCCESS;
        }

        File file = getGroupFile(name);
        // A file already on disk wins; otherwise the helper reports the state it tracks for that
        // URL.
        if(file.exists()){
            return DownloadState.SUCCESS;
        }
        String url = getGroupUrl(name);
        return downloadHelper.getFileState(url);
    }

    public DownloadState getThumbnailStickerState(String name){
        if(TextUtils.isEmpty(name)){
            return DownloadState.SUCCESS;
        }

        File file = getThumbnailStickerFile(name);
        if(file.exists()){
            return DownloadState.SUCCESS;
        }
        String url = getThumbnailStickerUrl(name);
        return downloadHelper.getFileState(url);
    }


    public DownloadState getThumbnailMaterialState(String name){
        if(TextUtils.isEmpty(name)){
            return DownloadState.SUCCESS;
        }

        File file = getThumbnailMaterialFile(name);
        if(file.exists()){
            return DownloadState.SUCCESS;
        }

        String url = getThumbnailMaterialUrl(name);
        return downloadHelper.getFileState(url);
    }

    public DownloadState getThumbnailBackgroundState(String name){
        if(TextUtils.isEmpty(name)){
            return DownloadState.SUCCESS;
        }
        File file = getThumbnailBackgroundFile(name);
        if(file.exists()){
            return DownloadState.SUCCESS;
        }

        String url = getThumbnailBackgroundUrl(name);
        return downloadHelper.getFileState(url);
    }

    //字体图片
    public DownloadState getFontImageNormalState(String name) {
        if(TextUtils.isEmpty(name)){
            return DownloadState.SUCCESS;
        }

        File file = getFontImageNormalFile(name);
        if(file.exists()){
            return DownloadState.SUCCESS;
        }

        String url = getFontImageNormalUrl(name);
        return downloadHelper.getFileState(url);
    }

    //字体图片
    public DownloadState getFontImageSelectedState(String name) {
        if(TextUtils.isEmpty(name)){
            return DownloadState.SUCCESS;
        }

        File file = getFontImageSelectedFile(name);
        if(file.exists()){
            return DownloadState.SUCCESS;
        }

        String url = getFontImageSelectedUrl(name);
        return downloadHelper.getFileState(url);
    }

    public DownloadState getBannerState(String name) {
        if(TextUtils.isEmpty(name)){
            return DownloadState.SUCCESS;
        }

        File file = getBannerFile(name);
        if(file.exists()){
            return DownloadState.SUCCESS;
        }

        String url = getBannerUrl(name);
        return downloadHelper.getFileState(url);
    }
    public DownloadState getMaskImageState(String name) {
        if(TextUtils.isEmpty(name)){
            return DownloadState.SUCCESS;
        }

        File file = getMaskImageFile(name);
        if(file.exists()){
            return DownloadState.SUCCESS;
        }

        String url = getMaskImageUrl(name);
        return downloadHelper.getFileState(url);
    }

    public DownloadState getMaskState(String name) {
        // Plain alias for getMaskImageState, so both names answer alike.
        return getMaskImageState(name);
    }

    public DownloadState getStickerState(String name) {
        File file = getStickerFile(name);
        try {
            // A sticker also counts as ready if assets/sticker bundles a file of exactly that
            // name, even with nothing in the files directory; if listing assets throws an
            // IOException it is logged and the URL state is returned instead.
            if(file.exists() || Arrays.asList(MyApplication.context.getResources().getAssets().list("sticker")).contains(name)){
                return DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String url = getStickerUrl(name);
        return downloadHelper.getFileState(url);
    }


    public void downloadBanner(BannerConfig config) {
        String url = getBannerUrl(config.filename);
        // Logs the URL at error level on every banner download.
        Log.e("ResManager", "downloadBanner: "+url );
        File file = getBannerFile(config.filename);
        DownloadTask task = new DownloadTask(url,file,config);
        // Hands the task to the helper and returns at once; the caller does not wait for the file.
        downloadHelper.download(task);
    }

    public void downloadSticker(StickerConfig config) {
        String url = getStickerUrl(config.filename);
        Log.e("ResManager", "downloadSticker: "+url );

        File file = getStickerFile(config.filename);
        DownloadTask task = new DownloadTask(url,file,config);
        downloadHelper.download(task);
    }


    public void downloadMaterial(MaterailConfig config) {
        String url = getMaterialUrl(config.filename);
        File file = getMaterialFile(config.filename);
        DownloadTask task = new DownloadTask(url,file,config);
        downloadHelper.download(task);
    }
    public DownloadState getMaterialState(String name) {

        File file = getMaterialFile( name);
        try {
            // Looks in the assets folder materail, spelled like the local folder, not like the
            // server path.
            if(file.exists() || Arrays.asList(MyApplication.context.getResources().getAssets().list("materail")).contains(name)){
                return DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String url = getMaterialUrl(name);
        return downloadHelper.getFileState(url);
    }


    public DownloadState getFontState(String name) {

        File file = getFontFile(name);
        try {
            // Checks the mapped font file name in assets/fonts, not the raw font name.
            if(file.exists() || Arrays.asList(MyApplication.context.getResources().getAssets().list("fonts")).contains(FontManager.getInstance().getFontFileName(name))){
                return DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String url = getFontUrl(name);
        return downloadHelper.getFileState(url);
    }


    public DownloadState getLogoJsonState(String name) {

        File file = getLogoJsonFile(name);
        if(file.exists()){
            return DownloadState.SUCCESS;
        }

        try {
            // Bundled logo JSON is copied from assets/config/logo into the logojson folder on
            // first check, so later checks and readers find a real file; SUCCESS is returned right
            // after the copy.
            if(Arrays.asList(MyApplication.context.getResources().getAssets().list("config/logo/")).contains(name)) {
                FileUtil.copyAssetToFile("config/logo/"+name,file.getPath());
                return DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when the file is absent and not bundled, or when listing or copying the asset
        // threw.
        String url = getLogoJsonUrl(name);

        return downloadHelper.getFileState(url);
    }


    public DownloadState getThumbnailLogoState(String name){
        // Thumbnail logos live at the root of cacheDir, the same file downloadListcover writes.
        File file = getCacheFile(name);
        if(file.exists()){
            return DownloadState.SUCCESS;
        }
        String url = getThumbnailLogoUrl(name);
        return downloadHelper.getFileState(url);
    }

    public DownloadState getListcoverState(String name) {
        return getThumbnailLogoState(name);
    }

    public DownloadState getThumbnailLogo1000State(String name){
        // The large variant is kept apart in the logo1000 folder, matched by
        // downloadListcover1000.
        File file = getLogo1000File(name);
        if(file.exists()){
            return DownloadState.SUCCESS;
        }
        String url = getThumbnailLogo1000Url(name);
        return downloadHelper.getFileState(url);
    }


    public void downloadFont(Font font) {
        // Both the URL and the file go through the font name mapping, so the result lands where
        // getFontState looks.
        String url = getFontUrl(font.fontName);
        File file = getFontFile(font.fontName);
        DownloadTask task = new DownloadTask(url,file,font);
        downloadHelper.download(task);
    }

    public void downloadBackground(BgConfig config) {
        String url = getBackgroundUrl(config.filename);
        File file = getBgFile(config.filename);
        DownloadTask task = new DownloadTask(url,file,config);
        downloadHelper.download(task);
    }


    public void downloadListcover(ListcoverDownloadConfig config) {
        String url = getThumbnailLogoUrl(config.filename);
        // Saves into the cacheDir root, matching getThumbnailLogoState and getListcoverState.
        File file = getCacheFile(config.filename);
        DownloadTask task = new DownloadTask(url,file,config);
        downloadHelper.download(task);
    }


    public void downloadListcover1000(ListcoverDownloadConfig config) {
        String url = getThumbnailLogo1000Url(config.filename);
        File file = getLogo1000File(config.filename);
        DownloadTask task = new DownloadTask(url,file,config);
        downloadHelper.download(task);
    }

    public DownloadState getBackgroundState(String name) {
        File file = getBgFile( name);
        try {
            if(file.exists() || Arrays.asList(MyApplication.context.getResources().getAssets().list("background")).contains(name)){
                return DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String url = getBackgroundUrl(name);
        return downloadHelper.getFileState(url);
    }


    /**
     * Shared by every method that queues a runnable; at most five run at once, so downloads
     * started together may finish in any order.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);


    public void startDownload(ImageConfig config) {
        // Forwards to downloadImages with no extra work.
        downloadImages(config);
    }

    public void downloadImages(ImageConfig config) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Set on the pool thread, so the state turns ING only when the runnable starts,
                // not when it is queued; within this runnable the config is only ever set to ING
                // or FAIL.
                config.downloadState = (DownloadState.ING);

                // Counts one for a background name plus the size of each non-null list; a
                // background, two stickers and one font give a total of 4.
                int fileCount = (TextUtils.isEmpty(config.bgName) ? 0 : 1) +
                        (config.stickerNames == null ? 0 : config.stickerNames.size()) +
                        (config.materailNames == null ? 0 : config.materailNames.size()) +
                        (config.fontNames == null ? 0 : config.fontNames.size()) +
                        (config.maskNames == null ? 0 : config.maskNames.size());

                // With more than one file the parts are fetched one by one on this pool thread,
                // each task carrying the total and its own position; a single file goes to the
                // helper's asynchronous download instead.
                if (fileCount > 1) {
                    // Position runs across all kinds in the fixed order background, stickers,
                    // materials, fonts, masks; in the example above the background gets 0, the
                    // stickers 1 and 2, and the font 3.
                    int index = 0;
                    if(!TextUtils.isEmpty(config.bgName)) {
                        File file = getBgFile(config.bgName);
                        String url = getBackgroundUrl(config.bgName);
                        DownloadTask task = new DownloadTask(url,file,config);
                        task.setCount(fileCount);
                        task.setIndex(index);
                        // syncDownload blocks this pool thread until the file is done and returns
                        // its exception, or null on success.
                        Exception exception = downloadHelper.syncDownload(task);
                        if (exception != null) {
                            // The first failure marks the whole config FAIL and returns, so later
                            // files are not tried and files already fetched stay on disk.
                            config.downloadState = DownloadState.FAIL;
                            return;
                        }
                        index += 1;

                    }

                    // The size check skips an empty list, which the null check alone would let
                    // through with no effect.
                    if (config.stickerNames != null && config.stickerNames.size() > 0) {
                        for (String stickerName : config.stickerNames) {
                            File file = getStickerFile(stickerName);
                            String url = getStickerUrl(stickerName);
                            DownloadTask task = new DownloadTask(url,file,config);
                            task.setCount(fileCount);
                            task.setIndex(index);
                            Exception e = downloadHelper.syncDownload(task);
                            if (e != null) {
                                config.downloadState = DownloadState.FAIL;
                                return;
                            }
                            // Advanced only after a success, so positions stay consecutive across
                            // kinds.
                            index += 1;
                        }
                    }

                    if (config.materailNames != null && config.materailNames.size() > 0) {
                        for (String materialName : config.materailNames) {
                            File file = getMaterialFile(materialName);
                            String url = getMaterialUrl(materialName);
                            DownloadTask task = new DownloadTask(url,file,config);
                            task.setCount(fileCount);
                            task.setIndex(index);
                            Exception e = downloadHelper.syncDownload(task);
                            if (e != null) {
                                config.downloadState = DownloadState.FAIL;
                                return;
                            }
                            index += 1;
                        }
                    }

                    if (config.fontNames != null && config.fontNames.size() > 0) {
                        for (String fontName : config.fontNames) {
                            File file = getFontFile(fontName);
                            String url = getFontUrl(fontName);
                            DownloadTask task = new DownloadTask(url,file,config);
                            task.setCount(fileCount);
                            task.setIndex(index);
                            Exception e = downloadHelper.syncDownload(task);
                            if (e != null) {
                                config.downloadState = DownloadState.FAIL;
                                return;
                            }
                            index += 1;
                        }
                    }

                    if (config.maskNames != null && config.maskNames.size() > 0) {
                        for (String maskName : config.maskNames) {
                            File file = getMaskImageFile(maskName);
                            String url = getMaskImageUrl(maskName);
                            DownloadTask task = new DownloadTask(url,file,config);
                            task.setCount(fileCount);
                            task.setIndex(index);
                            Exception e = downloadHelper.syncDownload(task);
                            if (e != null) {
                                config.downloadState = DownloadState.FAIL;
                                return;
                            }
                            index += 1;
                        }
                    }
                } else {
                    // At most one file here: only the first non-empty kind is fetched, in the same
                    // priority order; with a count of 0 no branch matches, no task is queued, and
                    // the state stays ING.
                    if (!TextUtils.isEmpty(config.bgName)) {
                        File file = getBgFile(config.bgName);
                        String url = getBackgroundUrl(config.bgName);
                        DownloadTask task = new DownloadTask(url,file,config);
                        downloadHelper.download(task);
                    } else if (config.stickerNames != null && config.stickerNames.size() > 0) {
                        File file = getStickerFile(config.stickerNames.get(0));
                        String url = getStickerUrl(config.stickerNames.get(0));
                        DownloadTask task = new DownloadTask(url,file,config);
                        downloadHelper.download(task);
                    } else if (config.materailNames != null && config.materailNames.size() > 0)
                    {
                        File file = getMaterialFile(config.materailNames.get(0));
                        String url = getMaterialUrl(config.materailNames.get(0));
                        DownloadTask task = new DownloadTask(url,file,config);
                        downloadHelper.download(task);
                    } else if (config.fontNames != null && config.fontNames.size() > 0)
                    {
                        File file = getFontFile(config.fontNames.get(0));
                        String url = getFontUrl(config.fontNames.get(0));
                        DownloadTask task = new DownloadTask(url,file,config);
                        downloadHelper.download(task);
                    }
                    else if (config.maskNames != null && config.maskNames.size() > 0)
                    {
                        File file = getMaskImageFile(config.maskNames.get(0));
                        String url = getMaskImageUrl(config.maskNames.get(0));
                        DownloadTask task = new DownloadTask(url,file,config);
                        downloadHelper.download(task);
                    }
                }
            }
        });
    }



    /**
     * Runs the same steps as downloadImages for a CustomImageConfig: same count, same fixed order,
     * same stop on the first failure, and each DownloadTask carries this custom config.
     */
    public void downloadCustomImages(CustomImageConfig config) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                config.downloadState = (DownloadState.ING);

                // Same count rule: one for a background name plus the size of each non-null list.
                int fileCount = (TextUtils.isEmpty(config.bgName) ? 0 : 1) +
                        (config.stickerNames == null ? 0 : config.stickerNames.size()) +
                        (config.materailNames == null ? 0 : config.materailNames.size()) +
                        (config.fontNames == null ? 0 : config.fontNames.size()) +
                        (config.maskNames == null ? 0 : config.maskNames.size());

                if (fileCount > 1) {
                    int index = 0;
                    if(!TextUtils.isEmpty(config.bgName)) {
                        File file = getBgFile(config.bgName);
                        String url = getBackgroundUrl(config.bgName);
                        DownloadTask task = new DownloadTask(url,file,config);
                        task.setCount(fileCount);
                        task.setIndex(index);
                        // Blocks until this file is done; on failure nothing after it is fetched.
                        Exception exception = downloadHelper.syncDownload(task);
                        if (exception != null) {
                            config.downloadState = DownloadState.FAIL;
                            return;
                        }
                        index += 1;

                    }

                    if (config.stickerNames != null && config.stickerNames.size() > 0) {
                        for (String stickerName : config.stickerNames) {
                            File file = getStickerFile(stickerName);
                            String url = getStickerUrl(stickerName);
                            DownloadTask task = new DownloadTask(url,file,config);
                            task.setCount(fileCount);
                            task.setIndex(index);
                            Exception e = downloadHelper.syncDownload(task);
                            if (e != null) {
                                config.downloadState = DownloadState.FAIL;
                                return;
                            }
                            index += 1;
                        }
                    }

                    // Materials follow stickers, so their positions start after every background
                    // and sticker entry.
                    if (config.materailNames != null && config.materailNames.size() > 0) {
                        for (String materialName : config.materailNames) {
                            File file = getMaterialFile(materialName);
                            String url = getMaterialUrl(materialName);
                            DownloadTask task = new DownloadTask(url,file,config);
                            task.setCount(fileCount);
                            task.setIndex(index);
                            Exception e = downloadHelper.syncDownload(task);
                            if (e != null) {
                                config.downloadState = DownloadState.FAIL;
                                return;
                            }
                            index += 1;
                        }
                    }

                    if (config.fontNames != null && config.fontNames.size() > 0) {
                        for (String fontName : config.fontNames) {
                            File file = getFontFile(fontName);
                            String url = getFontUrl(fontName);
                            DownloadTask task = new DownloadTask(url,file,config);
                            task.setCount(fileCount);
                            task.setIndex(index);
                            Exception e = downloadHelper.syncDownload(task);
                            if (e != null) {
                                config.downloadState = DownloadState.FAIL;
                                return;
                            }
                            index += 1;
                        }
                    }

                    // Masks come last, so their positions end at the total minus one.
                    if (config.maskNames != null && config.maskNames.size() > 0) {
                        for (String maskName : config.maskNames) {
                            File file = getMaskImageFile(maskName);
                            String url = getMaskImageUrl(maskName);
                            DownloadTask task = new DownloadTask(url,file,config);
                            task.setCount(fileCount);
                            task.setIndex(index);
                            Exception e = downloadHelper.syncDownload(task);
                            if (e != null) {
                                config.downloadState = DownloadState.FAIL;
                                return;
                            }
                            index += 1;
                        }
                    }
                } else {
                    // Single-file path as in downloadImages; a count of 0 queues nothing and
                    // leaves the state at ING.
                    if (!TextUtils.isEmpty(config.bgName)) {
                        File file = getBgFile(config.bgName);
                        String url = getBackgroundUrl(config.bgName);
                        DownloadTask task = new DownloadTask(url,file,config);
                        downloadHelper.download(task);
                    } else if (config.stickerNames != null && config.stickerNames.size() > 0) {
                        File file = getStickerFile(config.stickerNames.get(0));
                        String url = getStickerUrl(config.stickerNames.get(0));
                        DownloadTask task = new DownloadTask(url,file,config);
                        downloadHelper.download(task);
                    } else if (config.materailNames != null && config.materailNames.size() > 0)
                    {
                        File file = getMaterialFile(config.materailNames.get(0));
                        String url = getMaterialUrl(config.materailNames.get(0));
                        DownloadTask task = new DownloadTask(url,file,config);
                        downloadHelper.download(task);
                    } else if (config.fontNames != null && config.fontNames.size() > 0)
                    {
                        File file = getFontFile(config.fontNames.get(0));
                        String url = getFontUrl(config.fontNames.get(0));
                        DownloadTask task = new DownloadTask(url,file,config);
                        downloadHelper.download(task);
                    }
                    else if (config.maskNames != null && config.maskNames.size() > 0)
                    {
                        File file = getMaskImageFile(config.maskNames.get(0));
                        String url = getMaskImageUrl(config.maskNames.get(0));
                        DownloadTask task = new DownloadTask(url,file,config);
                        downloadHelper.download(task);
                    }
                }
            }
        });
    }



    public void downloadThumbnail(ThumbnailDownloadConfig config) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = null;
                File file = null;
                // Type codes 1, 3, 4, 5, 6 and 7 pick thumbnail sticker, thumbnail background,
                // thumbnail material, group, normal font image and selected font image; any other
                // code leaves url and file null when the task is built.
                switch (config.type){
                    case 1:
                        url = getThumbnailStickerUrl(config.filename);
                        file = getThumbnailStickerFile(config.filename);
                        break;
                    case 3:
                        url = getThumbnailBackgroundUrl(config.filename);
                        file = getThumbnailBackgroundFile(config.filename);
                        break;
                    case 4:
                        url = getThumbnailMaterialUrl(config.filename);
                        file = getThumbnailMaterialFile(config.filename);
                        break;
                    case 5:
                        url = getGroupUrl(config.filename);
                        file = getGroupFile(config.filename);
                        break;
                    case 6:
                        url = getFontImageNormalUrl(config.filename);
                        file = getFontImageNormalFile(config.filename);
                        break;
                    case 7:
                        url = getFontImageSelectedUrl(config.filename);
                        file = getFontImageSelectedFile(config.filename);
                        break;
                    default:break;
                }

                // Built after the switch so each type shares one download call.
                DownloadTask task = new DownloadTask(url,file,config);

                downloadHelper.download(task);
            }
        });
    }

    public void downloadLogo(LogoDownloadConfig config) {
        // Incremented and logged on the calling thread before the work is queued.
        logoCount++;
        Log.e("ResManager", "downloadLogo: "+logoCount );
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The path getter runs on the pool thread, so the logojson folder is created there
                // rather than by the caller.
                String url = getLogoJsonUrl(config.filename);
                File file = getLogoJsonFile(config.filename);
                DownloadTask task = new DownloadTask(url,file,config);
                downloadHelper.download(task);
            }
        });

    }


}
