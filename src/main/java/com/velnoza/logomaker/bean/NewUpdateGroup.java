package com.velnoza.logomaker.bean;

import java.util.List;

/**
 * Identity comes from pageId, while ordering comes from score.
 */
public class NewUpdateGroup implements Comparable<NewUpdateGroup> {

    public int pageId;
    public String title;
    public String resourceType;
    public int score;
    public String contentText;
    public String group;
    public int version;
    public List<String> resources;

    @Override
    public boolean equals(Object o) {
        if (o instanceof NewUpdateGroup) {
            NewUpdateGroup group = (NewUpdateGroup) o;
            // Only pageId is compared; hashCode is not overridden to match.
            return pageId == group.pageId;
        }
        return false;
    }

    @Override
    public int compareTo(NewUpdateGroup p) {
        // Higher score sorts first, e.g. scores 5 and 3 give 3 - 5 = -2 when this is 5.
        int result = p.score - this.score;
        // Equal scores fall back to pageId, so distinct pages never compare as equal and stay
        // distinct in sorted sets.
        return result == 0 ? Integer.compare(this.pageId, p.pageId) : result;
    }
}
