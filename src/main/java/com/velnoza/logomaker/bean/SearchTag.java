/*
 * Search tag whose equality and hash ignore the case of the name; mode plays no part in either.
 */
package com.velnoza.logomaker.bean;

public class SearchTag {
    public String name;
    public int mode;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchTag) {
            SearchTag tag = (SearchTag) obj;
            // this.name is dereferenced, so it must be set before comparing.
            return name.equalsIgnoreCase(tag.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the name with its case folded, so "Cat" and "cat" hash the same.
        int h = 0;
        if (name != null) {
            for (int i = 0; i < name.length(); ) {
                // Reading whole code points keeps surrogate pairs together, so each character is
                // folded as one unit.
                int cp = name.codePointAt(i);
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
                i += Character.charCount(cp);
            }
        }
        return h;
    }
}
