/*
 * Category and type with a list of banner strings.
 */
package com.velnoza.logomaker.bean;

import java.util.List;

public class PurchaseBannerBean {

    public String category;
    public String type;
    public List<String> banners;
}
