package com.velnoza.logomaker.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prilaren.utils.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The app's folders, all under its files folder: works (".work/"), their covers (".cover/") and
 * the projects that hold each work's images (".Project/", a name ConfigManager.getStickerCategory
 * relies on) under logoKitDir; crops, previews and hand-over files in tempDir; exported images in
 * imageDir. Paths of folders end with "/".
 */
public class FileUtil {
    public static final String logoKitDir = AppContextHolder.context.getFilesDir() + "/LogoKit/";
    public static final String tempDir = logoKitDir + ".temp/";
    public static final String imageDir = logoKitDir + "image/";

    private static FileUtil instance;

    /**
     * Creates the folders on first use.
     */
    public static synchronized FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    private FileUtil() {
        ensureDir(tempDir);
        ensureDir(imageDir);
    }

    public static void ensureDir(String dir) {
        new File(dir).mkdirs();
    }

    /**
     * Creates the file, and its folder, when missing.
     */
    public static void ensureFile(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static String readText(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        }
    }

    public static String readFile(String path) throws IOException {
        return readText(path);
    }

    /**
     * A failed write is only logged.
     */
    public static void writeStringToFile(String text, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a folder with all it holds; a null or empty path is ignored.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        delete(new File(path));
    }

    public static void deletePath(String path) {
        deleteFile(path);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * An existing dest is kept unless overwrite is true; a failed copy is only logged.
     */
    public static void copyFile(File src, File dest, Boolean overwrite) {
        if (dest.exists() && !overwrite) {
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false, and writes nothing, when the asset is missing.
     */
    public static boolean copyAssetFile(Context context, String asset, String dest) {
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyAssetToFile(String asset, String dest) {
        return copyAssetFile(AppContextHolder.context, asset, dest);
    }

    /**
     * The project folder of a template: the one it has, or a new one.
     */
    public static String getProjectPath(String templatePath) {
        if (TextUtils.isEmpty(templatePath)) {
            templatePath = logoKitDir + ".Project/project_" + System.currentTimeMillis() + "/";
        }
        ensureDir(templatePath);
        return templatePath;
    }

    /**
     * The path an element's image is kept at in the project: its present one, or a new one.
     */
    public static String createImagePath(String templatePath, String oldPath) {
        return TextUtils.isEmpty(oldPath) ? templatePath + "image_" + UUID.randomUUID() + ".png" : oldPath;
    }

    public static String createEraserPath(String templatePath, String oldPath) {
        return TextUtils.isEmpty(oldPath) ? templatePath + "eraser_" + UUID.randomUUID() + ".png" : oldPath;
    }

    public static String createTempImagePath() {
        ensureDir(tempDir);
        return tempDir + "crop_" + System.currentTimeMillis() + ".png";
    }

    /**
     * Copies an exported image into the shared Pictures collection (Android 10 and later).
     */
    public static void saveToGallery(File file, boolean isTransparent) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, isTransparent ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/LogoKit");
        Context context = AppContextHolder.context;
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
