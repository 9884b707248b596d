/*
 * Callback that receives an edited item's position and its ItemType.
 */
package com.velnoza.logomaker.listener;

import com.velnoza.logomaker.bean.ItemType;

public interface ItemTypeListener {
    void onItemType(int editItemPosition, ItemType itemType);
}
