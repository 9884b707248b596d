/*
 * Sticker group keyed by name with a resources list, tolerant of unknown JSON properties.
 */
package com.velnoza.logomaker.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StickerGroup1 {
    public boolean isNM;
    public int state;
    public String thumbnail;
    public String name;
    public List<Sticker> resources;
}
