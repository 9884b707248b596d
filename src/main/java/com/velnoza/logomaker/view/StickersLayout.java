/*
 * Routes touches on a sticker canvas to the one sticker being edited and turns short taps into
 * selection callbacks. dispatchTouchEvent first tries ordinary child dispatch; when nothing
 * consumes the event it transforms the event into the edited view's frame, sends it there and
 * restores it, always claiming the gesture. Short taps reaching onTouchEvent are hit-tested in
 * screen coordinates against StickerView children of levelEditView, or of this layout when
 * levelEditView is unset. Once attached, the layout also registers with an UnConsumeTouchLayout
 * grandparent, so events left unhandled there are offset into this layout's coordinates and
 * dispatched here.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StickersLayout extends FrameLayout {
    private TouchActionCallback touchActionCallback;

    public void setTouchActionCallback(TouchActionCallback touchActionCallback) {
        this.touchActionCallback = touchActionCallback;
    }

    /**
     * Declares no methods; the callback is only stored.
     */
    public interface TouchActionCallback {

    }

    /**
     * This helper frame gets priority in dispatchTouchEvent and tap handling whenever its border
     * is shown.
     */
    public void setStickerHelperView(StickerHelperView stickerHelperView) {
        this.stickerHelperView = stickerHelperView;
    }

    private StickerHelperView stickerHelperView;

    public void setLevelEditView(FrameLayout edit) {
        levelEditView = edit;
    }

    /**
     * When set, its children, not this layout's, are searched for StickerView instances.
     */
    private FrameLayout levelEditView;

    public StickersLayout(Context context) {
        this(context, null);
    }

    public StickersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Posting delays the parent lookup until the view is attached and getParent() can return
        // the hierarchy; the hook is installed only when the grandparent is an
        // UnConsumeTouchLayout.
        post(new Runnable() {
            @Override
            public void run() {
                if (!(getParent() != null && getParent() instanceof ViewGroup)) {
                    return;
                }
                final ViewGroup parent = (ViewGroup) getParent();
                if (!(parent.getParent() != null && parent.getParent() instanceof UnConsumeTouchLayout)) {
                    return;
                }
                // 把外层未消费的事件转换到本布局的坐标系后再分发
                ((UnConsumeTouchLayout) getParent().getParent()).setUnConsumeDispatchTouchEvent(new UnConsumeTouchLayout.UnConsumeListener() {
                    @Override
                    public boolean onUnConsumed(MotionEvent event) {
                        // The event arrives in the grandparent's coordinates; subtracting the
                        // parent's and this layout's left and top moves it into this layout's.
                        // Example: parent left 20 and this left 30 turn x = 100 into 50. The
                        // offset is undone after dispatch so the grandparent gets its event back
                        // unchanged.
                        final float dx = -parent.getLeft() - StickersLayout.this.getLeft();
                        final float dy = -parent.getTop() - StickersLayout.this.getTop();
                        event.offsetLocation(dx, dy);
                        boolean handled = StickersLayout.this.dispatchTouchEvent(event);
                        event.offsetLocation(-dx, -dy);
                        return handled;
                    }
                });
            }
        });
    }

    /**
     * Scans from the last child, which draws on top, and returns the first enabled StickerView
     * whose border is shown, or null.
     */
    public StickerView getSelectStickerView() {
        if (levelEditView != null) {
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) { // 所有sticker不能发生重叠------怎样保证？
                View child = levelEditView.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView stickerView = ((StickerView) child);
                    if (stickerView.isShowBorderAndIcon() && stickerView.isEnabled()) {
                        return stickerView;
                    }
                }
            }
        } else {
            for (int i = getChildCount() - 1; i >= 0; i--) { // 所有sticker不能发生重叠------怎样保证？
                View child = getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView stickerView = ((StickerView) child);
                    if (stickerView.isShowBorderAndIcon() && stickerView.isEnabled()) {
                        return stickerView;
                    }
                }
            }
        }
        return null;
    }

    // 转换矩阵
    private Matrix dispatchMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        {
            // Normal dispatch to children, and to onTouchEvent when no child takes it, runs first;
            // only an unconsumed event is forwarded below.
            if (super.dispatchTouchEvent(event)) {
                return true;
            }
        }
        // 距离表格view的位置
        float x0 = 0, y0 = 0;
        if (levelEditView != null && levelEditView.getParent() != null && levelEditView.getParent() instanceof ViewGroup) {
            x0 = ((ViewGroup) levelEditView.getParent()).getX();
            y0 = ((ViewGroup) levelEditView.getParent()).getY();
        }
        Log.e("OkStickersLayout", "dispatchTouchEvent: " + x0 + " " + y0);

        StickerView stickerView = getSelectStickerView();
        // The helper frame takes precedence over any StickerView in edit state.
        if (stickerHelperView != null && stickerHelperView.isShowBorderAndIcon()) {
            // Translate so the sticker's origin lands at zero, undo its rotation around the center
            // of its layout-params box, then apply its scale about that center. The event is
            // changed in place and transformed back with the inverse, so callers see the original
            // coordinates.
            float offsetX = getScrollX() - stickerHelperView.getLeft() - stickerHelperView.getX() - x0;
            float offsetY = getScrollY() - stickerHelperView.getTop() - stickerHelperView.getY() - y0;
            // refer to the center of view.
            float[] center = {stickerHelperView.getLayoutParams().width / 2f, stickerHelperView.getLayoutParams().height / 2f};
            dispatchMatrix.reset();
            dispatchMatrix.postTranslate(offsetX, offsetY);
            dispatchMatrix.postRotate(-stickerHelperView.getRotation(), center[0], center[1]);
            dispatchMatrix.postScale(stickerHelperView.getScaleX(), stickerHelperView.getScaleY(), center[0], center[1]);
            event.transform(dispatchMatrix);
            stickerHelperView.dispatchTouchEvent(event);
            dispatchMatrix.invert(inverseMatrix);
            event.transform(inverseMatrix);
        } else if (stickerView != null) { // 退出编辑状态之后，选中图片到底是编辑状态还是常规状态需要重新计算
            float offsetX = getScrollX() - stickerView.getLeft() - stickerView.getX() - x0;
            float offsetY = getScrollY() - stickerView.getTop() - stickerView.getY() - y0;
            // refer to the center of view.
            float[] center = {stickerView.getLayoutParams().width / 2f, stickerView.getLayoutParams().height / 2f};
            dispatchMatrix.reset();
            dispatchMatrix.postTranslate(offsetX, offsetY);
            dispatchMatrix.postRotate(-stickerView.getRotation(), center[0], center[1]);
            dispatchMatrix.postScale(stickerView.getScaleX(), stickerView.getScaleY(), center[0], center[1]);
            event.transform(dispatchMatrix);
            stickerView.dispatchTouchEvent(event);
            dispatchMatrix.invert(inverseMatrix);
            event.transform(inverseMatrix);
        }
        // Returns true even when no sticker received the event, so this layout keeps receiving the
        // rest of every gesture that reaches this point.
        return true;
    }

    private long downTime;
    private PointF downPoint = new PointF();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so secondary-pointer actions fall to the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downPoint.set(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                Log.e("OkStickersLayout", "ACTION_UP:" + event.getRawX() + " " + event.getRawY());
                // A tap is a release within 200 ms of the press and less than 5 raw pixels away on
                // both axes.
                if (System.currentTimeMillis() - downTime < 200L && Math.abs(event.getRawX() - downPoint.x) < 5 && Math.abs(event.getRawY() - downPoint.y) < 5
                ) {
                    // With a helper frame, onTouchEnd always fires, and onTapEmpty only when no
                    // StickerView lies under the tap.
                    if (stickerHelperView != null) {
                        StickerHelperView.OperationListener operationListener = stickerHelperView.getOperationListener();
                        if (operationListener != null) {
                            operationListener.onTouchEnd();
                        }
                        if (!hasStickerAt(event.getRawX(), event.getRawY())) { // 如果点击在图片上，不需要关闭编辑覆盖
                            if (operationListener != null) {
                                operationListener.onTapEmpty();
                            }
                        }
                        // Frame hidden: the tap may select a sticker. Frame shown and the tap
                        // outside it: the close callbacks fire and the tap is consumed. Tap inside
                        // the frame: false is returned.
                        if (!stickerHelperView.isShowBorderAndIcon()) { // 通常状态
                            return findStickerAt(event.getRawX(), event.getRawY());
                        } else if (!isPointInView(stickerHelperView, event.getRawX(), event.getRawY())) { // 处于编辑图片状态，点击在该图片外
                            if (operationListener != null) {
                                operationListener.onClickOutside();
                            }
                            StickerHelperView.TouchCallback touchCallback = stickerHelperView.getTouchCallback();
                            if (touchCallback != null) {
                                touchCallback.onTouchUp();
                            }
                            // 判断是点击在编辑框外面，需要移除编辑框
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return findStickerAt(event.getRawX(), event.getRawY());
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 点击到某个view
     */
    private boolean findStickerAt(float x, float y) {
        // Only the topmost StickerView under the point decides: if it is enabled and not in edit
        // state it gets onLongPress and onTouchUp and true is returned; otherwise false is
        // returned without checking stickers beneath. With no sticker hit, performClick runs and
        // false is returned.
        if (levelEditView != null) {
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) { // 所有sticker不能发生重叠------怎样保证？
                View child = levelEditView.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView stickerView = ((StickerView) child);
                    if (isPointInView(stickerView, x, y)) {
                        if (!stickerView.isShowBorderAndIcon() && stickerView.isEnabled()) {
                            StickerView.OperationListener operationListener = stickerView.getOperationListener();
                            if (operationListener != null) {
                                operationListener.onLongPress(stickerView);
                            }
                            StickerView.TouchCallback touchCallback = stickerView.getTouchCallback();
                            if (touchCallback != null) {
                                touchCallback.onTouchUp();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        } else {
            for (int i = getChildCount() - 1; i >= 0; i--) { // 所有sticker不能发生重叠------怎样保证？
                View child = getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView stickerView = ((StickerView) child);
                    if (isPointInView(stickerView, x, y)) {
                        if (!stickerView.isShowBorderAndIcon() && stickerView.isEnabled()) {
                            StickerView.OperationListener operationListener = stickerView.getOperationListener();
                            if (operationListener != null) {
                                operationListener.onLongPress(stickerView);
                            }
                            StickerView.TouchCallback touchCallback = stickerView.getTouchCallback();
                            if (touchCallback != null) {
                                touchCallback.onTouchUp();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        performClick();
        return false;
    }

    /**
     * Reports whether any StickerView lies under the screen point, whatever its edit state or
     * enabled flag.
     */
    private boolean hasStickerAt(float x, float y) {
        if (levelEditView != null) {
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) {
                View child = levelEditView.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    if (isPointInView(stickerView, x, y)) {
                        return true;
                    }
                }
            }
        } else {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    if (isPointInView(stickerView, x, y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 是否触摸到了view
    public static boolean isPointInView(View view, float x, float y) {
        // Rotates the touch point back by the view's rotation around its on-screen origin, then
        // compares it with an unrotated width-by-height box starting there.
        int[] locations = new int[2];
        view.getLocationOnScreen(locations); // 被测view在屏幕上的位置
        Matrix revertMatrix = new Matrix();
        revertMatrix.setRotate(-view.getRotation(), locations[0], locations[1]); // 将touch的坐标矫正到以viewLocation为起点的坐标系下
        float[] newXY = {x, y};
        revertMatrix.mapPoints(newXY); // 根据旋转矫正过的新的触摸点
        // A mirrored view has its on-screen origin on the far side, so the box start moves back by
        // the width or height; only a scale of exactly -1 is handled, and other scales are
        // compared at unscaled size.
        if (view.getScaleX() == -1) {
            locations[0] -= view.getWidth();
        }
        if (view.getScaleY() == -1) {
            locations[1] -= view.getHeight();
        }
        if (newXY[0] >= locations[0] && newXY[0] <= locations[0] + view.getWidth() && newXY[1] >= locations[1] && newXY[1] <= locations[1] + view.getHeight()) {
            return true;
        }
        return false;
    }
}
