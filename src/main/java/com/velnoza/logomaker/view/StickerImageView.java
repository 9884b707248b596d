/*
 * Renders a sticker bitmap under a user-painted mask and records the brush strokes that form it.
 * Touch input enters through startStroke and addStrokePoint, which map view coordinates into
 * bitmap coordinates and append TouchPoints to pointLists; rebuildPaths turns each list into a
 * Path at the same index. On every draw the mask is rebuilt from white, the optional eraser bitmap
 * and those paths, then either applied to the tinted sticker (drawResult) or shown as a
 * translucent overlay over the parts it hides (drawEditedLayer), chosen by editType. The draw,
 * path rebuild, clear and eraser swap methods are synchronized on the view.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.Log;

import com.velnoza.logomaker.bean.TouchPoint;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerImageView extends androidx.appcompat.widget.AppCompatImageView {
    public StickerElement sticker;
    /**
     * Also picks the draw mode (1 draws the edited layer, anything else the result) and is copied
     * into each new TouchPoint.
     */
    public int editType;  // 1:keep 0:erase
    public float scale = 1.0f;
    public Matrix matrix = new Matrix();
    private RectF bounds;
    private int overlayColor = Color.parseColor("#88423c8b");
    public List<TouchPoint> currentLine = null;
    /**
     * One list of TouchPoints per stroke, in bitmap coordinates; list i is drawn with paths[i].
     */
    public List<List<TouchPoint>> pointLists = new ArrayList<>(100);
    public PointF anchorPoint;
    private List<Path> paths = new ArrayList<>();
    private Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private Xfermode keepXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Default brush size, replaced by setRadius and multiplied by ratio when stored on each point.
     */
    public float brushRadius = (int)ScreenUtil.dpToPx(10) + 20;
    public float ratio = 1f;

    private Bitmap sourceBitmap;
    private Bitmap materialBitmap;
    private Bitmap eraserBitmap;
    private Bitmap resultBitmap;
    private Canvas resultCanvas;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint paint;
    private PorterDuffXfermode srcInXfermode;
    private Paint maskPaint;

    public StickerImageView(Context context, Bitmap sourceBitmap, Bitmap materialBitmap, Bitmap eraserBitmap) {
        super(context);
        this.sourceBitmap = sourceBitmap;
        this.materialBitmap = materialBitmap;
        this.eraserBitmap = eraserBitmap;
        if(sourceBitmap != null) {
            // The result and mask buffers take the source size and keep it; later setBitmap calls
            // do not resize them, and every draw scales into them.
            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            resultCanvas = new Canvas(resultBitmap);
            maskBitmap = resultBitmap.copy(resultBitmap.getConfig(), true);
            maskCanvas = new Canvas(maskBitmap);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true); //设置防抖动
        paint.setFilterBitmap(true);

        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setDither(true); //设置防抖动
        maskPaint.setFilterBitmap(true);
        // Stroke paint with round caps and joins; its xfermode and colour are switched per stroke
        // in the draw methods.
        maskPaint.setXfermode(clearXfermode);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);

    }

    public void setEditType(int editType){
        this.editType = editType;
        // 显示当前编辑层
        invalidate();
    }

    public Bitmap getEraserBitmap(){
        return eraserBitmap;
    }

    /**
     * Recycles the previous source before swapping, so callers must not keep using that bitmap;
     * the buffers are created here only when the constructor had no source.
     */
    public void setBitmap(Bitmap bitmap) {
        if(bitmap != null) {
            recycleBitmap(sourceBitmap);
            sourceBitmap = bitmap;
            if(resultBitmap == null){
                resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                resultCanvas = new Canvas(resultBitmap);
                maskBitmap = resultBitmap.copy(resultBitmap.getConfig(), true);
                maskCanvas = new Canvas(maskBitmap);
            }
            invalidate();
        }
    }

    /**
     * Synchronized with onDraw, so the old eraser bitmap is not recycled while a draw is using it.
     */
    public synchronized void setEraserBitmap(Bitmap eraserBitmap){
        recycleBitmap(this.eraserBitmap);
        this.eraserBitmap = eraserBitmap;
    }

    public Bitmap getResultBitmap(){
        return resultBitmap;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setMaterail(Bitmap bitmap) {
        if(bitmap!= null) {
            recycleBitmap(materialBitmap);
            materialBitmap = bitmap;
            invalidate();
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        try {
            // Without buffers the view falls back to ordinary ImageView drawing; otherwise sticker
            // must already be set, and any exception is caught, skipping the rest of that frame.
            if (resultBitmap == null) {
                super.onDraw(canvas);
            } else {
                long start = System.currentTimeMillis();
                if(editType == 1) {
                    drawEditedLayer(canvas);
                } else {
                    drawResult(canvas);
                }

                long end = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }
    }

    private void drawResult(Canvas canvas) {
        resultBitmap.eraseColor(Color.TRANSPARENT);

        // Type 202 copies the source as is; other types draw the source and then, with SRC_IN,
        // paint sticker.stickerColor (200) or the material bitmap (201) only where the source is
        // opaque, so the shape keeps its alpha but takes the new fill.
        if(sticker.type == 202) {
            if(sourceBitmap != null) {
                matrix.setScale(resultBitmap.getWidth() / (float) sourceBitmap.getWidth(), (float) resultBitmap.getHeight() / sourceBitmap.getHeight());
                resultCanvas.drawBitmap(sourceBitmap, matrix, null);
            }
        } else {
            if(sourceBitmap != null) {
            bounds = new RectF(0,0,resultBitmap.getWidth(),resultBitmap.getHeight());
            matrix.setScale(resultBitmap.getWidth() / (float) sourceBitmap.getWidth(), (float) resultBitmap.getHeight() / sourceBitmap.getHeight());
            resultCanvas.drawBitmap(sourceBitmap,matrix,null);
            paint.setXfermode(srcInXfermode);
            if(sticker.type == 200) {
                paint.setColor(sticker.stickerColor);
                resultCanvas.drawRect(bounds,paint);
            } else if(sticker.type == 201) {
                if(materialBitmap!= null) {
                    matrix.setScale(resultBitmap.getWidth() / (float) materialBitmap.getWidth(), (float) resultBitmap.getHeight() / materialBitmap.getHeight());
                    resultCanvas.drawBitmap(materialBitmap, matrix, paint);
                }
            }
            paint.setXfermode(null);
        }
        }

        // draw mask
        maskBitmap.eraseColor(Color.WHITE);

        // 绘制蒙版操作区
        if(eraserBitmap != null) {
            // DST_IN keeps the white mask only where the eraser bitmap is opaque, so that bitmap
            // is the starting mask before any strokes.
            maskPaint.setXfermode(keepXfermode);
            matrix.setScale(maskBitmap.getWidth() / (float)eraserBitmap.getWidth(), (float)maskBitmap.getHeight()/eraserBitmap.getHeight());
            maskCanvas.drawBitmap(eraserBitmap,matrix,maskPaint);
        }

        for(int i = 0; i< pointLists.size(); i++) {
            List<TouchPoint> pointList = pointLists.get(i);
            if(pointList == null || pointList.size() == 0) continue;
            // Strokes replay in order on top: a keep stroke (editType 1) paints white back into
            // the mask, an erase stroke (0) cuts it out with DST_OUT, and the first point's radius
            // sets the stroke width for the whole path.
            if(pointList.get(0).editType == 1) {
                maskPaint.setXfermode(null);
                maskPaint.setColor(Color.WHITE);
            } else if(pointList.get(0).editType == 0) {
                maskPaint.setXfermode(clearXfermode);
            }
            float radius = pointList.get(0).radius;
            maskPaint.setStrokeWidth(radius);

            if (i < paths.size()) {
                maskCanvas.drawPath(paths.get(i), maskPaint);
            }
        }

        if(maskBitmap != null) {
            maskPaint.setXfermode(keepXfermode);
            matrix.setScale(resultBitmap.getWidth() / (float) maskBitmap.getWidth(),  resultBitmap.getHeight() / (float) maskBitmap.getHeight());
            // DST_IN keeps result pixels only where the mask is opaque, so erased parts become
            // transparent in resultBitmap.
            resultCanvas.drawBitmap(maskBitmap, matrix, maskPaint);
        }


        int saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        matrix.setScale(getWidth() / (float)resultBitmap.getWidth(),  getHeight() / (float)resultBitmap.getHeight());
        canvas.drawBitmap(resultBitmap,matrix,paint);

        canvas.restoreToCount(saveLayer);
    }

    /**
     * Builds the mask as drawResult does, but draws the tinted source straight onto the view and
     * then covers the hidden parts with overlayColor, so erased parts stay visible under a tint.
     */
    private void drawEditedLayer(Canvas canvas) {
        // draw mask
        maskBitmap.eraseColor(Color.WHITE);

        // 绘制蒙版操作区
        if(eraserBitmap != null) {
            maskPaint.setXfermode(keepXfermode);
            matrix.setScale(maskBitmap.getWidth() / (float)eraserBitmap.getWidth(), (float)maskBitmap.getHeight()/eraserBitmap.getHeight());
            maskCanvas.drawBitmap(eraserBitmap,matrix,maskPaint);
        }

        for(int i = 0; i< pointLists.size(); i++) {
            List<TouchPoint> pointList = pointLists.get(i);
            if(pointList == null || pointList.size() == 0) continue;
            if(pointList.get(0).editType == 1) {
                maskPaint.setXfermode(null);
                maskPaint.setColor(Color.WHITE);
            } else if(pointList.get(0).editType == 0) {
                maskPaint.setXfermode(clearXfermode);
            }
            float radius = pointList.get(0).radius;
            maskPaint.setStrokeWidth(radius);
            if (i < paths.size()) {
                maskCanvas.drawPath(paths.get(i), maskPaint);
            }
        }

        int saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        if(sourceBitmap != null){
            bounds = new RectF(0,0,getWidth(),getHeight());
            matrix.setScale(getWidth() / (float)sourceBitmap.getWidth(), getHeight() / (float)sourceBitmap.getHeight());
            canvas.drawBitmap(sourceBitmap, matrix, null);

            paint.setXfermode(srcInXfermode);
            if(sticker.type == 200) {
                paint.setColor(sticker.stickerColor);
                canvas.drawRect(bounds,paint);
            } else if(sticker.type == 201) {
                if(materialBitmap != null) {
                    matrix.setScale(getWidth() / (float) materialBitmap.getWidth(), getHeight() / (float) materialBitmap.getHeight());
                    canvas.drawBitmap(materialBitmap, matrix, paint);
                }
            }
            paint.setXfermode(null);
        }

        if(maskBitmap != null) {
            // resultBitmap is reused as scratch: filled with the overlay colour, then cleared
            // wherever the mask is opaque, leaving colour only over erased parts; after this draw
            // it no longer holds the finished result.
            resultBitmap.eraseColor(overlayColor);
            maskPaint.setXfermode(clearXfermode);
            matrix.setScale(resultBitmap.getWidth()/(float)maskBitmap.getWidth(), (float)resultBitmap.getHeight()/maskBitmap.getHeight());
            resultCanvas.drawBitmap(maskBitmap,matrix,maskPaint);

            matrix.setScale(getWidth() / (float)resultBitmap.getWidth(),  getHeight() / (float)resultBitmap.getHeight());
            canvas.drawBitmap(resultBitmap,matrix,paint);
        }

        canvas.restoreToCount(saveLayer);

    }


    /**
     * Maps the touch from view to bitmap coordinates with one ratio taken from the widths and
     * applied to y as well; e.g. a 1000 px wide bitmap in a 500 px wide view gives ratio 2, so
     * (100, 50) becomes (200, 100); the point is only held as the anchor until the first move.
     */
    public void startStroke(PointF start) {
        ratio = resultBitmap.getWidth()* 1f /getWidth();
        anchorPoint = new PointF(start.x* ratio, start.y* ratio);
    }

    public void resetAnchor(){
        anchorPoint = null;
    }

    /**
     * 添加手指滑动位置点
     */
    public void addStrokePoint(PointF newPoint){
        Log.e("StickerImageView", "moveToPoint: " + newPoint.x + " " + newPoint.y);
        // A pending anchor always opens a new stroke list that begins with it; without one, points
        // extend currentLine, which is created here only when none exists.
        if(anchorPoint != null) {
            currentLine = new ArrayList<>(100);
            currentLine.add(new TouchPoint(anchorPoint, brushRadius * ratio, editType));
            pointLists.add(currentLine);
            anchorPoint = null;
        }
        if(currentLine == null){
            currentLine = new ArrayList<>(100);
            pointLists.add(currentLine);
        }

        ratio = resultBitmap.getWidth()* 1f /getWidth();
        PointF scalePoint = new PointF(newPoint.x* ratio, newPoint.y* ratio);
        currentLine.add(new TouchPoint(scalePoint, brushRadius * ratio, editType));

        // Each point rebuilds every Path from scratch, so the cost grows with the total number of
        // stored points.
        rebuildPaths();
        invalidate();
    }
    /**
     * 设置半径
     */
    public void setRadius(float radius) {
        // Dividing by scaleX keeps the brush the same size on screen when the view is scaled, e.g.
        // 30 at scale 2 stores 15; values of 1 or less become 1.
        brushRadius = radius/getScaleX();
        if(brushRadius <= 1) {
            brushRadius = 1;
        }
    }

    public synchronized void clearStrokes(){
        pointLists.clear();
        rebuildPaths();
        // 显示当前编辑后的（擦除等）layer
        invalidate();
    }

    public void setPointLists(List<List<TouchPoint>> pointLists1) {
        pointLists.clear();
        if(pointLists1 != null) {
            // addAll copies only the outer list; the stroke lists inside stay shared with the
            // caller.
            pointLists.addAll(pointLists1);
        }
        rebuildPaths();
        // 显示当前编辑后（擦除等）的layer
        invalidate();
    }

    /**
     * Returns the live list, so changes by the caller show after the next rebuildPaths and redraw.
     */
    public List<List<TouchPoint>> getPointFullList(){
        return pointLists;
    }

    public List<Path> getPathList() {
        return paths;
    }


    public Paint getMaskPaint() {
        return maskPaint;
    }

    public synchronized void rebuildPaths(){
        long start = System.currentTimeMillis();
        if(paths == null) {
            paths = new ArrayList<>();
        }
        paths.clear();
        for(int k = 0; k< pointLists.size(); k++) {
            List<TouchPoint> pointList = pointLists.get(k);
            // An empty Path keeps paths aligned with pointLists by index.
            if(pointList == null || pointList.size() == 0){
                paths.add(new Path());
                continue;
            }
            // A single tap gets a second point 1 px down and right, added to the stored list, so
            // the Path has a segment and the round cap draws a dot; e.g. (40, 40) gains (41, 41).
            if(pointList.size() == 1) {
                PointF point1 = pointList.get(0).p;
                pointList.add(new TouchPoint(new PointF(point1.x+1,point1.y+1),pointList.get(0).radius,pointList.get(0).editType));
            }

            Path path = new Path();
            path.moveTo(pointList.get(0).p.x,pointList.get(0).p.y);
            for(int i = 1; i < pointList.size(); i++) {
                TouchPoint pt = pointList.get(i);
                PointF point = pt.p;
                path.lineTo(point.x,point.y);
            }
            paths.add(path);
        }
        long end = System.currentTimeMillis();
    }

}
