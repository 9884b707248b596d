package com.velnoza.logomaker.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.PictureCropSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropExploreTest extends AppTestSupport {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    static void tap(View v) { v.performClick(); idle(); }
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void explore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(src);
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(200, 0, 400, 200, p);
        try (FileOutputStream out = new FileOutputStream(png)) { src.compress(Bitmap.CompressFormat.PNG, 100, out); }

        Activity main = startApp().get();
        idle();
        tap(main.findViewById(R.id.btn_add));
        EditActivity edit = follow(main, EditActivity.class).get();
        idle();
        tap(edit.findViewById(R.id.bt_background));
        tap(edit.findViewById(R.id.bt_upload));
        ShadowActivity.IntentForResult sent = shadowOf(edit).peekNextStartedActivityForResult();
        System.out.println("sent " + sent.intent + " rc " + sent.requestCode);
        ActivityController<PictureCropSelectorActivity> pc = follow(edit, PictureCropSelectorActivity.class);
        PictureCropSelectorActivity picker = pc.get();
        idle();
        System.out.println("picker up " + picker.isFinishing());
        LocalMedia m = new LocalMedia();
        m.setPath(Uri.fromFile(png).toString());
        m.setMimeType("image/png");
        List<LocalMedia> list = new ArrayList<>();
        list.add(m);
        Method onResult = PictureCropSelectorActivity.class.getDeclaredMethod("onResult", List.class);
        onResult.setAccessible(true);
        onResult.invoke(picker, list);
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(picker).peekNextStartedActivityForResult();
        System.out.println("crop " + crop.intent + " rc " + crop.requestCode);
        ActivityController<CropBackgroundActivity> cc = follow(picker, CropBackgroundActivity.class);
        CropBackgroundActivity cropAct = cc.get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View imageView = cropAct.findViewById(R.id.imageView);
        System.out.println("imageView " + imageView.getWidth() + "x" + imageView.getHeight() + " finishing " + cropAct.isFinishing());
        View cropView = cropAct.findViewById(R.id.cropImageView);
        System.out.println("crop " + cropView.getWidth() + "x" + cropView.getHeight());
        tap(cropAct.findViewById(R.id.ivDone));
        waitFor(() -> cropAct.isFinishing());
        Intent res = shadowOf(cropAct).getResultIntent();
        System.out.println("result " + shadowOf(cropAct).getResultCode() + " " + res.getExtras());
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropAct).getResultCode(), res);
        idle();
        System.out.println("picker finishing " + picker.isFinishing() + " rc " + shadowOf(picker).getResultCode());
        shadowOf(edit).receiveResult(sent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        Object template = get(edit, "template");
        System.out.println("template bg " + get(template, "background") + " type " + get(template, "backgroundType"));
        ImageView bgImage = (ImageView) get(edit, "backgroundImage");
        Bitmap shown = ((BitmapDrawable) bgImage.getDrawable()).getBitmap();
        System.out.println("shown " + shown.getWidth() + "x" + shown.getHeight() + String.format(" %08X %08X", shown.getPixel(1, 1), shown.getPixel(shown.getWidth() - 2, 1)));
    }
}
