package com.velnoza.logomaker.view.sticker;

import static com.velnoza.logomaker.view.sticker.BackgroundEditPanelTest.drag;
import static com.velnoza.logomaker.view.sticker.BackgroundEditPanelTest.field;
import static com.velnoza.logomaker.view.sticker.BackgroundEditPanelTest.find;
import static com.velnoza.logomaker.view.sticker.BackgroundEditPanelTest.idle;
import static com.velnoza.logomaker.view.sticker.BackgroundEditPanelTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.view.ColorCircleView;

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
import java.util.ArrayList;
import java.util.Collections;

/** The eyedropper (the loupe over the canvas reads the colour under its centre) and the colour panel over a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerPanelTest extends AppTestSupport {

    private EditActivity edit;

    /** The editor with a photo as its background, blue on its left half and red on its right, and the custom colour panel open. */
    @Before
    public void openCustomColourOverPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity main = startApp().get();
        tap(main.findViewById(R.id.btn_add));
        edit = follow(main, EditActivity.class).get();
        idle();
        tap(edit.findViewById(R.id.bt_background));
        View panel = (View) edit.findViewById(R.id.view_pager_background).getParent();
        tap(panel.findViewById(R.id.bt_upload));
        // the gallery's answer, as the served picker gives it
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        LocalMedia photo = new LocalMedia();
        photo.setPath(halfBlueHalfRedPng().getPath());
        photo.setMimeType("image/png");
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(photo))));
        idle();
        RecyclerView swatches = find(panel.findViewById(R.id.view_pager_background), RecyclerView.class);
        tap(swatches.findViewHolderForAdapterPosition(0).itemView);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        clearPicasso();
    }

    @Test
    public void eyedropperPicksTheCanvasColourWhereTheLoupeStands() throws Exception {
        tap(edit.findViewById(R.id.bt_dye));
        ColorCircleView loupe = find(edit.getWindow().getDecorView(), ColorCircleView.class);
        View bar = (View) edit.findViewById(R.id.color_picker_tip).getParent();
        assertTrue(bar.isShown());

        drag(loupe, 0.5f, 0.5f, 0.25f, 0.5f);
        assertEquals("#0000FF", ((TextView) bar.findViewById(R.id.tv_hex)).getText().toString());
        drag(loupe, 0.25f, 0.5f, 0.75f, 0.4f);
        assertEquals("#FF0000", ((TextView) bar.findViewById(R.id.tv_hex)).getText().toString());
        tap(bar.findViewById(R.id.bt_done));
        assertFalse(loupe.isAttachedToWindow());
        assertEquals(Color.RED, ((ColorDrawable) ((View) field(edit, "backgroundImage")).getBackground()).getColor());
        assertEquals("#FF0000", ((TextView) edit.findViewById(R.id.tv_hex)).getText().toString());
    }

    @Test
    public void customColourCancelledOverAPhotoPutsThePhotoBack() throws Exception {
        View wheel = edit.findViewById(R.id.color_picker);
        drag(wheel, 0.8f, 0.7f, 0.7f, 0.6f);
        assertNull(((BitmapDrawable) ((ImageView) field(edit, "backgroundImage")).getDrawable()).getBitmap());
        tap(((View) wheel.getParent()).findViewById(R.id.bt_cancel));
        Bitmap shown = ((BitmapDrawable) ((ImageView) field(edit, "backgroundImage")).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2));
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
}
