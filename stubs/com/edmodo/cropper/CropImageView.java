package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the app's changed copy of Edmodo's cropper (com.edmodo:cropper); the served 1.0.1 has
 * neither the crop-window setters nor the gesture callback the crop screens use. Only what they call:
 * it shows its bitmap fitted in the view, draws a crop window over it (free or of a fixed aspect ratio)
 * that is resized from its corners, and reports the other gestures to {@link #cropListener}, so the
 * screen pans and pinches its own image under the window. Touches may come from a sibling overlay in
 * the parent's coordinates; they are shifted into this view's own.
 */
public class CropImageView extends View {

    /** Gesture callbacks; the screen moves and scales its image under the crop window. */
    public interface OnCropListener {
        /** A gesture starts; the window and the image are still as before it. */
        void onCropStart();

        /** One finger moved by (dx, dy) outside the window's corners. */
        void onImageMove(float dx, float dy);

        /** Two fingers pinched by scale around focus (view coordinates). */
        void onImageScale(float scale, PointF focus);

        /** A gesture ended, or the window changed: the image should be fitted back under the window. */
        void onCropEnd();
    }

    public OnCropListener cropListener;

    /** The window keeps the ratio aspectRatioX : aspectRatioY while this is set. */
    public boolean fixAspectRatio;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;

    private Bitmap bitmap;
    private final RectF bitmapRect = new RectF();
    private final RectF cropRect = new RectF();
    private boolean cropRectSet;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float handleRadius;
    private final float minCropSize;

    /** Corner being dragged: 0 none, 1 left-top, 2 right-top, 3 left-bottom, 4 right-bottom. */
    private int dragCorner;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 24 * density;
        minCropSize = 40 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(5 * density);
        shadePaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        cropRectSet = false;
        updateBitmapRect();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        initCropWindow();
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        if (fixAspectRatio) {
            initCropWindow();
            invalidate();
        }
    }

    /** Puts the crop window at rect (view coordinates), as given. */
    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        cropRectSet = true;
        invalidate();
    }

    /** The crop window in view coordinates (a copy). */
    public RectF getCroppedRect() {
        return new RectF(cropRect);
    }

    /** Where the bitmap is drawn in this view (a copy). */
    public RectF getBitmapRect() {
        return new RectF(bitmapRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a new size (the screen sizes this view to its image) places the window afresh
        cropRectSet = false;
        updateBitmapRect();
    }

    private void updateBitmapRect() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            bitmapRect.setEmpty();
            return;
        }
        float scale = Math.min(1f * getWidth() / bitmap.getWidth(), 1f * getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        bitmapRect.set(left, top, left + w, top + h);
        if (!cropRectSet) {
            initCropWindow();
        }
    }

    /** A fixed ratio gets the largest window of that ratio centred on the bitmap; free gets the bitmap less 10 % a side. */
    private void initCropWindow() {
        if (bitmapRect.isEmpty()) {
            return;
        }
        if (fixAspectRatio) {
            float ratio = 1f * aspectRatioX / aspectRatioY;
            float w = bitmapRect.width();
            float h = w / ratio;
            if (h > bitmapRect.height()) {
                h = bitmapRect.height();
                w = h * ratio;
            }
            float cx = bitmapRect.centerX();
            float cy = bitmapRect.centerY();
            cropRect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        } else {
            float dx = bitmapRect.width() * 0.1f;
            float dy = bitmapRect.height() * 0.1f;
            cropRect.set(bitmapRect.left + dx, bitmapRect.top + dy, bitmapRect.right - dx, bitmapRect.bottom - dy);
        }
        cropRectSet = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
        }
        if (cropRect.isEmpty()) {
            return;
        }
        // shade around the window
        canvas.drawRect(0, 0, getWidth(), cropRect.top, shadePaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, borderPaint);
        float len = handleRadius * 0.8f;
        drawCorner(canvas, cropRect.left, cropRect.top, len, len);
        drawCorner(canvas, cropRect.right, cropRect.top, -len, len);
        drawCorner(canvas, cropRect.left, cropRect.bottom, len, -len);
        drawCorner(canvas, cropRect.right, cropRect.bottom, -len, -len);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, cornerPaint);
        canvas.drawLine(x, y, x, y + dy, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bitmapRect.isEmpty()) {
            return false;
        }
        // events forwarded from a sibling overlay carry the parent's coordinates
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX() - getLeft();
                float y = event.getY() - getTop();
                if (cropListener != null) {
                    cropListener.onCropStart();
                }
                dragCorner = findCorner(x, y);
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    dragCorner = 0;
                    lastSpan = span(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (lastSpan > 0 && span > 0 && cropListener != null) {
                        PointF focus = new PointF((event.getX(0) + event.getX(1)) / 2f - getLeft(),
                                (event.getY(0) + event.getY(1)) / 2f - getTop());
                        cropListener.onImageScale(span / lastSpan, focus);
                    }
                    lastSpan = span;
                    return true;
                }
                float x = event.getX() - getLeft();
                float y = event.getY() - getTop();
                if (dragCorner != 0) {
                    moveCorner(x, y);
                    invalidate();
                } else if (cropListener != null) {
                    cropListener.onImageMove(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // the finger left in place goes on moving the image from where it is
                int up = event.getActionIndex();
                int keep = up == 0 ? 1 : 0;
                lastX = event.getX(keep) - getLeft();
                lastY = event.getY(keep) - getTop();
                lastSpan = 0;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = 0;
                lastSpan = 0;
                if (cropListener != null) {
                    cropListener.onCropEnd();
                }
                return true;
        }
        return false;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private int findCorner(float x, float y) {
        if (near(x, y, cropRect.left, cropRect.top)) return 1;
        if (near(x, y, cropRect.right, cropRect.top)) return 2;
        if (near(x, y, cropRect.left, cropRect.bottom)) return 3;
        if (near(x, y, cropRect.right, cropRect.bottom)) return 4;
        return 0;
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.abs(x - cx) <= handleRadius && Math.abs(y - cy) <= handleRadius;
    }

    /** Moves the dragged corner to (x, y) inside the bitmap; the opposite corner stays, and a fixed ratio is kept. */
    private void moveCorner(float x, float y) {
        boolean left = dragCorner == 1 || dragCorner == 3;
        boolean top = dragCorner == 1 || dragCorner == 2;
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        x = Math.max(bitmapRect.left, Math.min(bitmapRect.right, x));
        y = Math.max(bitmapRect.top, Math.min(bitmapRect.bottom, y));
        float w = Math.max(minCropSize, left ? anchorX - x : x - anchorX);
        float h = Math.max(minCropSize, top ? anchorY - y : y - anchorY);
        float maxW = left ? anchorX - bitmapRect.left : bitmapRect.right - anchorX;
        float maxH = top ? anchorY - bitmapRect.top : bitmapRect.bottom - anchorY;
        w = Math.min(w, maxW);
        h = Math.min(h, maxH);
        if (fixAspectRatio) {
            float ratio = 1f * aspectRatioX / aspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float l = left ? anchorX - w : anchorX;
        float t = top ? anchorY - h : anchorY;
        cropRect.set(l, t, l + w, t + h);
    }
}
