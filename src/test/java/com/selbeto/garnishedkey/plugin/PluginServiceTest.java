/*
 * Calls the plug-in service through its AIDL binder as another app would, on the seeded tables and
 * default settings. Every tool is used by the protocol in run: callString with 1 and the text
 * starts it and must return null, calls with 2 and no text poll until a non-null answer, and a
 * call with 0 finishes it. Because some output varies between runs, the tests check results by
 * structure: stripping what a tool may add and comparing with the input, or matching regexes built
 * from the database rows. Rows inserted through db_adapter show how a row's place and limit decide
 * which letters change.
 */
package com.selbeto.garnishedkey.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selbeto.garnishedkey.db.db_adapter;
import com.selbeto.garnishedkey.garnish.set_garnish;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.ultis.default_chars;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.plugin.toolstext.IMyAidlInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

/** Another app's calls through the plug-in service's binder, on the default settings and tables. */
@RunWith(RobolectricTestRunner.class)
public class PluginServiceTest {
    /**
     * Marker the service returns for refused or too-short input; tests compare it as is.
     */
    private static final String ERROR = "ERROR_56Y237Q45";
    private static final String TEXT = "hello world كتب مكتبة الكاتب محمد سلام وادي دار زار ذاب";
    /**
     * Obtained from onBind in the same process, so calls go straight to the service's stub.
     */
    private IMyAidlInterface mPlugin;

    @Before
    public void bind() {
        // The tools' tables are cached in static lists, which outlive one test's database.
        get_list.resetAll();
        get_boolean.bChangeSettings = false;
        // create() runs onCreate before onBind hands out the binder.
        PluginService service = Robolectric.buildService(PluginService.class).create().get();
        mPlugin = IMyAidlInterface.Stub.asInterface(service.onBind(new Intent()));
    }

    /** Starts the tool, polls it until it answers, then finishes it. */
    private String run(String sTool, String sText) throws Exception {
        assertNull(mPlugin.callString(sTool, 1, sText));
        // A 20 second deadline makes a tool that never answers fail with a message instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 20000;
        String sResult = null;
        while (sResult == null && System.currentTimeMillis() < end) {
            // Lets work posted to the main looper run between polls, with a short sleep so the
            // loop does not spin.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
            sResult = mPlugin.callString(sTool, 2, null);
        }
        // The finish call is sent even when no answer came, before the null check fails the test.
        mPlugin.callString(sTool, 0, null);
        assertNotNull(sTool + " never answered", sResult);
        return sResult;
    }

    private static db_adapter openDb() {
        db_adapter mDb = new db_adapter(RuntimeEnvironment.getApplication());
        mDb.open();
        return mDb;
    }

    private static String strip(String sText, Iterable<String> marks) {
        // Removes every occurrence of each mark in turn.
        for (String s : marks) sText = sText.replace(s, "");
        return sText;
    }

    @Test
    public void garnishReplacesLettersByTheirRowsVariants() throws Exception {
        String out = run("GARNISH", TEXT);
        assertNotEquals(TEXT, out);
        // Equal lengths show the tool swaps letters one for one rather than inserting.
        assertEquals(TEXT.length(), out.length());
        for (int i = 0; i < TEXT.length(); i++) {
            String a = TEXT.substring(i, i + 1), b = out.substring(i, i + 1);
            if (a.equalsIgnoreCase(b)) continue;
            item_db row = null;
            // A changed letter must have a row in the cached list, matched ignoring case; the loop
            // keeps the last matching row.
            for (item_db r : set_garnish.ListCharsDB) if (r.getChar().equalsIgnoreCase(a)) row = r;
            assertNotNull("changed a letter with no row: " + a, row);
            assertTrue(b + " is no variant of " + a, get_list.stringsToList(row.getLstChar()).contains(b));
        }
    }

