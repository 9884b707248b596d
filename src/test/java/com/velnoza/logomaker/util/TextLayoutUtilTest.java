package com.velnoza.logomaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayoutUtilTest {

    @Test
    public void textWrapsOnlyWhenAWrapWidthIsGiven() {
        TextPaint paint = new TextPaint();
        paint.setTextSize(40);
        String text = "Logo maker text element";

        StaticLayout single = TextLayoutUtil.createLayout(paint, text, null, 0, 1);
        assertEquals(1, single.getLineCount());
        float width = TextLayoutUtil.getMaxLineWidth(single);
        assertEquals(width, TextLayoutUtil.getLastLineWidth(single), 0.01f);

        StaticLayout wrapped = TextLayoutUtil.createLayout(paint, text, (int) (width / 2), 0, 1);
        assertTrue(wrapped.getLineCount() > 1);
        assertTrue(TextLayoutUtil.getMaxLineWidth(wrapped) < width);
    }
}
