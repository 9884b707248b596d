package com.velnoza.logomaker.bean;

import java.util.Objects;

/**
 * Tags match by name ignoring case.
 */
public class SearchTag {
    public String name;
    public int mode;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchTag) {
            SearchTag tag = (SearchTag) obj;
            // A null name here throws.
            return name.equalsIgnoreCase(tag.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the name with its case, so "Cat" and "cat" are equal but can hash differently.
        return Objects.hash(name);
    }
}
