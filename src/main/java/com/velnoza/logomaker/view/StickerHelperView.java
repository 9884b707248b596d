/*
 * Wraps one content view in an editable frame: a border and corner icon views are laid out around
 * it, and the view's layout-params size is the content size plus ICON_SIZE, so the content sits
 * inset by HALF_ICON_SIZE on every side. While the frame is shown, touches move the view directly
 * and rotate it, snapping near right angles. Drags, incremental scale ratios, icon taps and tap
 * timing go to an OperationListener. Layout code reads getLayoutParams() rather than measured
 * size, so params must exist before setContentView, refreshLayout, resetSize or scaleTo run. The
 * constructor hands its first layout and content setup to ThreadUtil.runDelayed with 100 ms.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Color;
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
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ThreadUtil;

public class StickerHelperView extends FrameLayout {
    protected Context context;

    /**
     * Icon edge in pixels, converted from 40 dp; it is also the total margin added around the
     * content, half on each side.
     */
    public static final int ICON_SIZE = (int) ScreenUtil.dpToPx(40);
    public static final int HALF_ICON_SIZE = ICON_SIZE / 2;
    /**
     * System touch slop in pixels; a release closer than this to the press point on both axes
     * counts as a tap, while moves use a separate fixed 5 px dead zone.
     */
    public final int touchSlop;

    /**
     * Notified on every press while the frame is shown, and on release when the gesture was not a
     * tap; StickersLayout also calls onTouchUp after a tap outside the frame.
     */
    public interface TouchCallback {
        void onTouchDown();      // 按下时

        void onTouchUp();
    }

    /**
     * Receives the results of gestures: onDrag gets the per-event offset, onMove the absolute
     * position, onScale a ratio relative to the previous event, and onRotate the per-event angle
     * change in degrees. onClickOutside and onTapEmpty are invoked by StickersLayout, not by this
     * class.
     */
    public interface OperationListener {
        void onDrag(float delX, float delY);

        void onCopy(StickerHelperView stickerView);

        void onDelete(StickerHelperView stickerView);

        void onLongClick(StickerHelperView stickerView);

        void onClick2(StickerHelperView stickerView);

        void onMove(StickerHelperView stickerView, float x, float y);

        void onScale(StickerHelperView stickerView, float scale);

        void onRotate(StickerHelperView stickerView, float angle);

        void onTouchEnd();

        void onClickOutside();

        void onTapEmpty();
    }

    private OperationListener operationListener;
    private TouchCallback touchCallback;
    //icons
    private ImageView cancelIcon;
    private ImageView adjustIcon;
    private ImageView flipIcon;
    private ImageView copyIcon;


    //touch
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM_AND_ROTATE = 2;
    private static final int MODE_ZOOM = 3;
    private static final int MODE_DRAG_COMPLETED = 4;
    /**
     * Current gesture: set on ACTION_DOWN and ACTION_POINTER_DOWN, read by handleTouchMove, and
     * reset to MODE_NONE when any finger lifts.
     */
    private int touchMode = 0;
    /**
     * View position at press time; onMove adds the finger's raw screen offset to it to report an
     * absolute position.
     */
    private float startX;
    private float startY;

    private float lastTouchDownXOnScreen;
    private float lastTouchDownYOnScreen;
    private float pivotX = 0f, pivotY = 0f;
    private PointF tempPoint = new PointF();
    private final float[] scratchA = new float[2];
    private final float[] scratchB = new float[2];
    /**
     * Unsnapped rotation accumulated during a two-finger gesture. It keeps the raw sum rather than
     * the snapped value, so twisting further leaves a snap zone again; it is reloaded from
     * getRotation() on each press.
     */
    private float rotationStart = 0;
    /**
     * Frame state: when false, onTouchEvent returns false at once so touches pass through, and the
     * content, border and icons are INVISIBLE.
     */
    private boolean showBorderAndIcon = false;


    public StickerHelperView(Context context) {
        this(context, null);
    }

    public float getAspect() {
        return aspectRatio;
    }

    public StickerHelperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Content width divided by content height, used by scaleTo to derive height from width.
     */
    private float aspectRatio;

    protected View contentView;


    public StickerHelperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.context = context;
        // The border is added before the icons so it is drawn beneath them; positionIcons also
        // brings each icon to the front.
        createBorder();
        createIcons();
        // 刷新布局
        ThreadUtil.runDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout();
                // Placeholder content: a solid colour at 40% opacity, sized and offset by
                // updateContentLayout inside setContentView.
                final View contentView = new View(context);
                contentView.setBackgroundColor(Color.parseColor("#423C8B"));
                final View nowView = contentView;
                contentView.setAlpha(0.4f);
                StickerHelperView.this.setContentView(nowView);

            }
        }, 100L);


    }

    /**
     * Only logged in this class.
     */
    public int stickerIndex;

    /**
     * Requires layout params. Example with ICON_SIZE = 100 px: params of 300 by 200 give an aspect
     * ratio of 200 / 100 = 2. A content height of zero gives a zero divisor, which in float
     * arithmetic yields an infinite or NaN ratio rather than an exception. A view that already has
     * any parent, this one included, is not added again.
     */
    public void setContentView(View contentViewxxx) {
        contentView = contentViewxxx;
        aspectRatio = (getLayoutParams().width - ICON_SIZE) * 1f / (getLayoutParams().height - ICON_SIZE);

        updateContentLayout();
        // Content visibility follows the frame state, so content shows only while editing.
        int visible = showBorderAndIcon ? View.VISIBLE : View.INVISIBLE;
        if (contentView != null) {
            contentView.setVisibility(visible);
        }
        if (contentView != null && contentView.getParent() == null) {
            addView(contentView);
        }

    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Top-left corner of the content area in the parent's coordinates, from getX/getY plus the
     * half-icon inset; rotation and scale are not applied.
     */
    public PointF getOriginalPoint() {
        return new PointF(StickerHelperView.this.getX() + HALF_ICON_SIZE, StickerHelperView.this.getY() + HALF_ICON_SIZE);
    }

    /**
     * @return 返回内容View的宽度
     */
    public float getContentW() {
        // Measured width minus the icon margin; reads zero or stale values until a layout pass has
        // applied the current layout params.
        return getWidth() - ICON_SIZE;
    }

    /**
     * @return 返回内容View的高度
     */
    public float getContentH() {
        return getHeight() - ICON_SIZE;
    }

    /**
     * 图标、边框 是否显示？
     * @return showBorderAndIcon
     */
    public boolean isShowBorderAndIcon() {
        return showBorderAndIcon;
    }

    /**
     * Showing the frame forces full opacity; hiding leaves alpha as it is. All four icons, the
     * border and the content switch together between VISIBLE and INVISIBLE, so their space is kept
     * and positions stay valid.
     */
    public void setShowBorderAndIcon(boolean showBorderAndIcon) {
        Log.e("OKStickerHelperView", "setShowBorderAndIcon: " + showBorderAndIcon);
        if (showBorderAndIcon) {
            setAlpha(1f);  // 操作的时候没有透明底色
        }
        this.showBorderAndIcon = showBorderAndIcon;
        int visible = showBorderAndIcon ? View.VISIBLE : View.INVISIBLE;
        if (contentView != null) {
            contentView.setVisibility(visible);
        }
        cancelIcon.setVisibility(visible);
        copyIcon.setVisibility(visible);
        adjustIcon.setVisibility(visible);
        flipIcon.setVisibility(visible);
        borderView.setVisibility(visible);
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

    private View borderView;


    /**
     * Re-applies icon, border and content placement from the current layout params; the same steps
     * as refreshLayoutAfterScale.
     */
    public void refreshLayout() {
        positionIcons();
        positionBorder();
        updateContentLayout();
    }


    /**
     * The four icons share one LayoutParams object, ICON_SIZE square, and centre their drawables
     * without scaling.
     */
    private void createIcons() {
        cancelIcon = new ImageView(context);
        copyIcon = new ImageView(context);
        flipIcon = new ImageView(context);
        adjustIcon = new ImageView(context);

        cancelIcon.setScaleType(ImageView.ScaleType.CENTER);
        copyIcon.setScaleType(ImageView.ScaleType.CENTER);
        flipIcon.setScaleType(ImageView.ScaleType.CENTER);
        adjustIcon.setScaleType(ImageView.ScaleType.CENTER);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
        cancelIcon.setLayoutParams(lp);
        copyIcon.setLayoutParams(lp);
        flipIcon.setLayoutParams(lp);
        adjustIcon.setLayoutParams(lp);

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

    private void createBorder() {
        borderView = new View(this.context);
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect));
        addView(borderView);
    }

    /**
     * Places icons at the corners of the full view using layout params: cancel top-left, copy
     * top-right, adjust bottom-right, flip bottom-left. Bringing them to the front moves them to
     * the end of the child order, so they draw above the border and any content already added.
     */
    private void positionIcons() {
        cancelIcon.setX(0);
        cancelIcon.setY(0);
        flipIcon.setX(0);
        copyIcon.setY(0);
        copyIcon.setX(getLayoutParams().width - ICON_SIZE);
        adjustIcon.setX(getLayoutParams().width - ICON_SIZE);
        adjustIcon.setY(getLayoutParams().height - ICON_SIZE);
        flipIcon.setY(getLayoutParams().height - ICON_SIZE);
        bringChildToFront(cancelIcon);
        bringChildToFront(adjustIcon);
        bringChildToFront(flipIcon);
        bringChildToFront(copyIcon);
    }

    // 边框跟随着使变大
    private void positionBorder() {
        // The border is 10 px larger than the content in each dimension and shifted 5 px up and
        // left, leaving a 5 px gap around the content. Example with ICON_SIZE = 100 px and params
        // 300 by 200: border 210 by 110 placed at (45, 45).
        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(getLayoutParams().width - ICON_SIZE + 10,
                getLayoutParams().height - ICON_SIZE + 10);
        borderView.setLayoutParams(borderParams);
        borderView.setX(HALF_ICON_SIZE - 5);
        borderView.setY(HALF_ICON_SIZE - 5);

    }

    /**
     * Sets the content size in pixels and keeps the view's center where it was. Example with
     * ICON_SIZE = 100 px, a mapped center of (500, 400) and a request of 200 by 100: params become
     * 300 by 200, aspect ratio 2, X = 500 - 150 = 350 and Y = 400 - 100 = 300.
     */
    public void resetSize(int width, int height) {


        Log.e("TAG", "resetLocationWidthCenterContentViewSize: " + width + " " + height);

        // Must run before the params change so center still holds the old box's midpoint.
        updateCenter();
        getLayoutParams().width = ICON_SIZE + width;
        getLayoutParams().height = ICON_SIZE + height;
        aspectRatio = width * 1f / height;

        positionIcons();
        positionBorder();
        updateContentLayout();
        // 以图片的中心点放大
        setX(center[0] - getLayoutParams().width / 2f);
        setY(center[1] - getLayoutParams().height / 2f);
    }

    /**
     * Takes the full view width including the icon margin, derives height from aspectRatio, then
     * re-centres. Example with ICON_SIZE = 100 px and aspect 2: width 500 leaves content 400, so
     * height = 400 / 2 + 100 = 300; fractions are truncated by the int casts.
     */
    public void scaleTo(float width) {
        Log.e("OKStickerHelperView", "scale: " + width / (getLayoutParams().width - ICON_SIZE));
        Log.e("OKStickerHelperView", "width: " + width + " ow: " + getWidth() + " gw: " + getLayoutParams().width);
        // Captures the center before resizing, as in resetSize.
        updateCenter();
        getLayoutParams().width = (int) width;
        getLayoutParams().height = (int) ((getLayoutParams().width - ICON_SIZE) / aspectRatio + ICON_SIZE);
        // 以图片的中心点放大
        setX(center[0] - getLayoutParams().width / 2f);
        setY(center[1] - getLayoutParams().height / 2f);
        refreshLayoutAfterScale();

    }

    /**
     * 更新内容View的位置
     */
    private void updateContentLayout() {
        // Existing FrameLayout params are changed in place, other params types are copied into
        // FrameLayout params, and with none new ones are created. The content then fills the
        // layout-params size minus the icon margin, offset by half an icon.
        if (contentView != null) {

            FrameLayout.LayoutParams params;
            ViewGroup.LayoutParams originParams = contentView.getLayoutParams();
            if (originParams != null) {
                if (originParams instanceof FrameLayout.LayoutParams) {
                    params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                } else {
                    params = new FrameLayout.LayoutParams(originParams);
                }
            } else {
                params = new FrameLayout.LayoutParams(0, 0);
            }

            params.width = getLayoutParams().width - ICON_SIZE;
            params.height = getLayoutParams().height - ICON_SIZE;

            Log.e("OKStickerHelperView", "setContentViewLocation: width: " + params.width + " height: " + params.height);

            contentView.setLayoutParams(params);
            contentView.setX(ICON_SIZE / 2f);
            contentView.setY(ICON_SIZE / 2f);
        }
    }

    /**
     * Only stored by setSelect and logged; touch handling does not read it.
     */
    private boolean selected = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("===", "onTouchEvent: " + stickerIndex + "   " + selected);
        if (!showBorderAndIcon) {
            Log.e("===", "noSelect: ");
            return false;
        }
        // The touch is mapped through the view's transform matrix, which carries translation,
        // rotation and scale. Because setX moves both the view and the matrix, a still finger
        // keeps the same mapped point while the view moves, so differences between events give the
        // finger's own motion.
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        getMatrix().mapPoints(touchPoint);
        // The second pointer is read at index 1 only when present; otherwise secondTouchPoint
        // keeps its last value.
        if (event.getPointerCount() >= 2) {
            secondTouchPoint[0] = event.getX(1);
            secondTouchPoint[1] = event.getY(1);
            getMatrix().mapPoints(secondTouchPoint);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Rotation is re-read on each press so a new two-finger gesture continues from the
                // current angle.
                rotationStart = getRotation();
                this.lastDownTime = System.currentTimeMillis();
                lastTouchDownXOnScreen = event.getRawX();
                lastTouchDownYOnScreen = event.getRawY();
                startX = this.getX();
                startY = this.getY();
                downRawX = lastTouchDownXOnScreen;
                downRawY = lastTouchDownYOnScreen;
                // A press on the adjust icon starts one-finger scaling measured from the view's
                // center; any other press, including one on cancel or copy, starts a drag that
                // release can still turn into a tap.
                if (isTouchInside(event, adjustIcon) && showBorderAndIcon) { // 按压adjust的时候不可移动但缩放
                    touchMode = MODE_ZOOM;
                    updateCenter();
                    startDistance = distance(center, touchPoint);
                } else {
                    touchMode = MODE_DRAG;
                }
                if (touchCallback != null) {
                    touchCallback.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_UP:
                long currentDownTime = System.currentTimeMillis();
                // A release counts as a tap only if the gesture is still a drag and the finger
                // moved less than touchSlop on both axes; a zoom, or a release after a second
                // finger lifted, never reaches the tap branch.
                if (touchMode == MODE_DRAG && Math.abs(event.getRawX() - lastTouchDownXOnScreen) < touchSlop && Math.abs(event.getRawY() - lastTouchDownYOnScreen) < touchSlop) {
                    touchMode = MODE_DRAG_COMPLETED;
                    if (!showBorderAndIcon) {
                        if (currentDownTime - lastClickTime < clickTimeout) {
                            if (operationListener != null) {
                                operationListener.onClick2(this);

                            }
                        } else {

                            if (operationListener != null) {
                                operationListener.onLongClick(this);
                            }
                        }
                    } else {
                        // Taps on the cancel and copy icons report delete and copy; taps on flip
                        // or adjust report nothing.
                        if (isTouchInside(event, cancelIcon)) {
                            if (operationListener != null && showBorderAndIcon) {
                                operationListener.onDelete(this);
                            }
                        } else if (isTouchInside(event, copyIcon)) {
                            if (operationListener != null && showBorderAndIcon) {
                                operationListener.onCopy(this);
                            }
                        } else if (isTouchInside(event, flipIcon)) {
                        } else if (isTouchInside(event, adjustIcon)) {
                        } else {
                            // Elsewhere in the frame, a release within clickTimeout of the
                            // previous release reports onClick2; otherwise a press held under
                            // clickTimeout reports onLongClick. Example: previous release at 1000
                            // ms, press at 1300, release at 1420 gives 420 ms since the last
                            // release and a 120 ms press, so onLongClick fires; a press held 250
                            // ms reports nothing.
                            if (currentDownTime - lastClickTime < clickTimeout) {
                                if (operationListener != null) {
                                    operationListener.onClick2(this);

                                }
                            } else if (currentDownTime - lastDownTime < clickTimeout) {
                                if (operationListener != null) {
                                    operationListener.onLongClick(this);
                                }
                            }
                        }
                    }
                } else {
                    // Non-tap releases end a drag or zoom and are reported through TouchCallback.
                    if (touchCallback != null && showBorderAndIcon) {
                        touchCallback.onTouchUp();
                    }
                }
                // lastClickTime takes this release time on every release, tap or not, so a tap
                // right after a drag can count as the second tap of a pair.
                touchMode = MODE_NONE;
                lastClickTime = currentDownTime;
                if (operationListener != null) {
                    operationListener.onTouchEnd();
                }
                break;

            // A second finger switches to two-finger scale and rotate; the baselines come from the
            // points mapped at the top of this event.
            case MotionEvent.ACTION_POINTER_DOWN:
                // 放缩和旋转
                touchMode = MODE_ZOOM_AND_ROTATE;
                startDistance = distance(touchPoint, secondTouchPoint);
                startAngle = angle(touchPoint, secondTouchPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!showBorderAndIcon) {
                    return false;
                }
                Log.e("OKStickerHelperView", "onTouchEvent: " + touchMode);
                // Drag moves within 5 raw pixels of the press point on both axes are skipped, but
                // previousTouchPoint is still updated below, so motion inside this dead zone is
                // not carried into the first applied delta.
                if (touchMode == MODE_DRAG && Math.abs(event.getRawX() - downRawX) < 5 && Math.abs(event.getRawY() - downRawY) < 5) { // 移动幅度过小时不处理
                    break;
                }
                handleTouchMove(event);
                invalidate();
                break;

            // Lifting any finger ends the gesture; the remaining finger does not resume dragging
            // until a new press.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = MODE_NONE;
                break;
            default:
                break;
        }

        // Saved after every event, including the press, so the next move's delta is measured from
        // the last handled point.
        previousTouchPoint[0] = touchPoint[0];
        previousTouchPoint[1] = touchPoint[1];
        return true;
    }

    private float downRawX;
    private float downRawY;
    private long lastDownTime;
    private long lastClickTime = 0;
    /**
     * Milliseconds; used both as the double-tap interval and as the short-press limit in
     * ACTION_UP.
     */
    private int clickTimeout = 200;

    /**
     * Applies one move event according to touchMode; drag and rotation change this view directly,
     * while scaling is only reported to the listener.
     */
    protected void handleTouchMove(MotionEvent event) {
        float mid_x, mid_y;
        switch (touchMode) {
            case MODE_DRAG:
                // New position is the current position plus the mapped finger delta since the
                // previous event.
                float tranX = getX() + touchPoint[0] - previousTouchPoint[0], tranY = getY() + touchPoint[1] - previousTouchPoint[1];
                Log.e("TAG", "handleMove: " + tranX + " " + tranY);

                setX(tranX);
                setY(tranY);

                refreshLayoutAfterScale();
                if (operationListener != null) {
                    // Absolute position from the press-time position plus the total raw screen
                    // displacement, so it does not accumulate per-event differences.
                    float dragMovedX = startX + event.getRawX() - downRawX; // 绝对位移
                    float dragMovedY = startY + event.getRawY() - downRawY;
                    operationListener.onDrag(touchPoint[0] - previousTouchPoint[0], touchPoint[1] - previousTouchPoint[1]); // 相对位移
                    operationListener.onMove(this, dragMovedX, dragMovedY); // 绝对位移
                }
                break;

            case MODE_ZOOM_AND_ROTATE:
                updateCenter();
                float newDistance = distance(touchPoint, secondTouchPoint);
                float newAngle = angle(touchPoint, secondTouchPoint);
                mid_x = touchPoint[0] / 2 + secondTouchPoint[0] / 2;
                mid_y = touchPoint[1] / 2 + secondTouchPoint[1] / 2;
                center[0] = mid_x;
                center[1] = mid_y;

                // The angle change since the previous event is added to the running raw rotation.
                // Values within 2 degrees of 0, 90, 180 or 270, or their negative equivalents,
                // snap to that angle; example: a raw 89.3 sets 90, and a raw -91 sets 270.
                float rotation = rotationStart + (newAngle - startAngle);
                rotationStart = rotation;
                if (Math.abs(rotation) <= 2 || Math.abs(rotation) >= 358 && Math.abs(rotation) <= 360) {
                    setRotation(0);
                } else if (rotation >= 88 && rotation <= 92 || rotation >= -272 && rotation <= -268) {
                    setRotation(90);
                } else if (rotation >= 178 && rotation <= 182 || rotation >= -182 && rotation <= -178) {
                    setRotation(180);
                } else if (rotation >= 268 && rotation <= 272 || rotation >= -92 && rotation <= -88) {
                    setRotation(270);
                } else {
                    setRotation(rotation);
                }
                // Ratio against the previous event's distance, not the gesture start, because
                // startDistance is replaced below; example: fingers 200 px apart moving to 210 px
                // report 1.05, and each later event reports only its own step.
                float scale = newDistance / startDistance;
                if (operationListener != null) {
                    operationListener.onScale(this, scale);
                    operationListener.onRotate(this, newAngle - startAngle);
                }


                // Both baselines advance so the next event reports only its own change.
                startAngle = newAngle; // 更新角度
                startDistance = newDistance;
                break;

            case MODE_ZOOM:
                updateCenter();
                // One-finger scaling reports the change in distance from the view's center to the
                // finger, again relative to the previous event; example: 150 px shrinking to 120
                // px reports 0.8.
                float currentDistance = distance(center, touchPoint);
                float currentAngle = angle(center, touchPoint);
                float scale2 = currentDistance / startDistance;
                if (operationListener != null) {
                    operationListener.onScale(this, scale2);
                }
                startDistance = currentDistance;
                break;
            default:
                break;

        }
    }

    // 根据当前矩阵计算出中心点
    private float[] center = {0, 0};

    /**
     * Midpoint of the layout-params box mapped through the transform matrix, giving the center in
     * the same frame as touchPoint; resetSize and scaleTo then use it directly for setX and setY.
     */
    private void updateCenter() {
        center[0] = getLayoutParams().width / 2f;
        center[1] = getLayoutParams().height / 2f;
        getMatrix().mapPoints(center);
    }

    /**
     * Touch points after mapping through the transform matrix; the arrays are reused on every
     * event.
     */
    private float[] touchPoint = {0f, 0f};
    private float[] secondTouchPoint = {0f, 0f};
    private float[] previousTouchPoint = {0f, 0f};
    private float startDistance = 0f;
    // 开始交互时旋转的角度
    private float startAngle = 0f;

    /**
     * Hit test in this view's local, untransformed coordinates using the first pointer, matching
     * how icons are placed with setX and setY; edges count as inside.
     */
    private boolean isTouchInside(MotionEvent event, View view) {
        float left = view.getX();
        float right = left + view.getWidth();
        float top = view.getY();
        float bottom = top + view.getHeight();
        if (event.getX(0) >= left && event.getX(0) <= right && event.getY(0) >= top && event.getY(0) <= bottom) {
            return true;
        } else return false;
    }

    public void refreshLayoutAfterScale() {
        positionIcons();
        positionBorder();
        updateContentLayout();
    }

    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }

    @Override
    public float getRotation() {
        return super.getRotation();
    }

    /**
     * Normalizes into 0 to 360 before applying, so -30 becomes 330 and 450 becomes 90; exactly 360
     * is kept as 360.
     */
    @Override
    public void setRotation(float degrees) {
        while (degrees > 360) {
            degrees -= 360;
        }
        while (degrees < 0) {
            degrees += 360;
        }
        super.setRotation(degrees);
    }

    private float distance(float[] a, float[] b) {
        double x = a[0] - b[0], y = a[1] - b[1];
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Direction from b to a in degrees from atan2, between -180 and 180; y grows downward, so a
     * positive change is clockwise on screen, the same sense as View rotation.
     */
    private float angle(float[] a, float[] b) {
        float y1 = a[1] - b[1];
        float x1 = a[0] - b[0];
        return (float) Math.toDegrees(Math.atan2(y1, x1));
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
    }
}
