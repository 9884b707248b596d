/*
 * Wraps one content view in a FrameLayout whose size is always the content size plus handleSize,
 * so the content sits at (handleRadius, handleRadius) with a border and icons in the margin around
 * it. onTouchEvent turns one-finger drags into moves, and two-finger gestures or a drag on the
 * shown bottom-right adjust icon into rotation plus scaling. Short touches become delete, copy,
 * tap or press callbacks on OperationListener. Moves, gestures and most resizes end in
 * postNudgeChange, which lays out the children again and posts a NudgeChangeEvent with a
 * normalised scale, rotation and position. Scale limits come from the shared static editViewW, and
 * contentType (2 for StrokeTextView text) picks whether they are measured on the font size or on
 * the frame width. saveConstraints copies the final position, size and rotation back into the
 * content's model.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.bean.entity.Constraints;
import com.velnoza.logomaker.bean.event.NudgeChangeEvent;
import com.velnoza.logomaker.util.CropRatios;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import org.greenrobot.eventbus.EventBus;

public class StickerView extends FrameLayout {

    /**
     * Side of every icon and the total margin added to the content: handleRadius on each side, so
     * content width is layout width minus handleSize.
     */
    public static final int handleSize = (int) ScreenUtil.dpToPx(40);  //px;
    public static final int handleRadius = handleSize / 2;
    /**
     * Margin around a group of stickers selected together: the group frame (StickerHelperView)
     * has handles as large as a sticker's, so it is handleSize too.
     */
    public static final int framePadding = handleSize;
    /**
     * The part of a sticker's size that is not content: its handle margin.
     */
    public static final int contentPadding = handleSize;
    /**
     * Shared by all stickers; scale limits and the posted scale are measured against 60% of this
     * width (maxW), so it should be set through setEditViewW before any scaling.
     */
    public static int editViewW;
    /**
     * Lower bound for the normalised scale in clampScale, applyScale and postNudgeChange; the
     * upper bound there is fixed at 5.
     */
    public float minScale = 0.1f;


    /**
     * Platform touch slop in pixels; an up event within this distance of the down point counts as
     * a tap.
     */
    public final int touchSlop;

    private static final int TOUCH_MODE_COUNT = 2;//多指 触控
    private static final int TOUCH_MODE_DRAG = 1;//拖动
    private static final int TOUCH_MODE_TAP = 4; // 点击
    /**
     * 0 idle, TOUCH_MODE_DRAG one finger, TOUCH_MODE_COUNT two fingers, 3 dragging the adjust
     * icon, TOUCH_MODE_TAP set briefly on ACTION_UP; handleMove only acts on 1, 2 and 3.
     */
    private int touchMode = 0;

    private float anchorX = 0;
    private float anchorY = 0;

    /**
     * Content width divided by content height, margin excluded; kept so that width changes can
     * recompute the height.
     */
    private float aspect;
    private PointF tmpPoint = new PointF();

    private final float[] scratchA = new float[2];  // scratch points
    private final float[] scratchB = new float[2];

    /**
     * Base angle that setRotate adds its argument to.
     */
    private float startRotation = 0;
    /**
     * Starts each gesture from the view's current rotation and keeps the unsnapped sum while
     * fingers move, so a gesture can leave a snap zone again.
     */
    private float rotationDegrees = 0f;


    /**
     * Raw screen coordinates and time of ACTION_DOWN, used for the tap test and for the onMove
     * offsets.
     */
    private float downRawX, downRawY;
    private long touchDownTime;
    private float startX, startY;

    /**
     * Set only on ACTION_DOWN, so the 5 px move threshold and onMove both measure from the down
     * point.
     */
    private float lastRawX, lastRawY;

    private boolean showBorderAndIcon = true;
    /**
     * Time of the last ACTION_UP of any kind; an up within tapTimeout of it reports onTap.
     */
    private long lastTapTime = 0;
    /**
     * Also the longest press that still reports onLongPress while the frame is shown.
     */
    private int tapTimeout = 200; // in milliseconds

    /**
     * is selected
     */
    private boolean selected = true;
    private boolean contentPending = true;
    private StickerView.OperationListener operationListener;
    private StickerView.TouchCallback touchCallback;

    private ImageView adjustIcon, cornerIcon, cancelIcon, copyIcon, extraIcon;

    private View borderView, contentOverlay;

    protected Context context;
    private CropRatios.Bounds multiSelectRect;


    /**
     * Working points in the view's transformed space: centre of the frame, first and second
     * pointer, and the first pointer at the previous event.
     */
    private float[] centerPoint = new float[2];
    private float[] touchPoint = new float[2];
    private float[] secondTouchPoint = new float[2];
    private float[] lastTouchPoint = new float[2];

    /**
     * Baseline for the current rotate or scale step; replaced after every handled move so each
     * step applies only the change since the last one.
     */
    private float lastDistance = 0;
    private float lastAngle = 0;

    public StickerView(Context context, int contentType) {
        this(context, null, contentType);
    }

    public StickerView(Context context, AttributeSet attrs, int contentType) {
        this(context, attrs, 0, contentType);
    }

    /**
     * contentType selects how scaling is limited and how saveConstraints casts contentView: 2
     * text, 1 and 3 image stickers, 4 bitmap.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyleAttr, int contentType) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.minScale = 0.1f;

        this.context = context;
        this.contentType = contentType;

        initBorder();
        initIcons();

        // getLayoutParams() is still null while the constructor runs and the layout helpers read
        // it, so the first layout is deferred through ThreadUtil.runDelayed by 100 ms.
        ThreadUtil.runDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        }, 100);
    }

    /**
     * Can only lower the bound: with the default 0.1, passing 0.05 sets 0.05 but passing 0.2 keeps
     * 0.1.
     */
    public void setMinScale(final float minScale) {
        this.minScale = Math.min(this.minScale, minScale);
    }

    public static void setEditViewW(int editViewW) {
        StickerView.editViewW = editViewW;
    }

    public void setStartRotation(float startRotation) {
        this.startRotation = startRotation;
    }

    public void setMultiSelectRect(CropRatios.Bounds multiSelectRect) {
        this.multiSelectRect = multiSelectRect;
    }

    public CropRatios.Bounds getMultiSelectRect() {
        return multiSelectRect;
    }

    /**
     * Recomputes from the layout params rather than the cached field, e.g. a 340 by 190 frame with
     * handleSize 40 gives 300 / 150 = 2.
     */
    public float getAspect() {
        aspect = (float) (getLayoutParams().width - handleSize) / (float) (getLayoutParams().height - handleSize);
        return aspect;
    }

    /**
     * Layout params must already be set, since the aspect and the content size are read from them;
     * a view that already has a parent is sized and placed but not added again.
     */
    public void addContentView(View contentView) {
        this.contentPending = false;
        this.contentView = contentView;
        aspect = (float) (getLayoutParams().width - handleSize) / (float) (getLayoutParams().height - handleSize);
        Log.e("TAG", "addContentView: " + aspect);
        layoutContent();
        if (contentView != null) {
            if (contentView.getParent() == null) addView(contentView);
        }

        if (contentOverlay != null) contentOverlay.setVisibility(View.INVISIBLE);
        if (extraIcon != null) extraIcon.setVisibility(View.INVISIBLE);
    }

    public View getContentView() {
        return contentView;
    }

    protected View contentView;

    public float getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * Top-left corner of the content area, one handleRadius in from the frame corner, ignoring
     * rotation.
     */
    public PointF getOriginalPoint() {
        return new PointF(getX() + StickerView.handleRadius, getY() + StickerView.handleRadius);
    }

    public float getContentW() {
        return getWidth() - handleSize;
    }

    public float getContentH() {
        return getHeight() - handleSize;
    }

    public boolean isShowBorderAndIcon() {
        return showBorderAndIcon;
    }

    /**
     * Hiding also changes touch handling: moves are refused and taps take the hidden branch in
     * onTouchEvent; alpha is reset to 1 only when showing.
     */
    public void setShowBorderAndIcon(boolean showBorderAndIcon) {
        if (showBorderAndIcon) setAlpha(1.0F);
        this.showBorderAndIcon = showBorderAndIcon;
        int visibilty = showBorderAndIcon ? View.VISIBLE : View.INVISIBLE;
        cancelIcon.setVisibility(visibilty);
        copyIcon.setVisibility(visibilty);
        adjustIcon.setVisibility(visibilty);
        cornerIcon.setVisibility(visibilty);
        borderView.setVisibility(visibilty);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public OperationListener getOperationListener() {
        return operationListener;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public TouchCallback getTouchCallback() {
        return touchCallback;
    }

    /**
     * Positions follow the current layout params, so call after changing width or height; the
     * icons are brought to the front each time so content added later does not cover them.
     */
    public void refreshViews() {

        layoutIcons();
        layoutBorder();
        layoutContent();


    }


    /**
     * All icons share one LayoutParams instance of handleSize by handleSize and draw their image
     * centred in it; positions are set later in layoutIcons.
     */
    private void initIcons() {

        float w = handleSize;
        float h = handleSize;


        cancelIcon = new ImageView(context);
        copyIcon = new ImageView(context);
        cornerIcon = new ImageView(context);
        adjustIcon = new ImageView(context);
        cancelIcon.setScaleType(ImageView.ScaleType.CENTER);
        copyIcon.setScaleType(ImageView.ScaleType.CENTER);
        cornerIcon.setScaleType(ImageView.ScaleType.CENTER);
        adjustIcon.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) w, (int) h);
        cancelIcon.setLayoutParams(param);
        copyIcon.setLayoutParams(param);
        cornerIcon.setLayoutParams(param);
        adjustIcon.setLayoutParams(param);

        copyIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_round_copy));
        cancelIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_round_cancel));
        adjustIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_round_adjust));
        addView(cancelIcon);
        addView(copyIcon);
        addView(adjustIcon);

        invalidate();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initBorder() {
        borderView = new View(context);

        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect));

        addView(borderView);
    }


    /**
     * Cancel goes top-left, copy top-right, adjust bottom-right and the corner icon bottom-left,
     * each flush with the frame edge so its centre lands on a corner of the content.
     */
    private void layoutIcons() {

        cancelIcon.setX(0);
        cancelIcon.setY(0);
        cornerIcon.setX(0);

        copyIcon.setY(0);
        copyIcon.setX((float) getLayoutParams().width - handleSize);
        adjustIcon.setX((float) getLayoutParams().width - handleSize);
        adjustIcon.setY((float) getLayoutParams().height - handleSize);
        cornerIcon.setY((float) getLayoutParams().height - handleSize);
        bringChildToFront(cancelIcon);
        bringChildToFront(adjustIcon);
        bringChildToFront(cornerIcon);
        bringChildToFront(copyIcon);

    }

    /**
     * The border is 10 px larger than the content and shifted 5 px up and left, so it surrounds
     * the content by 5 px on each side; e.g. a 340 by 190 frame with handleSize 40 gives a 310 by
     * 160 border at (15, 15).
     */
    private void layoutBorder() {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (getLayoutParams().width - handleSize + 10), (int) (getLayoutParams().height - handleSize + 10));
        borderView.setLayoutParams(param);
        borderView.setX((float) (handleRadius - 5));
        borderView.setY((float) (handleRadius - 5));
    }


    /**
     * Keeps the content width when the new aspect is at least 1 and the content height otherwise,
     * moving only the changed axis so the frame centre stays put; e.g. a 340 by 340 frame with
     * handleSize 40 set to aspect 2 becomes 340 by 190. An equal aspect does nothing.
     */
    public void setAspect(float aspect) {
        if (this.aspect != aspect) {
            this.aspect = aspect;
            if (aspect >= 1) {
                updateCenter();
                getLayoutParams().height = (int) ((getLayoutParams().width - handleSize) / aspect + handleSize);

                setY(centerPoint[1] - getLayoutParams().height / 2.0F);
                postNudgeChange();
            } else {
                updateCenter();
                getLayoutParams().width = (int) ((getLayoutParams().height - handleSize) * aspect + handleSize);

                setX(centerPoint[0] - getLayoutParams().width / 2.0F);
                postNudgeChange();
            }
        }
    }

    /**
     * Takes full frame sizes including the margin and keeps the frame centre; e.g. w 340, h 190
     * with handleSize 40 gives aspect 300 / 150 = 2.
     */
    public void resetSizeAndLocation(int w, int h) {
        Log.e("TAG", "resetLocationWidthContentViewSize: " + w + " " + h);
        updateCenter();
        getLayoutParams().width = w;
        getLayoutParams().height = h;
        aspect = (float) (w - handleSize) * 1f / (h - handleSize);
        layoutIcons();
        layoutBorder();
        layoutContent();

        setX(centerPoint[0] - getLayoutParams().width / 2.0F);
        setY(centerPoint[1] - getLayoutParams().height / 2.0F);
    }

    /**
     * Takes content sizes; the new frame is centred on the old one using the laid-out getWidth()
     * and getHeight(), e.g. growing from 340 to 440 wide moves x left by 50.
     */
    public void resetSizeFromContent(int w, int h) {
        Log.e("TAG", "resetLocationWidthContentViewSize: " + w + " " + h);

        float left = getX();
        int width = getWidth();
        float top = getY();
        int h2 = getHeight();

        getLayoutParams().width = w + handleSize;
        getLayoutParams().height = h + handleSize;
        aspect = (float) w * 1f / h;
        postNudgeChange();

        setX(left - (getLayoutParams().width - width) / 2.0F);
        setY(top - (getLayoutParams().height - h2) / 2.0F);
    }

    /**
     * Like resetSizeFromContent, but the centre comes from the transformed centre point and the
     * children are laid out at once instead of posting a change.
     */
    public void resetCenteredContentSize(int w, int h) {
        Log.e("TAG", "resetLocationWidthCenterContentViewSize: " + w + " " + h);
        updateCenter();
        getLayoutParams().width = w + handleSize;
        getLayoutParams().height = h + handleSize;
        aspect = (float) w * 1f / h;
        layoutIcons();
        layoutBorder();
        layoutContent();

        setX(centerPoint[0] - getLayoutParams().width / 2.0F);
        setY(centerPoint[1] - getLayoutParams().height / 2.0F);
    }


    /**
     * w is the content width; height follows aspect and the centre is kept, e.g. w 300 with aspect
     * 2 and handleSize 40 gives a 340 by 190 frame.
     */
    public void scaleToContentWidth(float w) {
        Log.e("OkStickerView", "scale: " + w / (getLayoutParams().width - handleSize));
        Log.e("OkStickerView", "width: " + w + " ow: " + getWidth() + " gw: " + getLayoutParams().width);
        updateCenter();


        getLayoutParams().width = (int) w + handleSize;

        getLayoutParams().height = (int) ((getLayoutParams().width - handleSize) / aspect + handleSize);

        setX(centerPoint[0] - getLayoutParams().width / 2.0F);
        setY(centerPoint[1] - getLayoutParams().height / 2.0F);
        postNudgeChange();
    }

    /**
     * Like scaleToContentWidth, but w already includes the handle margin.
     */
    public void setWidthAndCenter(float w) {
        Log.e("OkStickerView", "scale: " + (w - handleSize) / (getLayoutParams().width - handleSize));
        Log.e("OkStickerView", "width: " + w + " ow: " + getWidth() + " gw: " + getLayoutParams().width);
        updateCenter();


        getLayoutParams().width = (int) w;

        getLayoutParams().height = (int) ((getLayoutParams().width - handleSize) / aspect + handleSize);

        setX(centerPoint[0] - getLayoutParams().width / 2.0F);
        setY(centerPoint[1] - getLayoutParams().height / 2.0F);
        postNudgeChange();
    }


    /**
     * Both children get the content size and sit at (handleRadius, handleRadius); existing
     * FrameLayout params are reused, other param types are converted and missing ones are created.
     */
    private void layoutContent() {

        if (contentView != null) {
            ViewGroup.LayoutParams oldLayoutParams = contentView.getLayoutParams();
            FrameLayout.LayoutParams overlayLayoutParams;
            if (oldLayoutParams != null) {
                if (oldLayoutParams instanceof FrameLayout.LayoutParams) {
                    overlayLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                } else {
                    overlayLayoutParams = new FrameLayout.LayoutParams(oldLayoutParams);
                }
            } else {
                overlayLayoutParams = new FrameLayout.LayoutParams(0, 0);
            }

            overlayLayoutParams.width = getLayoutParams().width - handleSize;
            overlayLayoutParams.height = getLayoutParams().height - handleSize;
            // Keeps the content at least 1 px high when the frame is no taller than the margin.
            if (overlayLayoutParams.height < 1) overlayLayoutParams.height = 1;


            contentView.setLayoutParams(overlayLayoutParams);
            contentView.setX((float) (handleSize / 2.0F));
            contentView.setY((float) (handleSize / 2.0F));

        }

        if (contentOverlay != null) {
            ViewGroup.LayoutParams oldLayoutParams = contentOverlay.getLayoutParams();
            FrameLayout.LayoutParams overlayLayoutParams;
            if (oldLayoutParams != null) {
                if (oldLayoutParams instanceof FrameLayout.LayoutParams) {
                    overlayLayoutParams = (FrameLayout.LayoutParams) contentOverlay.getLayoutParams();
                } else {
                    overlayLayoutParams = new FrameLayout.LayoutParams(oldLayoutParams);
                }
            } else {
                overlayLayoutParams = new FrameLayout.LayoutParams(0, 0);
            }

            overlayLayoutParams.width = getLayoutParams().width - handleSize;
            overlayLayoutParams.height = getLayoutParams().height - handleSize;

            contentOverlay.setLayoutParams(overlayLayoutParams);
            contentOverlay.setX((float) (handleSize / 2.0F));
            contentOverlay.setY((float) (handleSize / 2.0F));

        }
    }

    public int contentType;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("===", "onTouchEvent: " + contentType + "   " + selected);
        if (!selected) {
            Log.e("===", "noSelect: ");
            return false;
        }

        // Points are mapped through the view's transform matrix so distances and angles are
        // measured in the rotated space, not along the sticker's own axes.
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        getMatrix().mapPoints(touchPoint);

        // The second pointer is read only when present; with one pointer secondTouchPoint keeps
        // its earlier values.
        if (event.getPointerCount() >= 2) {
            secondTouchPoint[0] = event.getX(1);
            secondTouchPoint[1] = event.getY(1);
            getMatrix().mapPoints(secondTouchPoint);
        }
        switch (MotionEventCompat.getActionMasked(event)) {

            case MotionEvent.ACTION_DOWN: {
                rotationDegrees = getRotation();
                touchDownTime = System.currentTimeMillis();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                lastRawX = downRawX;
                lastRawY = downRawY;
                Log.e("oksticker", "startX: " + downRawX + " startY:" + downRawY + " event.getX():" + event.getRawX() + " event.getY():" + event.getRawY());

                // A down on the adjust icon while it is shown starts rotate-and-scale about the
                // frame centre; a down anywhere else starts a drag.
                if (isTouchInside(event, adjustIcon)&&showBorderAndIcon) {
                    touchMode = 3;
                    updateCenter();
                    lastDistance = distanceBetween(centerPoint, touchPoint);
                    lastAngle = angleBetween(centerPoint, touchPoint);
                } else {
                    touchMode = TOUCH_MODE_DRAG;
                }

                if (touchCallback != null) touchCallback.onTouchDown();
                break;
            }
            // A second finger switches to two-finger mode and takes the current distance and angle
            // between the fingers as the baseline.
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchMode = TOUCH_MODE_COUNT;
                lastDistance = distanceBetween(touchPoint, secondTouchPoint);
                lastAngle = angleBetween(touchPoint, secondTouchPoint);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // With the border hidden, moves are not consumed, so the frame cannot be dragged.
                if (showBorderAndIcon == false) {
                    return false;
                }

                // Drag moves within 5 raw px of the down point are ignored; because lastTouchPoint
                // is still updated below, the skipped distance is not applied later.
                if ((touchMode == TOUCH_MODE_DRAG) &&
                        Math.abs(event.getRawX() - lastRawX) < 5 &&
                        Math.abs(event.getRawY() - lastRawY) < 5)
                    break;
                handleMove(event);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                Log.e("OKStickerView", "onTouchEvent: " + contentType);
                long t = System.currentTimeMillis();
                // Only a drag that ended within touchSlop of its down point counts as a tap;
                // two-finger and adjust gestures never do.
                if (touchMode == TOUCH_MODE_DRAG &&
                        Math.abs(event.getRawX() - downRawX) < touchSlop &&
                        Math.abs(event.getRawY() - downRawY) < touchSlop) {
                    touchMode = TOUCH_MODE_TAP;
                    //隐藏状态 单击选中
                    if (!showBorderAndIcon) {
                        //双击
                        if (t - lastTapTime < tapTimeout) {
                            // With the frame hidden, an up within tapTimeout of the previous up
                            // reports onTap and any other tap reports onLongPress.
                            if (operationListener != null)
                                operationListener.onTap(this);
                        } else {
                            if (operationListener != null)
                                operationListener.onLongPress(this);
                        }
                    } else {

                        // With the frame shown, a tap on the cancel or copy icon reports onDelete
                        // or onCopy, and taps on the two resize handles report nothing.
                        if (isTouchInside(event, cancelIcon)) {
                            if (operationListener != null && showBorderAndIcon) {
                                operationListener.onDelete(this);
                            }
                        } else if (isTouchInside(event, copyIcon)) {
                            if (operationListener != null && showBorderAndIcon) {
                                operationListener.onCopy(this);
                            }
                        } else if ((isTouchInside(event, cornerIcon)) || (isTouchInside(event, adjustIcon))) {
                            // taps on the corner and adjust handles trigger nothing
                        } else {
                            //双击
                            if (t - lastTapTime < tapTimeout) {
                                // e.g. an up 150 ms after the previous up reports onTap; otherwise
                                // onLongPress follows only if this press itself lasted under 200
                                // ms, and a longer press reports nothing.
                                if (operationListener != null)
                                    operationListener.onTap(this);
                            } else {
                                if (t - touchDownTime < tapTimeout) {
                                    if (operationListener != null)
                                        operationListener.onLongPress(this);
                                }
                            }
                        }
                    }
                } else {
                    // Ends of drags, two-finger and adjust gestures report onTouchUp, but only
                    // while the frame is shown.
                    if (touchCallback != null && showBorderAndIcon) touchCallback.onTouchUp();
                }

                // Runs for every up: the mode resets, the up time is kept for the next double-tap
                // check, and onTouchEnd is reported.
                touchMode = 0;
                lastTapTime = t;
                if (operationListener != null) {
                    operationListener.onTouchEnd();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting either finger stops the gesture; later moves do nothing until a new
                // down.
                touchMode = 0;
                break;
            }
        }

        // Stored after every event so the next drag step moves by the change since this event.
        lastTouchPoint[0] = touchPoint[0];
        lastTouchPoint[1] = touchPoint[1];
        return true;
    }

    /**
     * Applies one step of the current mode, always as a delta from the baselines in
     * lastTouchPoint, lastAngle and lastDistance.
     */
    protected void handleMove(MotionEvent event) {
        float newX, newY;

        switch (touchMode) {
            case TOUCH_MODE_DRAG:
                // Delta between mapped touch points, so the frame follows the finger even while
                // rotated.
                newX = getX() + touchPoint[0] - lastTouchPoint[0];
                newY = getY() + touchPoint[1] - lastTouchPoint[1];
                Log.e("TAG", "handleMove: " + newX + " " + newY);
                setX(newX);
                setY(newY);
                postNudgeChange();
                if (operationListener != null) {
                    // onMove gets the frame position at down plus the raw finger offset from the
                    // down point, not the position just set.
                    float x = startX + event.getRawX() - lastRawX;
                    float y = startY + event.getRawY() - lastRawY;
                    operationListener.onMove(this, x, y);
                }
                break;
            case TOUCH_MODE_COUNT:
                updateCenter();
                float distance = distanceBetween(touchPoint, secondTouchPoint);
                float angle = angleBetween(touchPoint, secondTouchPoint);
                // The applied rotation snaps to 0, 90, 180 or 270 within 2 degrees, e.g. 89 or
                // -271 gives 90 and -91 gives 270; other values go through setRotation, which
                // brings them into 0..360.
                rotationDegrees = rotationDegrees + (angle - lastAngle);
                if ((Math.abs(rotationDegrees) <= 2.0f) || (Math.abs(rotationDegrees) >= 358.0f) && (Math.abs(rotationDegrees) <= 360.0f)) {
                    setRotation(0);
                } else if ((rotationDegrees >= 88.0f) && (rotationDegrees <= 92.0f) || (rotationDegrees >= -272.0f) && (rotationDegrees <= -268.0f)) {
                    setRotation(90.0f);
                } else if ((rotationDegrees >= 178.0f) && (rotationDegrees <= 182.0f) || (rotationDegrees >= -182.0f) && (rotationDegrees <= -178.0f)) {
                    setRotation(180.0f);
                } else if (((rotationDegrees >= 268.0f) && (rotationDegrees <= 272.0f)) || ((rotationDegrees >= -92.0f) && (rotationDegrees <= -88.0f))) {
                    setRotation(270.0f);
                } else {
                    setRotation(rotationDegrees);
                }

                // Ratio of finger distances, e.g. fingers moving from 200 to 220 px apart gives
                // 1.1; false scales the frame's offset from the centre instead of re-centring it.
                applyScale(distance / lastDistance, false);
                postNudgeChange();
                lastAngle = angle;
                lastDistance = distance;
                break;
            // Adjust-icon drag: angle and distance run from the frame centre to the finger, so
            // circling the centre rotates and moving away from it enlarges.
            case 3:
                updateCenter();
                distance = distanceBetween(centerPoint, touchPoint);
                angle = angleBetween(centerPoint, touchPoint);
                rotationDegrees = rotationDegrees + (angle - lastAngle);
                if ((Math.abs(rotationDegrees) <= 2.0f) || (Math.abs(rotationDegrees) >= 358.0f) && (Math.abs(rotationDegrees) <= 360.0f)) {
                    setRotation(0);
                } else if ((rotationDegrees >= 88.0f) && (rotationDegrees <= 92.0f) || (rotationDegrees >= -272.0f) && (rotationDegrees <= -268.0f)) {
                    setRotation(90.0f);
                } else if ((rotationDegrees >= 178.0f) && (rotationDegrees <= 182.0f) || (rotationDegrees >= -182.0f) && (rotationDegrees <= -178.0f)) {
                    setRotation(180.0f);
                } else if (((rotationDegrees >= 268.0f) && (rotationDegrees <= 272.0f)) || ((rotationDegrees >= -92.0f) && (rotationDegrees <= -88.0f))) {
                    setRotation(270.0f);
                } else {
                    setRotation(rotationDegrees);
                }

                // true re-centres the resized frame on the centre point.
                applyScale(distance / lastDistance, true);
                postNudgeChange();
                lastAngle = angle;
                lastDistance = distance;
                break;
        }
    }


    /**
     * Centre of the frame from its layout params, mapped through the view's transform matrix.
     */
    private void updateCenter() {
        centerPoint[0] = getLayoutParams().width / 2.0F;
        centerPoint[1] = getLayoutParams().height / 2.0F;
        getMatrix().mapPoints(centerPoint);
    }

    /**
     * Returns the factor left after the same limits applyScale uses, without changing anything.
     */
    public float clampScale(final float scale) {
        final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();

        if (contentType == 2) {
            int curve = ((StrokeTextView) getContentView()).getTextElement().curve;
            // Text: the normalised size is font size over EditActivity.defaultStrokeWidth, kept
            // within minScale..5; curved text reads the model fontSize and other text the paint
            // size converted from px to sp.
            float textSize = ScreenUtil.pxToSp(((StrokeTextView) getContentView()).getPaint().getTextSize()) * scale; //从px转回sp
            if (curve != 0) {
                float fontSize = ((StrokeTextView) getContentView()).getTextElement().fontSize * scale;
                if ((fontSize / EditActivity.defaultStrokeWidth) > 5.0F) {
                    // Too large returns the factor that lands exactly on 5; e.g. fontSize 40,
                    // default 20 and scale 3 give 120 / 20 = 6, so 100 / 40 = 2.5 is returned.
                    return (5.0F * EditActivity.defaultStrokeWidth) / ((StrokeTextView) getContentView()).getTextElement().fontSize;
                } else if ((fontSize / EditActivity.defaultStrokeWidth) < minScale) {
                    return (minScale * EditActivity.defaultStrokeWidth) / ((StrokeTextView) getContentView()).getTextElement().fontSize;
                } else {
                    return scale;
                }
            } else {
                if ((textSize / EditActivity.defaultStrokeWidth) > 5.0F) {
                    return (5 * EditActivity.defaultStrokeWidth) / ScreenUtil.pxToSp(((StrokeTextView) getContentView()).getPaint().getTextSize());
                } else if ((textSize / EditActivity.defaultStrokeWidth) < minScale) {
                    // Too-small uncurved text returns 1, leaving the size unchanged.
                    return 1F;
                } else {
                    return scale;
                }
            }
        } else {
            // Other content: content width over maxW (60% of editViewW) must stay within
            // minScale..5; e.g. editViewW 1000, content 500 and scale 8 give 4000 / 600 above 5,
            // so width caps at 3000 and 3000 / 500 = 6 is returned.
            if (aspect >= 1) {
                int temp = (int) ((param.width - handleSize) * scale) + handleSize;
                if ((float) (temp - handleSize) / (editViewW * 0.6f) > 5) {
                    temp = (int) (editViewW * 0.6f * 5 + handleSize);
                } else if ((float) (temp - handleSize) / (editViewW * 0.6f) < minScale) {
                    temp = (int) (editViewW * 0.6f * minScale + handleSize);
                }
                return (float) (temp - handleSize) * 1f / (param.width - handleSize);

            } else {
                int temp = (int) ((param.width - handleSize) * scale) + handleSize;
                // Width over maxW times aspect equals content height over maxW, so frames taller
                // than wide are limited by their height.
                if ((float) (temp - handleSize) / (editViewW * 0.6f * aspect) > 5) {
                    temp = (int) (editViewW * 0.6f * aspect * 5 + handleSize);
                } else if ((float) (temp - handleSize) / (editViewW * 0.6f * aspect) < minScale) {
                    temp = (int) (editViewW * 0.6f * aspect * minScale + handleSize);
                }
                return (float) (temp - handleSize) * 1f / (param.width - handleSize);
            }
        }

    }


    /**
     * Resizes the frame within the clampScale limits while keeping aspect, moves it around
     * centerPoint, updates the text font size and reports the factor actually applied; handleMove
     * refreshes centerPoint just before calling this.
     */
    private void applyScale(final float scale, boolean center) {

        final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();

        float changeScale;

        if (contentType == 2) {
            int curve = ((StrokeTextView) getContentView()).getTextElement().curve;
            float textSize = ScreenUtil.pxToSp(((StrokeTextView) getContentView()).getPaint().getTextSize()) * scale; //从px转回sp
            if (curve != 0) {
                float fontSize = ((StrokeTextView) getContentView()).getTextElement().fontSize * scale;
                if ((fontSize / EditActivity.defaultStrokeWidth) > 5.0F) {
                    fontSize = 5.0F * EditActivity.defaultStrokeWidth / ((StrokeTextView) getContentView()).getTextElement().fontSize;
                } else if ((fontSize / EditActivity.defaultStrokeWidth) < minScale) {
                    fontSize = minScale * EditActivity.defaultStrokeWidth / ((StrokeTextView) getContentView()).getTextElement().fontSize;
                } else {
                    fontSize = scale;
                }
                // fontSize here holds the factor, not a size.
                int temp = (int) ((param.width - handleSize) * fontSize) + handleSize;
                // changeScale is the ratio achieved after integer truncation, e.g. content 300 at
                // 1.1 becomes 330 and 330 / 300 = 1.1.
                changeScale = (float) (temp - handleSize) * 1f / (param.width - handleSize);
                param.width = temp;
                param.height = (int) ((param.width - handleSize) / aspect + handleSize);
            } else {

                if ((textSize / EditActivity.defaultStrokeWidth) > 5.0F) {
                    textSize = 5 * EditActivity.defaultStrokeWidth / ScreenUtil.pxToSp(((StrokeTextView) getContentView()).getPaint().getTextSize());
                } else if ((textSize / EditActivity.defaultStrokeWidth) < minScale && scale < 1.0F) {
                    textSize = 1F;
                } else {
                    textSize = scale;
                }

                int temp = (int) ((param.width - handleSize) * textSize) + handleSize;
                changeScale = (float) (temp - handleSize) * 1f / (param.width - handleSize);
                param.width = temp;
                param.height = (int) ((param.width - handleSize) / aspect + handleSize);

            }
        } else {
            if (aspect >= 1) {
                int temp = (int) ((param.width - handleSize) * scale) + handleSize;
                if ((float) (temp - handleSize) / (editViewW * 0.6f) > 5) {
                    temp = (int) (editViewW * 0.6f * 5 + handleSize);
                } else if ((float) (temp - handleSize) / (editViewW * 0.6f) < minScale) {
                    temp = (int) (editViewW * 0.6f * minScale + handleSize);
                }

                changeScale = (float) (temp - handleSize) * 1f / (param.width - handleSize);
                param.width = temp;
                param.height = (int) ((param.width - handleSize) / aspect + handleSize);

            } else {
                int temp = (int) ((param.width - handleSize) * scale) + handleSize;
                if ((float) (temp - handleSize) / (editViewW * 0.6f * aspect) > 5) {
                    temp = (int) (editViewW * 0.6f * aspect * 5 + handleSize);
                } else if ((float) (temp - handleSize) / (editViewW * 0.6f * aspect) < minScale) {
                    temp = (int) (editViewW * 0.6f * aspect * minScale + handleSize);
                }
                changeScale = (float) (temp - handleSize) * 1f / (param.width - handleSize);
                param.width = temp;
                param.height = (int) ((param.width - handleSize) / aspect + handleSize);

            }
        }
        Log.e("OKStickerView", "scale: " + (param.height));


        // Non-centred scaling keeps the position's offset from the centre point, multiplied by
        // changeScale.
        if (center) {
            setX(centerPoint[0] - param.width / 2.0F);
            setY(centerPoint[1] - param.height / 2.0F);
        } else {
            setX(centerPoint[0] - (centerPoint[0] - getX()) * changeScale);
            setY(centerPoint[1] - (centerPoint[1] - getY()) * changeScale);
        }


        // The model font size follows the frame: curved text multiplies it, other text takes the
        // current paint size in sp times the factor.
        if (contentType == 2) {
            if (((StrokeTextView) getContentView()).getTextElement().curve != 0) {
                ((StrokeTextView) getContentView()).getTextElement().fontSize *= changeScale;
            } else {
                float textSize = ScreenUtil.pxToSp(((StrokeTextView) getContentView()).getPaint().getTextSize()) * changeScale; //从px转回sp
                ((StrokeTextView) getContentView()).getTextElement().fontSize = textSize;
            }
        }

        if (operationListener != null) {
            operationListener.onScale(this, changeScale);
        }
    }

    /**
     * Lays out the children again and posts the current scale, rotation and position.
     */
    public void postNudgeChange() {
        // Lays out first, so callers that only changed layout params get their children placed;
        // the posted scale uses the same normalisation as the limits in clampScale.
        refreshViews();

        if(contentType==2){

            // Text posts font size over defaultStrokeWidth; rotation is truncated to whole
            // degrees.
            EventBus.getDefault().post(new NudgeChangeEvent(((StrokeTextView) getContentView()).getTextElement().fontSize / EditActivity.defaultStrokeWidth, (int) getRotation(), getX(), getY()));

            return;
        }

        // e.g. editViewW 1000 and a 340-wide frame with handleSize 40 post 300 / 600 = 0.5; for
        // aspect below 1 the divisor shrinks by aspect, so the value equals content height over
        // 600.
        if(aspect>=1){
            float maxW=editViewW*0.6f;
            EventBus.getDefault().post(new NudgeChangeEvent((float) (getLayoutParams().width- handleSize)/maxW,(int) getRotation(),getX(),getY()));
        }else {
            float maxW=editViewW*0.6f*aspect;
            EventBus.getDefault().post(new NudgeChangeEvent((float) (getLayoutParams().width- handleSize)/maxW,(int) getRotation(),getX(),getY()));
        }

    }


    @Override
    public void setX(float x) {

        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }

    /**
     * Rotation relative to startRotation, e.g. base 30 and 45 give 75.
     */
    public void setRotate(float rotation) {
        setRotation(startRotation + rotation);
    }

    /**
     * Moves the angle into 0..360 by whole turns, e.g. -30 becomes 330 and 370 becomes 10; 360
     * itself is kept.
     */
    @Override
    public void setRotation(float rotation) {
        while (rotation > 360)
            rotation -= 360;
        while (rotation < 0)
            rotation += 360;
        super.setRotation(rotation);
    }

    /**
     * Compares the first pointer in the sticker's own coordinates with the icon's bounds in the
     * same coordinates, so rotation of the frame does not affect the test.
     */
    private boolean isTouchInside(MotionEvent event, View icon) {
        float l = icon.getX();
        float r = icon.getX()+ icon.getWidth();
        float t = icon.getY();
        float b = icon.getY()+ icon.getHeight();

        return event.getX(0) >= l && event.getX(0) <= r && event.getY(0) >= t && event.getY(0) <= b;
    }


    /**
     * Degrees of the direction from p2 to p1, in -180..180; e.g. p1 directly below p2 gives 90,
     * since y grows downward.
     */
    private float angleBetween(float[] p1, float[] p2) {
        return (float) Math.toDegrees(Math.atan2(p1[1] - p2[1], p1[0] - p2[0]));
    }

    private float distanceBetween(float[] p1, float[] p2) {
        double x = p1[0] - p2[0];
        double y = p1[1] - p2[1];
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Copies the position truncated to int, the laid-out size including the handle margin and the
     * rotation into the model of the content type, creating Constraints when missing; missing
     * content and types other than 1 to 4 are left alone.
     */
    public void saveConstraints(){
        if (contentView != null) {
            if (this.contentType == 2) {
                StrokeTextView strokeTextView = (StrokeTextView) contentView;
                if (strokeTextView.getTextElement().constraints == null) {
                    strokeTextView.getTextElement().constraints = new Constraints();
                }
                strokeTextView.getTextElement().constraints.x = (int) getX();
                strokeTextView.getTextElement().constraints.y = (int) getY();
                strokeTextView.getTextElement().constraints.w = getWidth();
                strokeTextView.getTextElement().constraints.h = getHeight();
                strokeTextView.getTextElement().roration = getRotation();
            } else if (this.contentType == 1) {
                StickerImageView stickerImageView = (StickerImageView) contentView;
                if (stickerImageView.sticker.constraints == null) {
                    stickerImageView.sticker.constraints = new Constraints();
                }
                stickerImageView.sticker.constraints.x = (int) getX();
                stickerImageView.sticker.constraints.y = (int) getY();
                stickerImageView.sticker.constraints.w = getWidth();
                stickerImageView.sticker.constraints.h = getHeight();
                stickerImageView.sticker.roration = getRotation();
            } else if (this.contentType == 3) {
                StickerImageView shapeImageView = (StickerImageView) contentView;
                if (shapeImageView.sticker.constraints == null) {
                    shapeImageView.sticker.constraints = new Constraints();
                }
                shapeImageView.sticker.constraints.x = (int) getX();
                shapeImageView.sticker.constraints.y = (int) getY();
                shapeImageView.sticker.constraints.w = getWidth();
                shapeImageView.sticker.constraints.h = getHeight();
                shapeImageView.sticker.roration = getRotation();
            } else if (this.contentType == 4) {
                FitBitmapView bitmapView = (FitBitmapView) contentView;
                if (bitmapView.mediaElement.constraints == null) {
                    bitmapView.mediaElement.constraints = new Constraints();
                }
                bitmapView.mediaElement.constraints.x = (int) getX();
                bitmapView.mediaElement.constraints.y = (int) getY();
                bitmapView.mediaElement.constraints.w = getWidth();
                bitmapView.mediaElement.constraints.h = getHeight();
                bitmapView.mediaElement.roration = getRotation();
            }
        }
    }


    /**
     * Only the border visibility changes; icons and selection state are untouched.
     */
    public void setMultiSelected(boolean selected) {

        if(selected){
            borderView.setVisibility(View.VISIBLE);

        }else {

            borderView.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Gates onTouchEvent: an unselected frame ignores all touches.
     */
    public void setSelect(boolean select) {
        selected=select;
    }

    /**
     * Fired from onTouchEvent and applyScale; onScale gets the factor actually applied, onMove the
     * down position plus the raw finger offset.
     */
    public interface OperationListener {

        void onDelete(StickerView stickerView);

        void onScale(StickerView stickerView, float scale);

        void onMove(StickerView stickerView, float x, float y);

        void onCopy(StickerView stickerView);

        void onLongPress(StickerView stickerView);

        void onTap(StickerView stickerView);

        void onTouchEnd();

    }

    /**
     * onTouchDown fires on every first-finger down while selected; onTouchUp fires when a non-tap
     * gesture ends while the frame is shown.
     */
    public interface TouchCallback {

        void onTouchDown();

        void onTouchUp();

    }
}
