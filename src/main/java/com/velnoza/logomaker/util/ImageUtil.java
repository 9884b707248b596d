/*
 * Bitmap helpers that decode a file downsampled to a requested size, write a bitmap to disk as
 * JPEG or PNG, and center-crop and scale a bitmap to a target size. Decoding runs in two passes:
 * one reads only the bounds so calculateInSampleSize can pick a power-of-two factor, then the real
 * decode runs. The two save methods follow the same flow and differ only in format and default
 * extension. Both fall back to a timestamped name in FileUtil.tempDir and report success by
 * returning the path.
 */
package com.velnoza.logomaker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

public class ImageUtil {
    private static HashSet<String> stringSet = new HashSet<>();

    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight){
        // A non-positive requested width or height returns null without touching the file.
        if (reqWidth > 0 && reqHeight > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight; no pixel memory is allocated and
            // decodeFile returns null here.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        } else {
            return null;
        }
    }

    /**
     * Doubles the factor while the halved image still keeps both sides at or above the request, so
     * the decoded bitmap is never smaller than requested. Example: a 4000x3000 image for 1000x1000
     * gives half sides 2000 and 1500. Factor 1 passes, factor 2 gives 1000 and 750, which fails,
     * so 2 is returned and the decode is about 2000x1500. Unknown bounds (zero), or an image
     * already within the request, keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int[] imageSize = new int[]{options.outHeight, options.outWidth};
        int inSampleSize = 1;
        if (imageSize[0] != 0 && imageSize[1] != 0) {
            if (imageSize[0] > reqHeight || imageSize[1] > reqWidth) {
                int halfHeight = imageSize[0] / 2;
                for(int halfWidth = imageSize[1] / 2; halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth; inSampleSize *= 2) {
                }
            }
            return inSampleSize;
        } else {
            return inSampleSize;
        }
    }

    public static String saveJpeg(Bitmap bitmap, String filePath) {
        Log.e("imageUtil","saveBitmap: "+filePath);

        String result = null;
        if(bitmap!=null&&!bitmap.isRecycled()) {
            // The temp directory is created even when the caller supplies its own path.
            FileUtil.ensureDir(FileUtil.tempDir);
            if(filePath==null) {
                filePath=FileUtil.tempDir+System.currentTimeMillis()+".jpg";
            }
            File file = new File(filePath);
            FileOutputStream fos = null;
            try {
                // A failure to create the file is only logged; the FileOutputStream below then
                // gets its own chance to fail.
                FileUtil.ensureFile(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                result = filePath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(fos!=null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed close discards the path and reports null, even though the data
                        // was already flushed.
                        return null;
                    }
            }
        }

        return result;
    }

    public static String savePng(Bitmap bitmap, String filePath) {
        Log.e("imageUtil","saveBitmap: "+filePath);

        String result = null;
        if(bitmap!=null&&!bitmap.isRecycled()) {
            FileUtil.ensureDir(FileUtil.tempDir);
            if(filePath==null) {
                filePath=FileUtil.tempDir+System.currentTimeMillis()+".png";
            }
            File file = new File(filePath);
            FileOutputStream fos = null;
            try {
                FileUtil.ensureFile(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the encoder ignores the quality value and keeps
                // transparency.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                result = filePath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(fos!=null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
            }
        }

        return result;
    }

    /**
     * Scales and center-crops img so it fills orientedWidth by orientedHeight. The axis with the
     * larger scale ratio sets the scale, and the other axis is cropped to the target aspect before
     * scaling. When a new bitmap is produced the input is recycled, so callers must use only the
     * returned bitmap. Any exception returns img as it is.
     */
    public static Bitmap zoomImage(Bitmap img, int orientedWidth, int orientedHeight) {
        long start = System.currentTimeMillis();
        Bitmap ret;
        Bitmap disposal;
        try
        {
            if (img.getWidth()==orientedHeight&&img.getHeight()==orientedHeight)
                return img;

            // 获取这个图片的宽和高
            float width = img.getWidth();
            float height = img.getHeight();

            int way;
            float scale;
            // Example: 1000x500 into 200x200 gives ratios 0.2 and 0.4, so way 0 with scale 0.4.
            // mWidth is 500*(200/200)=500 and x is 250, and the 500x500 center slice scales to
            // 200x200.
            if (orientedWidth/width>=orientedHeight/height)
            {
                scale= (float) orientedWidth/(float)width;
                way=1;
            }
            else if(orientedWidth/width<orientedHeight/height)
            {
                scale = (float) orientedHeight/(float) height;
                way=0;
            }
            else {
                return img;
            }

            // 创建操作图片用的matrix对象
            Matrix matrix = new Matrix();

            // 缩放图片动作
            matrix.postScale(scale, scale);
            if (way == 0) {
                int mWidth = (int) (height * (Float.valueOf(orientedWidth)
                        / Float.valueOf(orientedHeight)));
                int x = (int) (width - mWidth) / 2;
                ret = Bitmap.createBitmap(img, x, 0, mWidth, (int) height,
                        matrix, true);
            }
            else if(way==1)
            {
                int mHeight = (int) (width * Float.valueOf(Float.valueOf(orientedHeight)/ Float.valueOf(orientedWidth)));
                int y = (int) (height-mHeight) / 2;
                ret = Bitmap.createBitmap(img, 0, y, (int)width, mHeight,
                        matrix, true);
            }
            else
            {
                ret= Bitmap.createBitmap(img, 0, 0, (int) width, (int) height,
                        matrix, true);
            }

            if (img != null && !img.isRecycled()&&img!=ret)
            {
                try
                {
                    img.recycle();
                    disposal=ret;
                    System.gc();
                }
                catch (Exception e)
                {
                    return ret;
                }
            }
            else
                disposal=img;
            long cost = System.currentTimeMillis() - start;
            try
            {
                Log.e("imageUtil","zoomImg: "+cost);
                return ret;
            }
            catch (Exception e)
            {
                return disposal;
            }
        }
        catch (Exception e)
        {
            return img;
        }
    }
}
