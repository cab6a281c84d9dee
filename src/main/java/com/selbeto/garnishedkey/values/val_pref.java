/*
 * String keys and default values for stored user preferences. Keys name the entries, and each
 * defaultPref* constant supplies the value for its setting when nothing has been stored. The key
 * text is what identifies a stored value, so a value saved under an old key string is not found
 * under a changed one.
 */
package com.selbeto.garnishedkey.values;

public class val_pref {
    public static final String KeyPrefSettings = "settings";
    public static final String KeyPrefMain = "main";
    public static final String KeyPrefFormatPaint="format_paint";
    public static final String KeyPrefTshkel = "tshkel";
    public static final String KeyPrefSymbol = "symbol";
    public static final String KeyPrefTfiqit = "tfiqit";
    public static final String KeyPrefStretch = "stretch";
    public static final String KeyPrefIndex = "index";

    /**
     * The four word/text switches default to first word and first text on, last word and last text
     * off; the before and after switches both default to off.
     */
    public static final String KeyPrefFirstWord="first_word";
    public static final String KeyPrefLastWord="last_word";
    public static final String KeyPrefFirstText="first_text";
    public static final String KeyPrefLastText="last_text";
    public static final String KeyPrefBefore="before";
    public static final String KeyPrefAfter="after";

    /**
     * Three separate keys for the size setting, whose numeric default is defaultPrefSize, 25.
     */
    public static final String KeyPrefSize="size";
    public static final String KeyPrefSizeNumber="number_size";
    public static final String KeyPrefSizeChose="chose_size";

    public static final String KeyPrefLength="len";
    public static final String KeyPrefLengthChose="chose_len";

    public static final String KeyPrefAddDot="add_dot";
    public static final String KeyPrefPos="pos";

    public static final String KeyPrefRandomType="g_rand_type";
    public static final String KeyPrefRandom="g_rand";

    public static final String KeyPrefListChars="chars";

    public static final String KeyPrefSettingsShowNotification="show_notification";

    /**
     * Defaults are grouped here instead of beside their keys. defaultPrefByLen is 1 and
     * defaultPrefByPercentage is 0, so the two differ, and the percentage default is 50.
     */
    public static final boolean defaultPrefSettingsShowNotification=true;
    public static final int defaultPrefIndex = 0;
    public static final int defaultPrefByLen = 1;
    public static final int defaultPrefLength = 1;
    public static final int defaultPrefPercentage = 50;
    public static final int defaultPrefByPercentage = 0;
    public static final int defaultPrefCustom = 1;
    public static final int defaultPrefSize = 25;
    public static final boolean defaultPrefFirstWord=true;
    public static final boolean defaultPrefLastWord=false;
    public static final boolean defaultPrefFirstText=true;
    public static final boolean defaultPrefLastText=false;
    public static final boolean defaultPrefBefore=false;
    public static final boolean defaultPrefAfter=false;
    public static final boolean defaultPrefFormatPaint=true;
    public static final boolean defaultPrefAddDot=true;
    public static final int defaultPrefRandom=0;
}