    @Test
    public void stretchPutsMaddahInsideArabicWords() throws Exception {
        String out = run("STRETCH", TEXT);
        assertTrue(out.contains(val.Maddah));
        assertEquals(TEXT, out.replace(val.Maddah, ""));
        // After "hello world", each following word has no spaces and neither starts nor ends with
        // a Maddah.
        assertTrue(out.matches("(?s)hello world( [^ ـ][^ ]*[^ ـ])+"));
        // No Maddah may follow a character outside val.ArabicStretchChars, except another Maddah.
        assertFalse(Pattern.compile("[^" + val.ArabicStretchChars + "ـ]ـ").matcher(out).find());
    }

    @Test
    public void tshkelPutsMarksAfterArabicLetters() throws Exception {
        String out = run("TSHKEL", TEXT);
        assertEquals(TEXT, strip(out, default_chars.defaultTchkel()));
        assertNotEquals(TEXT, out);
        // No tashkeel mark may follow a character outside val.ArabicAllChars.
        assertFalse(Pattern.compile("[^" + val.ArabicAllChars + "][\u064B-\u0652]").matcher(out).find());
    }

    @Test
    public void symbolAndTfiqitInsertAtWordEnds() throws Exception {
        // Each row pairs a tool's name with its default marks joined into one string, used as a
        // regex character class.
        String[][] tools = {{"SYMBOL", String.join("", default_chars.defaultSymbol())},
                {"TFIQIT", String.join("", default_chars.defaultTfiqit())}};
        for (String[] tool : tools) {
            String out = run(tool[0], TEXT);
            String marks = "[" + Pattern.quote(tool[1]) + "]";
            assertNotEquals(TEXT, out);
            // After words by default: each mark ends a word, and taking them out gives the text back.
            assertFalse(tool[0], Pattern.compile(marks + "[^\\s" + Pattern.quote(tool[1]) + "]").matcher(out).find());
            assertEquals(tool[0], TEXT, out.replaceAll(marks, ""));
        }
    }

    @Test
    public void aSymbolListSavedWhileMainIsAwayReachesTheNextRun() throws Exception {
        run("SYMBOL", TEXT);
        // The symbol section saves a list of one symbol, as its save button does.
        RuntimeEnvironment.getApplication().getSharedPreferences("symbol", android.content.Context.MODE_PRIVATE)
                .edit().putString("chars", "☂").commit();
        // The flag makes the next run reread the symbol list; stripping the single symbol then
        // gives the text back, so only it was used.
        get_boolean.bChangeSettings = true;
        String out = run("SYMBOL", TEXT);
        assertTrue(out, out.contains("☂"));
        assertEquals(TEXT, out.replace("☂", ""));
    }

    @Test
    public void tfiqitEndsTheTextWithAMarkOnce() throws Exception {
        // The first call must end in one of the listed marks; text already ending in a dot must
        // not get a second dot.
        assertTrue(run("TFIQIT", "one two three").matches(".*[.؛؟!:…]"));
        String out = run("TFIQIT", "one two three.");
        assertFalse(out, out.endsWith(".."));
    }

    @Test
    public void duplicateRepeatsListedLettersWithAVariant() throws Exception {
        String out = run("DUPLICATE", TEXT);
        assertNotEquals(TEXT, out);
        db_adapter mDb = openDb();
        StringBuilder pattern = new StringBuilder();
        for (char c : TEXT.toCharArray()) {
            String s = String.valueOf(c);
            pattern.append(Pattern.quote(s));
            // For each letter that has a duplicate row, the pattern allows one optional copy: an
            // optional Maddah then one of the row's variants, for example \Qف\E(ـ?(\Qڤ\E))? for a
            // row with the single variant ڤ.
            if (mDb.check_char_duplicate(s)) {
                StringBuilder variants = new StringBuilder();
                for (String v : get_list.stringsToList(duplicateRow(mDb, s))) variants.append(Pattern.quote(v)).append('|');
                // substring drops the trailing '|' left by the loop above.
                pattern.append("(ـ?(").append(variants.substring(0, variants.length() - 1)).append("))?");
            }
        }
        assertTrue(out, out.matches(pattern.toString()));
    }

