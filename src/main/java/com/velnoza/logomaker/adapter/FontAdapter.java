/*
 * Shows font thumbnails in a RecyclerView and lets the user pick or download fonts. A full bind
 * loads a thumbnail from bundled assets. If the asset is missing, it uses a copy from ResManager
 * and requests a thumbnail download when that copy has failed. The font's download state controls
 * the progress ring. selectedFontName decides whether the normal or the "_selected" thumbnail is
 * shown, and selectedIndex lets taps on the current item be ignored. Partial binds with payload 1
 * swap in a downloaded thumbnail, and other payloads only refresh the progress ring. A tap on a
 * downloaded font selects it and tells the listener with ItemType.FONT, while a tap on a failed
 * font starts its download.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.Font;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.util.ScreenUtil;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.prilaren.googleanalysis.EventTracker;

import java.io.IOException;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter {

    private List<Font> fonts;
    private Context context;
    private String clickedFontName;
    /**
     * Starts at 0, so a tap on the first item is ignored until another font is selected. It is -1
     * when setSelectedFontName finds no match.
     */
    private int selectedIndex = 0;

    /**
     * Compared ignoring case against each font's name to choose the selected or normal thumbnail
     * and the container's selected state.
     */
    private String selectedFontName;

    private ItemTypeListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FontViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position, @androidx.annotation.NonNull List payloads) {
        bindViewHolder((FontViewHolder) holder, position, payloads);
    }

    public FontAdapter(List<Font> fonts, Context context) {
        this.fonts = fonts;
        this.context = context;
    }


    public List<Font> getFonts() {
        return fonts;
    }

    public void setListener(ItemTypeListener listener) {
        this.listener = listener;
    }

    public FontViewHolder createFontViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false);
        return new FontViewHolder(itemView);
    }

    public void bindViewHolder(@NonNull FontViewHolder holder, int position) {
        Font font = fonts.get(position);
        // onClick reads this tag back as the adapter position, so it must be set on every full
        // bind.
        holder.itemView.setTag(position);
        holder.bind(font, position);
        if (font == null) {
            Log.e("stickerAdapter", "onBindViewHolder: " + position);
        }
    }

    /**
     * Payload binds redraw part of an item without a full rebind; an empty payload list falls back
     * to the full bind.
     */
    public void bindViewHolder(@NonNull FontViewHolder holder, int position, @androidx.annotation.NonNull List payloads) {
        if (payloads.isEmpty()) {
            bindViewHolder(holder, position);
        } else {

            Font font = fonts.get(position);
            if (font == null) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {

                // Only the first payload counts and it must be an Integer, otherwise the cast
                // throws. A value of 1 means a thumbnail may now be downloaded, and any other
                // value means the download progress changed.
                if ((int) payloads.get(0) == 1) {
                    String normalRealFileName = font.fontName + ".png";
                    String selectedRealFileName = font.fontName + "_selected.png";
                    if (font.fontName.equalsIgnoreCase(selectedFontName)) {
                        // The image is replaced only when the downloaded file exists; otherwise
                        // the item keeps whatever it showed before.
                        if (ResManager.getInstance()
                                .getFontImageSelectedState(selectedRealFileName)
                                == DownloadState.SUCCESS) {

                            Glide.with(MyApplication.appContext)
                                    .load(ResManager.getInstance()
                                            .getFontImageSelectedFile(selectedRealFileName)
                                            .getPath())
                                    .into(holder.fontImageView);

                            holder.container.setSelected(true);

                        }
                    } else {
                        if (ResManager.getInstance()
                                .getFontImageNormalState(normalRealFileName)
                                == DownloadState.SUCCESS) {

                            Glide.with(MyApplication.appContext)
                                    .load(ResManager.getInstance()
                                            .getFontImageNormalFile(normalRealFileName)
                                            .getPath())
                                    .into(holder.fontImageView);

                            holder.container.setSelected(false);

                        }
                    }
                } else {

                    // Other states leave the ring's visibility as it was.
                    holder.itemView.setVisibility(View.VISIBLE);
                    DownloadState fontState = ResManager.getInstance().getFontState(font.fontName);

                    if (fontState == DownloadState.SUCCESS) {
                        holder.progressView.setVisibility(View.INVISIBLE);
                    } else if (fontState == DownloadState.FAIL) {
                        holder.progressView.setVisibility(View.INVISIBLE);
                    } else if (fontState == DownloadState.ING) {
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(font.getPercent());
                        holder.progressView.setText(font.getPercent() + "%");
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    /**
     * index must point at a non-null font. All rows are rebound so each re-checks selectedFontName
     * before the listener hears of the change.
     */
    public void selectFont(int index) {
        selectedIndex = index;
        selectedFontName = fonts.get(index).fontName;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemType(index, ItemType.FONT);
        }
    }

    /**
     * Selects no index (-1) when no font of this page matches or the name is null, while still
     * storing the given name, so every font of the page stays tappable.
     */
    public void setSelectedFontName(String selectedFontName) {
        this.selectedFontName = selectedFontName;
        // The match is exact and case-sensitive here, unlike the case-insensitive check in bind.
        int index = -1;
        for (Font font : fonts) {
            if (font == null || selectedFontName == null) {
                continue;
            }

            if (selectedFontName.equals(font.fontName)) {
                index = fonts.indexOf(font);
                break;
            }
        }

        selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getClickedFontName() {
        return clickedFontName;
    }

    /**
     * Holds one font cell and handles its taps; it keeps the font from the last bind so onClick
     * can act on it.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView fontImageView;
        View container;
        DonutProgress progressView;
        Font font;
        TextView nameText;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            fontImageView = (ImageView) itemView.findViewById(R.id.iv_font);
            progressView = (DonutProgress) itemView.findViewById(R.id.donut_progress);

            nameText = (TextView) itemView.findViewById(R.id.name_message);
            itemView.setOnClickListener(this);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each cell is a quarter of the screen width; for example, 1080 px gives 270 px.
            layoutParams.width = (int) (ScreenUtil.getScreenWidth() / 4f);
            itemView.setLayoutParams(layoutParams);
        }

        public void bind(Font font, int position) {
            if (font != null) {
                nameText.setVisibility(View.GONE);
                itemView.setVisibility(View.VISIBLE);
                this.font = font;

                String realFileName = font.fontName + ".png";
                String selectedRealFileName = font.fontName + "_selected.png";
                // open().close() only checks whether the asset exists: a missing file throws
                // IOException and the catch block uses downloaded copies instead.
                try {
                    // For a font named "Abc", the selected image is
                    // fonts/thumbnail/selected/Abc_selected.png and the normal one is
                    // fonts/thumbnail/normal/Abc.png.
                    if (font.fontName.equalsIgnoreCase(selectedFontName)) {
                        MyApplication.appContext.getAssets().open("fonts/thumbnail/selected/" + selectedRealFileName).close();
                        String path = "file:///android_asset/fonts/thumbnail/selected/" + selectedRealFileName;

                        Glide.with(MyApplication.appContext)
                                .load(path)
                                .into(fontImageView);
                        container.setSelected(true);
                    } else {
                        MyApplication.appContext.getAssets().open("fonts/thumbnail/normal/" + realFileName).close();
                        String path = "file:///android_asset/fonts/thumbnail/normal/" + realFileName;

                        Glide.with(MyApplication.appContext)
                                .load(path)
                                .into(fontImageView);
                        container.setSelected(false);
                    }

                } catch (IOException e) {
                    // Both downloaded images are checked whichever one is shown, so a failed
                    // normal or selected thumbnail is queued for download now. A later payload-1
                    // bind can then swap it in after selection changes.
                    DownloadState normalImageState = ResManager.getInstance().getFontImageNormalState(realFileName);
                    if (normalImageState == DownloadState.SUCCESS) {
                        if (!font.fontName.equalsIgnoreCase(selectedFontName)) {
                            Glide.with(MyApplication.appContext)
                                    .load(ResManager.getInstance().getFontImageNormalFile(realFileName).getPath())
                                    .into(fontImageView);
                            container.setSelected(false);
                        }
                    } else {
                        if (normalImageState == DownloadState.FAIL) {
                            ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(realFileName, 6));
                        }
                    }
                    DownloadState selectedImageState = ResManager.getInstance().getFontImageSelectedState(selectedRealFileName);
                    if (selectedImageState == DownloadState.SUCCESS) {
                        if (font.fontName.equalsIgnoreCase(selectedFontName)) {
                            Glide.with(MyApplication.appContext)
                                    .load(ResManager.getInstance().getFontImageSelectedFile(selectedRealFileName).getPath())
                                    .into(fontImageView);
                            container.setSelected(true);
                        }
                    } else {
                        if (selectedImageState == DownloadState.FAIL) {
                            ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(selectedRealFileName, 7));
                        }
                    }
                }


                // The ring is hidden first, so it only becomes visible when the font's state is
                // ING.
                progressView.setVisibility(View.INVISIBLE);


                DownloadState fontState = ResManager.getInstance().getFontState(font.fontName);

                if (fontState == DownloadState.SUCCESS) {
                    progressView.setVisibility(View.INVISIBLE);
                } else if (fontState == DownloadState.FAIL) {
                    progressView.setVisibility(View.INVISIBLE);

                } else if (fontState == DownloadState.ING) {

                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(font.getPercent());
                    progressView.setText(font.getPercent() + "%");
                }
            } else {
                itemView.setVisibility(View.INVISIBLE);
                Log.e("FontAdapter", "setData: " + position);
            }
        }


        @Override
        public void onClick(View viewP) {

            if (font != null) {
                // The position comes from the tag set in bindViewHolder, not from the holder.
                int position = (int) viewP.getTag();
                if (selectedIndex == position) {
                    return;
                }
                clickedFontName = font.fontName;

                if (!TextUtils.isEmpty(clickedFontName)) {
                    // Records a content event whose label includes the font name.
                    EventTracker.logContentEvent("资源使用情况", "素材点击情况_字体_" + clickedFontName);
                }

                // The state is read fresh from ResManager, because the font's own field may be out
                // of date.
                font.downloadState = ResManager.getInstance().getFontState(font.fontName);


                if (font.downloadState == DownloadState.SUCCESS) {
                    //下载成功直接选中
                    selectFont(position);
                    selectedFontName = clickedFontName;
                } else if (font.downloadState == DownloadState.ING) {
                    // already downloading
                } else if (font.downloadState == DownloadState.FAIL) {
                    //开始下载
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(font.getPercent());
                    progressView.setText(font.getPercent() + "%");
                    ResManager.getInstance().downloadFont(font);
                    font.downloadState = DownloadState.ING;
                }
            }


        }
    }


}
