/*
 * Puts a draggable overlay window on top of other apps, holding a fixed "Data" tile and a yellow
 * text strip below it, through one shared instance. A Service calls attach, which builds the views
 * and adds the container to the window manager. After that, showText may update the strip from any
 * thread. Touches on the container move the window, and a short tap opens EventBrowseActivity
 * through the stored service. detach removes the window and clears the shared instance, so the
 * next getInstance creates a new, empty object.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.resources.AppResources;
import com.prilaren.utils.AppContextHolder;

public class EventFloatView {
    /**
     * Shared instance; detach sets it back to null.
     */
    private static EventFloatView instance;

    private LinearLayout container;
    private TextView eventView;
    private TextView dataView;

    private Service service;

    /**
     * Raw screen coordinates of the previous touch event, so onDrag moves the window by the change
     * since that event instead of jumping to the finger position.
     */
    private int lastRawX;
    private int lastRawY;

    /**
     * Time of ACTION_DOWN, compared against each ACTION_MOVE to decide whether the gesture is a
     * drag or a tap.
     */
    private long downTime;

    private boolean moved;


    private WindowManager windowManager;
    private android.view.WindowManager.LayoutParams layoutParams;

    private EventFloatView() {
    }

    public static synchronized EventFloatView getInstance() {
        if (instance == null) {
            instance = new EventFloatView();
        }
        return instance;
    }

    /**
     * Returns without doing anything when no application context is set, which leaves eventView
     * null and makes showText a no-op.
     */
    public void attach(Service activity) {
        if (AppContextHolder.context == null) return;
        this.service = activity;

        // The window manager comes from the application context, not from the passed service.
        windowManager = (WindowManager) AppContextHolder.context.getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        Display d = windowManager.getDefaultDisplay();
        d.getSize(size);

        // 创建大容器
        container = new LinearLayout(AppContextHolder.context);
        layoutParams = new WindowManager.LayoutParams();
        // From API 26 on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // the system-alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and also lets touches
        // outside the window reach it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        // With CENTER gravity, x and y are offsets from the screen centre, so on a 2000 px tall
        // screen the window starts 800 px below the centre.
        layoutParams.y = (int) (0.4f * size.y);
        layoutParams.gravity = Gravity.CENTER;
        container.setGravity(Gravity.CENTER); // 小的在大容器的中间

        container.setOrientation(LinearLayout.VERTICAL);
        // The container is added first; the children added to it afterwards appear inside the same
        // window.
        windowManager.addView(container, layoutParams);

        // 常驻的数据点击按钮
        dataView = new TextView(AppContextHolder.context);
        dataView.setText("Data");
        dataView.setBackground(AppContextHolder.context.getResources().getDrawable(AppResources.drawable.shape_event_float_bg));
        dataView.setTextColor(Color.BLACK);
        dataView.setGravity(Gravity.CENTER);
        // A square tile 70 dp on each side, which is 210 px at density 3.
        LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(dpToPx(70), dpToPx(70));
        container.addView(dataView, dataParams);


        // 动态显示的事件view
        eventView = new TextView(AppContextHolder.context);
        eventView.setBackgroundColor(Color.parseColor("#FFEB3B"));
        eventView.setTextColor(Color.BLACK);
        eventView.setGravity(Gravity.CENTER);
        // Limits the strip to 60% of the screen width, so long text wraps instead of widening the
        // window.
        eventView.setMaxWidth((int) (size.x * 0.6f));
        LinearLayout.LayoutParams eventParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        container.addView(eventView, eventParams);


        container.setOnTouchListener(touchListener);
    }

    /**
     * Removes the window only if attach got far enough to create it. The views stay referenced by
     * this old object, while getInstance will build a new one.
     */
    public void detach() {
        if (windowManager != null && container != null) {
            windowManager.removeView(container);
        }

        instance = null;
        service = null;
    }

    /**
     * The update is posted to the view's queue, so callers need not be on the UI thread. A null
     * text is shown as empty, and empty text gets zero padding so the strip collapses.
     */
    public void showText(final String text) {
        if (eventView == null) return;
        eventView.post(new Runnable() {
            @Override
            public void run() {
                eventView.setText(text == null ? "" : text);
                // 2dp vertical, 4dp horizontal padding
                applyPadding(TextUtils.isEmpty(text) ? 0 : 2);
            }
        });
    }

    /**
     * Applies p vertically and 2p horizontally; 2 dp at density 2 gives 4 px at top and bottom and
     * 8 px at the sides.
     */
    private void applyPadding(float pDp) {
        int p = dpToPx(pDp);
        eventView.setPadding(2 * p, p, 2 * p, p);
    }

    private void onDrag(MotionEvent event) {
        int mRawX = (int) event.getRawX();
        int mRawY = (int) event.getRawY();
        int disX = mRawX - lastRawX;
        int disY = mRawY - lastRawY;
        lastRawX = mRawX;
        lastRawY = mRawY;


        // Adds the finger's movement to the window offset; because gravity is centred, a larger x
        // moves the window right.
        layoutParams.x = layoutParams.x + disX;
        layoutParams.y = layoutParams.y + disY;

        windowManager.updateViewLayout(container, layoutParams);
    }

    private void openEventBrowser() {
        if (service == null) return;
        Intent data = new Intent(service, EventBrowseActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context rather than an activity.
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(data);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    moved = false;
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    onDrag(event);
                    // Recomputed on every move. For example, a move 80 ms after DOWN keeps moved
                    // false, and a move at 150 ms sets it true. A finger held still with no MOVE
                    // events still counts as a tap on UP.
                    moved = System.currentTimeMillis() - downTime > 120;
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved) openEventBrowser();
                    break;
            }

            // Returns false, so the container's own touch handling also runs.
            return false;
        }
    };

    private static int dpToPx(float dp) {
        // Without a context the dp value is returned as pixels unchanged.
        if (AppContextHolder.context == null) return (int) dp;

        final float scale = AppContextHolder.context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; 70 dp at density 2.75 gives 192.5 + 0.5, which is 193 px.
        return (int) (dp * scale + 0.5f);
    }
}
