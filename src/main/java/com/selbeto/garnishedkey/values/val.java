/*
 * Central table of shared constants: operation codes, marker strings, Arabic character sets,
 * drawable resource ids, menu indexes, position flags and SQL seed rows. The seed rows come from
 * the private arr_* strings. Each Latin list is written out literally, while each Arabic list is
 * built at class initialisation from characters returned by get_strings.getI. Java runs static
 * initialisers in source order, so every list must be declared above the arrays that concatenate
 * it; a list declared below them would still be null there and be added as the text "null".
 */
package com.selbeto.garnishedkey.values;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.ultis.get_strings;

public class val {
    /**
     * Each list holds comma-separated entries with no spaces; the first two are the lowercase and
     * uppercase letter, and the rest are the other characters grouped with it. An entry must not
     * contain a comma or a single quote, because the lists are later placed straight inside '...'
     * in SQL text.
     */
    private static String arr_A = "a,A,À,Á,Â,Ã,Ä,Å,à,á,â,ã,ä,å,Ā,ā,Ă,ă,Ą,ą,Ǻ,ǻ,Ά,Α,ά,α,А,Д,а,Ѧ,Ӑ,ӑ,Ӓ,ӓ,Ḁ,ḁ,Ạ,ạ,Ả,ả,Ấ,ấ,Ầ,ầ,Ẩ,ẩ,Ẫ,ẫ,Ậ,ậ,Ắ,ắ,Ằ,ằ,Ẳ,ẳ,Ẵ,ẵ,Ặ,ặ,∂,Þ";
    private static String arr_B = "b,B,ß,β,Ђ,Б,Ъ,Ь,б,ь,ъ,Ҍ,ҍ";
    private static String arr_C = "c,C,¢,Ç,ç,Ć,ć,Ĉ,ĉ,Ċ,ċ,Č,č,ς";
    private static String arr_D = "d,D,Ð,ð,Ď,ď,Đ,đ,ԁ,₫";
    private static String arr_E = "e,E,È,É,Ê,Ë,è,é,ê,ë,Ē,ē,Ĕ,ĕ,Ė,ė,Ę,ę,Ě,ě,Έ,Σ,έ,ε,ξ,Є,є,Ҽ,ҽ,Ԑ,ԑ,℮";
    private static String arr_F = "f,F,ƒ,Ғ,ғ,₣";
    private static String arr_G = "g,G,Ĝ,ĝ,Ğ,ğ,Ġ,ġ,Ģ,ģ,ϑ,Ԍ,ԍ";
    private static String arr_H = "h,H,Ĥ,ĥ,Ħ,ħ,Ή,Ћ,ћ,\u04a4,\u04a5,Һ,һ,Ӈ,ӈ,Ԋ,ԋ";
    private static String arr_I = "i,I,¡,Ì,Í,Î,Ï,ì,í,î,ï,Ĩ,ĩ,Ī,ī,Ĭ,ĭ,Į,į,İ,ı,Ί,ΐ,Ϊ,ί,ι,ϊ,ị";
    private static String arr_J = "j,J,Ĵ,ĵ,ǰ";
    private static String arr_K = "k,K,Ķ,ķ,ĸ,κ,Ҝ,ҝ,Ҟ,ҟ,Ҡ,ҡ";
    private static String arr_L = "l,L,Ĺ,ĺ,Ļ,ļ,Ľ,ľ,Ŀ,ŀ,Ł,ł";
    private static String arr_M = "m,M,Ӎ,ӎ";
    private static String arr_N = "n,N,Ñ,ñ,Ń,ń,Ņ,ņ,Ň,ň,ŉ,Ŋ,ŋ,Π,ή,η,π,Ѝ,И,Л,П,л,ђ,Ԉ,ԉ";
    private static String arr_O = "o,O,Ò,Ó,Ô,Õ,Ö,Ø,ò,ó,ô,õ,ö,ø,Ō,ō,Ŏ,ŏ,Ő,ő,Ό,Θ,θ,Ѻ,ѻ,\u1f4d";
    private static String arr_P = "p,P,þ,ρ,Ҏ,ҏ";
    private static String arr_R = "r,R,Ŕ,ŕ,Ŗ,ŗ,Ř,ř,Γ,Я,я";
    private static String arr_S = "s,S,Ś,ś,Ŝ,ŝ,Ş,ş,Š,š,Ș,ș";
    private static String arr_T = "t,T,Ţ,ţ,Ť,ť,\u0167";
    private static String arr_U = "u,U,µ,Ù,Ú,Û,Ü,ù,ú,û,ü,Ũ,ũ,Ū,ū,Ŭ,ŭ,Ů,ů,Ű,ű,Ų,ų,Ư,ư,ΰ,μ,υ,ϋ,Џ,џ";
    private static String arr_V = "v,V,ν,Ѵ,ѵ,Ѷ,ѷ";
    private static String arr_W = "w,W,Ŵ,ŵ,ω,ώ,ϖ,Ш,ш,ѡ,ѿ";
    private static String arr_X = "x,X,×,χ,Ӿ,ӿ";
    private static String arr_Y = "y,Y,Ý,ý,ÿ,Ŷ,ŷ,Ÿ,Ύ,Ϋ,γ,Ў,Ұ,ұ";
    private static String arr_Z = "z,Z,Ź,ź,Ż,ż,Ž,ž";
    /**
     * Arabic rows follow a fixed pattern: the ____ field is the row's key character, and the arr_
     * field repeats that same key as its first entry, followed by further characters joined with
     * commas.
     */
    private static String ____alf = get_strings.getI(1575);
    private static String arr_alf = ____alf+","+get_strings.getI(1571)+","+get_strings.getI(1573)+","+get_strings.getI(1649);
    private static String ____baa = get_strings.getI(1576);
    private static String arr_baa = ____baa+","+get_strings.getI(1662);
    private static String ____dal = get_strings.getI(1583);
    private static String arr_dal = ____dal+","+get_strings.getI(1673)+","+get_strings.getI(1674)+","+get_strings.getI(1882);
    private static String ____thal = get_strings.getI(1584);
    private static String arr_thal = ____thal+","+get_strings.getI(1774)+","+get_strings.getI(1680);
    private static String ____raa = get_strings.getI(1585);
    private static String arr_raa = ____raa+","+get_strings.getI(1681)+","+get_strings.getI(1683)+","+get_strings.getI(1684);
    private static String ____zay = get_strings.getI(1586);
    private static String arr_zay = ____zay+","+get_strings.getI(1687)+","+get_strings.getI(1688);
    private static String ____kaf = get_strings.getI(1603);
    private static String arr_kaf = ____kaf+","+get_strings.getI(1711);
    private static String ____haa = get_strings.getI(1607);
    private static String arr_haa = ____haa+","+get_strings.getI(1729);
    private static String ____wow = get_strings.getI(1608);
    /**
     * The longest Arabic list, with the key character followed by eleven more entries.
     */
    private static String arr_wow = ____wow+","+get_strings.getI(1572)+","+get_strings.getI(1732)+","+get_strings.getI(1738)+","+get_strings.getI(1655)+","+get_strings.getI(1733)+","+get_strings.getI(1734)+","+get_strings.getI(1735)+","+get_strings.getI(1736)+","+get_strings.getI(1737)+","+get_strings.getI(1739)+","+get_strings.getI(1743);
    private static String ____yaa = get_strings.getI(1610);
    private static String arr_yaa = ____yaa+","+get_strings.getI(1740)+","+get_strings.getI(1744);
    private static String ____mqs = get_strings.getI(1609);
    private static String arr_mqs = ____mqs+","+get_strings.getI(1741);
    private static String ____tah = get_strings.getI(1577);
    private static String arr_tah = ____tah+","+get_strings.getI(1730);

