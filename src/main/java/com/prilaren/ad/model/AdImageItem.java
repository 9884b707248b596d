/*
 * Image item identified solely by its int id, with a drawable decoded from its file path on first
 * use and cached after the first successful decode.
 */
package com.prilaren.ad.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AdImageItem {
    private int id;
    private String name;
    private String filePath;
    private Drawable drawable;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only id feeds the hash, matching equals, so two items with the same id but different
        // names or paths are equal.
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a base instance.
        if (getClass() != obj.getClass())
            return false;
        AdImageItem other = (AdImageItem) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public Drawable getDrawable() {
        if (drawable == null) {
            Bitmap bitmap = BitmapFactory.decodeFile(getFilePath());
            // A failed decode, such as a missing or unreadable file, returns null and caches
            // nothing, so the next call tries the decode again.
            if (bitmap == null) {
                return null;
            }
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }
}
