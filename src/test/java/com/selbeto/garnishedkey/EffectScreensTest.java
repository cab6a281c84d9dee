/*
 * Drives the six effect screens under Robolectric. Each test gets a changed text either from
 * apply, which runs a set_* class directly, or from main's grid. It then opens the screen with
 * that text in the "str" extra, taps grid items and buttons, and reads the result code and the
 * "str" extra the screen finishes with. Screens and effects work in async tasks behind a wait
 * window, so every tap ends in settle, and waitFor polls any condition. Effects draw at random, so
 * many tests retry an apply or a change a bounded number of times until the text has the shape
 * they check. The static lists on set_garnish and set_duplicate are reset before each test, and
 * some tests fill them by hand so that a screen lists known changes.
 */
package com.selbeto.garnishedkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selbeto.garnishedkey.duplicate.actv_duplicate;
import com.selbeto.garnishedkey.duplicate.set_duplicate;
import com.selbeto.garnishedkey.garnish.actv_garnish;
import com.selbeto.garnishedkey.garnish.set_garnish;
import com.selbeto.garnishedkey.items.item_char_two;
import com.selbeto.garnishedkey.stretch.actv_stretch;
import com.selbeto.garnishedkey.stretch.set_stretch;
import com.selbeto.garnishedkey.symbol.actv_symbol;
import com.selbeto.garnishedkey.symbol.set_symbol;
import com.selbeto.garnishedkey.tfiqit.actv_tfiqit;
import com.selbeto.garnishedkey.tfiqit.set_tfiqit;
import com.selbeto.garnishedkey.tshkel.actv_tshkel;
import com.selbeto.garnishedkey.tshkel.set_tshkel;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.values.val;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;

/** The six effect screens, started as main starts them, on a text that the effect changed. */
@RunWith(RobolectricTestRunner.class)
public class EffectScreensTest {
    /**
     * Latin words, a dollar sign and a backslash (both special in regex replacement strings) sit
     * beside Arabic words, so the effects of both scripts have letters to act on.
     */
    private static final String TEXT = "hello world $5 a\\b كتب مكتبة الكاتب محمد سلام وادي دار زار ذاب";

    @Before
    public void reset() {
        // Static lists such as set_garnish.ListCharsGarnish outlive a single test, so they are
        // reset before each one; otherwise one test's records would reach the next screen.
        get_list.resetAll();
    }