    /**
     * Two distinct states, 0 and 1.
     */
    public static final int THIS_CLEAN = 0;
    public static final int THIS_CHANGE = 1;

    public static final int MAX_RANDOM_SLEEP = 125;
    /**
     * Evaluates to 1440; the product reads as minutes in a day.
     */
    public static final int MAX_TIME_ANY_FUN = 24*60;

    /**
     * Same comma that joins every arr_* list, so splitting a seeded list with this separator
     * yields its single entries.
     */
    public static final String SplitChars = ",";
    public static final String DATABASE_NAME = "data";
    /**
     * Seven distinct codes, 1 to 7: one change code and one clear code for each of the six button
     * kinds listed in tagAllButtons.
     */
    public static final int CodeChange = 1;
    public static final int CodeClearGarnish = 2;
    public static final int CodeClearStretch = 3;
    public static final int CodeClearTshkel = 4;
    public static final int CodeClearSymbol = 5;
    public static final int CodeClearTfiqit = 6;
    public static final int CodeClearDuplicate = 7;

    /**
     * KEYBOARD 0, APP 1 (below) and POPUP 2 are pairwise distinct, so a single int can tell the
     * three sources apart.
     */
    public static final int KEYBOARD = 0;
    public static final int POPUP = 2;

    /**
     * Plain key strings used to pass values under a name; a sender and a receiver must use the
     * identical text.
     */
    public static final String OpenEdit = "TYPE";
    public static final String StringExtra = "str";
    public static final int APP = 1;
    /**
     * Each marker is two chars: a first char from 128 to 133 that differs per kind, then one char
     * shared by all six. The first char alone therefore tells the kinds apart.
     */
    public static final String DiscriminationDuplicate = Character.toString((char)128)+
            Character.toString((char) 2904) ;
    public static final String DiscriminationStretch=Character.toString((char)129)+Character.toString((char) 2904) ;
    public static final String DiscriminationSymbol=Character.toString((char)130)+Character.toString((char) 2904) ;
    public static final String DiscriminationTfiqit=Character.toString((char)131)+Character.toString((char) 2904) ;
    public static final String DiscriminationTshkel=Character.toString((char)132)+Character.toString((char) 2904) ;
    public static final String DiscriminationGarnish=Character.toString((char)133)+Character.toString((char) 2904) ;

