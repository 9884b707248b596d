/*
 * Static registry of sellable products keyed by product id in a TreeMap, with the yearly
 * subscription as its only entry. Prices are read from PreferenceStore first and fall back to each
 * item's built-in price; the SKU lists split the catalog into the yearly SKU and everything else
 * for billing queries.
 */
package com.velnoza.logomaker.util.billing;

import com.velnoza.logomaker.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProductCatalog {

    //商品初始化方法 参数则为google 的 产品ID ,用于后续商品的查询和操作
    public static Map<String, ProductItem> products = new TreeMap<>();
    /**
     * Points at the same map object as products, so a change through either name shows in both.
     */
    public static Map<String, ProductItem> items = products;

    static {
        products.put("com.velnoza.logomaker.yearly", new ProductItem("com.velnoza.logomaker.yearly", "Yearly Subscription", "$4.99", "年订阅"));
    }

    public static ProductItem getProduct(String productId){       //根据ID获取产品
        // Returns null for an unknown id.
        return products.get(productId);
    }

    /**
     * Scans the products for a matching sku field and returns null when none matches; a null sku
     * throws.
     */
    public static ProductItem findProductBySku(String sku){
        for (ProductItem product : products.values()){
            if (sku.equals(product.sku)){
                return product;
            }
        }
        return null;
    }

    public static String getProductPrice(String sku){
        // For example, before any price is stored, "com.velnoza.logomaker.yearly" gives the
        // built-in "$4.99"; an unknown SKU with no stored price gives null.
        String price = PreferenceStore.getInstance().getPrice(sku, null);
        if (price == null){
            ProductItem item = findProductBySku(sku);
            if (item != null){
                price = item.price;
            }
        }
        return price;
    }

    public static String getPrice(String sku){ return getProductPrice(sku); }

    /**
     * Returns every SKU except the yearly one, which is empty with the current catalog.
     */
    public static List<String> getInAppSkus(){
        if (products != null){
            List<String> inAppSkus = new ArrayList<>();
            for (ProductItem product : products.values()){
                if (!"com.velnoza.logomaker.yearly".equals(product.sku)){
                    inAppSkus.add(product.sku);
                }

            }
            return inAppSkus;
        }
        return new ArrayList<>();
    }

    /**
     * Returns only the yearly SKU, at most once per catalog entry carrying it.
     */
    public static List<String> getYearlySkus(){
        if (products != null){
            List<String> yearlySkus = new ArrayList<>();
            for (ProductItem product : products.values()){
                if ("com.velnoza.logomaker.yearly".equals(product.sku)){
                    yearlySkus.add(product.sku);
                }
            }
            return yearlySkus;
        }
        return new ArrayList<>();
    }
}
