/*
 * Decodes images from content URIs or file paths into bitmaps of bounded size, then rotates,
 * scales, crops or rounds them. The decode paths first read only the image bounds and the EXIF
 * orientation. They then pick a sample size, decode, rotate, and finish with scaleBitmap or a
 * fixed 1800-pixel cap. Most transforms return a new bitmap and recycle their input when the two
 * differ, so callers must keep only the returned bitmap. Out-of-memory and other failures are
 * mostly caught and turned into null or the unchanged input.
 */
package com.velnoza.logomaker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.velnoza.logomaker.MyApplication;

import java.io.InputStream;

public class BitmapUtils {

    /**
     * Uses FIT_START, so the whole image fits inside the target box uncropped, and recycles the
     * input when a new bitmap is made.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int destWidth, int destHeight) {
        return scaleBitmap(origin, destWidth, destHeight, ScaleType.FIT_START);
    }

    /**
     * Recycles the input by default; pass false through the five-argument overload to keep it
     * usable.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int destWidth, int destHeight, ScaleType scaleType) {
        return scaleBitmap(origin, destWidth, destHeight, scaleType, true);
    }

    /**
     * Returns null for a null bitmap or one with a zero side. Otherwise one uniform scale is
     * applied, and the crop modes then cut the scaled bitmap down to at most destWidth by
     * destHeight. With recycle set, origin is recycled once a distinct scaled bitmap exists.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int destWidth, int destHeight, ScaleType scaleType, boolean recycle) {

        if (origin != null && origin.getWidth() > 0 && origin.getHeight() > 0) {

            // FIT_XY ignores the aspect ratio and stretches straight to the target size.
            if (scaleType == ScaleType.FIT_XY) {
                return resizeBitmap(origin, destWidth, destHeight, recycle);
            }
            Bitmap result = null;
            try {
                int originWidth = origin.getWidth();
                int originHeight = origin.getHeight();

                float heightScaleRatio;
                // Each ratio says how many source pixels map to one target pixel along that axis.
                float widthScaleRatio = originWidth * 1.0F / destWidth;
                float heightScaleRatio1 = originHeight * 1.0F / destHeight;

                // heightScaleRatio ends up holding the single factor used for both axes. Example:
                // origin 400x200 and target 100x100 give ratios 4 and 2.
                heightScaleRatio = switch (scaleType) {
                    // Dividing by the larger ratio makes the image fit inside the box: 1/4 turns
                    // 400x200 into 100x50.
                    case FIT_START -> (widthScaleRatio > heightScaleRatio1) ? (1 / widthScaleRatio) : (1 / heightScaleRatio1);
                    // The crop modes divide by the smaller ratio so the image covers the box: 1/2
                    // turns 400x200 into 200x100, which is then cropped.
                    default -> (widthScaleRatio > heightScaleRatio1) ? (1 / heightScaleRatio1) : (1 / widthScaleRatio);
                };

                Matrix matrix = new Matrix();
                matrix.postScale(heightScaleRatio, heightScaleRatio);
                result = Bitmap.createBitmap(origin,0,0,originWidth,originHeight,matrix,true);
                // Recycling only when createBitmap produced a different object keeps the returned
                // bitmap alive.
                if(recycle){
                    if(origin!=result){
                        origin.recycle();
                    }
                }
                switch (scaleType){
                    case FIT_START:
                        break;
                    case FIT_XY:
                        break;
                    // Takes the middle of the scaled bitmap. For 200x100 and a 100x100 target, x =
                    // (200-100)/2 = 50 and y = 0, so columns 50 to 149 are kept. Negative offsets
                    // are clamped to 0 when the scaled side is already smaller.
                    case CENTER_CROP:{
                        int w = result.getWidth();
                        int h = result.getHeight();
                        int cropWidth = (w - destWidth) / 2;
                        int cropHeight = (h - destHeight) / 2;
                        cropWidth = Math.max(0, cropWidth);
                        cropHeight = Math.max(0, cropHeight);
                        Bitmap newBm =Bitmap.createBitmap(result,cropWidth,cropHeight,Math.min(w,destWidth),Math.min(h,destHeight));

                        if(result!=newBm){
                            result.recycle();
                        }
                        result = newBm;
                        break;
                    }
                    // Keeps the top-left part of the scaled bitmap, up to the target size.
                    case START_CROP:{
                        int w = result.getWidth();
                        int h = result.getHeight();
                        int cropWidth = 0;
                        int cropHeight = 0;
                        Bitmap newBm =Bitmap.createBitmap(result,cropWidth,cropHeight,Math.min(w,destWidth),Math.min(h,destHeight));

                        if(result!=newBm){
                            result.recycle();
                        }
                        result = newBm;
                        break;
                    }
                    // Keeps the bottom-right part. For 200x100 and a 100x100 target, the crop
                    // starts at x = 100, y = 0.
                    case END_CROP:{
                        int w = result.getWidth();
                        int h = result.getHeight();
                        int cropWidth = w - destWidth;
                        int cropHeight = h - destHeight;
                        cropWidth = Math.max(0, cropWidth);
                        cropHeight = Math.max(0, cropHeight);
                        Bitmap newBm =Bitmap.createBitmap(result,cropWidth,cropHeight,Math.min(w,destWidth),Math.min(h,destHeight));
                        if(result!=newBm){
                            result.recycle();
                        }
                        result = newBm;
                        break;
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // On any failure the caller gets the input back instead of null.
                result = origin;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
                result = origin;
            }
            return result;
        }

        // A null bitmap or one with a zero side yields null.
        return null;
    }

    /**
     * Stretches to exactly destWidth by destHeight without filtering. A null input yields null,
     * and the input is recycled only when recycle is set and a new bitmap was made.
     */
    public static Bitmap resizeBitmap(Bitmap origin, int destWidth, int destHeight,boolean recycle) {
        if (origin == null) return null;

        Bitmap result = Bitmap.createScaledBitmap(origin, destWidth, destHeight, false);
        if(recycle){
            if(result!=origin){
                origin.recycle();
            }
        }
        return result;
    }