    /**
     * Each of these is a single-character string built from a numeric code, except Stretch, which
     * is three chars with Maddah on both sides of a middle char.
     */
    public static final String Maddah = Character.toString((char)1600);
    public static final String Shadah = Character.toString((char)1617);
    public static final String Garnish = Character.toString((char)1551);
    public static final String Symbol = Character.toString((char)9829);
    public static final String Stretch = Maddah+Character.toString((char)1593)+Maddah;
    public static final String Tfiqit = Character.toString((char)1563);
    public static final String Duplicate = Character.toString((char)26337);
    /**
     * Order matches the index constants minus one, e.g. indexSymbol 4 finds Symbol at position 3.
     * Position 2 holds Shadah, matching indexTshkel 3.
     */
    public static final String[] tagAllButtons={
            val.Garnish,
            val.Stretch,
            val.Shadah,
            val.Symbol,
            val.Tfiqit,
            val.Duplicate
    };
    /**
     * The 22 letters in the literal plus the appended one make 23. Every one of them also appears
     * in ArabicAllChars.
     */
    public static final String ArabicStretchChars="بتثجحخسشصضطظعغفقكلمنهي" + "ئ";
    public static final String ArabicAllChars="ابتثجحخدذرزسشصضطظعغفقكلمنهويإأئىءؤآة";
    /**
     * Drawable resource ids generated in R, gathered here so every screen refers to the same
     * images.
     */
    public static final int bgButtonFocus= R.drawable.btn_focus;
    public static final int selectorPaint=R.drawable.selector_btn_paint ;
    public static final int selectorPaintClear=R.drawable.selector_btn_paint_clear;
    public static final int bgButtonLabel=R.drawable.bg_label;
    public static final int iconTfiqit=R.drawable.ic_action_tfiqit;
    public static final int iconGarnish=R.drawable.ic_action_garnish;
    public static final int iconDuplicate=R.drawable.ic_action_duplicate;
    public static final int iconTshkel=R.drawable.ic_action_shadah;
    public static final int iconStretch=R.drawable.ic_action_stretch;
    public static final int iconSymbol= R.drawable.ic_action_symbol;

    /**
     * Nine contiguous values, 0 to 8, one per menu entry; indexes 1 to 6 follow the button order
     * of tagAllButtons.
     */
    public static final int indexSettings = 0;
    public static final int indexGarnish = 1;
    public static final int indexStretch = 2;
    public static final int indexTshkel = 3;
    public static final int indexSymbol = 4;
    public static final int indexTfiqit = 5;
    public static final int indexDuplicate = 6;
    public static final int indexRandom = 7;
    public static final int indexAbout = 8;

