package com.velnoza.logomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.cropper.CropImageView;
import com.luck.picture.lib.PictureCropSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.TouchPointView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A photo from the picker through the app's crop screens into the editor: as the background
 * (square crop) or as an album sticker (free or fixed ratios). The photo is 400x200, blue on its
 * left half and red on its right.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropScreensTest extends AppTestSupport {
    private EditActivity edit;
    private File photo;

    @Before
    public void openEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        photo = halfBlueHalfRedPng();
        Activity main = startApp().get();
        tap(main.findViewById(R.id.btn_add));
        edit = follow(main, EditActivity.class).get();
        idle();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        clearPicasso();
    }

    @Test
    public void photoCroppedSquareWithPanPinchAndUndoBecomesTheBackground() throws Exception {
        tap(edit.findViewById(R.id.bt_background));
        View panel = (View) edit.findViewById(R.id.view_pager_background).getParent();
        tap(panel.findViewById(R.id.bt_upload));
        ShadowActivity.IntentForResult pick = shadowOf(edit).peekNextStartedActivityForResult();
        PictureCropSelectorActivity picker = pickPhoto();
        ShadowActivity.IntentForResult toCrop = shadowOf(picker).peekNextStartedActivityForResult();
        CropBackgroundActivity crop = follow(picker, CropBackgroundActivity.class).get();
        settle();

        CropImageView window = crop.findViewById(R.id.cropImageView);
        assertEquals(new RectF(160, 0, 480, 320), window.getCroppedRect());
        View touch = find(crop.findViewById(R.id.container), TouchPointView.class);
        ImageView image = crop.findViewById(R.id.imageView);
        float cx = window.getLeft() + 320;
        float cy = window.getTop() + 160;
        pinch(touch, cx, cy, 50, 100);
        assertEquals(2f, scaleOf(image.getImageMatrix()), 0.001f);
        drag(touch, cx, cy, cx - 100, cy);
        assertEquals(-420f, translationOf(image.getImageMatrix()), 0.5f);
        tap(crop.findViewById(R.id.ivUndo));
        assertEquals(-320f, translationOf(image.getImageMatrix()), 0.5f);
        drag(touch, cx, cy, cx + 100, cy);
        tap(crop.findViewById(R.id.ivDone));
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // the crop window covers the photo from 190 to 350 of 640: blue up to 81 %
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("imagePath"));
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(cropped.getWidth() * 70 / 100, cropped.getHeight() / 2));
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() * 90 / 100, cropped.getHeight() / 2));

        shadowOf(picker).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        Bitmap shown = backgroundBitmap();
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() * 70 / 100, shown.getHeight() / 2));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() * 90 / 100, shown.getHeight() / 2));

        tap(panel.findViewById(R.id.bt_done));
        tap(edit.findViewById(R.id.bt_undo));
        assertNull(backgroundBitmap());
        tap(edit.findViewById(R.id.bt_redo));
        assertEquals(Color.RED, backgroundBitmap().getPixel(shown.getWidth() * 90 / 100, shown.getHeight() / 2));
    }

    @Test
    public void photoCroppedToTwoByOneBecomesAnAlbumStickerOfThatAspect() throws Exception {
        tap(edit.findViewById(R.id.bt_sticker));
        RecyclerView groups = find(edit.getWindow().getDecorView(), RecyclerView.class, R.id.recycle_group);
        tap(groups.findViewHolderForAdapterPosition(0).itemView);
        ShadowActivity.IntentForResult pick = shadowOf(edit).peekNextStartedActivityForResult();
        PictureCropSelectorActivity picker = pickPhoto();
        ShadowActivity.IntentForResult toCrop = shadowOf(picker).peekNextStartedActivityForResult();
        CropActivity crop = follow(picker, CropActivity.class).get();
        settle();

        CropImageView window = crop.findViewById(R.id.cropImageView);
        View touch = find(crop.findViewById(R.id.container), TouchPointView.class);
        tap(crop.findViewById(R.id.ivScale21));
        settle();
        RectF twoByOne = window.getCroppedRect();
        assertEquals(2f, twoByOne.width() / twoByOne.height(), 0.01f);
        tap(crop.findViewById(R.id.ivScaleFree));
        settle();
        RectF free = window.getCroppedRect();
        drag(touch, window.getLeft() + free.right, window.getTop() + free.bottom,
                window.getLeft() + free.right - 100, window.getTop() + free.bottom - 20);
        assertNotEquals(free, window.getCroppedRect());
        tap(crop.findViewById(R.id.ivUndo));
        assertEquals(free, window.getCroppedRect());
        tap(crop.findViewById(R.id.ivUndo));
        assertEquals(twoByOne, window.getCroppedRect());
        assertTrue(window.fixAspectRatio);
        pinch(touch, window.getLeft() + twoByOne.centerX(), window.getTop() + twoByOne.centerY(), 50, 75);
        drag(touch, window.getLeft() + twoByOne.centerX(), window.getTop() + twoByOne.centerY(),
                window.getLeft() + twoByOne.centerX() + 30, window.getTop() + twoByOne.centerY());

        tap(crop.findViewById(R.id.ivDone));
        waitFor(crop::isFinishing);
        assertEquals(2f, shadowOf(crop).getResultIntent().getFloatExtra("aspect", 0), 0.01f);
        shadowOf(picker).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        List<StickerView> stickers = (List<StickerView>) field(edit, "stickerViews");
        assertEquals(1, stickers.size());
        StickerImageView content = (StickerImageView) stickers.get(0).getContentView();
        assertEquals("Album", content.sticker.stickerGroup);
        assertEquals(2f, content.sticker.aspect, 0.01f);
        assertEquals(2f, 1f * content.getLayoutParams().width / content.getLayoutParams().height, 0.05f);
        assertTrue(new File(content.sticker.stickerName).exists());
    }

    @Test
    public void backFromTheCropKeepsTheGalleryOpenAndAnUnreadablePhotoGivesNoResult() throws Exception {
        tap(edit.findViewById(R.id.bt_background));
        View panel = (View) edit.findViewById(R.id.view_pager_background).getParent();
        tap(panel.findViewById(R.id.bt_upload));
        PictureCropSelectorActivity picker = pickPhoto();
        ShadowActivity.IntentForResult toCrop = shadowOf(picker).peekNextStartedActivityForResult();
        CropBackgroundActivity crop = follow(picker, CropBackgroundActivity.class).get();
        settle();
        tap(crop.findViewById(R.id.ivBack));
        assertTrue(crop.isFinishing());
        shadowOf(picker).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertFalse(picker.isFinishing());

        photo = new File(photo.getParent(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("not an image".getBytes());
        }
        pickPhoto(picker);
        crop = follow(picker, CropBackgroundActivity.class).get();
        settle();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) ((View) field(edit, "backgroundImage")).getBackground()).getColor());
    }

    /** The served gallery's pick, handed on as its own onResult does it. */
    private PictureCropSelectorActivity pickPhoto() throws Exception {
        return pickPhoto(follow(edit, PictureCropSelectorActivity.class).get());
    }

    private PictureCropSelectorActivity pickPhoto(PictureCropSelectorActivity picker) throws Exception {
        LocalMedia media = new LocalMedia();
        media.setPath(Uri.fromFile(photo).toString());
        media.setMimeType("image/png");
        Method onResult = PictureCropSelectorActivity.class.getDeclaredMethod("onResult", List.class);
        onResult.setAccessible(true);
        onResult.invoke(picker, new ArrayList<>(Collections.singletonList(media)));
        idle();
        return picker;
    }

    private Bitmap backgroundBitmap() throws Exception {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) field(edit, "backgroundImage")).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static float scaleOf(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private static float translationOf(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v[Matrix.MTRANS_X];
    }

    private static File halfBlueHalfRedPng() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(200, 0, 400, 200, red);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static <T extends View> T find(View v, Class<T> type) {
        return find(v, type, View.NO_ID);
    }

    static <T extends View> T find(View v, Class<T> type, int id) {
        if (type.isInstance(v) && v.isShown() && (id == View.NO_ID || v.getId() == id)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the crop screens' delayed layout steps run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void tap(View v) {
        v.performClick();
        idle();
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** Two fingers around (cx, cy) spread from half-span `from` to `to`. */
    static void pinch(View v, float cx, float cy, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, cx, cy, from, 1));
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from, 2));
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, cx, cy, to, 2));
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, to, 2));
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, cx, cy, to, 1));
        idle();
    }

    private static MotionEvent event(long t, int action, float cx, float cy, float half, int fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
        }
        return MotionEvent.obtain(t, t, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
