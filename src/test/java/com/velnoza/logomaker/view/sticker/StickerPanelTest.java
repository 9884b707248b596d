package com.velnoza.logomaker.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureCropSelectorActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.dialog.NoneSelectFilterDialog;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.view.StickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The sticker, filter and frame panels of the editor, from the home screen's add button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerPanelTest extends AppTestSupport {

    @After
    public void tearDown() throws Exception {
        clearPicasso();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(View v) {
        assertTrue(v.performClick());
        idle();
    }

    /** Home -> add button -> editor with a blank canvas. */
    static EditActivity openEditor() throws Exception {
        Activity home = startApp().get();
        idle();
        click(home.findViewById(R.id.btn_add));
        EditActivity edit = follow(home, EditActivity.class).get();
        idle();
        return edit;
    }

    /** The sticker views on the canvas, bottom first. */
    static List<StickerView> stickers(EditActivity edit) {
        List<StickerView> found = new ArrayList<>();
        collect(edit.findViewById(R.id.container), found);
        return found;
    }

    private static void collect(View v, List<StickerView> found) {
        if (v instanceof StickerView) {
            found.add((StickerView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** A real PNG, as the crop screen writes it. */
    static File png(int w, int h, int argb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, argb);
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop_" + System.nanoTime() + ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    /**
     * In the open sticker panel: the Upload group opens the picker, which hands back what
     * PictureCropSelectorActivity returns after the crop (the PNG and its aspect).
     */
    static void importAlbum(EditActivity edit, File png, float aspect) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        RecyclerView groups = edit.findViewById(R.id.recycle_group);
        click(groups.getChildAt(0));
        Intent sent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(PictureCropSelectorActivity.class.getName(), sent.getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());
        media.setRealPath(png.getPath());
        media.setMimeType(PictureMimeType.ofPNG());
        media.setChooseModel(PictureMimeType.ofImage());
        List<LocalMedia> list = new ArrayList<>();
        list.add(media);
        Intent result = PictureSelector.putIntentResult(list);
        result.putExtra("aspect", aspect);
        shadowOf(edit).receiveResult(sent, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void stickerPanelShowsGroupsAndThumbnailsAndPicksFromTheServer() throws Exception {
        EditActivity edit = openEditor();
        click(edit.findViewById(R.id.bt_sticker));
        RecyclerView groups = edit.findViewById(R.id.recycle_group);
        RecyclerView grid = edit.findViewById(R.id.recycle_sticker);
        assertTrue(grid.isShown());
        assertEquals(List.of("Upload", "Shapes"), texts(groups));
        // the first real group is open; its thumbnails come from the CDN and then show
        waitFor(() -> ResManager.getInstance().getThumbnailStickerFile("shapes_2.webp").exists());
        idleFor(1000);
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.iv_image).getVisibility());
            assertEquals(View.INVISIBLE, grid.getChildAt(i).findViewById(R.id.iv_default).getVisibility());
        }
        // switching to Shapes again keeps its stickers; Upload opens the picker instead of a list
        click(groups.getChildAt(1));
        assertEquals(2, grid.getAdapter().getItemCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(groups.getChildAt(0));
        assertEquals(PictureCropSelectorActivity.class.getName(),
                shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(2, grid.getAdapter().getItemCount());

        // the catalogue image is a hidden file: the tap downloads it, the server has none, and
        // no sticker is added
        click(grid.getChildAt(0));
        waitFor(() -> server.requests.contains("/lts/sticker/shapes_1.webp"));
        idleFor(1000);
        assertTrue(stickers(edit).isEmpty());
        assertFalse(ResManager.getInstance().getStickerFile("shapes_1.webp").exists());

        // with an album image on the canvas and selected, the same tap replaces nothing either
        importAlbum(edit, png(200, 100, 0xff3366cc), 2f);
        assertEquals(1, stickers(edit).size());
        click(groups.getChildAt(1));
        click(grid.getChildAt(1));
        waitFor(() -> server.requests.contains("/lts/sticker/shapes_2.webp"));
        idleFor(1000);
        assertEquals(1, stickers(edit).size());
        assertEquals("Album", ((com.velnoza.logomaker.view.StickerImageView) stickers(edit).get(0).getContentView()).sticker.stickerGroup);
    }

    @Test
    public void filterPanelListsTagsFiltersAndAsksForATag() throws Exception {
        EditActivity edit = openEditor();
        click(edit.findViewById(R.id.bt_sticker));
        click(edit.findViewById(R.id.bt_filter));
        View scenarios = edit.findViewById(R.id.ll_scenario_contain);
        View styles = edit.findViewById(R.id.ll_style_contain);
        assertEquals(List.of("Business", "Sport"), texts(scenarios));
        assertEquals(List.of("Simple", "Bold"), texts(styles));
        // each tag shows its icon
        for (View tag : List.of(findText(scenarios, "Business"), findText(scenarios, "Sport"), findText(styles, "Simple"), findText(styles, "Bold"))) {
            waitFor(() -> ((ImageView) ((ViewGroup) tag.getParent()).getChildAt(0)).getDrawable() != null);
        }
        TextView count = edit.findViewById(R.id.tvCount);

        // done with nothing selected asks for a tag
        click(edit.findViewById(R.id.btn_filter_done));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog instanceof NoneSelectFilterDialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        idle();

        click((View) findText(scenarios, "Business").getParent());
        assertEquals("1", count.getText().toString());
        click((View) findText(styles, "Bold").getParent());
        assertEquals("2", count.getText().toString());
        click(edit.findViewById(R.id.btn_filter_done));
        assertTrue(edit.findViewById(R.id.rl_result).isShown());
        assertEquals(List.of("Clear All", "Business", "Bold"), texts(edit.findViewById(R.id.filter_contain)));
        RecyclerView results = edit.findViewById(R.id.recycler_view);
        assertEquals(2, results.getAdapter().getItemCount());
    }

    @Test
    public void filterResultTagsNarrowAgainAndClearAllGoesBack() throws Exception {
        EditActivity edit = openEditor();
        click(edit.findViewById(R.id.bt_sticker));
        importAlbum(edit, png(200, 100, 0xff3366cc), 2f);
        click(edit.findViewById(R.id.bt_filter));
        click((View) findText(edit.findViewById(R.id.ll_scenario_contain), "Sport").getParent());
        click((View) findText(edit.findViewById(R.id.ll_style_contain), "Simple").getParent());
        click(edit.findViewById(R.id.btn_filter_done));
        RecyclerView results = edit.findViewById(R.id.recycler_view);
        assertEquals(2, results.getAdapter().getItemCount());
        ViewGroup tags = edit.findViewById(R.id.filter_contain);
        // the delete mark of "Simple" (the tag's last child) leaves only the Sport sticker
        ViewGroup simple = (ViewGroup) findText(tags, "Simple").getParent();
        click(simple.getChildAt(simple.getChildCount() - 1));
        assertEquals(List.of("Clear All", "Sport"), texts(tags));
        assertEquals(1, results.getAdapter().getItemCount());
        // "Clear All" goes back to the tag lists with nothing selected
        click(findText(tags, "Clear All"));
        assertTrue(edit.findViewById(R.id.rl_filter).isShown());
        assertEquals("0", ((TextView) edit.findViewById(R.id.tvCount)).getText().toString());
        click(edit.findViewById(R.id.btn_filter_done));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoneSelectFilterDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // a deleted tag is not applied to the selected sticker
        click((View) findText(edit.findViewById(R.id.ll_scenario_contain), "Sport").getParent());
        click((View) findText(edit.findViewById(R.id.ll_style_contain), "Simple").getParent());
        click(edit.findViewById(R.id.btn_filter_done));
        simple = (ViewGroup) findText(tags, "Simple").getParent();
        click(simple.getChildAt(simple.getChildCount() - 1));
        click(results.getChildAt(0));
        waitFor(() -> server.requests.contains("/lts/sticker/shapes_2.webp"));
        idleFor(1000);
        click(edit.findViewById(R.id.iv_done));
        com.velnoza.logomaker.bean.entity.StickerElement album = ((com.velnoza.logomaker.view.StickerImageView) stickers(edit).get(0).getContentView()).sticker;
        assertEquals(List.of("Sport"), album.scenarios);
        assertEquals(List.of(), album.styles);
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void framePanelPicksAFrameFromTheServer() throws Exception {
        EditActivity edit = openEditor();
        importFirst(edit);
        click(edit.findViewById(R.id.bt_frame));
        idleFor(2000);
        ViewGroup main = edit.findViewById(R.id.rl_main);
        View panel = main.getChildAt(main.getChildCount() - 1);
        assertEquals(List.of("Circle"), texts(panel.findViewById(R.id.recycle_group)));
        androidx.viewpager.widget.ViewPager pager = panel.findViewById(R.id.view_pager_sticker);
        RecyclerView grid = (RecyclerView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        waitFor(() -> ResManager.getInstance().getThumbnailStickerFile("circle_1.webp").exists());
        idleFor(1000);
        assertEquals(1, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_image).getVisibility());
        click(grid.getChildAt(0));
        waitFor(() -> server.requests.contains("/lts/sticker/circle_1.webp"));
        idleFor(1000);
        // the frame image is a hidden file too: the server has none, and the canvas keeps only
        // the album image, which the frame panel left unselected
        assertFalse(ResManager.getInstance().getStickerFile("circle_1.webp").exists());
        assertEquals(1, stickers(edit).size());
        assertEquals("Album", ((com.velnoza.logomaker.view.StickerImageView) stickers(edit).get(0).getContentView()).sticker.stickerGroup);
        // the adjust tab shows the opacity in percent
        click(panel.findViewById(R.id.bt_adjust));
        assertEquals("100%", ((TextView) panel.findViewById(R.id.tvOpacity)).getText().toString());
    }

    private static void importFirst(EditActivity edit) throws Exception {
        click(edit.findViewById(R.id.bt_sticker));
        importAlbum(edit, png(100, 100, 0xff3366cc), 1f);
        click(edit.findViewById(R.id.bt_done));
        idleFor(1000);
    }
}