    /**
     * POS_ANY and POS_RANDOM are both 0, so a value of 0 cannot show which of the two was meant.
     * POS_LAST is -1 and so stays apart from the positive values.
     */
    public static final int POS_RANDOM = 0;
    public static final int POS_FIRST = 1;
    public static final int POS_LAST = -1;
    public static final int POS_LAST_WORD = 2;
    public static final int POS_ANY = 0;
    public static final int MaxChars = 100000;
    public static final int MinLenTextToGarnish=2;
    public static final int iconRandom=R.drawable.ic_action_av_shuffle;
    /**
     * Each entry is an INSERT rather than a table definition, so _garnish must already exist with
     * five columns when they run. The first value, NULL, is passed for the first column; then come
     * the key, the comma list, and two integers. There are 25 Latin rows and 12 Arabic rows. The
     * fourth value varies among -1, 0 and 1 across the Arabic rows, and the fifth is -1 in every
     * row.
     */
    public static final String[]CREATE_TABLE_GARNISH={
            "INSERT INTO _garnish VALUES (NULL, 'A', '" +arr_A+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'B', '" +arr_B+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'C', '" +arr_C+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'D', '" +arr_D+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'E', '" +arr_E+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'F', '" +arr_F+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'G', '" +arr_G+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'H', '" +arr_H+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'I', '" +arr_I+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'J', '" +arr_J+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'K', '" +arr_K+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'L', '" +arr_L+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'M', '" +arr_M+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'N', '" +arr_N+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'O', '" +arr_O+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'P', '" +arr_P+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'R', '" +arr_R+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'S', '" +arr_S+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'T', '" +arr_T+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'U', '" +arr_U+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'V', '" +arr_V+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'W', '" +arr_W+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'X', '" +arr_X+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'Y', '" +arr_Y+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, 'Z', '" +arr_Z+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, '"+____alf+"', '" +arr_alf+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, '"+____baa+"', '" +arr_baa+"', 0, -1);",
            "INSERT INTO _garnish VALUES (NULL, '"+____dal+"', '" +arr_dal+"', 1, -1);"     ,
            "INSERT INTO _garnish VALUES (NULL, '"+____thal+"', '" +arr_thal+"', 1, -1);"    ,
            "INSERT INTO _garnish VALUES (NULL, '"+____raa+"', '" +arr_raa+"', 0, -1);"    ,
            "INSERT INTO _garnish VALUES (NULL, '"+____zay+"', '" +arr_zay+"', 0, -1);"    ,
            "INSERT INTO _garnish VALUES (NULL, '"+____kaf+"', '" +arr_kaf+"', 0, -1);"    ,
            "INSERT INTO _garnish VALUES (NULL, '"+____haa+"', '" +arr_haa+"', -1, -1);"    ,
            "INSERT INTO _garnish VALUES (NULL, '"+____wow+"', '" +arr_wow+"', 0, -1);"    ,
            "INSERT INTO _garnish VALUES (NULL, '"+____yaa+"', '" +arr_yaa+"', 1, -1);"    ,
            "INSERT INTO _garnish VALUES (NULL, '"+____mqs+"', '" +arr_mqs+"', -1, -1);" ,
            "INSERT INTO _garnish VALUES (NULL, '"+____tah+"', '" +arr_tah+"', -1, -1);"   };
    /**
     * Seven INSERT rows into _duplicate that reuse a subset of the Arabic keys and lists from
     * _garnish, each with its own pair of trailing integers, e.g. 0 and 99 for the first three.
     */
    public static final String[] CREATE_TABLE_DUPLICATE={
            "INSERT INTO _duplicate VALUES (NULL, '"+____alf+"', '" +arr_alf+"', 0, 99);" ,
            "INSERT INTO _duplicate VALUES (NULL, '"+____dal+"', '" +arr_dal+"', 0, 99);"     ,
            "INSERT INTO _duplicate VALUES (NULL, '"+____thal+"', '" +arr_thal+"', 0, 99);"     ,
            "INSERT INTO _duplicate VALUES (NULL, '"+____raa+"', '" +arr_raa+"', 1, 0);"     ,
            "INSERT INTO _duplicate VALUES (NULL, '"+____zay+"', '" +arr_zay+"', -1, 0);"     ,
            "INSERT INTO _duplicate VALUES (NULL, '"+____wow+"', '" +arr_wow+"', 0, 0);"     ,
            "INSERT INTO _duplicate VALUES (NULL, '"+____tah+"', '" +arr_tah+"', -1, -1);"
    };
    public static final int MaxMaddahRandom = 5;
}
