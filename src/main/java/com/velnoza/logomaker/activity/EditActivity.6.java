package com.velnoza.logomaker.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.Unbinder;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.operate.OperateHelper;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.util.CropRatios;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.KeyboardUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.ViewUtils;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.CropOverlayView;
import com.velnoza.logomaker.view.DashedGuideView;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.MyImageView;
import com.velnoza.logomaker.view.SavePanel;
import com.velnoza.logomaker.view.StickerHelperView;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.StickersLayout;
import com.velnoza.logomaker.view.StrokeTextView;
import com.velnoza.logomaker.view.sticker.BackgroundEditPanel;
import com.velnoza.logomaker.view.sticker.ColorPickerPanel;
import com.velnoza.logomaker.view.sticker.KeyboardInputPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel2;
import com.velnoza.logomaker.view.sticker.StickerFilterPanel;
import com.velnoza.logomaker.view.sticker.TextEditPanel;
import com.prilaren.utils.EncryptShaderUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Editor screen that keeps the canvas views, the edit panels and the multi-selection in step, and
 * records each change through OperateHelper or SubOperateHelper so it can be undone.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener, LayerListAdapter.OnLayerChangeListener, MagnifiersView.DrawMagnifierCallback, BackgroundEditPanel.BackgroundPanelListener, ColorPickerPanel.OptionPanelListener, KeyboardInputPanel.TextInputListener, StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback, TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener, StickerView.OperationListener, SavePanel.SavePanelListener
{
    Unbinder unbinder;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.mask)
    View mask;
    private FrameLayout canvasContainer;
    private StickersLayout contentContainer;
    private MyImageView backgroundImage;
    private StickerHelperView backgroundLayer;

    private BackgroundEditPanel backgroundPanel;
    private StickerEditPanel stickerPanel;
    private StickerEditPanel2 albumAdjustPanel;
    private ColorPickerPanel colorPickerPanel;
    private KeyboardInputPanel colorPanel;    // 键盘输入面板
    private TextEditPanel adjustPanel;
    private StickerView textView;
    private Template template;
    private boolean needsRefresh;

    CropOverlayView menuView;
    private DashedGuideView alignmentGuide;
    /**
     * Set elsewhere and read by the snapping math: a view snaps to the centre lines of a
     * screenWidth by screenHeight area, so these must be set before any drag.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int canvasHeight = 1080;
    /**
     * Views that move, scale, rotate, copy and delete together with backgroundLayer. Each one
     * keeps a rect relative to that layer, used to place it again after a change.
     */
    private List<StickerView> multiSelectedViews = new ArrayList<>();

    private boolean hasChanges = false; // 标记是否有过变化
    private int duplicateCount = 0; // 标记复制的次数
    /**
     * Snapshot of every element taken before a multi delete or duplicate. It is rebuilt from
     * contentContainer each time, so it never keeps stale entries between operations.
     */
    private final ArrayList<BaseElement> allElements = new ArrayList<>();
    /**
     * Snapshot of every element, text and sticker, taken after the operation. Despite its name it
     * also holds StickerElement copies.
     */
    private final ArrayList<BaseElement> textElements = new ArrayList<>();

    private boolean backgroundTransparent = true; // 没有选择任何背景则透明
    private boolean multiLayerUsed;

    private LayerListAdapter layerAdapter;

    // ===================== 贴纸操作回调 =====================

    @Override
    public void onTap(StickerView v)
    {
        // Any tap on a sticker ends the group selection: the group frame is hidden and every
        // member is unmarked. The list itself is not cleared here.
        if (backgroundLayer != null)
        {
            backgroundLayer.setShowBorderAndIcon(false);
            for (StickerView sv : multiSelectedViews)
            {
                sv.setMultiSelected(false);
            }
        }
        // 点击文字直接打开文字输入面板
        if (v.contentType == 2)
        {
            // Opening text input first deselects the others. If that is refused, the tap stops
            // here and textView stays unchanged.
            if (!deselectAllIfAllowed(false))
            {
                return;
            }
            textView = v;
            v.setShowBorderAndIcon(true);
            if (colorPanel == null)
            {
                // The input panel is created lazily on the first text tap and reused after that.
                colorPanel = new KeyboardInputPanel(rlMain, 0, this);
            }
            KeyboardUtils.showKeyboard(colorPanel.inputField, this);
            colorPanel.setKeepOpen(false);
            colorPanel.inputField.requestFocus();
            // The mask stays up while the keyboard panel is open, to block touches to the canvas
            // behind it.
            mask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStickerMove(StickerView view, float dx, float dy)
    {
        hasChanges = true;

        // Distance between the view centre and the screen centre, in px. For example, a 200 px
        // wide view at dx 430 on a 1080 px screen gives 430 + 100 - 540 = -10, and |−10| < 20, so
        // it snaps.
        int offsetY = (int) Math.abs(dy + view.getHeight() / 2.0f - screenHeight / 2.0f);
        // Snap threshold of 20 px on each axis. A snap moves the view exactly to centre, so the dx
        // and dy from the caller are overridden.
        if ((int) Math.abs(dx + view.getWidth() / 2.0f - screenWidth / 2.0f) < 20)
        {
            alignmentGuide.showCross = true;
            view.setX((screenWidth - view.getWidth()) / 2.0f);
        }
        else
        {
            // Missing the horizontal snap clears showCross even if the vertical check below sets
            // it again. The guide is hidden here and then shown again at the end.
            alignmentGuide.showCross = false;
            alignmentGuide.setVisibility(View.INVISIBLE);
        }

        if (offsetY < 20)
        {
            alignmentGuide.showCross = true;
            view.setY((screenHeight - view.getHeight()) / 2.0f);
        }

        // The guide is always shown while moving and brought above the stickers. onTouchEnd hides
        // it.
        alignmentGuide.setVisibility(View.VISIBLE);
        canvasContainer.bringChildToFront(alignmentGuide);
    }

    @Override
    public void onLongClick(StickerHelperView view)
    {
        Log.e("EditActivity", "onStickerClick: ");
    }

    @Override
    public void onMove(StickerHelperView view, float dx, float dy)
    {
        hasChanges = true;

        // Signed vertical offset of the group centre from screen centre. Only its absolute value
        // is checked below, against the same 20 px threshold as the horizontal one.
        int centerY = (int) (dy + view.getHeight() / 2.0f - screenHeight / 2.0f);
        Log.e("EditActivity", "onMove: " + dx + " " + dy);
        if (Math.abs((int) (dx + view.getWidth() / 2.0f - screenWidth / 2.0f)) < 20)
        {
            alignmentGuide.showCross = true;
            view.setX((screenWidth - view.getWidth()) / 2.0f);
        }
        else
        {
            alignmentGuide.showCross = false;
            alignmentGuide.setVisibility(View.INVISIBLE);
        }

        if (Math.abs(centerY) < 20)
        {
            alignmentGuide.showCross = true;
            view.setY((screenHeight - view.getHeight()) / 2.0f);
        }
        // 联动其他选中项
        for (StickerView sv : multiSelectedViews)
        {
            // The rect is stored as fractions of the group's inner box (size minus handleSize).
            // Members without a rect are skipped and stay where they are.
            CropRatios.Bounds tb = sv.getMultiSelectRect();
            if (tb == null) continue;
            // Turns the fractional centre into px inside the group view, adding handleRadius for
            // the border. For example, left 0.25 and width 0.5 in a 500 px view with handleSize 40
            // give (0.25 + 0.25) * 460 + handleRadius.
            tempPosition[0] = (tb.left + tb.width / 2.0f) * (view.getWidth() - StickerView.handleSize) + StickerView.handleRadius;
            tempPosition[1] = (tb.top + tb.height / 2.0f) * (view.getHeight() - StickerView.handleSize) + StickerView.handleRadius;
            // The point is mapped from group coordinates to contentContainer coordinates, so the
            // group's rotation and position are taken into account before the member is placed.
            ViewUtils.convertPointsBetweenViews(tempPosition, view, contentContainer);
            // Moves back by half the member's size to get its top-left from the centre, so each
            // member keeps its centre fixed relative to the group.
            sv.setX(tempPosition[0] - tb.width / 2.0f * (view.getWidth() - StickerView.handleSize) - StickerView.handleRadius);
            sv.setY(tempPosition[1] - tb.height / 2.0f * (view.getHeight() - StickerView.handleSize) - StickerView.handleRadius);
        }

        alignmentGuide.setVisibility(View.VISIBLE);
        canvasContainer.bringChildToFront(alignmentGuide);
    }

    @Override
    public void onTouchEnd()
    {
        // The only place the guide is hidden after a drag, so every touch sequence must end with
        // this call.
        alignmentGuide.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScale(StickerHelperView view, float dScale)
    {
        // The current layout width is the base, so a single dScale multiplies the group width
        // rather than the visual scale.
        float realScaleX = view.getLayoutParams().width;

        float scaleX;
        // 按各选中项允许的缩放比例修正
        if (view.getWidth() < screenWidth)
        {
            float maxScale = dScale;
            for (StickerView sv : multiSelectedViews)
            {
                maxScale = Math.max(maxScale, sv.clampScale(dScale));
            }
            scaleX = maxScale;
        }
        else
        {
            float minScale = dScale;
            for (StickerView sv : multiSelectedViews)
            {
                minScale = Math.min(minScale, sv.clampScale(dScale));
            }
            scaleX = minScale;
        }
        float newWidth = realScaleX * scaleX;
        view.scaleToWidth(newWidth);
        // Inner size of the resized group without handles. The fractional member rects are
        // measured against this box.
        float newX = view.getLayoutParams().width - StickerView.handleSize;
        float newY = view.getLayoutParams().height - StickerView.handleSize;

        // 联动其他选中项
        for (StickerView sv : multiSelectedViews)
        {
            CropRatios.Bounds tb = sv.getMultiSelectRect();
            if (tb == null) continue;

            // Text has to resize its font, not just its box. Curved text fits the font to the new
            // width; straight text scales its stored fontSize (in dp) by the same factor.
            if (sv.contentType == 2)
            {
                if (((StrokeTextView) sv.getContentView()).getTextElement().curve != 0)
                {
                    float maxwidth = tb.width * newX;
                    ((StrokeTextView) sv.getContentView()).scaleFontToWidth(maxwidth);
                }
                else
                {
                    ((StrokeTextView) sv.getContentView()).getTextElement().fontSize = ScreenUtil.pxToDp(((StrokeTextView) sv.getContentView()).getPaint().getTextSize()) * scaleX;
                }
            }

            float width = tb.width * newX;
            // The member's new width is its share of the group's inner width plus its own handles,
            // set around its centre. The position is then fixed below with the same centre mapping
            // used in onMove.
            sv.setWidthAndCenter(width + StickerView.handleSize);

            tempPosition[0] = (tb.left + tb.width / 2.0f) * newX + StickerView.handleRadius;
            tempPosition[1] = (tb.top + tb.height / 2.0f) * newY + StickerView.handleRadius;
            ViewUtils.convertPointsBetweenViews(tempPosition, view, contentContainer);
            sv.setX(tempPosition[0] - tb.width / 2.0f * newX - StickerView.handleRadius);
            sv.setY(tempPosition[1] - tb.height / 2.0f * newY - StickerView.handleRadius);
        }
    }

    @Override
    public void onRotate(StickerHelperView v, float dRotation)
    {
        // 联动其他选中项
        for (StickerView sv : multiSelectedViews)
        {
            // Members copy the group's absolute rotation, not the delta, so every member ends at
            // the same angle.
            sv.setRotate(v.getRotation());
        }
    }

    @Override
    public void onStickerScale(StickerView view, float scale)
    {
        // A scale of exactly 1 is not counted as a change.
        if (scale != 1.0f)
        {
            hasChanges = true;
        }
        alignmentGuide.showCross = true;
        alignmentGuide.setVisibility(View.VISIBLE);
        canvasContainer.bringChildToFront(alignmentGuide);
        // Curved text has its layout rebuilt after each scale, so the curve follows the new size.
        if (textView != null && ((StrokeTextView) textView.getContentView()).getTextElement().curve != 0)
        {
            ((StrokeTextView) textView.getContentView()).updateCurvedText();
        }
    }

    @Override
    public void onDrag(float dx, float dy)
    {
        // 联动其他选中项
        for (StickerView sv : multiSelectedViews)
        {
            // Members get the same raw px delta as the group, with no centre snapping.
            sv.setX(sv.getX() + dx);
            sv.setY(sv.getY() + dy);
        }
    }

    @Override
    public void onDelete(StickerHelperView view)
    {
        Log.e("EditActivity", "onDeleteClick: ");
        // 获取整体数据
        allElements.clear();
        if (contentContainer.getChildCount() > 0)
        {
            updateElementLevels();
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--)
            {
                View child = contentContainer.getChildAt(i);
                if (child == null || !(child instanceof StickerView))
                {
                    continue;
                }
                StickerView v = (StickerView) child;
                // 文字
                if (v.getContentView() instanceof StrokeTextView)
                {
                    ((StrokeTextView) v.getContentView()).syncTextToElement();
                    v.saveConstraints();
                    // The level is the view's child index. The loop runs from the top child down,
                    // so the list is in top-to-bottom order.
                    if (((StrokeTextView) v.getContentView()).getTextElement() != null)
                    {
                        ((StrokeTextView) v.getContentView()).getTextElement().level = contentContainer.indexOfChild(v);
                    }
                    TextElement textElement = ((StrokeTextView) v.getContentView()).getTextElement();
                    TextElement t = new TextElement();
                    textElement.copy(t);
                    t.index = textElement.index;
                    t.level = textElement.level;
                    allElements.add(t);
                }
                // 贴纸
                else if (v.getContentView() instanceof StickerImageView)
                {
                    v.saveConstraints();
                    if (((StickerImageView) v.getContentView()).sticker != null)
                    {
                        ((StickerImageView) v.getContentView()).sticker.level = contentContainer.indexOfChild(v);
                    }
                    StickerElement stickerElement = ((StickerImageView) v.getContentView()).sticker;
                    StickerElement s = new StickerElement();
                    stickerElement.copy(s);
                    s.index = stickerElement.index;
                    s.level = stickerElement.level;
                    allElements.add(s);
                }
            }
        }

        ArrayList<OperatePositionBean> posList = new ArrayList<>();
        ArrayList<BaseElement> elementList = new ArrayList<>();
        // The live element and position of each member are recorded before deleteView removes it,
        // so the delete can be undone.
        for (StickerView sv : multiSelectedViews)
        {
            if (sv.getContentView() instanceof StrokeTextView)
            {
                elementList.add(((StrokeTextView) sv.getContentView()).getTextElement());
            }
            else if (sv.getContentView() instanceof StickerImageView)
            {
                elementList.add(((StickerImageView) sv.getContentView()).sticker);
            }
            posList.add(new OperatePositionBean(sv));

            deleteView(sv, true);
        }

        if (backgroundLayer != null)
        {
            backgroundLayer.setShowBorderAndIcon(false);
            // The selection is cleared only when a group layer exists. Without one, deleted views
            // stay in the list.
            multiSelectedViews.clear();
        }

        // Second pass: snapshot after the delete. Both snapshots go to doMultiDelete, so the undo
        // has the layer order before and after.
        textElements.clear();
        if (contentContainer.getChildCount() > 0)
        {
            updateElementLevels();
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--)
            {
                View child = contentContainer.getChildAt(i);
                if (child == null || !(child instanceof StickerView))
                {
                    continue;
                }
                StickerView v = (StickerView) child;
                // 文字
                if (v.getContentView() instanceof StrokeTextView)
                {
                    ((StrokeTextView) v.getContentView()).syncTextToElement();
                    v.saveConstraints();
                    if (((StrokeTextView) v.getContentView()).getTextElement() != null)
                    {
                        ((StrokeTextView) v.getContentView()).getTextElement().level = contentContainer.indexOfChild(v);
                    }
                    TextElement textElement = ((StrokeTextView) v.getContentView()).getTextElement();
                    TextElement t = new TextElement();
                    textElement.copy(t);
                    t.index = textElement.index;
                    t.level = textElement.level;
                    textElements.add(t);
                }
                // 贴纸
                else if (v.getContentView() instanceof StickerImageView)
                {
                    v.saveConstraints();
                    if (((StickerImageView) v.getContentView()).sticker != null)
                    {
                        ((StickerImageView) v.getContentView()).sticker.level = contentContainer.indexOfChild(v);
                    }
                    StickerElement stickerElement = ((StickerImageView) v.getContentView()).sticker;
                    StickerElement s = new StickerElement();
                    stickerElement.copy(s);
                    s.index = stickerElement.index;
                    s.level = stickerElement.level;
                    textElements.add(s);
                }
            }
        }
        OperateHelper.instance.doMultiDelete(this.allElements, this.textElements, elementList, posList);
    }

    @Override
    public void onCopy(StickerHelperView v)
    {
        try
        {
            // Copies are made in ascending level order, so the new views keep the originals'
            // relative stacking. A failed sort is only logged, and the copy goes ahead in the
            // current order.
            Collections.sort(multiSelectedViews, new Comparator()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    StickerView sv1 = (StickerView) o1;
                    StickerView sv2 = (StickerView) o2;
                    return compareLevel(sv1, sv2);
                }

                public int compareLevel(StickerView view1, StickerView view2)
                {
                    int level1 = 0;
                    if (view1.getContentView() instanceof StrokeTextView)
                    {
                        level1 = ((StrokeTextView) view1.getContentView()).getTextElement().level;
                    }
                    else if (view1.getContentView() instanceof StickerImageView)
                    {
                        level1 = ((StickerImageView) view1.getContentView()).sticker.level;
                    }
                    // The defaults 0 and 1 make an element of unknown type sort before a known
                    // one.
                    int level2 = 1;
                    if (view2.getContentView() instanceof StrokeTextView)
                    {
                        level2 = ((StrokeTextView) view2.getContentView()).getTextElement().level;
                    }
                    else if (view2.getContentView() instanceof StickerImageView)
                    {
                        level2 = ((StickerImageView) view2.getContentView()).sticker.level;
                    }
                    return level1 - level2;
                }
            });
        }
        catch (Throwable e)
        {
            Log.e("EditActivity", "multiSelectViews: " + e);
        }

        if (backgroundLayer != null)
        {
            // The group frame is moved 20 dp down and to the right so the copies do not sit
            // exactly on top of the originals.
            backgroundLayer.setX(backgroundLayer.getX() + ScreenUtil.dpToPx(20.0f));
            backgroundLayer.setY(backgroundLayer.getY() + ScreenUtil.dpToPx(20.0f));
        }

        // 获取整体数据
        allElements.clear();
        if (contentContainer.getChildCount() > 0)
        {
            updateElementLevels();
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--)
            {
                View child = contentContainer.getChildAt(i);
                if (child == null || !(child instanceof StickerView))
                {
                    continue;
                }
                StickerView v1 = (StickerView) child;
                // 文字
                if (v1.getContentView() instanceof StrokeTextView)
                {
                    ((StrokeTextView) v1.getContentView()).syncTextToElement();
                    v1.saveConstraints();
                    if (((StrokeTextView) v1.getContentView()).getTextElement() != null)
                    {
                        ((StrokeTextView) v1.getContentView()).getTextElement().level = contentContainer.indexOfChild(v1);
                    }
                    TextElement textElement = ((StrokeTextView) v1.getContentView()).getTextElement();
                    TextElement t = new TextElement();
                    textElement.copy(t);
                    t.index = textElement.index;
                    t.level = textElement.level;
                    allElements.add(t);
                }
                // 贴纸
                else if (v1.getContentView() instanceof StickerImageView)
                {
                    v1.saveConstraints();
                    if (((StickerImageView) v1.getContentView()).sticker != null)
                    {
                        ((StickerImageView) v1.getContentView()).sticker.level = contentContainer.indexOfChild(v1);
                    }
                    StickerElement stickerElement = ((StickerImageView) v1.getContentView()).sticker;
                    StickerElement s = new StickerElement();
                    stickerElement.copy(s);
                    s.index = stickerElement.index;
                    s.level = stickerElement.level;
                    allElements.add(s);
                }
            }
        }

        // 先复制所有选中项，记录下来
        ArrayList<OperatePositionBean> posList = new ArrayList<>();
        ArrayList<BaseElement> elementList = new ArrayList<>();
        List<StickerView> newSelections = new ArrayList<>();
        for (StickerView sv : multiSelectedViews)
        {
            // A copy that fails is skipped, so elementList and posList can have fewer entries than
            // the selection, but the two always stay the same length.
            StickerView newView = duplicateView(sv);
            if (newView == null) continue;
            newView.setMultiSelected(true);
            newSelections.add(newView);

            int index = 0;
            if (newView.getContentView() instanceof StrokeTextView)
            {
                index = ((StrokeTextView) newView.getContentView()).getTextElement().index;
                elementList.add(((StrokeTextView) newView.getContentView()).getTextElement());
            }
            else if (newView.getContentView() instanceof StickerImageView)
            {
                index = ((StickerImageView) newView.getContentView()).sticker.index;
                elementList.add(((StickerImageView) newView.getContentView()).sticker);
            }
            posList.add(new OperatePositionBean(index, newView.getX(), newView.getY(), newView.getRotation(), newView.getLayoutParams().width, newView.getLayoutParams().height));

            // The copy reuses the original's rect and text sizing values, so it keeps acting as
            // part of the moved group.
            newView.setMultiSelectRect(sv.getMultiSelectRect());
            if (sv.getContentView() instanceof StrokeTextView && newView.getContentView() instanceof StrokeTextView)
            {
                ((StrokeTextView) newView.getContentView()).setMultiDefaultFontSize(((StrokeTextView) sv.getContentView()).getMultiDefaultFontSize());
                ((StrokeTextView) newView.getContentView()).setMultiDefaultWidth(((StrokeTextView) sv.getContentView()).getMultiDefaultWidth());
            }
        }

        // The layer list refresh is delayed 300 ms, so the new views are in place before it runs.
        ThreadUtil.runDelayed(this::refreshLayers, 300L);

        duplicateCount += 1;
        // 选中新的
        multiSelectedViews.clear();
        multiSelectedViews.addAll(newSelections);

        textElements.clear();
        if (contentContainer.getChildCount() > 0)
        {
            updateElementLevels();
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--)
            {
                View child = contentContainer.getChildAt(i);
                if (child == null || !(child instanceof StickerView))
                {
                    continue;
                }
                StickerView v1 = (StickerView) child;
                // 文字
                if (v1.getContentView() instanceof StrokeTextView)
                {
                    ((StrokeTextView) v1.getContentView()).syncTextToElement();
                    v1.saveConstraints();
                    if (((StrokeTextView) v1.getContentView()).getTextElement() != null)
                    {
                        ((StrokeTextView) v1.getContentView()).getTextElement().level = contentContainer.indexOfChild(v1);
                    }
                    TextElement textElement = ((StrokeTextView) v1.getContentView()).getTextElement();
                    TextElement t = new TextElement();
                    textElement.copy(t);
                    t.index = textElement.index;
                    t.level = textElement.level;
                    textElements.add(t);
                }
                // 贴纸
                else if (v1.getContentView() instanceof StickerImageView)
                {
                    v1.saveConstraints();
                    if (((StickerImageView) v1.getContentView()).sticker != null)
                    {
                        ((StickerImageView) v1.getContentView()).sticker.level = contentContainer.indexOfChild(v1);
                    }
                    StickerElement stickerElement = ((StickerImageView) v1.getContentView()).sticker;
                    StickerElement s = new StickerElement();
                    stickerElement.copy(s);
                    s.index = stickerElement.index;
                    s.level = stickerElement.level;
                    textElements.add(s);
                }
            }
        }
        OperateHelper.instance.doMultiDuplicate(this.allElements, this.textElements, elementList, posList);
    }

    private void refreshLayers()
    {
        if (layerAdapter != null)
        {
            layerAdapter.refresh();
        }
    }

    float[] tempPosition = new float[2];

    @Override
    public void onTapEmpty()
    {
        // While the colour picker is open, taps on empty space do nothing, so the other panels
        // stay open.
        if (colorPickerPanel != null && colorPickerPanel.visible)
        {
            return;
        }
        // 关闭编辑面板：图层面板
        if (needsRefresh)
        {
            needsRefresh = false;
            toggleLayerPanel(false);
        }
        if (adjustPanel != null && adjustPanel.panelVisible)
        {
            adjustPanel.dismissPanel();
        }
        if (stickerPanel != null && stickerPanel.isShowing)
        {
            // Open panels are confirmed rather than cancelled, so their edits are kept.
            stickerPanel.onDone();
        }
        if (albumAdjustPanel != null && albumAdjustPanel.active)
        {
            albumAdjustPanel.confirmEdit();
        }
        if (backgroundPanel != null && backgroundPanel.visible)
        {
            backgroundPanel.close();
        }
    }

    @Override
    public void onClickOutside()
    {
        // 取消联动多选状态
        if (backgroundLayer != null)
        {
            backgroundLayer.setShowBorderAndIcon(false);
            for (StickerView sv : multiSelectedViews)
            {
                sv.setMultiSelected(false);
            }
        }
    }

    // ===================== BackgroundPanelListener =====================
    @Override
    public void onBackgroundPicked(BackgroundBean bgBean)
    {
        hasChanges = true;
        // The state before the change is saved first, so doBackground can undo it.
        OperateBackgroundBean old = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock, template.background, template.backgroundGroup);
        // The image is loaded from the bundled assets first, then from the downloaded file that
        // ResManager gives for that name.
        Bitmap bmp = EncryptShaderUtil.instance.getImageFromAsset("background/" + bgBean.name);
        if (bmp == null)
        {
            Log.e("EditActivity", "onBackgroundSelect: " + ResManager.getInstance().getBgFile(bgBean.name).getPath());
            bmp = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(bgBean.name).getPath());
        }
        Log.e("EditActivity", "onBackgroundSelect: " + bmp);
        // If neither source decodes, the old image stays on screen but the template and undo data
        // still change to the new background.
        if (bmp != null)
        {
            Bitmap bitmap = ImageUtil.zoomImage(bmp, screenWidth, screenHeight);
            backgroundImage.setImageBitmap(bitmap);
        }
        backgroundTransparent = false;
        template.background = bgBean.name;
        template.backgroundGroup = bgBean.group;
        template.backgroundLock = !bgBean.free;
        // 107 marks an image background on the template; both undo beans carry it.
        template.backgroundType = 107;
        OperateBackgroundBean data = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock, template.background, template.backgroundGroup);
        SubOperateHelper.instance.doBackground(old, data);
        if (backgroundPanel != null) backgroundPanel.collapse();
    }

}
