package com.velnoza.logomaker.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.BgChangeEvent;
import com.velnoza.logomaker.dialog.ColorPickerHexInputDialog;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.operate.bean.OperateStickerColorBean;
import com.velnoza.logomaker.operate.bean.OperateTextColorBean;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ViewCapture;
import com.velnoza.logomaker.view.ColorCircleView;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.CropOverlayView;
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
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;

/**
 * 编辑页
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener, LayerListAdapter.OnLayerChangeListener, MagnifiersView.DrawMagnifierCallback, BackgroundEditPanel.BackgroundPanelListener, ColorPickerPanel.OptionPanelListener, KeyboardInputPanel.TextInputListener, StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback, TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener, StickerView.OperationListener, SavePanel.SavePanelListener {

    public static int screenWidth;
    public static int screenHeight;

    public static int controlBarHeight;

    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    private Template template;


    @BindView(R.id.container)
    RelativeLayout container;

    private StickersLayout contentContainer;
    private FrameLayout canvasContainer;
    private StickersLayout backupLevelEditView;

    private MyImageView backgroundImage;
    private StickerView stickerView;
    private StickerView textView;

    CropOverlayView menuView;

    private ColorSelectPanel colorPicker;
    private StickerEditPanel stickerPanel;
    private TextEditPanel adjustPanel;
    private StickerEditPanel2 albumAdjustPanel;


    private BackgroundEditPanel backgroundPanel;


    private ColorPickerPanel colorPickerPanel;
    private ColorCircleView colorPicker2;
    private Bitmap snapshotBitmap;
    private boolean needsRefresh;


    private boolean canEdit = true;

    private Map<Integer, View> viewCache = new HashMap<>();



    private int colorTarget;

    private int backgroundColor = Color.parseColor("#ffffff");


    private boolean hasChanges = false;



    private final ArrayList<BaseElement> allElements = new ArrayList<>();


    private boolean backgroundTransparent = true;


    @Override
    public void onElementColorChanged(BaseElement element, int colorTarget) {
        if(colorTarget==2){
            if(textView!=null){
                TextElement textElement=(TextElement)element;
                OperateTextColorBean colorStart=new OperateTextColorBean(textElement);
                OperateTextColorBean colorEnd=new OperateTextColorBean(((StrokeTextView)textView.getContentView()).getTextElement());
                // No undo step is recorded when neither colour type nor colour differs from the
                // current element.
                if(colorStart.type==colorEnd.type&&colorStart.color==colorEnd.color){
                    return;
                }
                // The undo entry is keyed by the element index so it can be replayed on that
                // element later.
                SubOperateHelper.instance.doTextColor(((StrokeTextView)textView.getContentView()).getTextElement().index,colorStart,colorEnd);
            }
        }else if(colorTarget==1){
            if(stickerView!=null){
                StickerElement sticker=(StickerElement) element;
                OperateStickerColorBean colorStart=new OperateStickerColorBean(sticker);
                OperateStickerColorBean colorEnd=new OperateStickerColorBean(((StickerImageView)stickerView.getContentView()).stickerElement);
                if(colorStart.type==colorEnd.type&&colorStart.color==colorEnd.color){
                    return;
                }
                SubOperateHelper.instance.doSubStickerColor(((StickerImageView)stickerView.getContentView()).stickerElement.index,colorStart,colorEnd);
            }
        }
    }

    @Override
    public void onPanelDismissed() {
        SubOperateHelper.instance.setMode(1);
        SubOperateHelper.instance.clearPicker();
        refreshSubOperateButtons();
        setBusy(true);
        onHeightChanged(controlBarHeight);
    }

    @Override
    public void onCancelled() {
        SubOperateHelper.instance.clearColor();
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
    }

    @Override
    public void onColorRestoredAt(int color, int target) {
        //调整时还原颜色
        hasChanges=true;
        if(colorPicker!=null){
            colorPicker.setColorAndNotify(color);
        }
        if(target==3){
            backgroundColor=color;
            // A colour of -1 (opaque white) counts as a transparent background; any other colour
            // makes it opaque.
            if (backgroundColor!=-1){
                backgroundTransparent=false;
            }else {
                backgroundTransparent=true;
            }
            if(backgroundPanel!=null&&backgroundPanel.visible){
                backgroundPanel.setSelectedName(null);
            }
            // The image is cleared first so the plain colour is visible, and the type is set to
            // 106, the solid-colour background.
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(backgroundColor);

            template.backgroundType=106;
            template.backgroundColor=color;

            EventBus.getDefault().post(new BgChangeEvent());
        }else if(target==5){
            if(textView!=null){
                ((StrokeTextView)textView.getContentView()).setStrokeColor(color);
                refreshTextImage();
            }
        }else if(target==4){
            if(textView!=null){
                ((StrokeTextView)textView.getContentView()).setShadowColor(color);
                refreshTextImage();
            }
        }
    }

    @Override
    public void onBackgroundRestored(BackgroundBean bgm) {
        //调整时还原背景
        hasChanges=true;

        if(backgroundPanel!=null&&backgroundPanel.visible){
            backgroundPanel.setSelectedName(bgm);
        }
        // Album backgrounds are file paths decoded to screen size; other groups load from assets
        // first and fall back to the downloaded file.
        if("album".equalsIgnoreCase(bgm.group)){
            backgroundTransparent=false;

            template.background=bgm.name;
            template.backgroundLock=false;
            template.backgroundType=105;
            Bitmap bitmap= ImageUtil.decodeSampledBitmap(template.background,screenWidth,screenHeight);
            backgroundImage.setImageBitmap(bitmap);
        }else {
            Bitmap bitmap;
            bitmap=EncryptShaderUtil.instance.getImageFromAsset("background/"+bgm.name);
            if(bitmap==null){
                bitmap=EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(bgm.name).getPath());

            }
            // If neither source yields a bitmap the old image stays, but the template still
            // records the new name and type 107.
            if(bitmap!=null){
                bitmap=ImageUtil.zoomImage(bitmap,screenWidth,screenHeight);
                backgroundImage.setImageBitmap(bitmap);
            }

            backgroundTransparent=false;
            template.background=bgm.name;
            template.backgroundGroup=bgm.group;
            // Non-free backgrounds are marked locked.
            template.backgroundLock=!bgm.free;
            template.backgroundType=107;
        }
        if(backgroundPanel!=null){
            backgroundPanel.collapse();
        }
    }

    @Override
    public void onElementRestored(BaseElement element, int target) {
        //调整时还原素材
        if(target==2){
            if(textView!=null){
                StrokeTextView strokeText=(StrokeTextView)textView.getContentView();
                TextElement material=(TextElement)element;
                strokeText.setElementMaterial(material);
                if(material.textType==0){
                    if(colorPicker!=null){
                        colorPicker.setColorAndNotify(material.textColor);
                    }
                }
            }
        }else if(target==1){
            if(stickerView!=null){
                StickerElement sticker=((StickerImageView)stickerView.getContentView()).stickerElement;
                StickerElement target2=(StickerElement)element;
                // The restored values are copied onto the live sticker element, so the view shows
                // them after invalidate.
                target2.copy(sticker);
                // Only flat-colour stickers push their colour back into the picker; a type-201
                // sticker with a material has no single colour.
                if(sticker.type!=201|| sticker.materialName ==null){
                    if(colorPicker!=null){
                        colorPicker.setColorAndNotify(sticker.stickerColor);
                    }
                }
                if(stickerPanel!=null&&stickerPanel.isShowing){
                    stickerPanel.showStickerSettings(sticker);
                }
                if(albumAdjustPanel!=null){
                    if(albumAdjustPanel.active){
                        albumAdjustPanel.setEditingElement(sticker);
                    }
                }
                stickerView.getContentView().invalidate();
            }
        }
    }

    @Override
    public void onPanelClosed(int type) {
        if(colorPicker2!=null){
            container.removeView(colorPicker2);
        }
        // The sampling snapshot is released as soon as the picker closes; onDrag and onTouchUp
        // check for null before reading it.
        if(snapshotBitmap!=null&&!snapshotBitmap.isRecycled()){
            snapshotBitmap.recycle();
            snapshotBitmap=null;
            System.gc();
        }

        if(needsRefresh){
            toggleLayerPanel(true);
        }

        if(colorPicker!=null){
            colorPicker.setPanelVisibility(View.VISIBLE);
        }
        // Reopens exactly the panel that onDyeRequested hid for the same target code.
        if(colorTarget==110){
            if(backgroundPanel!=null){
                backgroundPanel.setPanelVisibility(View.VISIBLE);
            }
        }else if(colorTarget==111||colorTarget==113||colorTarget==114){
            if(adjustPanel!=null){
                adjustPanel.setPanelVisibility(View.VISIBLE);
            }
        }else if(colorTarget==112){
            if(stickerPanel!=null){
                stickerPanel.setPanelVisibility(View.VISIBLE);
            }
            if(albumAdjustPanel!=null){
                albumAdjustPanel.setPanelVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onColorConfirmed(int color) {
        //取色完成
        SubOperateHelper.instance.clearColor();
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
        if(adjustPanel!=null&&adjustPanel.panelVisible){
            // 113 and 114 route the sampled colour to outline and shadow; every other target goes
            // to the main text colour.
            if(colorTarget==113){
                adjustPanel.setStrokeColor(color);
            }else if(colorTarget==114){
                adjustPanel.setShadowColor(color);
            }else {
                adjustPanel.selectColor(color);
            }
            hideTopBar((int)ScreenUtil.dpToPx(204));
        }else if(stickerPanel!=null&&stickerPanel.isShowing){
            stickerPanel.selectColorMaterial(color);
            hideTopBar((int)ScreenUtil.dpToPx(204));
        }else if(albumAdjustPanel!=null&&albumAdjustPanel.active){
            albumAdjustPanel.selectColorMaterial(color);
            hideTopBar((int)ScreenUtil.dpToPx(204));
        }else if(backgroundPanel!=null&&backgroundPanel.visible){
            backgroundPanel.restorePage(color);
            hideTopBar((int)ScreenUtil.dpToPx(204));
        }else{
            showLayerList();
        }
    }

    @Override
    public void onApplyColor(int color,int colorTarget) {
        //确认颜色
        if(colorTarget==3){
            // Argument order is (new, current): the first bean holds the picked colour and the
            // second the template's present state.
            OperateBackgroundBean backgroundStart=new OperateBackgroundBean(template.backgroundType,color,template.backgroundLock,template.background,template.backgroundGroup);
            OperateBackgroundBean backgroundEnd=new OperateBackgroundBean(template.backgroundType,template.backgroundColor,template.backgroundLock,template.background,template.backgroundGroup);
            // Skips recording when type and colour already match.
            if(backgroundEnd.type==backgroundStart.type&&backgroundEnd.color==backgroundStart.color){
                return;
            }
            SubOperateHelper.instance.doBackground(backgroundStart,backgroundEnd);

        }else if(colorTarget==5){
            if(textView!=null){
                int outlineColor=(((StrokeTextView)textView.getContentView()).getTextElement().outlineColor);
                if(color==outlineColor){
                    return;
                }
                SubOperateHelper.instance.doStrokeColor(((StrokeTextView)textView.getContentView()).getTextElement().index,color,outlineColor);
            }
        }else if(colorTarget==4){
            if(textView!=null){
                int shadowColor=(((StrokeTextView)textView.getContentView()).getTextElement().shadowColor);
                if(color==shadowColor){
                    return;
                }
                SubOperateHelper.instance.doShadowColor(((StrokeTextView)textView.getContentView()).getTextElement().index,color,shadowColor);
            }
        }
    }

    @Override
    public void onBackgroundApply(BackgroundBean bgm) {
        // Album backgrounds map to type 105 and all others to 107, matching onBackgroundRestored.
        OperateBackgroundBean backgroundStart=new OperateBackgroundBean(template.backgroundType,template.backgroundColor,!bgm.free,bgm.name,bgm.group);
        if("album".equalsIgnoreCase(bgm.group))
            backgroundStart.type=105;
        else
            backgroundStart.type=107;

        OperateBackgroundBean backgroundEnd=new OperateBackgroundBean(template.backgroundType,template.backgroundColor,template.backgroundLock,template.background,template.backgroundGroup);
        if(backgroundEnd.type==backgroundStart.type&&backgroundEnd.color==backgroundStart.color){
            return;
        }
        SubOperateHelper.instance.doBackground(backgroundStart,backgroundEnd);
    }

    @Override
    public void onElementApply(BaseElement element, int colorTarget) {
        if(colorTarget==2){
            if(textView!=null){
                TextElement textElement=(TextElement)element;
                OperateTextColorBean colorStart=new OperateTextColorBean(textElement);
                OperateTextColorBean colorEnd=new OperateTextColorBean(((StrokeTextView)textView.getContentView()).getTextElement());
                if(colorStart.type==colorEnd.type&&colorStart.color==colorEnd.color){
                    return;
                }
                SubOperateHelper.instance.doTextColor(((StrokeTextView)textView.getContentView()).getTextElement().index,colorStart,colorEnd);
            }
        }else if(colorTarget==1){
            if(stickerView!=null){
                StickerElement sticker=(StickerElement) element;
                OperateStickerColorBean colorStart=new OperateStickerColorBean(sticker);
                OperateStickerColorBean colorEnd=new OperateStickerColorBean(((StickerImageView)stickerView.getContentView()).stickerElement);
                if(colorStart.type==colorEnd.type&&colorStart.color==colorEnd.color){
                    return;
                }
                SubOperateHelper.instance.doSubStickerColor(((StickerImageView)stickerView.getContentView()).stickerElement.index,colorStart,colorEnd);
            }
        }
    }

    @Override
    public void onDyeRequested() {
        if(colorPickerPanel==null){
            colorPickerPanel=new ColorPickerPanel(this,rlMain,this);
        }

        // Mode 2 marks colour sampling as active; it is set back to 0 on confirm or cancel and to
        // 1 when the panel is dismissed.
        SubOperateHelper.instance.setMode(2);
        refreshSubOperateButtons();

        // The layer panel is hidden while sampling and shown again in onPanelClosed under the same
        // flag.
        if(needsRefresh){
            toggleLayerPanel(false);
        }
        if(colorPicker!=null){
            colorPicker.setPanelVisibility(View.INVISIBLE);
        }

        // Target codes 110 to 114 select which panel is hidden and what the picker starts from:
        // 110 background, 111 text colour, 112 sticker colour, 113 text outline, 114 text shadow.
        if(colorTarget==110 ){
            if(backgroundPanel!=null){
                backgroundPanel.setPanelVisibility(View.INVISIBLE);
            }
            // Image backgrounds (107 resource, 105 album) have no single colour, so the circle
            // starts at its centre; any other type starts from the stored background colour.
            if(template.backgroundType==107){
                BackgroundBean bgm=new BackgroundBean();
                bgm.name=template.background;
                bgm.group=template.backgroundGroup;
                colorPickerPanel.showForBackground(3,bgm,template.backgroundColor);
                if(colorPicker2!=null){
                    colorPicker2.resetCenter();
                }
            }else if(template.backgroundType==105){
                BackgroundBean bgm=new BackgroundBean();
                bgm.name=template.background;
                bgm.group="album";
                colorPickerPanel.showForBackground(3,bgm,template.backgroundColor);
                if(colorPicker2!=null){
                    colorPicker2.resetCenter();
                }
            }else{
                colorPickerPanel.showForBackground(3,null,template.backgroundColor);
                if(colorPicker2!=null){
                    colorPicker2.resetWithColor(template.backgroundColor);
                }
            }
        }else if(colorTarget==111){
            if(adjustPanel!=null){
                adjustPanel.setPanelVisibility(View.INVISIBLE);
            }
            if(textView!=null){
                colorPickerPanel.showForElement(2,((StrokeTextView)textView.getContentView()).getTextElement());
                if(colorPicker2!=null){
                    // Only a plain-colour text (textType 0) has one colour to start from; other
                    // text types start at the centre.
                    if(((StrokeTextView)textView.getContentView()).getTextElement().textType==0){
                        colorPicker2.resetWithColor(((StrokeTextView)textView.getContentView()).getTextElement().textColor);
                    }else{
                        colorPicker2.resetCenter();
                    }
                }
            }
        }else if(colorTarget==112){
            if(stickerPanel!=null){
                stickerPanel.setPanelVisibility(View.INVISIBLE);
            }
            if(albumAdjustPanel!=null){
                albumAdjustPanel.setPanelVisibility(View.INVISIBLE);
            }
            if(stickerView!=null ){
                colorPickerPanel.showForElement(1,((StickerImageView)stickerView.getContentView()).stickerElement);
                if(colorPicker2!=null){
                    // A sticker without a material name is drawn in a flat colour, so that colour
                    // seeds the circle; a textured sticker starts at the centre.
                    if(TextUtils.isEmpty(((StickerImageView)stickerView.getContentView()).stickerElement.materialName)){
                        colorPicker2.resetWithColor(((StickerImageView)stickerView.getContentView()).stickerElement.stickerColor);
                    }else{
                        colorPicker2.resetCenter();
                    }
                }
            }
        }else if(colorTarget==113){
            if(adjustPanel!=null){
                adjustPanel.setPanelVisibility(View.INVISIBLE);
            }
            if(textView!=null){
                colorPickerPanel.showForColor(5,((StrokeTextView)textView.getContentView()).getTextElement().outlineColor);
                if(colorPicker2!=null){
                    colorPicker2.resetWithColor(((StrokeTextView)textView.getContentView()).getTextElement().outlineColor);
                }
            }
        }else if(colorTarget==114){
            if(adjustPanel!=null){
                adjustPanel.setPanelVisibility(View.INVISIBLE);
            }
            if(textView!=null){
                colorPickerPanel.showForColor(4,((StrokeTextView)textView.getContentView()).getTextElement().shadowColor);
                if(colorPicker2!=null){
                    colorPicker2.resetWithColor(((StrokeTextView)textView.getContentView()).getTextElement().shadowColor);
                }
            }
        }


        // The circle view is created once and reused; it is removed before being added so it is
        // never attached twice to the container.
        if(colorPicker2==null){
            colorPicker2=new ColorCircleView(this);
        }
        // The circle covers a full screen-sized area placed 50dp from the top, and drag ratios are
        // mapped onto the snapshot's own size.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin=(int)ScreenUtil.dpToPx(50);
        // The canvas is captured once when the picker opens, so every drag samples this fixed
        // snapshot rather than the live canvas; colours applied during the drag do not feed back
        // into later samples.
        snapshotBitmap= ViewCapture.captureView(canvasContainer);
        container.removeView(colorPicker2);
        container.addView(colorPicker2, params);

        colorPicker2.listener=new ColorCircleView.OnCircleTouchListener() {
            OperateTextColorBean textStart;
            OperateStickerColorBean stickerStart;
            int shadowStart;
            int outlineStart;

            // Captures the element's colour state before the drag so the release can record a
            // single before/after step.
            @Override
            public void onTouchDown() {
                if(colorTarget==112&&stickerView!=null){
                    stickerStart=new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).stickerElement);
                }else if(colorTarget==111&&textView!=null){
                    textStart=new OperateTextColorBean((((StrokeTextView)textView.getContentView()).getTextElement()));
                }else if(colorTarget==113&&textView!=null){
                    outlineStart=(((StrokeTextView)textView.getContentView()).getTextElement().outlineColor);
                }else if(colorTarget==114&&textView!=null){
                    shadowStart=(((StrokeTextView)textView.getContentView()).getTextElement().shadowColor);
                }
            }

            @Override
            public void onDrag(Point anchor, PointF ratio) {
                if(snapshotBitmap==null){
                    return;
                }
                int x=(int) (snapshotBitmap.getWidth()*ratio.x);
                int y=(int) (snapshotBitmap.getHeight()*ratio.y);
                // A ratio outside 0..1 (a drag past the circle's edge) would give a coordinate
                // outside the bitmap, so each axis is clamped to 0..size-1 before getPixel; for a
                // 1080-wide snapshot and ratio.x 1.02, x becomes 1101 and is clamped to 1079.
                if(x<0){
                    x=0;
                }
                if(y<0){
                    y=0;
                }
                if(x>=snapshotBitmap.getWidth()){
                    x= snapshotBitmap.getWidth()-1;
                }
                if(y>=snapshotBitmap.getHeight()){
                    y= snapshotBitmap.getHeight()-1;
                }
                int color= snapshotBitmap.getPixel(x,y);
                Log.e("EditActivity", "onTouchMove: "+x+" "+y );
                colorPicker2.setColor(color);
                if(colorPickerPanel!=null){
                    colorPickerPanel.setColor(color);
                }
            }

            @Override
            public void onTouchUp(Point anchor, PointF ratio) {
                // The snapshot is recycled and cleared in onPanelClosed, so a touch arriving after
                // close finds null and does nothing.
                if(snapshotBitmap==null){
                    return;
                }
                int x=(int) (snapshotBitmap.getWidth()*ratio.x);
                int y=(int) (snapshotBitmap.getHeight()*ratio.y);
                if(x<0){
                    x=0;
                }
                if(y<0){
                    y=0;
                }

                if(x>=snapshotBitmap.getWidth()){
                    x= snapshotBitmap.getWidth()-1;
                }
                if(y>=snapshotBitmap.getHeight()){
                    y= snapshotBitmap.getHeight()-1;
                }
                int color= snapshotBitmap.getPixel(x,y);
                colorPicker2.setColor(color);
                if(colorPickerPanel!=null){
                    colorPickerPanel.setColor(color);
                }

                // Background sampling (110) is not previewed here; for every other target the
                // sampled colour is applied first, so the "end" state read below already holds it.
                if(colorTarget!=110){
                    onColorPreview(color);
                }

                // Undo is recorded only on release, pairing the state saved in onTouchDown with
                // the current state, so one drag makes at most one undo entry; an unchanged type
                // and colour records nothing.
                if(colorTarget==112&&stickerView!=null){
                    OperateStickerColorBean stickerEnd=new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).stickerElement);
                    // stickerStart and textStart are set only in onTouchDown, so this relies on a
                    // down event always preceding the up event for the same target.
                    if(stickerEnd.type==stickerStart.type&&stickerEnd.color==stickerStart.color){
                        return;
                    }
                    SubOperateHelper.instance.doSubStickerColor(((StickerImageView)stickerView.getContentView()).stickerElement.index,stickerStart,stickerEnd);

                }else if(colorTarget==111&&textView!=null){
                    OperateTextColorBean textEnd=new OperateTextColorBean((((StrokeTextView)textView.getContentView()).getTextElement()));
                    if(textEnd.type==textStart.type&&textEnd.color==textStart.color){
                        return;
                    }
                    SubOperateHelper.instance.doTextColor(((StrokeTextView)textView.getContentView()).getTextElement().index,textStart,new OperateTextColorBean((((StrokeTextView)textView.getContentView()).getTextElement())));
                }else if(colorTarget==113&&textView!=null){
                    int outlineEnd=(((StrokeTextView)textView.getContentView()).getTextElement().outlineColor);
                    if(outlineStart==outlineEnd){
                        return;
                    }
                    SubOperateHelper.instance.doStrokeColor(((StrokeTextView)textView.getContentView()).getTextElement().index,outlineStart,outlineEnd);
                }else if(colorTarget==114&&textView!=null){
                    int shadowEnd=(((StrokeTextView)textView.getContentView()).getTextElement().shadowColor);
                    if(shadowStart==shadowEnd){
                        return;
                    }
                    SubOperateHelper.instance.doShadowColor(((StrokeTextView)textView.getContentView()).getTextElement().index,shadowStart,shadowEnd);
                }

            }

        };

    }



    @Override
    public void onHexChanged(String hex) {
        ColorPickerHexInputDialog dialog=new ColorPickerHexInputDialog(this,hex);
        dialog.listener=new ColorPickerHexInputDialog.ColorChangeListener() {
            @Override
            public void onColorChanged(String hex) {
                // The hex string is prefixed with "#" for Color.parseColor, which accepts 6 or 8
                // hex digits.
                onColorPreview(Color.parseColor("#"+hex));
                if(colorPicker!=null){
                    colorPicker.setColorAndNotify(Color.parseColor("#"+hex));
                }
            }

            @Override
            public void onCancelled(String previousHex) {
                // Cancelling re-applies the hex that was in place before the dialog opened.
                onColorPreview(Color.parseColor("#"+previousHex));
                if(colorPicker!=null){
                    colorPicker.setColorAndNotify(Color.parseColor("#"+previousHex));
                }
            }

            @Override
            public void onDyeClicked() {
                onDyeRequested();
            }
        };
        dialog.show();

    }

    @Override
    public void onStickerApplied(Sticker sticker) {
        addSticker(sticker);
    }



    @Override
    public void onElementSelected(StickerElement material) {
        // A null position bean is passed when a sticker is chosen from the layer list.
        onStickerEdited(material, (OperatePositionBean) null);
    }
}
