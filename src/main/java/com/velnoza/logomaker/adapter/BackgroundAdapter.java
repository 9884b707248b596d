/*
 * Shows background choices (solid colours and image thumbnails) as RecyclerView cells, each a
 * sixth of the screen wide, and tracks the chosen one by name in selectedName. Binding draws
 * colour cells from drawables and loads image thumbnails from bundled assets, then from a file
 * downloaded by ResManager, and otherwise shows a placeholder. Clicking a cell selects it, ignores
 * it while its download runs, or starts the full download. Selecting stores the name, rebinds
 * every row and tells the ItemTypeListener. selectColor keeps one custom colour at index 1 of a
 * "Color" list, just before white.
 */
package com.velnoza.logomaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.util.ScreenUtil;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter {

    /**
     * Copy of the list given to the constructor, so the inserts and removals in selectColor leave
     * the caller's list alone; the items themselves are shared. Stays null when the constructor
     * gets null.
     */
    private List<BackgroundBean> backgrounds;
    /**
     * Each bind compares it to the item name with case-sensitive equals to decide whether the
     * select mark shows.
     */
    private String selectedName;
    private ItemTypeListener listener;
    /**
     * Set in onClick before the download state is checked, so it can name an item that was clicked
     * but not selected.
     */
    private String clickedName;
    /**
     * Select mark of the row last bound as selected; payload 0 hides it before rebinding. Holders
     * are recycled, so it may by then sit in a row showing another item.
     */
    private View selectedIcon;
    private Context context;

    public BackgroundAdapter(List<BackgroundBean> backgrounds, Context context) {
        if (backgrounds != null) {
            this.backgrounds = new ArrayList<>(backgrounds);
        }
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BackgroundViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder((BackgroundViewHolder) holder, position, payloads);
    }

    public void setListener(ItemTypeListener listener) {
        this.listener = listener;
    }

    public BackgroundViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View icon = LayoutInflater.from(context).inflate(R.layout.item_background, parent, false);
        BackgroundViewHolder holder = new BackgroundViewHolder(icon);
        return holder;
    }

    public void bindViewHolder(BackgroundViewHolder holder, int position) {
        BackgroundBean background = (BackgroundBean) this.backgrounds.get(position);
        // onClick reads this tag back as the item index; it is rewritten on every full bind.
        holder.itemView.setTag(position);
        holder.bind(background, position);
    }

    /**
     * Only the first payload is read, as an Integer. 1 swaps in a thumbnail whose download has
     * finished, 0 hides the old select mark and rebinds fully, and any other value leaves the cell
     * unchanged.
     */
    public void bindViewHolder(BackgroundViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            bindViewHolder(holder, position);
        } else {
            BackgroundBean background = (BackgroundBean) this.backgrounds.get(position);
            if ((Integer) payloads.get(0) == 1) {
                DownloadState downloadState = ResManager.getInstance().getThumbnailBackgroundState(background.name);
                // If the thumbnail is not yet SUCCESS the cell keeps its placeholder until a later
                // refresh.
                if (downloadState == DownloadState.SUCCESS) {
                    Glide.with(MyApplication.appContext).load(ResManager.getInstance().getThumbnailBackgroundFile(background.name).getPath()).into(holder.thumbnail);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.defaultIcon.setVisibility(View.INVISIBLE);
                }
            } else if ((Integer) payloads.get(0) == 0) {
                if (selectedIcon != null) selectedIcon.setVisibility(View.GONE);
                bindViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    /**
     * The colour-picker entry "icon_bk_color.webp" leaves selectedName unchanged, so the previous
     * colour stays marked while the listener still gets the picker's index.
     */
    private void selectItem(int itemIndex) {
        if (backgrounds.get(itemIndex) != null) {
            if (!"icon_bk_color.webp".equalsIgnoreCase(backgrounds.get(itemIndex).name))
                selectedName = backgrounds.get(itemIndex).name;
            Log.e("TAG", "selectBackground: " + selectedName);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemType(itemIndex, ItemType.BACKGROUND);
            }
        }
    }

    public String getClickedName() {
        return clickedName;
    }

    /**
     * color is an item name or a colour int in text. Returns 0 if color is empty or item 0 is not
     * in the "Color" group, else the matching index, or 1 after inserting a new entry. Example:
     * list [picker, "#FF0000", "#FFFFFF", …] with color "-16776961": the old custom entry is
     * removed, nothing matches, "#0000FF" goes in at index 1, and 1 is returned.
     */
    public int selectColor(String color) {
        int selectIndex = 0;
        if (!TextUtils.isEmpty(color)) {
            //去掉之前插入在纯白色前面的自定义颜色
            try {
                // This early return skips notifyDataSetChanged and leaves selectedName as it was.
                if (!"Color".equalsIgnoreCase(backgrounds.get(0).group)) {
                    return 0;
                }
                // Strips entries from index 1 until white is there. With no white entry, get(1)
                // ends in IndexOutOfBoundsException, which the empty catch swallows after the list
                // is cut down to item 0.
                while (!backgrounds.get(1).name.equalsIgnoreCase(String.format("#%06X", (0xFFFFFF)))) {
                    backgrounds.remove(1);
                }
            } catch (Exception e) {
            }
            selectIndex = -1;
            for (BackgroundBean item : backgrounds) {
                //color 可以是名称，也可以是颜色的整数值
                if (item != null && color != null) {
                    try {
                        // Names that are not colours, such as image file names, make parseColor
                        // throw; they are skipped. Example: item "#FF0000" parses to -65536, so
                        // color "-65536" matches it.
                        if (color.equals(item.name) || String.valueOf(Color.parseColor(item.name)).equals(color))
                            selectIndex = backgrounds.indexOf(item);
                        else {
                            selectIndex = -1;
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    // Reached only on a match, so the first matching item wins.
                    break;
                }
            }

            if (selectIndex != -1) {
                if (selectIndex < backgrounds.size())
                    selectedName = backgrounds.get(selectIndex).name;
            } else {
                BackgroundBean background = new BackgroundBean();
                // Here color is an int in text, e.g. "-65536" becomes "#FF0000", or a hex name
                // such as "#FF0000"; the mask drops alpha. Any other string throws
                // IllegalArgumentException out of this method.
                background.name = String.format("#%06X", (0xFFFFFF & (color.startsWith("#") ? Color.parseColor(color) : Integer.parseInt(color))));
                background.group = "Color";
                background.free = true;
                backgrounds.add(1, background);
                selectedName = background.name;
                selectIndex = 1;
            }
        } else {
            // An empty color selects the picker entry by name, and the return value stays 0.
            selectedName = "icon_bk_color.webp";
        }
        // Rebinds all rows so the select marks follow the new selectedName.
        notifyDataSetChanged();
        return selectIndex;
    }

    /**
     * Case-insensitive lookup that returns -1 when the name is absent. It stores name as
     * selectedName even then, and it does not refresh the rows, so the caller has to.
     */
    public int indexOfName(String name) {
        Log.e("BackgroundAdapter", "setSelectName: " + name);
        selectedName = name;
        int selectIndex = -1;
        for (BackgroundBean item : backgrounds) {
            if (item != null && name != null) {
                if (name.equalsIgnoreCase(item.name)) {
                    selectIndex = backgrounds.indexOf(item);
                    break;
                }
            }
        }
        return selectIndex;
    }

    /**
     * No refresh here; the marks update on the next bind.
     */
    public void setSelectedName(String name) {
        selectedName = name;
    }

    /**
     * Returns the live list, so changes to it reach the adapter without any notify call.
     */
    public List<BackgroundBean> getBackgrounds() {
        return backgrounds;
    }

    /**
     * Returns 0 both when item 0 is selected and when nothing matches. The match is
     * case-sensitive, unlike indexOfName.
     */
    public int getSelectedIndex() {
        int selectedIndex = 0;
        for (BackgroundBean item : backgrounds) {
            if (item != null && selectedName != null) {
                if (selectedName.equals(item.name)) {
                    selectedIndex = backgrounds.indexOf(item);
                    break;
                }
            }
        }
        return selectedIndex;
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private BackgroundBean background;
        private ImageView selectIcon;
        private ImageView defaultIcon;
        private ImageView lockIcon;
        private ImageView thumbnail;
        private ImageView maskIcon;
        private DonutProgress progress;
        private TextView idText;
        TextView nameText;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_image);
            defaultIcon = itemView.findViewById(R.id.iv_default);
            lockIcon = itemView.findViewById(R.id.lock);
            selectIcon = itemView.findViewById(R.id.iv_select);
            maskIcon = itemView.findViewById(R.id.iv_mask);
            progress = itemView.findViewById(R.id.donut_progress);
            nameText = itemView.findViewById(R.id.name_message);
            idText = itemView.findViewById(R.id.tv_id);
            itemView.setOnClickListener(this);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Screen width / 6 makes six cells fill one screen width; with a 1080 px screen each
            // cell is 180 px.
            layoutParams.width = (int) (ScreenUtil.getScreenWidth() / 6f);
            itemView.setLayoutParams(layoutParams);
        }

        public void bind(BackgroundBean background, int position) {
            if (background != null) {
                itemView.setVisibility(View.VISIBLE);
                this.background = background;

                if (background.group.equals("Color")) {
                    thumbnail.setVisibility(View.VISIBLE);
                    defaultIcon.setVisibility(View.INVISIBLE);
                    // Cancels any image load left from an earlier use of this recycled view, so a
                    // late thumbnail cannot replace the colour.
                    Glide.with(MyApplication.appContext).clear(thumbnail);
                    // In a Color list, index 0 is the colour-picker cell.
                    if (position == 0) {
                        thumbnail.setImageResource(R.drawable.selector_color_group);
                    } else if ("#ffffff".equals(background.name)) {
                        thumbnail.setImageResource(R.drawable.shape_rect_white);
                    } else if (background.name.startsWith("#")) {
                        Drawable drawable = MyApplication.appContext.getResources().getDrawable(R.drawable.shape_rect_black);
                        // LightingColorFilter with multiply 0 and add colour zeroes the black
                        // shape's RGB and adds the colour, giving a rectangle filled with that
                        // colour.
                        ColorFilter filter = new LightingColorFilter(0, Color.parseColor(background.name));
                        drawable.setColorFilter(filter);
                        thumbnail.setImageDrawable(drawable);
                    }
                } else {
                    try {
                        // The stream is opened and closed at once only to test that the asset
                        // exists; IOException means it is not bundled.
                        InputStream is = MyApplication.appContext.getAssets().open("background/thumbnail/" + background.name);
                        is.close();
                        String thumbnailPath = "file:///android_asset/background/thumbnail/" + background.name;
                        Glide.with(MyApplication.appContext).load(thumbnailPath).into(thumbnail);
                        thumbnail.setVisibility(View.VISIBLE);
                        defaultIcon.setVisibility(View.INVISIBLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        DownloadState downloadState = ResManager.getInstance().getThumbnailBackgroundState(background.name);
                        if (downloadState == DownloadState.SUCCESS) {
                            thumbnail.setVisibility(View.VISIBLE);
                            defaultIcon.setVisibility(View.INVISIBLE);
                            Glide.with(MyApplication.appContext).load(ResManager.getInstance().getThumbnailBackgroundFile(background.name).getPath()).into(thumbnail);
                        } else {
                            thumbnail.setVisibility(View.INVISIBLE);
                            defaultIcon.setVisibility(View.VISIBLE);
                            // Only FAIL starts a thumbnail download; other states wait for a
                            // payload 1 refresh.
                            if (downloadState == DownloadState.FAIL) {
                                ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(background.name, 3));
                            }
                        }
                    }
                }
                // Paid backgrounds show a lock unless the "Background" product is available.
                if (!background.free && !VipManager.getInstance().isProductAvailable("Background")) {
                    lockIcon.setVisibility(View.VISIBLE);
                } else {
                    lockIcon.setVisibility(View.GONE);
                }
                if (background.name != null && background.name.equals(selectedName)) {
                    // The picker cell never shows the mark; other selected rows record their mark
                    // in selectedIcon so payload 0 can hide it later.
                    if (background.group.equals("Color") && position == 0) {
                        selectIcon.setVisibility(View.INVISIBLE);
                    } else {
                        selectIcon.setVisibility(View.VISIBLE);
                        selectedIcon = selectIcon;
                    }
                } else {
                    selectIcon.setVisibility(View.GONE);
                }

                // Reset first because holders are recycled; of the download states, only ING shows
                // the mask and percentage.
                progress.setVisibility(View.INVISIBLE);
                maskIcon.setVisibility(View.INVISIBLE);
                if (background.config != null) {
                    if (background.config.downloadState == DownloadState.SUCCESS) {
                        progress.setVisibility(View.INVISIBLE);
                        maskIcon.setVisibility(View.INVISIBLE);
                    } else if (background.config.downloadState == DownloadState.FAIL) {
                        progress.setVisibility(View.INVISIBLE);
                        maskIcon.setVisibility(View.INVISIBLE);
                    } else if (background.config.downloadState == DownloadState.ING) {
                        progress.setVisibility(View.VISIBLE);
                        maskIcon.setVisibility(View.VISIBLE);
                        progress.setProgress(background.config.getPercent());
                        progress.setText(background.config.getPercent() + "%");
                    }
                }

                nameText.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The index comes from the tag written at the last bind.
            int selectIndex = (int) v.getTag();
            if (backgrounds == null) return;
            if (selectIndex < 0 || selectIndex >= backgrounds.size()) return;
            if (backgrounds.get(selectIndex) == null) return;

            if (background == null) return;
            clickedName = backgrounds.get(selectIndex).name;

            // The picker entry needs no download and is selected at once.
            if ("icon_bk_color.webp".equalsIgnoreCase(clickedName)) {
                selectItem(selectIndex);
                return;
            }
            BackgroundBean background = backgrounds.get(selectIndex);
            // config can be filled in lazily; if it is still null afterwards, the click does
            // nothing.
            if (background.config == null) {
                ConfigManager.getInstance().updateBackgroundDownloadState(background);
            }
            if (backgrounds.get(selectIndex).config != null) {
                if (backgrounds.get(selectIndex).config.downloadState == DownloadState.SUCCESS) {
                    selectItem(selectIndex);
                } else if (backgrounds.get(selectIndex).config.downloadState == DownloadState.ING) {
                    return;
                } else if (backgrounds.get(selectIndex).config.downloadState == DownloadState.FAIL) {
                    // Marking ING first makes repeat clicks return early while the download runs.
                    // The progress views read the holder's bound item, which is the clicked one
                    // when tag and bind agree.
                    backgrounds.get(selectIndex).config.downloadState = DownloadState.ING;
                    maskIcon.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(this.background.config.getPercent());
                    progress.setText(this.background.config.getPercent() + "%");
                    ResManager.getInstance().downloadBackground(this.background.config);
                }
            }
            return;
        }
    }
}
