/*
 * Mutable record for one product: its SKU, also used as productId, display texts, a default price
 * and a purchased flag that billing code updates at runtime.
 */
package com.velnoza.logomaker.util.billing;

/**
 * Vip产品
 */
public class ProductItem {

    public String sku;
    public String productId;

    public String category;

    public String price;

    public String displayName;

    public String title;

    public String iconUrl;

    public int position;

    public String extra;
    //是否已经购买
    public boolean purchased = false;
    //购买的时间(暂时不用)
    public long purchaseTime = 0;

    /**
     * Sets sku, productId (the same value as sku), title, price and displayName; category,
     * iconUrl, position and extra keep their defaults, null or 0.
     */
    public ProductItem(String sku, String title, String price, String displayName){
        this.sku = sku;
        this.productId = sku;
        category = category;
        this.price = price;
        this.displayName = displayName;
        this.title = title;
        iconUrl = iconUrl;
        position = position;
        extra = extra;
    }
}
