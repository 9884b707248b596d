/*
 * Holds a single ad unit identifier string in a public, reassignable static array.
 */
package com.prilaren.ad.ids;

public class UnitIdsOne {
    public static String[] UNIT_IDS = {
            "e93cc82f22408b6e44bee5f7b007ad25"
    };
}