    /**
     * Divides each side by its target and rounds, then takes the smaller ratio. Example: a
     * 4000x3000 image and a 1000x1000 target give round(3.0)=3 and round(4.0)=4, so 3. It stays 1
     * when neither side exceeds its target, and it can round to 0 when one side is far below its
     * target.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int destWidth, int destHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > destHeight || width > destWidth) {
            final int halfWidth = Math.round(height / (float) destHeight);
            final int halfHeight = Math.round(width / (float) destWidth);

            inSampleSize = Math.min(halfWidth, halfHeight);
        }
        return inSampleSize;
    }

    /**
     * Decodes a content URI at a reduced sample size, applies its EXIF rotation and scales it with
     * scaleType. The result is sized to the adjusted dw by dh, not necessarily to destWidth by
     * destHeight.
     */
    public static Bitmap decodeScaledUri(Uri sourceUri, int destWidth, int destHeight, boolean adjustDestWidthOnLargeDests, ScaleType scaleType) {

        Bitmap result = null;

        try {
            int originWidth = 0, originHeight = 0;
            int orientation = 0;
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are allocated.
                BitmapFactory.decodeStream(MyApplication.context.getContentResolver().openInputStream(sourceUri), null, options);
                originWidth = options.outWidth;
                originHeight = options.outHeight;

                {
                    orientation = readExifRotation(sourceUri);
                }

                // For 90 or 270 degrees the sides are swapped, so the sample size is computed for
                // the image as it will appear after rotation.
                if (orientation % 180 != 0) {
                    int n = originHeight;
                    originHeight = originWidth;
                    originWidth = n;
                    options.outWidth = originWidth;
                    options.outHeight = originHeight;
                }

                int dw = destWidth, dh = destHeight;

                // Doubles the target while both sides are under half the screen, then halves once
                // unless both are under twice the screen. Example on a 1080x1920 screen: 200x200
                // becomes 400, then 800, and stops because 800 is not under 540. Since 800 is
                // under 2160 and 3840, 800x800 is kept.
                if (adjustDestWidthOnLargeDests) {
                    while (dw < ScreenUtil.getScreenWidth()/2.0F && dh < ScreenUtil.getScreenHeight()/2.0F) {
                        dw *= 2;
                        dh *= 2;
                    }

                    if (!(dw < ScreenUtil.getScreenWidth() * 2.0F && dh < ScreenUtil.getScreenHeight() * 2.0F)) {
                        dw /= 2;
                        dh /= 2;
                    }
                }

                // The sample size is taken against the adjusted dw and dh rather than the
                // requested size.
                options.inSampleSize = calculateInSampleSize(options, dw, dh);
                options.inJustDecodeBounds = false;
                Bitmap tmp = null;
                try {
                    // A second stream is opened because the bounds pass consumed the first.
                    tmp = BitmapFactory.decodeStream(MyApplication.context.getContentResolver().openInputStream(sourceUri), null, options);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    return null;
                }
                // Rotation comes before scaling so that scaleBitmap works on the upright width and
                // height. Both steps recycle the bitmap they replace.
                tmp = rotateBitmap(tmp, orientation);
                result = scaleBitmap(tmp, dw, dh, scaleType);

                return result;
            }
        } catch (Exception ignored) {
            // Any exception, such as a URI that cannot be opened, yields null.
            return null;
        }

    }

    public static Bitmap decodeScaledFile(String sourceFile, int destWidth, int destHeight) {
        return decodeScaledFile(sourceFile, destWidth, destHeight, true, ScaleType.FIT_START);
    }

    /**
     * Same steps as decodeScaledUri, but for a file path. decodeFile returns null on a bad path,
     * and that null passes through rotateBitmap and scaleBitmap, so the method returns null.
     */
    public static Bitmap decodeScaledFile(String sourceFile, int destWidth, int destHeight, boolean adjustDestWidthOnLargeDests, ScaleType scaleType) {

        Bitmap result = null;
        int originWidth = 0, originHeight = 0;
        int orientation = 0;
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourceFile, options);

            originWidth = options.outWidth;
            originHeight = options.outHeight;

            {
                orientation = readExifRotation(sourceFile);
            }

            if (orientation % 180 != 0) {
                int n = originHeight;
                originHeight = originWidth;
                originWidth = n;
                options.outWidth = originWidth;
                options.outHeight = originHeight;
            }

            int dw = destWidth, dh = destHeight;
            if (adjustDestWidthOnLargeDests) {
                while (dw < ScreenUtil.getScreenWidth()/2.0F && dh < ScreenUtil.getScreenHeight()/2.0F) {
                    dw *= 2;
                    dh *= 2;
                }
                if (!(dw < ScreenUtil.getScreenWidth() * 2.0F && dh < ScreenUtil.getScreenHeight() * 2.0F)) {
                    dw /= 2;
                    dh /= 2;
                }
            }

            options.inSampleSize = calculateInSampleSize(options, dw, dh);
            options.inJustDecodeBounds = false;
            Bitmap tmp = null;
            try {
                tmp = BitmapFactory.decodeFile(sourceFile, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                return null;
            }
            tmp = rotateBitmap(tmp, orientation);
            result = scaleBitmap(tmp, dw, dh, scaleType);

        }
        return result;
    }

    /**
     * Returns origin itself for multiples of 360 degrees. Otherwise it returns a rotated copy and
     * recycles origin; if the copy cannot be allocated, origin is returned intact.
     */
    public static Bitmap rotateBitmap(Bitmap origin, int orientation) {
        if (origin == null) return null;
        if (orientation % 360 == 0) return origin;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        }
        // This fallback runs only after an out-of-memory error, so origin is not recycled in that
        // case.
        if (result == null) result = origin;
        if (origin != result) {
            origin.recycle();
        }
        return result;
    }

    /**
     * Decodes at FIT_START with the target adjusted to the screen, then crops by fractional
     * bounds. Null bounds mean the whole image.
     */
    public static Bitmap decodeCroppedUri(Uri image, int destWidth, int destHeight, CropRatios.Bounds cropBounds) {
        Bitmap bitmap = BitmapUtils.decodeScaledUri(image, destWidth, destHeight,true, BitmapUtils.ScaleType.FIT_START);
        if(cropBounds==null){
            cropBounds = new CropRatios.Bounds(0,0,1,1);
        }

        if(bitmap==null) return null;

        // left and top are fractions of the bitmap size. right and bottom are scaled the same way
        // and passed to crop as width and height. Example: bounds (0.25, 0.25, 0.75, 0.75) on a
        // 400x400 bitmap give crop(100, 100, 300, 300).
        int left = (int) (cropBounds.left * bitmap.getWidth());
        int top = (int) (cropBounds.top * bitmap.getHeight());
        int width = (int) (cropBounds.right * bitmap.getWidth());
        int height = (int) (cropBounds.bottom * bitmap.getHeight());

        if (left < 0) left = 0;
        if (left > bitmap.getWidth()) left=bitmap.getWidth();

        if (top < 0) top = 0;
        if (top>bitmap.getHeight()) top = bitmap.getHeight();

        // A negative fraction becomes one pixel. A zero width or height is passed on as is, in
        // which case crop fails its createBitmap and returns the bitmap uncropped.
        if (width < 0) width = 1;
        if(width > bitmap.getWidth()) width = bitmap.getWidth();

        if(height<0) height = 1;
        if(height>bitmap.getHeight()) height = bitmap.getHeight();

        return crop(bitmap, left, top, width, height);
    }
    /**
     * File-path version of decodeCroppedUri. It uses the decodeScaledFile defaults: screen
     * adjustment on and FIT_START.
     */
    public static Bitmap decodeCroppedFile(String image, int destWidth, int destHeight, CropRatios.Bounds cropBounds) {
        Bitmap bitmap = decodeScaledFile(image, destWidth, destHeight);
        if(cropBounds==null){
            cropBounds = new CropRatios.Bounds(0,0,1,1);
        }

        if(bitmap==null) return null;

        int left = (int) (cropBounds.left * bitmap.getWidth());
        int top = (int) (cropBounds.top * bitmap.getHeight());
        int width = (int) (cropBounds.right * bitmap.getWidth());
        int height = (int) (cropBounds.bottom * bitmap.getHeight());

        if (left < 0) left = 0;
        if (left > bitmap.getWidth()) left=bitmap.getWidth();

        if (top < 0) top = 0;
        if (top>bitmap.getHeight()) top = bitmap.getHeight();

        if (width < 0) width = 1;
        if(width > bitmap.getWidth()) width = bitmap.getWidth();

        if(height<0) height = 1;
        if(height>bitmap.getHeight()) height = bitmap.getHeight();

        return crop(bitmap, left, top, width, height);
    }

    /**
     * Clamps the region into src before copying and recycles src when a distinct bitmap comes
     * back. Example: x = 100 and width = 400 on a 400-wide src shrink width to 300.
     */
    public static Bitmap crop(Bitmap src, int x, int y, int width, int height) {
        if (src == null) return null;
        if (x < 0) x = 0;
        if (x + width > src.getWidth()) width = src.getWidth() - x;

        if (y < 0) y = 0;
        if (y + height > src.getHeight()) height = src.getHeight() - y;

        Bitmap dest = null;
        try {
            dest = Bitmap.createBitmap(src, x, y, width, height);
            if(dest!=src){
                src.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            dest = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            dest = null;
        }
        // On failure src is returned, and it is not recycled.
        if (dest == null) {
            return src;
        }
        return dest;
    }

    /**
     * Selects how scaleBitmap fits the image into the target. FIT_START fits inside, FIT_XY
     * stretches, and the three crop modes cover the box and then cut it from the centre, top-left
     * or bottom-right.
     */
    public static enum ScaleType{
        /**
         * 缩放C剪切 按比例缩放到中心位置 居中剪切
         */
        CENTER_CROP,
        /**
         * 缩放C剪切 按比例缩放到左边位置 从左边开始剪切
         */
        START_CROP,
        /**
         * 缩放C剪切 按比例缩放到右边位置 从右边开始剪切
         */
        END_CROP,
        /**
         * 填充满 直接填充满
         */
        FIT_XY,
        /**
         * 按比例缩放 完整显示 不剪切
         */
        FIT_START,


    }
    /**
     * Decodes a file with a fixed size limit. A longest side of 3600 or more is reduced by sample
     * size only. A longest side between 1800 and 3600 is scaled down to 1800. EXIF rotation is
     * applied last, and any exception yields null.
     */
    public static Bitmap decodeSampledFile(String file){
        try{
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            int inSampleSize = 1;
            int rotation = BitmapUtils.readExifRotation(file);
            int height = options.outHeight;
            int width = options.outWidth;
            float dim = Math.max(width,height);
            // The sample size is the larger ceiling ratio against 3600. Example: 8000x6000 gives
            // ceil(2.22)=3 and ceil(1.67)=2, so 3, which decodes to about 2666x2000.
            if(dim>=3600){
                int widthRatio = (int) Math.ceil(width / (float) 3600);
                int heightRatio = (int) Math.ceil(height / (float) 3600);
                if (widthRatio < heightRatio&&widthRatio>=1) {
                    inSampleSize = heightRatio;
                } else if (widthRatio >= heightRatio&&heightRatio>=1) {
                    inSampleSize = widthRatio;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            Bitmap result = BitmapFactory.decodeFile(file, options);
            if(result==null){
                return  null;
            }else if(dim>1800&&dim<3600){
                Matrix matrix = new Matrix();
                int size = 1800;
                float scale = size / dim;
                matrix.postScale(scale,scale);
                Bitmap newBitmap = Bitmap.createBitmap(result,0,0,result.getWidth(),result.getHeight(),matrix,true);
                if(!(newBitmap==result)&&!result.isRecycled()){
                    result.recycle();
                    System.gc();
                }
                result = newBitmap;
            }
            if(rotation!=0){
                // The int-first rotateBitmap overload does not recycle, so the replaced bitmap is
                // recycled here.
                Bitmap newBitmap = rotateBitmap(rotation,result);
                if(!(newBitmap==result)&&!result.isRecycled()){
                    result.recycle();
                    System.gc();
                }
                result = newBitmap;
            }
            return  result;
        }catch (Exception e){
            // Any exception during decoding or transforming yields null.
            return null;
        }
    }

    /**
     * URI version of decodeSampledFile. Exceptions from the pixel decode are caught separately, so
     * a failed decode returns null through the null check that follows.
     */
    public static Bitmap decodeSampledUri(Uri uri)  {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(MyApplication.context.getContentResolver().openInputStream(uri), null, options);
            int inSampleSize = 1;
            int rotation = readExifRotation(uri);
            int height = options.outHeight;
            int width = options.outWidth;
            float dim = Math.max(width,height);
            if(dim>=3600){
                int widthRatio = (int) Math.ceil(width / (float) 3600);
                int heightRatio = (int) Math.ceil(height / (float) 3600);
                if (widthRatio < heightRatio&&widthRatio>=1) {
                    inSampleSize = heightRatio;
                } else if (widthRatio >= heightRatio&&heightRatio>=1) {
                    inSampleSize = widthRatio;
                }
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            Bitmap result = null;
            try {
                result = BitmapFactory.decodeStream(MyApplication.context.getContentResolver().openInputStream(uri), null, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(result==null){
                return  null;
            }else if(dim>1800&&dim<3600){
                Matrix matrix = new Matrix();
                int size = 1800;
                float scale = size / dim;
                matrix.postScale(scale,scale);
                Bitmap newBitmap = Bitmap.createBitmap(result,0,0,result.getWidth(),result.getHeight(),matrix,true);
                if(!(newBitmap==result)&&!result.isRecycled()){
                    result.recycle();
                    System.gc();
                }
                result = newBitmap;
            }
            if(rotation!=0){
                Bitmap newBitmap = rotateBitmap(rotation,result);
                if(!(newBitmap==result)&&!result.isRecycled()){
                    result.recycle();
                    System.gc();
                }
                result = newBitmap;
            }


            return  result;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, including the
     * mirrored orientations, gives 0, and so does any failure to open or read the stream.
     */
    public static int readExifRotation(Uri uri){
        InputStream is = null;
        try {
            is = MyApplication.context.getContentResolver().openInputStream(uri);

            ExifInterface exifInterface = null;
            if(Build.VERSION.SDK_INT >= 24 ) {
                exifInterface = new ExifInterface(is);
            }

            // below API 24 exifInterface stays null; the resulting exception yields 0
            int exifOrientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are recognised; every other tag value falls through to
            // 0.
            switch(exifOrientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:

                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:

                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:

                    return  270;

                default:

                    break;

            }
        }catch (Exception e){
            return 0;
        }

        return 0;
    }
    /**
     * Path version of readExifRotation. An unreadable file or a missing tag gives 0.
     */
    public static int readExifRotation(String path){
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int exifOrientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch(exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return  270;
                default:
                    break;
            }
        }catch (Exception e){
            return 0;
        }

        return 0;
    }


    /**
     * Always returns a new rotated bitmap and neither null-checks nor recycles its input; the
     * decodeSampled methods recycle the old bitmap themselves.
     */
    public static Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    /**
     * Returns a new ARGB_8888 bitmap whose sides equal the input's shorter side, with a centred
     * circle of the image and transparent corners. Neither the input nor the intermediate square
     * is recycled.
     */
    public static Bitmap toCircle(Bitmap bitmap){
        if(bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0){
            return null;
        }
        Bitmap source = null;
        Bitmap output = null;
        // Example: for 300x500, the square starts at y = (500-300)/2 = 100 and is 300x300.
        if(bitmap.getHeight() >= bitmap.getWidth()){
            //获取一个正方形bitmap
            source = Bitmap.createBitmap(bitmap,0,(bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(),bitmap.getWidth());
            //总长宽度取小边
            output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }else{
            source = Bitmap.createBitmap(bitmap,(bitmap.getWidth() - bitmap.getHeight()) / 2,0, bitmap.getHeight(),bitmap.getHeight());
            output = Bitmap.createBitmap(bitmap.getHeight(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);
        //去锯齿
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP tiling only extends edge pixels, and the circle never reaches past the square.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP));
        // Integer division puts the centre and radius at floor(side/2), so for odd sides the
        // circle sits half a pixel off centre.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2,paint);
        return output;
    }

}
