/*
 * Category of materials with thumbnail and state, read from JSON that may carry extra fields.
 */
package com.velnoza.logomaker.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaterialGroup {
    public int state;
    public String thumbnail;
    public String category;
    public List<Materail> materails;

    public MaterialGroup() {
    }

    public MaterialGroup(String category, List<Materail> materails) {
        this.category = category;
        this.materails = materails;
    }

    /**
     * Always true regardless of state.
     */
    public boolean isUnlock() {
        return true;
    }
}