    /**
     * Polls done and drains the main looper between checks, so posted results and async-task
     * callbacks get to run. It fails with "timed out" once 20 seconds pass without done turning
     * true.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background task threads time to progress between looper
            // drains.
            Thread.sleep(2);
        }
    }

    /** Applies one effect as main does (not as a plug-in) and returns the result. */
    static String apply(String sTool, String sText) throws Exception {
        // The set_* class writes its output into this view, and apply reads it back once the
        // callback has fired.
        TextView result = new TextView(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous callback record its outcome: 0 while the tool
        // runs, then 1 for success, 2 for cancel and 3 for error.
        final int[] state = {0};
        void_sync done = new void_sync() {
            public void OnSuccess() { state[0] = 1; }
            public void OnCancel() { state[0] = 2; }
            public void OnError() { state[0] = 3; }
        };
        android.content.Context c = RuntimeEnvironment.getApplication();
        // garnish and duplicate take one more boolean in OnStart than the others. Any name not
        // matched here, "duplicate" included, falls to the default branch and runs duplicate.
        switch (sTool) {
            case "garnish": new set_garnish(c, result, null, null, false).OnStart(true, false, false, sText, done); break;
            case "stretch": new set_stretch(c, result, null, null, false).OnStart(false, false, sText, done); break;
            case "tshkel": new set_tshkel(c, result, null, null, false).OnStart(false, false, sText, done); break;
            case "symbol": new set_symbol(c, result, null, null, false).OnStart(false, false, sText, done); break;
            case "tfiqit": new set_tfiqit(c, result, null, null, false).OnStart(false, false, sText, done); break;
            default: new set_duplicate(c, result, null, null, false).OnStart(true, false, false, sText, done);
        }
        waitFor(() -> state[0] != 0);
        // Any outcome ends the wait, but only success passes; a cancel or error fails with the
        // tool name as its message.
        assertEquals(sTool, 1, state[0]);
        return result.getText().toString();
    }

    /**
     * Starts the screen the way main does, with the text under the "str" extra.
     */
    static <T extends Activity> T open(Class<T> cls, String sText) throws Exception {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("str", sText));
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before the grid is checked.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        GridView gv = a.findViewById(R.id.gv_chars);
        // A screen fills gv_chars from a background load. It counts as ready once the grid has
        // items, or once it is finishing, so a screen that closes itself ends the wait instead of
        // timing out.
        waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() > 0 || a.isFinishing());
        return a;
    }

    /** Taps a view, then lets the screen's tasks finish (its wait window stays hidden a while). */
    static void tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle(a);
    }

    /**
     * Waits on the screen's own wait window, the view each screen shows while a task runs.
     */
    public static void settle(Activity a) throws Exception {
        settle(a.findViewById(R.id.waitWindow));
    }

    /**
     * Counts consecutive rounds with the wait window hidden and resets the count whenever it is
     * visible. It needs 25 quiet rounds of about 4 ms each, so a window that has not yet appeared
     * is not taken for a finished task.
     */
    public static void settle(android.view.View wait) throws Exception {
        int quiet = 0;
        while (quiet < 25) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(4);
            quiet = wait.getVisibility() == android.view.View.VISIBLE ? 0 : quiet + 1;
        }
    }

    /**
     * performItemClick with a null view and the position as id reaches the grid's item listener
     * without needing a laid-out child.
     */
    static void tapItem(Activity a, int position) throws Exception {
        ((GridView) a.findViewById(R.id.gv_chars)).performItemClick(null, position, position);
        settle(a);
    }

    /** Applies, and returns the screen's result code; its text is in result(a). */
    static int applyScreen(Activity a) throws Exception {
        // Apply finishes the screen from a task, so the test waits for isFinishing before it reads
        // the code the screen set.
        tap(a, R.id.btn_apply);
        waitFor(a::isFinishing);
        return shadowOf(a).getResultCode();
    }

    static String result(Activity a) {
        // The edited text comes back under the same "str" key the screen was opened with.
        return shadowOf(a).getResultIntent().getStringExtra("str");
    }

    /** main on TEXT with stretch on, as a user applies it. */
    static main mainWithStretch() throws Exception {
        // Stretch goes on first, so later tests can check that taking another effect off gives
        // back exactly this stretched text and not the bare input.
        main m = Robolectric.buildActivity(main.class).setup().get();
        ((TextView) m.findViewById(R.id.edtText)).setText(TEXT);
        tapEffect(m, val.Stretch);
        return m;
    }

    static void tapEffect(main m, String tag) throws Exception {
        // Effect buttons in gridView1 are found by their val tag, not by id.
        m.findViewById(R.id.gridView1).findViewWithTag(tag).performClick();
        settle(m);
    }

    static String text(main m) {
        return ((TextView) m.findViewById(R.id.txt_result)).getText().toString();
    }

    /** Opens the titled effect screen from main's list, as the user does, and returns main's intent. */
    static Intent openFromList(main m, String title) {
        // btnList opens a popup of the effects that are on. The item with the matching title is
        // clicked through the popup's own listener, and the intent main started is read from its
        // shadow, so open(Intent) builds the screen separately.
        m.findViewById(R.id.btnList).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        return shadowOf(m).getNextStartedActivity();
    }

    /** Hands the screen's answer back to main. */
    static void answer(main m, Intent started, Activity a) throws Exception {
        // Feeds the finished screen's code and intent back to main as the result of the intent
        // main started, then waits for main's follow-up work.
        shadowOf(m).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        settle(m);
    }

    static int count(String s, String marks) {
        // Counts the chars of s found in marks by deleting them all and comparing lengths, with
        // Pattern.quote keeping marks literal inside the class. Example: count("a.b.", ".") is 4 -
        // 2 = 2.
        return s.length() - s.replaceAll("[" + java.util.regex.Pattern.quote(marks) + "]", "").length();
    }

    @Test
    public void garnishChangeSwapsTheLetterForAnotherVariant() throws Exception {
        // Garnish on "zzzzz" only turns a z into one of its variants, so every output char must
        // fall in the z set checked below.
        String in = apply("garnish", "zzzzz");
        actv_garnish a = open(actv_garnish.class, in);
        tapItem(a, 0);
        String word = ((TextView) a.findViewById(R.id.txt_word)).getText().toString();
        // Change draws at random and may draw the letter already shown, so it is tapped up to 30
        // times until txt_word differs.
        for (int i = 0; i < 30 && word.equals(((TextView) a.findViewById(R.id.txt_word)).getText().toString()); i++) {
            tap(a, R.id.btn_change);
        }
        assertEquals(1, applyScreen(a));
        String out = result(a);
        // Garnish swaps one char for one here, so the length stays at 5.
        assertEquals(5, out.length());
        int changed = 0;
        for (int i = 0; i < 5; i++) {
            assertTrue(out, "zZŹźŻżŽž".indexOf(out.charAt(i)) >= 0);
            if (out.charAt(i) != in.charAt(i)) changed++;
        }
        // The input was already garnished, so only the tapped item's letter may differ from it:
        // exactly one position.
        assertEquals(1, changed);
    }

    @Test
    public void garnishRecordsOnlyLettersItChanged() throws Exception {
        // Lowercase letters of short rows, whose pick is often the letter itself.
        for (int run = 0; run < 5; run++) {
            apply("garnish", "jump fox mix map");
            // A pick equal to the letter itself must not be recorded; every listed item has a new
            // char that differs from its original.
            for (item_char_two c : set_garnish.ListCharsGarnish) assertNotEquals(c.getCharOriginal(), c.getCharNew());
        }
    }

    private static long markedWords(String s, String marks) {
        // Counts space-separated words that hold any char of marks. marks goes into a regex class
        // unquoted, so callers pass either a single char or a range.
        return java.util.Arrays.stream(s.split(" ")).filter(w -> w.matches(".*[" + marks + "].*")).count();
    }

    @Test
    public void stretchCleanTakesTheMaddahOffOneWord() throws Exception {
        // A run that stretched one word only would answer the clear code once it is cleaned.
        String in = apply("stretch", TEXT);
        // Retries up to 20 times until at least two words are stretched, so cleaning one still
        // leaves the effect on and the screen answers 1.
        for (int i = 0; i < 20 && markedWords(in, "ـ") < 2; i++) in = apply("stretch", TEXT);
        actv_stretch a = open(actv_stretch.class, in);
        tapItem(a, 0);
        String word = ((TextView) a.findViewById(R.id.txt_word)).getText().toString();
        tap(a, R.id.btn_clean);
        // Clean strips every Maddah from the shown word at once, before apply is tapped.
        assertEquals(word.replace("ـ", ""), ((TextView) a.findViewById(R.id.txt_word)).getText().toString());
        assertEquals(1, applyScreen(a));
        // Only the tapped word: the same stretched letters may stand inside a later word too.
        assertEquals(in.replaceFirst(java.util.regex.Pattern.quote(word), word.replace("ـ", "")), result(a));
    }

    @Test
    public void tshkelCleanTakesTheMarksOffOneWord() throws Exception {
        // Tshkel marks a random count of letters, so it may mark one word only.
        String in = apply("tshkel", TEXT);
        // Retries until at least two words carry marks, so cleaning one still leaves the effect
        // on.
        for (int i = 0; i < 20 && markedWords(in, "\u064B-\u0652") < 2; i++) in = apply("tshkel", TEXT);
        actv_tshkel a = open(actv_tshkel.class, in);
        tapItem(a, 0);
        String word = ((TextView) a.findViewById(R.id.txt_word)).getText().toString();
        tap(a, R.id.btn_clean);
        // Removing the mark range leaves only the word's letters, which is what the cleaned word
        // must show.
        String plain = word.replaceAll("[\u064B-\u0652]", "");
        assertEquals(plain, ((TextView) a.findViewById(R.id.txt_word)).getText().toString());
        assertEquals(1, applyScreen(a));
        assertEquals(in.replaceFirst(java.util.regex.Pattern.quote(word), plain), result(a));
    }

    @Test
    public void symbolChangeReplacesTheChosenSymbolUntilTheEffectIsOff() throws Exception {
        // Symbol options are read from the "symbol" preferences file. "before" is committed before
        // main starts, so the effect already uses it.
        RuntimeEnvironment.getApplication().getSharedPreferences("symbol", 0).edit().putBoolean("before", true).commit();
        main m = mainWithStretch();
        String stretched = text(m);
        tapEffect(m, val.Symbol);
        // This is the text main hands the screen, and the screen shows all of it in txt_word_hs
        // once an item is tapped.
        String in = text(m);
        Intent started = openFromList(m, "Symbols between words");
        actv_symbol a = open(actv_symbol.class, started);
        tapItem(a, 0);
        TextView text = a.findViewById(R.id.txt_word_hs);
        assertEquals(in, text.getText().toString());
        // A draw of the same symbol changes nothing.
        for (int i = 0; i < 30 && in.equals(text.getText().toString()); i++) tap(a, R.id.btn_change);
        assertEquals(1, applyScreen(a));
        String symbols = "♥★☆✿❀♪✔❤☼";
        String out = result(a);
        // The new symbol may take a space beside it, and each one has a space before it.
        assertEquals(stretched, out.replaceAll("[" + symbols + "]", "").replaceAll(" +", " ").trim());
        // Change swaps one symbol for another, so the number of symbols stays the same.
        assertEquals(count(in, symbols), count(out, symbols));
        // After main takes the answer, taking the symbol effect off must still find and remove the
        // changed symbol, giving the stretched text back.
        answer(m, started, a);
        tapEffect(m, val.Symbol);
        assertEquals(stretched, text(m));
    }

    @Test
    public void tfiqitChangeWithANewSpaceComesOffBeforeTheSameMarkElsewhere() throws Exception {
        // A mark after every word, from two, so the new mark also stands alone elsewhere.
        RuntimeEnvironment.getApplication().getSharedPreferences("tfiqit", 0).edit().putString("chars", "؛,.")
                .putInt("size", 1).putInt("chose_size", 1).putInt("number_size", 1000).commit();
        // Stretch is on first, so removing punctuation must give back the stretched text.
        main m = mainWithStretch();
        String stretched = text(m);
        tapEffect(m, val.Tfiqit);
        Intent started = openFromList(m, "Punctuation");
        actv_tfiqit a = open(actv_tfiqit.class, started);
        tapItem(a, 0);
        TextView text = a.findViewById(R.id.txt_word_hs);
        // Taps change until the first mark, after "hello", is one of the two marks and stands
        // between spaces, the case this test is named for.
        for (int i = 0; i < 60 && !text.getText().toString().matches("(?s)hello [؛.] world.*"); i++) tap(a, R.id.btn_change);
        assertEquals(1, applyScreen(a));
        answer(m, started, a);
        tapEffect(m, val.Tfiqit);
        // Taking tfiqit off must also remove the space that came with the changed mark, so the
        // stretched text comes back exactly.
        assertEquals(stretched, text(m));
    }

    @Test
    public void tfiqitChangedEndDotComesOffWithSpaceBefore() throws Exception {
        // Marks with a space before them after some words, both marks among them, and the bare
        // "." that the effect puts at the end of the text.
        RuntimeEnvironment.getApplication().getSharedPreferences("tfiqit", 0).edit().putString("chars", "؛,.")
                .putBoolean("before", true).putInt("size", 1).putInt("chose_size", 1).putInt("number_size", 6).commit();
        main m = mainWithStretch();
        String stretched = text(m);
        tapEffect(m, val.Tfiqit);
        // Two taps take the effect off and put it back with a new random layout, up to 40 times.
        // The loop stops once both marks stand after a space and the text ends in a dot right
        // after a non-space char.
        for (int i = 0; i < 40 && !text(m).matches("(?s).* ؛.* \\..*[^ ]\\.|.* \\..* ؛.*[^ ]\\."); i++) {
            tapEffect(m, val.Tfiqit);
            tapEffect(m, val.Tfiqit);
        }
        Intent started = openFromList(m, "Punctuation");
        actv_tfiqit a = open(actv_tfiqit.class, started);
        // The last grid item is tapped, and change repeats until the text no longer ends in ".",
        // so the end dot is the mark that gets replaced.
        tapItem(a, ((GridView) a.findViewById(R.id.gv_chars)).getAdapter().getCount() - 1);
        TextView text = a.findViewById(R.id.txt_word_hs);
        for (int i = 0; i < 30 && text.getText().toString().endsWith("."); i++) tap(a, R.id.btn_change);
        assertEquals(1, applyScreen(a));
        answer(m, started, a);
        tapEffect(m, val.Tfiqit);
        assertEquals(stretched, text(m));
    }

    @Test
    public void tfiqitCleanRemovesOneMark() throws Exception {
        String in = apply("tfiqit", TEXT);
        actv_tfiqit a = open(actv_tfiqit.class, in);
        // tfiqit may add a single mark, in which case cleaning it leaves nothing to list.
        int items = ((GridView) a.findViewById(R.id.gv_chars)).getAdapter().getCount();
        tapItem(a, 0);
        tap(a, R.id.btn_clean);
        String marks = ".؛؟!:…";
        if (items > 1) {
            assertEquals(1, applyScreen(a));
            // Exactly one mark is gone, and deleting all marks still gives TEXT, so cleaning
            // removed the mark and nothing around it.
            assertEquals(count(in, marks) - 1, count(result(a), marks));
            assertEquals(TEXT, result(a).replaceAll("[" + marks + "]", ""));
        } else {
            // With its only item cleaned, the screen answers 6 instead of 1.
            assertEquals(6, applyScreen(a));
        }
    }

    @Test
    public void duplicateCleanRemovesOneRepeat() throws Exception {
        String in = apply("duplicate", TEXT);
        actv_duplicate a = open(actv_duplicate.class, in);
        int items = ((GridView) a.findViewById(R.id.gv_chars)).getAdapter().getCount();
        tapItem(a, 0);
        tap(a, R.id.btn_clean);
        if (items > 1) {
            assertEquals(1, applyScreen(a));
            // One repeat is gone, so the text is shorter than in but never shorter than TEXT,
            // which holds no repeats.
            assertTrue(result(a).length() < in.length());
            assertTrue(result(a).length() >= TEXT.length());
        } else {
            // With its only item cleaned, the duplicate screen answers 7.
            assertEquals(7, applyScreen(a));
        }
    }

    @Test
    public void cleaningEveryChangeTakesTheEffectOffInMain() throws Exception {
        main m = mainWithStretch();
        String stretched = text(m);
        tapEffect(m, val.Symbol);
        Intent started = openFromList(m, "Symbols between words");
        actv_symbol a = open(actv_symbol.class, started);
        int items = ((GridView) a.findViewById(R.id.gv_chars)).getAdapter().getCount();
        // Every listed change is cleaned in turn, so no changed symbol is left.
        for (int i = 0; i < items; i++) {
            tapItem(a, i);
            tap(a, R.id.btn_clean);
        }
        // With nothing left, the screen answers 5 and sends no "str" extra.
        assertEquals(5, applyScreen(a));
        assertNull(shadowOf(a).getResultIntent().getStringExtra("str"));
        answer(m, started, a);
        // On that code main switches the symbol button off and leaves the stretched text.
        assertFalse(m.findViewById(R.id.gridView1).findViewWithTag(val.Symbol).isSelected());
        assertEquals(stretched, text(m));
    }

    @Test
    public void cancelClosesWithNoResult() throws Exception {
        actv_garnish a = open(actv_garnish.class, apply("garnish", TEXT));
        tap(a, R.id.btn_cancel);
        assertTrue(a.isFinishing());
        // Cancel finishes at once with RESULT_CANCELED and no apply.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void tshkelPaintHighlightsTheMarkedLetters() throws Exception {
        actv_tshkel a = open(actv_tshkel.class, apply("tshkel", TEXT));
        Spanned word = (Spanned) ((TextView) a.findViewById(R.id.txt_word)).getText();
        BackgroundColorSpan[] spans = word.getSpans(0, word.length(), BackgroundColorSpan.class);
        // The first word is shown already painted, before any item is tapped.
        assertTrue(spans.length > 0);
        for (BackgroundColorSpan span : spans) {
            String painted = word.subSequence(word.getSpanStart(span), word.getSpanEnd(span)).toString();
            // Each painted span must cover at least one char outside the mark range, so a letter
            // is highlighted and not a mark alone.
            assertNotEquals("", painted.replaceAll("[\u064B-\u0652]", ""));
        }
    }

    @Test
    public void paintSwitchesTheHighlightOffAndOn() throws Exception {
        actv_garnish a = open(actv_garnish.class, apply("garnish", TEXT));
        TextView word = a.findViewById(R.id.txt_word);
        tapItem(a, 0);
        assertTrue(word.getText() instanceof android.text.Spanned
                && ((android.text.Spanned) word.getText()).getSpans(0, word.length(), Object.class).length > 0);
        // btn_paint toggles highlighting, and the new state shows on the next item tap: no span
        // after the first toggle, then exactly one after the second.
        tap(a, R.id.btn_paint);
        tapItem(a, 1);
        assertEquals(0, ((android.text.Spanned) word.getText()).getSpans(0, word.length(), android.text.style.BackgroundColorSpan.class).length);
        tap(a, R.id.btn_paint);
        tapItem(a, 0);
        assertEquals(1, ((android.text.Spanned) word.getText()).getSpans(0, word.length(), android.text.style.BackgroundColorSpan.class).length);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aShortWordInsideAnEarlierWordIsEditedAlone() throws Exception {
        // Two changes of the same letter each, the second in the short word.
        set_garnish.ListCharsGarnish.add(new item_char_two(0, "z", "Ż", 0));
        // Hand-built records fix which changes the screens list, and in what order, without a
        // random apply.
        set_garnish.ListCharsGarnish.add(new item_char_two(1, "z", "Ż", 0));
        set_duplicate.ListCharsDuplicate.add(new item_char_two(0, "y", "yy", 0));
        set_duplicate.ListCharsDuplicate.add(new item_char_two(1, "y", "yy", 0));
        // Each case gives the screen, its input and its expected result. The short last word also
        // occurs inside the first, longer word, so item 1 must be found in the last word.
        Object[][] cases = {{actv_garnish.class, "zŻa zŻ", "zŻa zz"}, {actv_duplicate.class, "xyyz xyy", "xyyz xy"},
                {actv_stretch.class, "كـتبة كـتب", "كـتبة كتب"}};
        for (Object[] c : cases) {
            Activity a = open((Class<Activity>) c[0], (String) c[1]);
            // Item 1 is the second record, the change inside the short word.
            tapItem(a, 1);
            tap(a, R.id.btn_clean);
            assertEquals(1, applyScreen(a));
            assertEquals(c[2], result(a));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aScreenRecreatedWhileLoadingOrLeftAndResumedKeepsItsList() throws Exception {
        set_garnish.ListCharsGarnish.add(new item_char_two(0, "z", "Ż", 0));
        set_garnish.ListCharsGarnish.add(new item_char_two(1, "z", "Ż", 0));
        Object[][] cases = {{actv_garnish.class, "zŻa bŻ", "zŻa bz"}, {actv_stretch.class, "كـتبة سـلام", "كـتبة سلام"}};
        for (Object[] k : cases) {
            Class<Activity> cls = (Class<Activity>) k[0];
            // Turned while its first load waits to run, then left with an edit and brought back.
            java.util.List<Runnable> held = new java.util.ArrayList<>();
            // overrideExecutor queues the async tasks instead of running them, so recreate()
            // happens while the first load is still pending. The held tasks run only after the
            // default executor is restored.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            ActivityController<Activity> c = Robolectric.buildActivity(cls,
                    new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("str", (String) k[1])).setup().recreate();
            ShadowPausedAsyncTask.overrideExecutor(null);
            held.forEach(Runnable::run);
            GridView gv = c.get().findViewById(R.id.gv_chars);
            // Both seeded changes must still be listed after the recreate.
            waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 2);
            tapItem(c.get(), 1);
            tap(c.get(), R.id.btn_clean);
            // The screen is left and brought back after the clean, and apply must still use the
            // cleaned list.
            c.pause().stop().restart().start().resume();
            assertEquals(1, applyScreen(c.get()));
            assertEquals(k[2], result(c.get()));
        }
    }

    @Test
    public void garnishFindsAnEditedLetterAgainBesideTheSameLetterUnchanged() throws Exception {
        // Garnish runs once, then its records are replaced with two known changes for the text
        // "zaŻ bŹ".
        apply("garnish", "zzzzz");
        set_garnish.ListCharsGarnish.clear();
        set_garnish.ListCharsGarnish.add(new item_char_two(0, "z", "Ż", 0));
        set_garnish.ListCharsGarnish.add(new item_char_two(1, "z", "Ź", 0));
        actv_garnish a = open(actv_garnish.class, "zaŻ bŹ");
        TextView word = a.findViewById(R.id.txt_word);
        // Change repeats until the first word reads "zaz": the edited letter at index 2 is back to
        // a plain z beside the unchanged z at index 0.
        for (int i = 0; i < 60 && !word.getText().toString().equals("zaz"); i++) tap(a, R.id.btn_change);
        tapItem(a, 1);
        tapItem(a, 0);
        Spanned shown = (Spanned) word.getText();
        // The highlight must start at index 2, the edited letter, and not at index 0, where the
        // same letter stands unchanged.
        assertEquals(2, shown.getSpanStart(shown.getSpans(0, shown.length(), BackgroundColorSpan.class)[0]));
    }

    @Test
    public void symbolChangeToALongerSymbolPutsItsSpaceAfterIt() throws Exception {
        // The symbol list holds a one-char and a two-char symbol, with "before" set.
        RuntimeEnvironment.getApplication().getSharedPreferences("symbol", 0).edit().putString("chars", "♥,★★")
                .putBoolean("before", true).putInt("pos", 1).commit();
        actv_symbol a = open(actv_symbol.class, apply("symbol", TEXT));
        TextView text = a.findViewById(R.id.txt_word_hs);
        // Change repeats until the longer symbol appears next to a space. Its space must come
        // after the whole symbol and never split it.
        for (int i = 0; i < 80 && !text.getText().toString().matches("(?s).*(★★ |★ ★).*"); i++) tap(a, R.id.btn_change);
        assertTrue(text.getText().toString(), text.getText().toString().contains("★★ "));
        assertFalse(text.getText().toString().contains("★ ★"));
    }
}
