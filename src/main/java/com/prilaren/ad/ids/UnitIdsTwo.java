/*
 * Holds three ad unit identifier strings in a public, reassignable static array.
 */
package com.prilaren.ad.ids;

public class UnitIdsTwo {
    public static String[] UNIT_IDS = {
            "F20990144D5EC1164420155317C031CB",
            "D9CD34EDC149A4A6E5648F8461641877",
            "5864E3349050AA856BDDC31305049D85"

    };
}
