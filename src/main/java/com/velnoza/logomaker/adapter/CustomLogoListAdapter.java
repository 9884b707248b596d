/*
 * Shows a grid of saved templates, with a tip row at position 0 and a custom-button row after the
 * last template. Rows 1..n map to templates[row - 1], and the tip and button rows span the full
 * grid width. Binding a template row first collects the background, fonts, materials, masks and
 * stickers whose ResManager state is not SUCCESS. If any are missing, it asks ResManager to
 * download them and keeps the placeholder image. Otherwise it posts CustomSuccessEvent and shows
 * the stored thumbnail, or builds the template from views, captures it after a delay and stores
 * the file path on the template.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.CustomSuccessEvent;
import com.velnoza.logomaker.download.CustomImageConfig;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.CropRatios;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.ViewCapture;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.StrokeTextView;
import com.prilaren.utils.EncryptShaderUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomLogoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnClickListener {
    /**
     * The list is kept by reference from setTemplates and is not copied. The row count and every
     * template row read from it.
     */
    private List<Template> templates;
    private boolean showCustomButton;
    /**
     * Set to true the first time a bound template has every resource ready. Nothing in this class
     * sets it back to false.
     */
    private boolean customLogoShown;
    private Context context;
    private CustomLogoListener listener;

    /**
     * The custom-button row calls onCustomButtonClick. A template row calls onTemplateClick with
     * the template it last bound.
     */
    public interface CustomLogoListener {
        void onCustomButtonClick();

        void onTemplateClick(Template template);
    }

    public CustomLogoListAdapter(Context context, CustomLogoListener listener) {
        this.templates = new ArrayList<>();
        this.showCustomButton = true;
        this.customLogoShown = false;
        this.context = context;
        this.listener = listener;
        this.clearTemplates();
    }

    private void clearTemplates() {
        this.templates.clear();
    }

    /**
     * A null argument is ignored and the current list stays. Nothing is refreshed here, so the
     * caller must notify the adapter after swapping lists.
     */
    public void setTemplates(List<Template> templates) {
        if (templates != null) {
            this.templates = templates;
        }
    }

    /**
     * Only read when the button row binds, so a change shows after that row is rebound.
     */
    public void setShowCustomButton(boolean showCustomButton) {
        this.showCustomButton = showCustomButton;
    }

    /**
     * The view type is itself a layout resource id from getItemViewType, so it is inflated
     * directly. Any type other than the top and bottom layouts gets a TemplateViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(viewType, parent, false);
        if (viewType == R.layout.item_custom_logo_top) {
            return new TipViewHolder(view);
        } else if (viewType == R.layout.item_custom_logo_bottom) {
            return new CustomButtonViewHolder(view);
        }

        return new TemplateViewHolder(view);
    }

    /**
     * With 3 templates: position 0 is the top layout, positions 1 to 3 are template items, and
     * position 4 is the bottom layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.item_custom_logo_top;
        } else if (position <= this.templates.size()) {
            return R.layout.item_custom_logo;
        }

        return R.layout.item_custom_logo_bottom;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Template rows are bound with position - 1 so that the tip row at position 0 is skipped.
        if (holder instanceof TipViewHolder) {
            ((TipViewHolder) holder).bind();
        }

        if (holder instanceof TemplateViewHolder) {
            ((TemplateViewHolder) holder).bindTemplate(position - 1);
        }

        if (holder instanceof CustomLogoListAdapter.CustomButtonViewHolder) {
            ((CustomButtonViewHolder) holder).bind();
        }

    }

    @Override
    public int getItemCount() {
        // Adds 2 for the tip and button rows, so an empty template list still gives 2 rows.
        return this.templates == null ? 0 : this.templates.size() + 2;
    }

    /**
     * Wraps the grid's span lookup so the top and bottom rows take the whole span count. Template
     * rows keep the span from the lookup that was set before, or 1 if there was none. This only
     * happens when a GridLayoutManager is already set at attach time.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = CustomLogoListAdapter.this.getItemViewType(position);
                    if (viewType != R.layout.item_custom_logo_top && viewType != R.layout.item_custom_logo_bottom) {
                        return originalLookup != null ? originalLookup.getSpanSize(position) : 1;
                    }

                    return gridManager.getSpanCount();
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows a template either as a Glide-loaded thumbnail or as a live render inside container.
     * setupCanvas sets width, height and designScale, and addBackground and layoutElements read
     * them, so setupCanvas must run first.
     */
    public class TemplateViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        private FrameLayout container;
        private FrameLayout canvas;
        private ImageView lockIcon;
        private ImageView defaultImage;
        private ImageView thumbnailImage;
        private Template template;
        /**
         * Pixel size of the render canvas, recomputed on each setupCanvas call.
         */
        public int width;
        public int height;
        /**
         * Ratio of 1242 to the canvas width. Element coordinates are divided by it to fit the
         * canvas.
         */
        private float designScale;
        /**
         * Cleared and refilled on each layoutElements call. It maps a drawing-order slot to the
         * child view placed there.
         */
        private Map<Integer, View> viewsByLevel = new HashMap<>();


        public TemplateViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.container);
            this.lockIcon = itemView.findViewById(R.id.lock);
            this.defaultImage = itemView.findViewById(R.id.iv_default);
            this.thumbnailImage = itemView.findViewById(R.id.iv_image);
            // Both views listen because only one of them is visible for a given template.
            this.container.setOnClickListener(this);
            this.thumbnailImage.setOnClickListener(this);
        }

        /**
         * pos is the index into templates, not the adapter position. It is also sent in
         * CustomSuccessEvent and stored in the download config.
         */
        public void bindTemplate(final int pos) {
            // If pos is out of range, the field keeps the template this recycled holder bound
            // before.
            if (CustomLogoListAdapter.this.templates != null && pos < CustomLogoListAdapter.this.templates.size()) {
                this.template = CustomLogoListAdapter.this.templates.get(pos);
            }

            if (this.template != null) {
                this.defaultImage.setVisibility(View.VISIBLE);
                CustomImageConfig config = new CustomImageConfig();
                //检查背景
                if (this.template != null) {

                    // The background only needs a download when backgroundType is 107, the name is
                    // non-empty and its state is not SUCCESS. Otherwise bgName stays null.
                    if (!TextUtils.isEmpty(this.template.background) && this.template.backgroundType == 107) {

                        if (ResManager.getInstance().getBackgroundState(this.template.background) != DownloadState.SUCCESS) {
                            config.bgName = this.template.background;
                        }

                    }

                    // Each list collects unready resource names once. contains() skips a name that
                    // several elements share.
                    List<String> stickers = new ArrayList<>();
                    List<String> materilas = new ArrayList<>();
                    List<String> fonts = new ArrayList<>();
                    List<String> maks = new ArrayList<>();
                    //检查字体

                    if (this.template.textElements != null && this.template.textElements.size() > 0) {
                        Iterator iter = this.template.textElements.iterator();
                        while (iter.hasNext()) {
                            TextElement ele = (TextElement) iter.next();
                            // fontFx is only checked for textType 1, and it goes into the
                            // materials list rather than the fonts list.
                            if (ele.textType == 1 && !TextUtils.isEmpty(ele.fontFx)) {
                                if (ResManager.getInstance().getMaterialState(ele.fontFx) != DownloadState.SUCCESS && !materilas.contains(ele.fontFx)) {
                                    materilas.add(ele.fontFx);
                                }
                            }

                            if (!TextUtils.isEmpty(ele.fontName) && ResManager.getInstance().getFontState(ele.fontName) != DownloadState.SUCCESS && !fonts.contains(ele.fontName)) {
                                fonts.add(ele.fontName);
                            }

                            if (!TextUtils.isEmpty(ele.maskImageName) && ResManager.getInstance().getMaskImageState(ele.maskImageName) != DownloadState.SUCCESS && !maks.contains(ele.maskImageName)) {
                                maks.add(ele.maskImageName);
                            }
                        }
                    }


                    if (this.template.stickerElements != null && this.template.stickerElements.size() > 0) {
                        Iterator iter = this.template.stickerElements.iterator();
                        while (iter.hasNext()) {
                            StickerElement ele = (StickerElement) iter.next();
                            // Only type 201 stickers carry a material that has to be present.
                            if (ele.type == 201 && ele.materialName != null) {
                                if (ResManager.getInstance().getMaterialState(ele.materialName) != DownloadState.SUCCESS && !materilas.contains(ele.materialName)) {
                                    materilas.add(ele.materialName);
                                }
                            }

                            if (!TextUtils.isEmpty(ele.stickerName) && ResManager.getInstance().getStickerState(ele.stickerName) != DownloadState.SUCCESS && !stickers.contains(ele.stickerName)) {
                                stickers.add(ele.stickerName);
                            }

                            if (!TextUtils.isEmpty(ele.maskImageName) && ResManager.getInstance().getMaskImageState(ele.maskImageName) != DownloadState.SUCCESS && !maks.contains(ele.maskImageName)) {
                                maks.add(ele.maskImageName);
                            }
                        }
                    }


                    config.stickerNames = stickers;
                    config.materailNames = materilas;
                    config.fontNames = fonts;
                    config.maskNames = maks;
                }

                // Nothing left to download: show or render the template
                if (config.bgName == null && (config.stickerNames == null || config.stickerNames.size() <= 0) && (config.materailNames == null || config.materailNames.size() <= 0)
                        && (config.maskNames == null || config.maskNames.size() <= 0) && (config.fontNames == null || config.fontNames.size() <= 0)) {

                    // Posted on every bind that finds all resources ready, including rebinds of
                    // the same row.
                    EventBus.getDefault().post(new CustomSuccessEvent(pos));
                    if (!CustomLogoListAdapter.this.customLogoShown) {
                        CustomLogoListAdapter.this.customLogoShown = true;
                    }

                    if (this.template == null) {
                        return;
                    }

                    // Use the saved thumbnail, otherwise render the template and capture one
                    if (!TextUtils.isEmpty(this.template.thumbnail)) {
                        // A stored thumbnail path wins: the placeholder and the live render are
                        // hidden, and only the image is shown.
                        this.defaultImage.setVisibility(View.GONE);
                        this.thumbnailImage.setVisibility(View.VISIBLE);
                        this.container.setVisibility(View.GONE);
                        Glide.with(MyApplication.appContext).load(this.template.thumbnail).into(this.thumbnailImage);
                    } else {
                        this.container.setVisibility(View.VISIBLE);
                        this.defaultImage.setVisibility(View.GONE);
                        this.thumbnailImage.setVisibility(View.GONE);

                        try {
                            if (this.template.isNewTemplate) {
                                Log.e("CustomLogoListAdapter", "isNewTemplate: " + this.template.templateId);
                            }

                            // The holder may be recycled, so the old canvas is removed and a new
                            // one is built. The background is added before layoutElements so it
                            // sits under the element layer.
                            this.container.removeAllViewsInLayout();
                            this.setupCanvas();
                            canvas.removeAllViewsInLayout();
                            this.addBackground();
                            this.layoutElements();
                            // Shrinks the canvas to one third around its default centre pivot. For
                            // example, a 900 px wide canvas is drawn 300 px wide inside container.
                            canvas.setScaleX(0.33333334F);
                            canvas.setScaleY(0.33333334F);
                            // The bound template is captured so the delayed save runs only if this
                            // holder still shows the same template after 1000 ms. That keeps a
                            // recycled row's content from being saved under the wrong template.
                            final Template boundTemplate = this.template;
                            ThreadUtil.runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (TemplateViewHolder.this.template == boundTemplate) {
                                        saveThumbnail(pos);
                                    }
                                }
                            }, 1000L);
                        } catch (Throwable e) {
                            // Any failure, including running out of memory, only triggers a GC
                            // request. The container stays visible with whatever was built.
                            System.gc();
                        }
                    }
                } else {
                    // The row index goes with the request so the download result can be matched to
                    // this row. The placeholder stays until a later bind finds everything ready.
                    config.pos = pos;
                    this.defaultImage.setVisibility(View.VISIBLE);
                    this.thumbnailImage.setVisibility(View.GONE);
                    ResManager.getInstance().downloadCustomImages(config);
                }
            }
        }

        /**
         * Captures container, writes it via ImageUtil.savePng to
         * tempDir/.cover/cover_<millis><pos>.jpg, then swaps the view to the thumbnail. The time
         * and the position are joined with no separator. The saved path is stored on the template,
         * so the next bind loads it instead of rendering again.
         */
        private void saveThumbnail(int pos) {
            try {
                Bitmap bitmap = ViewCapture.capture(this.container);
                long time = System.currentTimeMillis();
                FileUtil.ensureDir(FileUtil.tempDir + ".cover/");
                String fileName = FileUtil.tempDir + ".cover/cover_" + time + pos + ".jpg";
                ImageUtil.savePng(bitmap, fileName);
                this.template.thumbnail = fileName;
                // Recycled only after the file is written, so the capture is not used afterwards.
                bitmap.recycle();
                this.defaultImage.setVisibility(View.GONE);
                this.thumbnailImage.setVisibility(View.VISIBLE);
                this.container.setVisibility(View.GONE);
                Glide.with(MyApplication.appContext).load(this.template.thumbnail).into(this.thumbnailImage);
            } catch (Throwable e) {
                // Any failure is only logged. The visibilities are left as they were, so the live
                // render stays on screen.
                Log.e("TAG", " template.thumbnail: ");
            }
        }


        /**
         * The width is 300 dp in pixels, and the height is width / 0.5625. For example, a width of
         * 900 px gives a height of 1600 px and a designScale of 1242 / 900 = 1.38.
         */
        private void setupCanvas() {

            this.width = (int) ScreenUtil.dpToPx(300.0F);
            this.height = (int) ((float) this.width / 0.5625F);
            this.canvas = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            canvas.setLayoutParams(layoutParams);
            canvas.setBackgroundColor(Color.WHITE);
            this.container.addView(canvas);
            this.designScale = (float) 1242 / (float) this.width;
        }

        /**
         * Adds a transparent layer the size of the canvas and places stickers on it, then text. It
         * then re-adds every child in the order given by their saved level values.
         */
        private void layoutElements() {
            FrameLayout fLayout = new FrameLayout(context);
            fLayout.setLayoutParams(new FrameLayout.LayoutParams(this.width, this.height));
            fLayout.setBackgroundColor(Color.TRANSPARENT);
            this.canvas.addView(fLayout);
            Iterator iter;
            CropRatios.Bounds b;
            if (this.template.stickerElements != null && this.template.stickerElements.size() > 0) {

                iter = this.template.stickerElements.iterator();
                while (true) {
                    while (iter.hasNext()) {

                        StickerElement element = (StickerElement) iter.next();
                        if (element.constraints != null) {
                            b = ScreenUtil.computeBounds(element.constraints, this.width, this.height);
                            // computeBounds is called, but all four of its fields are replaced
                            // here. Each value is (constraint + handleRadius, or - handleSize for
                            // the size) * editScale / designScale, truncated to an int. For
                            // example, x + handleRadius = 276 with editScale 1 and designScale
                            // 1.38 gives b.x = 200.
                            b.x = (float) ((int) ((element.constraints.x + StickerView.handleRadius) * 1.0F * this.template.editScale / this.designScale));
                            b.y = (float) ((int) ((element.constraints.y + StickerView.handleRadius) * 1.0F * this.template.editScale / this.designScale));
                            b.w = (float) ((int) ((element.constraints.w - StickerView.handleSize) * 1.0F * this.template.editScale / this.designScale));
                            b.h = (float) ((int) ((element.constraints.h - StickerView.handleSize) * 1.0F * this.template.editScale / this.designScale));

                            if(this.template.isNewTemplate){
                                // Moves y down by half the height-width difference. On a 900 x
                                // 1600 canvas that is 350 px.
                                b.y= (float) (b.y+((height-width)/2f));
                            }

                            // The template's own element is changed here. eraserPath is cleared
                            // first so a path from an earlier bind does not survive once the mask
                            // name is gone.
                            element.eraserPath = null;

                            if (!TextUtils.isEmpty(element.maskImageName)) {
                                element.eraserPath = ResManager.getInstance().getMaskImageFile(element.maskImageName).getPath();
                            }

                            this.addStickerElement((int) b.x, (int) b.y, (int) b.w, (int) b.h, element, fLayout);
                        }
                    }

                    break;
                }
            }

            if (this.template.textElements != null && this.template.textElements.size() > 0) {
                iter = this.template.textElements.iterator();

                while (true) {

                    while (iter.hasNext()) {
                        TextElement element = (TextElement) iter.next();

                        if (element.constraints != null) {
                            // The view receives a copy of the element. Its eraserPath is set on
                            // the original afterwards and then copied into the view's element.
                            TextElement textElement = new TextElement();
                            // The view gets a copy, so the level that addTextElement assigns ends
                            // up on the copy and not on the template's element.
                            element.copy(textElement);
                            b = ScreenUtil.computeBounds(element.constraints, this.width, this.height);
                            b.x = (float) ((int) ((element.constraints.x + StickerView.handleRadius) * 1.0F * this.template.editScale / this.designScale));
                            b.y = (float) ((int) ((element.constraints.y + StickerView.handleRadius) * 1.0F * this.template.editScale / this.designScale));
                            b.w = (float) ((int) ((element.constraints.w - StickerView.handleSize) * 1.0F * this.template.editScale / this.designScale));
                            b.h = (float) ((int) ((element.constraints.h - StickerView.handleSize) * 1.0F * this.template.editScale / this.designScale));

                            // Same 350 px style offset as for stickers on a 900 x 1600 canvas.
                            if (this.template.isNewTemplate)
                                b.y += (this.height - this.width) / 2f;
                            element.eraserPath = null;
                            if (!TextUtils.isEmpty(element.maskImageName)) {
                                element.eraserPath = ResManager.getInstance().getMaskImageFile(element.maskImageName).getPath();
                            }
                            // The copy was made before eraserPath was recomputed, so it is copied
                            // over explicitly.
                            textElement.eraserPath = element.eraserPath;
                            this.addTextElement((int) b.x, (int) b.y, (int) b.w, (int) b.h, textElement, fLayout);

                        }
                    }

                    break;
                }
            }


            // Re-add the children in the order of their saved levels
            if (fLayout.getChildCount() > 0) {
                // Each child asks for the slot equal to its level. Children that are neither
                // stickers nor text ask for -1. If that slot is taken or outside 0..count-1, the
                // code steps forward and wraps from count-1 to 0 until it finds a free in-range
                // slot. With levels 2, 2 and -1 across 3 children, they land in slots 2, 0 and 1.
                // There are as many slots as children, so a free slot always exists.
                this.viewsByLevel.clear();
                int childIndex = 0;
                while (childIndex < fLayout.getChildCount()) {
                    View viewEdit = fLayout.getChildAt(childIndex);
                    int level = -1;
                    if (viewEdit != null) {
                        if (viewEdit instanceof StickerImageView) {
                            level = ((StickerImageView) viewEdit).sticker.level;
                        } else if (viewEdit instanceof StrokeTextView) {
                            level = ((StrokeTextView) viewEdit).getTextElement().level;
                        }

                        while (true) {
                            if (!this.viewsByLevel.containsKey(level)) {
                                if (level < fLayout.getChildCount() && level >= 0) {
                                    break;
                                }

                                if (level >= fLayout.getChildCount() - 1) {
                                    level = 0;
                                } else {
                                    ++level;
                                }
                            } else if (level >= fLayout.getChildCount() - 1) {
                                level = 0;
                            } else {
                                ++level;
                            }
                        }

                        this.viewsByLevel.put(level, viewEdit);
                    }

                    ++childIndex;
                }

                // The count is read before removeAllViews clears it. Children are re-added in slot
                // order, so a higher slot is drawn on top.
                int childCount = fLayout.getChildCount();
                fLayout.removeAllViews();
                int index = 0;

                while (index < childCount) {
                    if (this.viewsByLevel.get(index) != null) {
                        fLayout.addView((View) this.viewsByLevel.get(index));
                    }

                    ++index;
                }
            }

        }


        /**
         * An element with zero or negative width or height is not shown at all.
         */
        private void addTextElement(int x, int y, int w, int h, final TextElement element, final FrameLayout container) {
            if (w > 0 && h > 0) {
                final StrokeTextView textView = new StrokeTextView(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
                textView.setLayoutParams(layoutParams);
                textView.setX(x);
                textView.setY(y);
                textView.setRotation(element.roration);
                textView.setElement(element);
                textView.setAlpha(element.alpha);
                // adjustTextSize runs 100 ms later through the canvas's message queue, after this
                // method has added the view.
                this.canvas.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playTextAnimation(textView);
                    }
                }, 100L);
                container.addView(textView);

                // A level of -1 is replaced by the view's index in the layer, which is its
                // insertion order.
                if (element.level == -1) {
                    element.level = container.indexOfChild(textView);
                }
            }

        }

        private void playTextAnimation(StrokeTextView textView) {
            if (textView != null) {
                textView.adjustTextSize();
            }
        }

        /**
         * Each image is looked up in the bundled assets first and, if it is not found there, in
         * the file ResManager downloaded. An element with zero or negative width or height is
         * skipped.
         */
        private void addStickerElement(int x, int y, int w, int h, StickerElement element, FrameLayout container) {
            if (w > 0 && h > 0) {
                Bitmap stickerImage = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + element.stickerName);
                if (stickerImage == null) {
                    stickerImage = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(element.stickerName).getPath());
                }

                Bitmap materialImage = null;
                if (element.type == 201 && element.materialName != null) {
                    materialImage = EncryptShaderUtil.instance.getImageFromAsset("materail/" + element.materialName);
                    if (materialImage == null) {
                        materialImage = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(element.materialName).getPath());
                    }

                    if (materialImage != null) {
                        // The material image is resized to the element's pixel size before it is
                        // passed to the view.
                        materialImage = ImageUtil.zoomImage(materialImage, w, h);
                    }
                }

                Bitmap bitmap = BitmapUtils.scaleBitmap(stickerImage, w, h);
                Bitmap eraserBitmap = null;
                // The eraser mask is only decoded when the file at eraserPath exists, so a mask
                // that was never downloaded shows no mask.
                if (!TextUtils.isEmpty(element.eraserPath) && FileUtil.fileExists(element.eraserPath)) {
                    eraserBitmap = BitmapUtils.decodeSampledFile(element.eraserPath);
                }

                StickerImageView imageView = new StickerImageView(context, bitmap, materialImage, eraserBitmap);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
                imageView.setLayoutParams(layoutParams);
                imageView.setX(x);
                imageView.setY(y);
                imageView.setRotation(element.roration);
                imageView.sticker = element;
                imageView.setAlpha(element.alpha);
                container.addView(imageView);
                // A level of -1 becomes the insertion index, the same as for text.
                if (element.level == -1) {
                    element.level = container.indexOfChild(imageView);
                }
            }
        }


        /**
         * With backgroundType 107 the named image comes from assets or the downloaded file and is
         * scaled to the canvas size. Any other type fills with backgroundColor. If the image is
         * not found, the view stays empty and the canvas's white shows through.
         */
        private void addBackground() {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(this.width, this.height));
            if (this.template.backgroundType == 107) {
                Bitmap image = EncryptShaderUtil.instance.getImageFromAsset("background/" + template.background);
                if (image == null) {
                    image = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(template.background).getPath());
                }
                if (image != null) {
                    imageView.setImageBitmap(BitmapUtils.scaleBitmap(image, this.width, this.height));
                }
            } else {
                imageView.setBackgroundColor(template.backgroundColor);
            }
            this.canvas.addView(imageView);
        }

        /**
         * Sends the last bound template, which is null if this holder has never bound one.
         */
        @Override
        public void onClick(View v) {
            if ((v == container || v == this.thumbnailImage) && listener != null) {
                listener.onTemplateClick(this.template);
            }
        }
    }

    /**
     * Its row always counts in getItemCount. When hidden it is set to GONE rather than removed.
     */
    public class CustomButtonViewHolder extends RecyclerView.ViewHolder {
        private TextView button;

        public CustomButtonViewHolder(View itemView) {
            super(itemView);
            this.button = itemView.findViewById(R.id.bt_custom);
        }

        public void bind() {
            if (CustomLogoListAdapter.this.showCustomButton) {
                this.itemView.setVisibility(View.VISIBLE);
            } else {
                this.itemView.setVisibility(View.GONE);
            }

            // A new click listener is set on every bind. It checks for a null listener at click
            // time.
            this.button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CustomLogoListAdapter.this.listener != null) {
                        CustomLogoListAdapter.this.listener.onCustomButtonClick();
                    }

                }
            });
        }
    }

    /**
     * bind does nothing, so the tip row only shows its inflated layout.
     */
    public class TipViewHolder extends RecyclerView.ViewHolder {
        private TextView tipText;

        public TipViewHolder(View itemView) {
            super(itemView);
            this.tipText = itemView.findViewById(R.id.tv_tip);
        }

        public void bind() {
        }
    }
}
