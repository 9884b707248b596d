package com.velnoza.logomaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prilaren.utils.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = app;
    }

    @Test
    public void aTemplateIsCopiedFromTheAssetsOnlyWhenItIsThere() throws Exception {
        // ConfigManager.loadLogoTemplate downloads the template when no file follows the copy
        File missing = new File(app.getFilesDir(), "logo4.json");
        assertFalse(FileUtil.copyAssetFile(app, "config/logo/logo4.json", missing.getPath()));
        assertFalse(missing.exists());

        File copied = new File(app.getFilesDir(), "logo1.json");
        assertTrue(FileUtil.copyAssetToFile("config/logo/logo1.json", copied.getPath()));
        assertTrue(FileUtil.readFile(copied.getPath()).contains("\"templateId\": 1"));
    }

    @Test
    public void aDeletedWorkTakesItsProjectFolderWithIt() {
        FileUtil.getInstance();
        String project = FileUtil.getProjectPath(null);
        assertTrue(project.contains("/.Project/"));
        assertEquals(project, FileUtil.getProjectPath(project));

        String image = FileUtil.createImagePath(project, null);
        assertNotEquals(image, FileUtil.createImagePath(project, null));
        assertEquals(image, FileUtil.createImagePath(project, image));
        FileUtil.writeStringToFile("x", image);
        assertTrue(FileUtil.fileExists(image));

        // MyWorksFragment deletes template.templatePath; editors delete paths that may be unset
        FileUtil.deleteFile(null);
        FileUtil.deleteFile(project);
        assertFalse(new File(project).exists());
    }
}
