package com.velnoza.logomaker.bean;

import com.velnoza.logomaker.bean.entity.StickerConfig;

import java.util.List;

/**
 * Sticker entry whose natural order puts higher scores first.
 */
public class Sticker implements Comparable<Sticker> {
    public String group;
    public String name;
    public boolean free;
    public StickerConfig stickerConfig;
    public List<String> scenes;
    public List<String> styles;
    public int score;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Sticker) {
            Sticker sticker = (Sticker) obj;
            // Equality is the name ignoring case; score, group, tags and config are ignored.
            return name.equalsIgnoreCase(sticker.name);
        }
        return false;
    }

    @Override
    public int compareTo(Sticker p) {
        // Arguments are reversed for descending order: scores 9 and 4 put the 9 first, and
        // Integer.compare avoids subtracting.
        int result = Integer.compare(p.score, this.score);
        // Ties are ordered by name ignoring case, consistent with equals.
        return result != 0 ? result : String.CASE_INSENSITIVE_ORDER.compare(this.name, p.name);
    }
}