    private static String duplicateRow(db_adapter mDb, String s) {
        // Column 1 holds the row's letter and column 2 its variant list; null when no row matches,
        // and the cursor is closed in every case.
        android.database.Cursor c = mDb.fetch_all_duplicate();
        try {
            while (c.moveToNext()) if (c.getString(1).equals(s)) return c.getString(2);
            return null;
        } finally {
            c.close();
        }
    }

    @Test
    public void garnishRandIsRefusedWithTheToast() throws Exception {
        // GARNISH_RAND is refused by the start call itself; idling afterwards lets the toast be
        // shown.
        assertEquals(ERROR, mPlugin.callString("GARNISH_RAND", 1, TEXT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Random decoration is available in Garnished Key Plus", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortTextGivesTheErrorMarker() throws Exception {
        // A single Latin letter, or a single Arabic letter between spaces, is too short for a
        // tool.
        assertEquals(ERROR, run("GARNISH", "a"));
        assertEquals(ERROR, run("STRETCH", " ك "));
    }

    @Test
    public void garnishRowsKeepTheirPlaceAndMax() throws Exception {
        db_adapter mDb = openDb();
        // Letters no seed row has, each with a single variant, so the result is certain.
        mDb.insert_garnish(new item_db(0, "ت", "ٹ", 1, -1));  // first letter
        mDb.insert_garnish(new item_db(0, "ث", "ٽ", -1, -1)); // last letter
        mDb.insert_garnish(new item_db(0, "ف", "ڤ", 2, -1));  // second letter
        mDb.insert_garnish(new item_db(0, "ق", "ڨ", 0, 3));   // any place, words longer than 3
        // Tracing the rows: تتت changes only its first letter, ثثث its last, ففف its second, ققق
        // stays unchanged because it has only 3 letters, and قققق has every letter changed.
        assertEquals("ٹتت ثثٽ فڤف ققق ڨڨڨڨ", run("GARNISH", "تتت ثثث ففف ققق قققق"));
    }

    @Test
    public void aRepeatedWordKeepsItsLastLetter() throws Exception {
        // A last-place row, so both copies of the word must change their final letter.
        openDb().insert_garnish(new item_db(0, "ث", "ٽ", -1, -1));
        // The first copy carries a tag while the tool runs; its last letter is still the last.
        assertEquals("ثمٽ ثمٽ", run("GARNISH", "ثمث ثمث"));
    }

    @Test
    public void duplicateRowsKeepTheirPlaceAndStretch() throws Exception {
        // A row for the last letter, with 1 as its final argument, and a row for any place, with
        // -1.
        openDb().insert_duplicate(new item_db(0, "ف", "ڤ", -1, 1));
        openDb().insert_duplicate(new item_db(0, "ق", "ڨ", 0, -1));
        String out = ERROR;
        // Duplicating is not certain on each run, so the tool is run up to 20 times until the ف
        // variant appears.
        for (int i = 0; i < 20 && !out.contains("ڤ"); i++) out = run("DUPLICATE", "ففف ققق");
        // ف only as the last letter, with no Maddah (that needs the first); ق anywhere, with a
        // Maddah only before the last letter's copy.
        assertTrue(out, out.matches("ففف(ڤ)? ق(ڨ)?ق(ڨ)?ق(ـڨ)?"));
        assertTrue(out, out.contains("ڤ"));
    }

    @Test
    public void theSeededTablesComeBack() throws Exception {
        db_adapter mDb = openDb();
        android.database.Cursor c = mDb.fetch_all_garnish();
        // A fresh database holds one garnish row per seed entry in val.CREATE_TABLE_GARNISH.
        assertEquals(val.CREATE_TABLE_GARNISH.length, c.getCount());
        c.close();
        assertEquals(1, mDb.get_pos("ي"));
        assertEquals(-1, mDb.get_pos("ه"));
        // After deleting row 1, recovery_garnish brings the seed rows back, checked through the
        // place and row count of "A".
        assertTrue(mDb.delete_garnish(1));
        assertTrue(mDb.recovery_garnish());
        assertEquals(0, mDb.get_pos("A"));
        assertEquals(1, mDb.get_count_char("A"));
    }
}
