package com.selbeto.garnishedkey.ultis;

import com.selbeto.garnishedkey.values.val;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Default character lists of the tshkel, symbol and tfiqit tools; no entry holds whitespace, a
 * comma or a bracket, since callers store them as the list's printed form.
 */
public class default_chars {
    /**
     * The Arabic diacritics, U+064B to U+0652 (val.Shadah among them).
     */
    private static final List<String> lstTchkel = Collections.unmodifiableList(Arrays.asList(
            "\u064B", "\u064C", "\u064D", "\u064E", "\u064F", "\u0650", val.Shadah, "\u0652"));
    private static final List<String> lstSymbol = Collections.unmodifiableList(Arrays.asList(
            val.Symbol, "★", "☆", "✿", "❀", "♪", "✔", "❤", "☼"));
    private static final List<String> lstTfiqit = Collections.unmodifiableList(Arrays.asList(
            ".", val.Tfiqit, "؟", "!", ":", "…"));

    /**
     * Every call returns the same unmodifiable list. add or remove on it throws
     * UnsupportedOperationException, so callers copy it before editing.
     */
    public static List<String> defaultTchkel() {
        return lstTchkel;
    }

    public static List<String> defaultSymbol() {
        return lstSymbol;
    }

    public static List<String> defaultTfiqit() {
        return lstTfiqit;
    }
}
