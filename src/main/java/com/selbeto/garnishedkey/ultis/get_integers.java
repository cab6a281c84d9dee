package com.selbeto.garnishedkey.ultis;

import com.selbeto.garnishedkey.values.val;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Word counts and places.
 */
public class get_integers {
    /**
     * The numbered tags that the tools glue to repeated words or put in place of a masked char;
     * they are no letters of the word.
     */
    private static final Pattern patTag = Pattern.compile("([\\u0080-\\u0085]" + Pattern.quote(val.DiscriminationGarnish.substring(1)) + ")[0-9]+\\1");

    public static int numWords(String sText) {
        if (sText == null || sText.trim().length() < 1) {
            return 0;
        }
        // Trimmed first so a leading space gives no empty first item; e.g. " a  b " gives 2.
        return sText.trim().split("\\s+").length;
    }

    /**
     * {length of the word holding the char at index, 1-based place of that char in the word};
     * {0, 0} when the index is outside the text.
     */
    public static int[] getNumWord(String sText, int index) {
        if (sText == null || index < 0 || index >= sText.length()) {
            return new int[]{0, 0};
        }
        int iStart = index, iEnd = index;
        while (iStart > 0 && !get_boolean.checkSpace(sText, iStart - 1)) iStart--;
        while (iEnd < sText.length() && !get_boolean.checkSpace(sText, iEnd)) iEnd++;
        // Example: "ab cd" at index 4 gives start 3 and end 5, so length 2 and place 2.
        int iLen = iEnd - iStart, iPlace = index - iStart + 1;
        // Only tags inside this word are counted. Each is taken off the length, and off the place
        // only when it ends at or before the index.
        Matcher mat = patTag.matcher(sText).region(iStart, iEnd);
        while (mat.find()) {
            int iTag = mat.end() - mat.start();
            iLen -= iTag;
            if (mat.end() <= index) iPlace -= iTag;
        }
        return new int[]{iLen, iPlace};
    }
}
