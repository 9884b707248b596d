/*
 * Logo type ordered by sortScore descending, with equality by logoId only.
 */
package com.velnoza.logomaker.bean.entity;

public class CustomLogoType implements Comparable<CustomLogoType> {
    public int logoId;//Logo id
    public String logoType;
    public int sortScore;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CustomLogoType) {
            CustomLogoType type = (CustomLogoType) obj;
            return logoId == type.logoId;
        }
        return false;
    }

    @Override
    public int compareTo(CustomLogoType p) {
        // Higher sortScore sorts first; ties fall to ascending logoId, so ids 7 and 3 with equal
        // scores put 3 first.
        int result = p.sortScore - this.sortScore;
        return result == 0 ? logoId - p.logoId : result;
    }
}
