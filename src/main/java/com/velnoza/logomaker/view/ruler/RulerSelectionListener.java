package com.velnoza.logomaker.view.ruler;

/**
 * Receives the value under the centre mark of a ruler, as the decimal string of the value.
 */
public interface RulerSelectionListener {
    void onValueSelected(String value);
}
