/*
 * Lists the editor's layers as thumbnails and marks the selected one. Drag reordering and swipe
 * removal come in through the ItemTouchCallback methods. The layers list is stored by reference,
 * so swaps and removals change the caller's list directly. A click only reports the element to the
 * listener; the marker moves when setSelectedElement is called.
 */
package com.velnoza.logomaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.MediaElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.TextElement;

import java.util.Collections;
import java.util.List;

public class LayerListAdapter extends RecyclerView.Adapter implements ItemTouchCallback {
    private List<BaseElement> layers;
    private BaseElement selectedElement;
    private LayerListAdapter.OnLayerChangeListener listener;

    public void setLayers(List<BaseElement> layers) {
        this.layers = layers;
        notifyDataSetChanged();
    }

    public void setSelectedElement(BaseElement selectedElement) {
        this.selectedElement = selectedElement;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        // indexOf compares with equals. An element that is not found, or no selection, gives -1,
        // which is returned as 0. layers must have been set first.
        int indexOf = this.layers.indexOf(this.selectedElement);
        if (indexOf < 0 || indexOf >= this.layers.size()) {
            return 0;
        } else {
            return indexOf;
        }
    }

    public void setListener(LayerListAdapter.OnLayerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_layer_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindElement(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing.
        return layers == null ? 0 : layers.size();
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Swaps where either position is at or past the end are ignored.
        if (fromPosition < layers.size() && toPosition < layers.size()) {
            Collections.swap(layers, fromPosition, toPosition);
            if (listener != null) {
                // The listener gets the elements after the swap. Example: [A, B, C] dragged from 0
                // to 1 becomes [B, A, C] and reports (B, A).
                listener.onLayersSwapped(layers.get(fromPosition), layers.get(toPosition));
            }
            // A swap equals a move only for neighbouring positions, e.g. 0 and 1.
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDismissed(RecyclerView.ViewHolder itemHolder) {
        int position = itemHolder.getAdapterPosition();
        // Removes the element from the shared list. No listener callback is made for removal.
        layers.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder itemHolder) {
        // Enlarges the dragged item by 10 percent; onItemClear restores its normal scale.
        itemHolder.itemView.setScaleX(1.1f);
        itemHolder.itemView.setScaleY(1.1f);
        if (listener != null) {
            listener.onDragStarted();
        }
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder itemHolder) {
        itemHolder.itemView.setScaleX(1.0f);
        itemHolder.itemView.setScaleY(1.0f);
        if (listener != null) {
            listener.onDragEnded();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivSelect)
        View ivSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindElement(int position) {
            BaseElement element = layers.get(position);
            if (element == null) return;

            // The thumbnail loads from imagePath using the application context.
            Glide.with(MyApplication.appContext).load(element.imagePath).into(ivShow);

            // Alpha is set only for these three types. Any other type keeps the alpha left on a
            // recycled view.
            if (element instanceof TextElement) {
                TextElement textElement = (TextElement) element;
                ivShow.setAlpha(textElement.alpha);
            } else if (element instanceof StickerElement) {
                StickerElement stickerElement = (StickerElement) element;
                ivShow.setAlpha(stickerElement.alpha);
            } else if (element instanceof MediaElement) {
                MediaElement mediaElement = (MediaElement) element;
                ivShow.setAlpha(mediaElement.alpha);
            }

            // This is an identity check, unlike getSelectedPosition, which uses equals.
            if (element != selectedElement) {
                ivSelect.setVisibility(View.INVISIBLE);
            } else {
                ivSelect.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(v -> onElementClicked(element, v));
        }

        /**
         * Does not change selectedElement; the receiver must call setSelectedElement to move the
         * marker.
         */
        private void onElementClicked(BaseElement element, View v) {
            if (listener != null) {
                listener.onLayerSelected(element);
            }
        }
    }

    public interface OnLayerChangeListener {
        void onLayerSelected(BaseElement element);

        void onDragStarted();

        void onDragEnded();

        void onLayersSwapped(BaseElement source, BaseElement to);
    }
}
