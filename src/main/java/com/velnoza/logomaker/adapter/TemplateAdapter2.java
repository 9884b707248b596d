/*
 * Shows template previews in a grid of square cells. Each bind first collects every background,
 * sticker, material, font and mask the template needs that ResManager does not yet report as
 * downloaded. If any are missing, one download request carrying the position is sent and a
 * placeholder is shown. If none are missing, a template with a thumbnail path is loaded through
 * Glide. Otherwise the holder builds a live canvas (background, stickers, then text, reordered by
 * level), captures it after a second and writes the image's path into template.thumbnail, so later
 * binds of that template take the thumbnail branch. Clicks report the bound template to the
 * listener.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private OnTemplateClickListener listener;

    /**
     * Shared by the adapter and every holder. A holder reads it at bind time through its position.
     */
    private List<Template> templates = new ArrayList<>();

    public TemplateAdapter2(Context context, OnTemplateClickListener listener) {
        this.context = context;
        this.listener = listener;
        clearTemplates();
    }

    private void clearTemplates() {
        this.templates.clear();
    }


    /**
     * Only replaces the list reference, ignoring null. No change notification is sent from here,
     * so the grid shows the new list only when it is next refreshed or rebound.
     */
    public void setTemplates(List<Template> templates) {
        if (templates != null) {
            this.templates = templates;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TemplateViewHolder) {
            ((TemplateViewHolder) holder).bindTemplate(position);
        }
    }


    @Override
    public int getItemCount() {
        if (this.templates == null) {
            return 0;
        }
        return this.templates.size();
    }


    @Override
    public void onClick(View v) {

    }


    public class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout container;
        private ImageView lockView;
        private ImageView image;

        /**
         * Size of the canvas built by createCanvas. cellWidth and cellHeight are the on-screen
         * cell size set in the constructor.
         */
        public int width;
        public int height;
        /**
         * Ratio between template coordinates and canvas pixels, set in createCanvas before any
         * element is placed.
         */
        private float scale;
        /**
         * Template last bound to this holder. The delayed capture and hide callbacks compare
         * against it to detect a rebind.
         */
        private Template template;
        private FrameLayout canvasLayout;
        public int cellWidth;
        public int cellHeight;
        /**
         * Maps a z-order slot to its view. It is cleared and refilled each time layoutElements
         * reorders the element layer.
         */
        private Map<Integer, View> viewsByLevel = new HashMap<>();
        private ImageView defaultImage;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            lockView = itemView.findViewById(R.id.lock);
            defaultImage = itemView.findViewById(R.id.iv_default);
            image = itemView.findViewById(R.id.iv_image);
            container.setOnClickListener(this);
            image.setOnClickListener(this);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each cell is a square of half the screen width less 10dp. If dpToPx(10f) returns 30
            // on a 1080-pixel-wide screen, both sides are 510 pixels.
            layoutParams.width = (int) ((ScreenUtil.getScreenWidth() / 2f) - ScreenUtil.dpToPx(10f));
            layoutParams.height = (int) ((ScreenUtil.getScreenWidth() / 2f) - ScreenUtil.dpToPx(10f));
            cellWidth = layoutParams.width;
            cellHeight = layoutParams.height;
            itemView.setLayoutParams(layoutParams);
        }

        public void bindTemplate(int position) {
            if (templates != null && position < templates.size()) {
                this.template = templates.get(position);
            }

            if (template == null) {
                return;
            }

            // The placeholder stays up until a thumbnail load or a finished capture replaces it.
            defaultImage.setVisibility(View.VISIBLE);

            CustomImageConfig config = new CustomImageConfig();
            if (template != null) {
                // Only type 107 uses a background file; addBackground draws other types from
                // backgroundColor. The name goes into the request only while its state is not
                // SUCCESS.
                if (!TextUtils.isEmpty(template.background) && template.backgroundType == 107) {
                    if (ResManager.getInstance().getBackgroundState(template.background) != DownloadState.SUCCESS) {
                        config.bgName = template.background;
                    }
                }

                // Each list holds only names whose state is not SUCCESS. The contains checks stop
                // duplicates when several elements share a resource.
                List<String> stickerNames = new ArrayList<>();
                List<String> materailNames = new ArrayList<>();
                List<String> fontNames = new ArrayList<>();
                List<String> maskNames = new ArrayList<>();

                if (template.textElements != null && template.textElements.size() > 0) {
                    for (TextElement textElement : template.textElements) {
                        // Only text elements of type 1 have their fontFx counted as a material.
                        // The font and mask checks below apply to every text element.
                        if (textElement.textType == 1) {
                            if (!TextUtils.isEmpty(textElement.fontFx)) {
                                if (ResManager.getInstance().getMaterialState(textElement.fontFx) != DownloadState.SUCCESS) {
                                    if (!materailNames.contains(textElement.fontFx)) {
                                        materailNames.add(textElement.fontFx);
                                    }
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(textElement.fontName)) {
                            if (ResManager.getInstance().getFontState(textElement.fontName) != DownloadState.SUCCESS) {
                                if (!fontNames.contains(textElement.fontName)) {
                                    fontNames.add(textElement.fontName);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(textElement.maskImageName)) {
                            if (ResManager.getInstance().getMaskImageState(textElement.maskImageName) != DownloadState.SUCCESS) {
                                if (!maskNames.contains(textElement.maskImageName)) {
                                    maskNames.add(textElement.maskImageName);
                                }
                            }
                        }
                    }

                }

                if (template.stickerElements != null && template.stickerElements.size() > 0) {

                    for (StickerElement stickerElement : template.stickerElements) {
                        // Type 201 stickers also need their material. This matches addStickerView,
                        // which loads an effect bitmap only for that type.
                        if (stickerElement.type == 201) {
                            if (stickerElement.materialName != null) {
                                if (ResManager.getInstance().getMaterialState(stickerElement.materialName) != DownloadState.SUCCESS) {
                                    if (!materailNames.contains(stickerElement.materialName)) {
                                        materailNames.add(stickerElement.materialName);
                                    }
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(stickerElement.stickerName)) {
                            if (ResManager.getInstance().getStickerState(stickerElement.stickerName) != DownloadState.SUCCESS) {
                                if (!stickerNames.contains(stickerElement.stickerName)) {
                                    stickerNames.add(stickerElement.stickerName);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(stickerElement.maskImageName)) {
                            if (ResManager.getInstance().getMaskImageState(stickerElement.maskImageName) != DownloadState.SUCCESS) {
                                if (!maskNames.contains(stickerElement.maskImageName)) {
                                    maskNames.add(stickerElement.maskImageName);
                                }
                            }
                        }
                    }
                }

                config.stickerNames = stickerNames;
                config.materailNames = materailNames;
                config.fontNames = fontNames;
                config.maskNames = maskNames;

            }

            // True only when nothing is missing, so every resource the canvas reads is already
            // present locally.
            if (config.bgName == null && (config.stickerNames == null || config.stickerNames.size() <= 0) && (config.materailNames == null || config.materailNames.size() <= 0)
                    && (config.maskNames == null || config.maskNames.size() <= 0) && (config.fontNames == null || config.fontNames.size() <= 0)) {

                if (template == null) {
                    return;
                }

                // The thumbnail may be a bundled path or one written by saveCoverThumbnail on an
                // earlier bind. Either way the canvas container is hidden.
                if (!TextUtils.isEmpty(template.thumbnail)) {
                    defaultImage.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                    Glide.with(MyApplication.appContext).load(template.thumbnail).into(image);
                } else {
                    container.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    try {
                        if (template.isNewTemplate) {
                            Log.e("SearchDemoAdapter", "isNewTemplate: " + template.templateId);
                        }
                        // A recycled holder still has the previous template's canvas. It is
                        // removed before a new one is built.
                        container.removeAllViewsInLayout();
                        createCanvas();
                        canvasLayout.removeAllViewsInLayout();
                        // Order sets stacking: the background goes into canvasLayout first, so the
                        // element layer added by layoutElements draws above it.
                        addBackground();
                        layoutElements();
                        // The capture is delayed so the views can lay out and the text views can
                        // finish their 100ms size adjustment. The capture is skipped if the holder
                        // was rebound to another template within the second.
                        final Template boundTemplate = template;
                        ThreadUtil.postDelayed(() -> {
                            if (template == boundTemplate) {
                                saveCoverThumbnail(position);
                            }
                        }, 1000L);
                    } catch (Throwable e) {
                        // Any failure while building, out-of-memory included, ends here. The
                        // placeholder stays visible and no capture is scheduled.
                        System.gc();
                    }
                }
            } else {
                // The position travels with the download request. This holder does nothing more
                // until it is bound again.
                config.pos = position;
                defaultImage.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                ResManager.getInstance().downloadCustomImages(config);
            }

        }

        /**
         * Captures the built canvas into a file under tempDir/.cover/. The name joins the
         * timestamp and position with no separator; for example, timestamp T and position 3 give
         * cover_T3.jpg. Storing the path in template.thumbnail means the next bind of this
         * template skips rebuilding. The bitmap is recycled after writing, and Glide then reads
         * the saved file, not the bitmap. Failures are only logged, leaving the live canvas on
         * screen.
         */
        private void saveCoverThumbnail(int pos) {
            try {
                Bitmap bitmap = ViewCapture.capture(container);
                long timestamp = System.currentTimeMillis();
                FileUtil.ensureDir(FileUtil.tempDir + ".cover/");
                String path = FileUtil.tempDir + ".cover/cover_" + timestamp + pos + ".jpg";
                ImageUtil.savePng(bitmap, path);
                template.thumbnail = path;
                bitmap.recycle();
                image.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                Glide.with(MyApplication.appContext).load(template.thumbnail).into(image);
                final Template savedTemplate = template;
                // The placeholder is hidden a second later, and only if the holder still shows the
                // same template, so a quick rebind keeps its own placeholder state.
                ThreadUtil.postDelayed(() -> {
                    if (template == savedTemplate) {
                        hideDefaultImage();
                    }
                }, 1000L);
            } catch (Throwable e) {
                Log.e("TAG", " template.thumbnail: ");
            }
        }

        private void hideDefaultImage() {
            if (defaultImage != null) {
                defaultImage.setVisibility(View.GONE);
            }
        }


        private void createCanvas() {
            width = cellWidth;
            // The canvas is a 9:16 portrait sized from the cell width, taller than the square
            // cell. For example, width 510 gives height (int)(510 / 0.5625) = 906.
            height = (int) (width / 0.5625F);
            canvasLayout = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            canvasLayout.setLayoutParams(layoutParams);
            canvasLayout.setBackgroundColor(Color.WHITE);
            container.addView(canvasLayout);
            // Template coordinates are divided by this value. Once multiplied by editScale, a
            // coordinate of 1242 maps to the full canvas width; with width 510, scale is about
            // 2.435.
            scale = 1242.0f / width;
        }

        private void layoutElements() {
            // Stickers and text go into this separate transparent layer so that they can be
            // reordered without touching the background view.
            FrameLayout layout = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layout.setLayoutParams(layoutParams);
            layout.setBackgroundColor(Color.TRANSPARENT);
            canvasLayout.addView(layout);

            if (template.stickerElements != null && template.stickerElements.size() > 0) {
                for (StickerElement stickerElement : template.stickerElements) {
                    if (stickerElement.constraints != null) {
                        // Only the Bounds object is used from this call, since all four fields are
                        // recomputed below.
                        CropRatios.Bounds bounds = ScreenUtil.computeBounds(stickerElement.constraints, width, height);
                        // Position is offset by StickerView.handleRadius and size shrunk by
                        // handleSize, then converted by editScale / scale. For example, with
                        // editScale 1 and scale 2.435, a w − handleSize of 487 gives a width of
                        // 200 pixels.
                        bounds.x = (int) (1 * (stickerElement.constraints.x + StickerView.handleRadius) * template.editScale / scale);
                        bounds.y = (int) (1 * (stickerElement.constraints.y + StickerView.handleRadius) * template.editScale / scale);
                        bounds.width = (int) (1 * (stickerElement.constraints.w - StickerView.handleSize) * template.editScale / scale);
                        bounds.height = (int) (1 * (stickerElement.constraints.h - StickerView.handleSize) * template.editScale / scale);
                        // New templates shift down by half the extra canvas height. With 510 × 906
                        // this is (906 − 510) / 2 = 198 pixels.
                        if (template.isNewTemplate) {
                            bounds.y += (height - width) / 2.0F;
                        }
                        // Reset on each bind so that a mask path set earlier is not kept. It is
                        // then filled from the mask file when a mask name is present.
                        stickerElement.eraserPath = null;
                        if (!TextUtils.isEmpty(stickerElement.maskImageName)) {
                            stickerElement.eraserPath = ResManager.getInstance().getMaskImageFile(stickerElement.maskImageName).getPath();
                        }
                        addStickerView((int) bounds.x, (int) bounds.y, (int) bounds.width, (int) bounds.height, stickerElement, layout);
                    }
                }
            }


            if (template.textElements != null && template.textElements.size() > 0) {
                for (TextElement textElement : template.textElements) {
                    if (textElement.constraints != null) {
                        TextElement newTextElement = new TextElement();
                        // Text is rendered from a copy, so the view does not hold the template's
                        // own element. The eraserPath set below goes on the original and is then
                        // passed on to the copy.
                        textElement.copy(newTextElement);
                        CropRatios.Bounds bounds = ScreenUtil.computeBounds(textElement.constraints, width, height);
                        // Same conversion as for stickers: offset by handleRadius, shrink by
                        // handleSize, then scale by editScale / scale.
                        bounds.x = (int) (1 * (textElement.constraints.x + StickerView.handleRadius) * template.editScale / scale);
                        bounds.y = (int) (1 * (textElement.constraints.y + StickerView.handleRadius) * template.editScale / scale);
                        bounds.width = (int) (1 * (textElement.constraints.w - StickerView.handleSize) * template.editScale / scale);
                        bounds.height = (int) (1 * (textElement.constraints.h - StickerView.handleSize) * template.editScale / scale);

                        if (template.isNewTemplate) {
                            bounds.y += (height - width) / 2.0F;
                        }
                        textElement.eraserPath = null;
                        if (!TextUtils.isEmpty(textElement.maskImageName)) {
                            textElement.eraserPath = ResManager.getInstance().getMaskImageFile(textElement.maskImageName).getPath();
                        }
                        newTextElement.eraserPath = textElement.eraserPath;
                        addTextView((int) bounds.x, (int) bounds.y, (int) bounds.width, (int) bounds.height, newTextElement, layout);
                    }
                }
            }
            // Reorders the children by their level, moving a missing, duplicate or out-of-range
            // level to the next free slot and wrapping to 0. For example, with three views at
            // levels 2, 2 and 5, the first takes slot 2, the second wraps to 0 and the third goes
            // 5 → 0 → 1. When the i-th view is placed, fewer than the child count of slots are
            // taken, so the search always ends.
            if (layout.getChildCount() > 0) {
                viewsByLevel.clear();
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View view = layout.getChildAt(i);
                    int level = -1;
                    if (view != null) {
                        if (view instanceof StickerImageView) {
                            level = ((StickerImageView) view).sticker.level;
                        } else if (view instanceof StrokeTextView) {
                            level = ((StrokeTextView) view).getTextElement().level;
                        }
                        // find the next free slot, wrapping around to 0
                        while (viewsByLevel.containsKey(level) || level >= layout.getChildCount() || level < 0) {
                            level = level >= layout.getChildCount() - 1 ? 0 : level + 1;
                        }
                        viewsByLevel.put(level, view);
                    }
                }
                // The count is read before removeAllViews, which drops it to zero.
                int childCount = layout.getChildCount();
                layout.removeAllViews();
                for (int i = 0; i < childCount; i++) {
                    if (viewsByLevel.get(i) != null) {
                        layout.addView(viewsByLevel.get(i));
                    }
                }
            }
        }

        private void addTextView(int x, int y, int width, int height, TextElement textElement, FrameLayout layout) {
            if (width > 0 && height > 0) {
                StrokeTextView textView = new StrokeTextView(context);
                textView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                textView.setX(x);
                textView.setY(y);
                textView.setRotation(textElement.roration);
                textView.setElement(textElement);
                textView.setAlpha(textElement.alpha);
                // Text sizing is adjusted 100ms after the view is added, once it has been laid out
                // at its final size.
                canvasLayout.postDelayed(() -> refreshTextView(textView), 100);
                layout.addView(textView);

                // A level of -1 becomes the view's index in the layer. For text this is written to
                // the copy passed in; for stickers it is written to the template's own element, so
                // the sticker keeps that level on later binds.
                if (textElement.level == -1) {
                    textElement.level = layout.indexOfChild(textView);
                }
            }
        }

        private static void refreshTextView(StrokeTextView textView) {
            if (textView != null) {
                textView.adjustTextSize();
            }
        }

        private void addStickerView(int x, int y, int width, int height, final StickerElement sticker, FrameLayout layout) {
            if (width <= 0 || height <= 0) {
                return;
            }
            // Bundled assets are tried first. Only when none is found does it fall back to the
            // file downloaded through ResManager.
            Bitmap destBitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + sticker.stickerName);
            if (destBitmap == null) {
                destBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(sticker.stickerName).getPath());
            }
            Bitmap effectBitmap = null;

            if (sticker.type == 201 && sticker.materialName != null) {
                effectBitmap = EncryptShaderUtil.instance.getImageFromAsset("materail/" + sticker.materialName);
                if (effectBitmap == null) {
                    effectBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(sticker.materialName).getPath());
                }
                if (effectBitmap != null) {
                    // The effect bitmap is zoomed to the view size so that it lines up with the
                    // scaled sticker bitmap.
                    effectBitmap = ImageUtil.zoomImage(effectBitmap, width, height);
                }
            }

            Bitmap resourceBitmap = BitmapUtils.scaleBitmap(destBitmap, width, height);
            Bitmap maskBitmap = null;
            // A mask is used only when its file actually exists, so a mask name with no downloaded
            // file renders without it.
            if (!TextUtils.isEmpty(sticker.eraserPath) && FileUtil.fileExists(sticker.eraserPath)) {
                maskBitmap = BitmapUtils.decodeSampledFile(sticker.eraserPath);
            }
            StickerImageView stickImageView = new StickerImageView(context, resourceBitmap, effectBitmap, maskBitmap);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

            stickImageView.setLayoutParams(layoutParams);
            stickImageView.setX(x);
            stickImageView.setY(y);
            stickImageView.setRotation(sticker.roration);
            // Set so that layoutElements can read the sticker's level when reordering.
            stickImageView.sticker = sticker;
            stickImageView.setAlpha(sticker.alpha);
            layout.addView(stickImageView);
            if (sticker.level == -1) {
                sticker.level = layout.indexOfChild(stickImageView);
            }
        }

        private void addBackground() {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);
            // Type 107 draws a bitmap scaled to the canvas, tried from assets first and then from
            // the downloaded file. If both fail the view stays empty on the white canvas.
            if (template.backgroundType == 107) {
                Bitmap srcBitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + template.background);
                if (srcBitmap == null) {
                    srcBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(template.background).getPath());
                }
                if (srcBitmap != null) {
                    Bitmap bitmap = BitmapUtils.scaleBitmap(srcBitmap, width, height);
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                imageView.setBackgroundColor(template.backgroundColor);
            }
            canvasLayout.addView(imageView);
        }

        @Override
        public void onClick(View v) {
            // Both the live canvas and the thumbnail image report the bound template.
            if (v == container || v == image) {
                if (listener != null) {
                    listener.onTemplateClick(template);
                }
            }
        }
    }


    public interface OnTemplateClickListener {
        void onTemplateClick(Template template);
    }


    /**
     * Gives positions of the top or bottom layouts a full row and defers all others to the
     * previous lookup, or to 1 if there was none. getItemViewType here always returns
     * item_custom_logo, so every position takes the previous lookup or 1.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (viewType == R.layout.item_custom_logo_top || viewType == R.layout.item_custom_logo_bottom) {
                        return gridManager.getSpanCount();
                    }

                    if (originalLookup != null) {
                        return originalLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });

            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }


    @Override
    public int getItemViewType(int position) {
        return R.layout.item_custom_logo;
    }


}
