/*
 * Drives main under Robolectric as a user does: through its input field, the six effect buttons in
 * gridView1 and its toolbar buttons, checking txt_result after each step. Before each test the
 * effect lists are reset, the settings flag is cleared and a fresh main is started. Helpers reuse
 * settle and waitFor from EffectScreensTest to wait out the wait window each effect shows. Effects
 * draw at random, so assertions check shapes that hold for any draw, and tests commit preferences
 * where they need one known layout.
 */
package com.selbeto.garnishedkey;

import static com.selbeto.garnishedkey.EffectScreensTest.settle;
import static com.selbeto.garnishedkey.EffectScreensTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selbeto.garnishedkey.symbol.actv_symbol;
import com.selbeto.garnishedkey.tshkel.set_tshkel;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.values.val;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** main as the app builds it, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * All Arabic words, so stretch and tashkeel have letters to act on.
     */
    private static final String ARABIC = "كتب مكتبة الكاتب محمد سلام";
    /** Many letters of the seed rows, since duplicate skips each one at random. */
    private static final String RICH = ARABIC + " وادي دار زار ذاب hello world";
    /**
     * Kept so a test can pause and resume main around a settings change.
     */
    private ActivityController<main> controller;
    private main a;
    private EditText input;
    private TextView result;
    private GridView grid;

    @Before
    public void start() {
        get_list.resetAll();
        // A static flag that outlives a test, so a true value from aSavedSettingReachesTheEffect
        // must not reach the next one.
        get_boolean.bChangeSettings = false;
        startWith(new Intent(RuntimeEnvironment.getApplication(), main.class));
    }

    private void startWith(Intent intent) {
        controller = Robolectric.buildActivity(main.class, intent).setup();
        a = controller.get();
        input = a.findViewById(R.id.edtText);
        result = a.findViewById(R.id.txt_result);
        grid = a.findViewById(R.id.gridView1);
        // Runs whatever main posted during setup, such as filling the input from a shared intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.view.View button(String tag) {
        return grid.findViewWithTag(tag);
    }

    private void tapEffect(String tag) throws Exception {
        button(tag).performClick();
        settle(a);
    }

    /**
     * Idles the looper only once, which is enough for buttons that start no effect task.
     */
    private void tap(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingMirrorsTheInputWhileNoEffectIsOn() {
        input.setText("hello " + ARABIC);
        assertEquals("hello " + ARABIC, result.getText().toString());
        // The grid holds the six effect buttons.
        assertEquals(6, grid.getChildCount());
    }

    @Test
    public void eachButtonAppliesAndRemovesItsEffect() throws Exception {
        input.setText(RICH);
        // One pattern per button, in val.tagAllButtons order. For entries 1 to 4, deleting the
        // pattern from the result must give the input back, so those effects only add chars.
        // Entries 0 and 5 are never read.
        String[] marks = {"[^ ]", val.Maddah, "[\u064B-\u0652]", "[♥★☆✿❀♪✔❤☼]", "[.؛؟!:…]", "[^ ]"};
        for (int i = 0; i < val.tagAllButtons.length; i++) {
            String tag = val.tagAllButtons[i];
            tapEffect(tag);
            assertTrue(tag, button(tag).isSelected());
            // Every effect must change the text, or the button check alone would pass on a no-op.
            assertNotEquals(tag, input.getText().toString(), result.getText().toString());
            if (i > 0 && i < 5) {
                assertEquals(tag, input.getText().toString(), result.getText().toString().replaceAll(marks[i], ""));
            }
            tapEffect(tag);
            assertFalse(tag, button(tag).isSelected());
            // Taking the effect off gives the input back exactly.
            assertEquals(tag, input.getText().toString(), result.getText().toString());
        }
    }

    @Test
    public void effectsStackAndTheLastRemovalGivesTheInputBack() throws Exception {
        input.setText(ARABIC);
        tapEffect(val.Stretch);
        tapEffect(val.Shadah);
        String both = result.getText().toString();
        // The result holds both a Maddah and a mark at once.
        assertTrue(both.contains(val.Maddah) && both.matches("(?s).*[\u064B-\u0652].*"));
        tapEffect(val.Stretch);
        assertFalse(result.getText().toString().contains(val.Maddah));
        // Taking stretch off leaves tashkeel on.
        assertTrue(button(val.Shadah).isSelected());
        tapEffect(val.Shadah);
        assertEquals(ARABIC, result.getText().toString());
    }

    @Test
    public void aRepeatedWordWithDollarOrBackslashTakesGarnishAndDuplicate() throws Exception {
        // $ and \ are special in regex replacement strings; this word comes twice so garnish and
        // duplicate can act on it.
        String text = "Pay $5 a\\b or $5 a\\b " + RICH;
        input.setText(text);
        for (String tag : new String[]{val.Garnish, val.Duplicate}) {
            tapEffect(tag);
            assertTrue(tag, button(tag).isSelected());
            // Keeping only $ and \ must give them in their original order, two of each.
            assertEquals(tag, "$\\$\\", result.getText().toString().replaceAll("[^$\\\\]", ""));
            tapEffect(tag);
            assertEquals(tag, text, result.getText().toString());
        }
    }

    @Test
    public void stretchAfterTashkeelStretchesMarkedLettersAndComesOff() throws Exception {
        // Every letter that may take a mark gets one, so each place for a Maddah is marked.
        a.getSharedPreferences("tshkel", Context.MODE_PRIVATE).edit()
                .putInt("size", 1).putInt("chose_size", 1).putInt("number_size", 1000).commit();
        // The tashkeel and stretch preferences above are committed before either effect runs.
        a.getSharedPreferences("stretch", Context.MODE_PRIVATE).edit()
                .putInt("size", 1).putInt("chose_size", 1).putInt("number_size", 1000).commit();
        input.setText("سافر خالد إلى المدينة وزار دار الكتب ورأى رجالا كثيرين");
        tapEffect(val.Shadah);
        String marked = result.getText().toString();
        tapEffect(val.Stretch);
        assertTrue(button(val.Stretch).isSelected());
        // At least one Maddah must come straight after a mark.
        assertTrue(result.getText().toString().matches("(?s).*[\u064B-\u0652]" + val.Maddah + ".*"));
        // Never between a lam, marked or not, and the alif after it.
        assertFalse(result.getText().toString().matches("(?s).*ل[\u064B-\u0652]*" + val.Maddah + "+ا.*"));
        tapEffect(val.Stretch);
        // Taking stretch off must give back the marked text with its marks intact.
        assertEquals(marked, result.getText().toString());
    }

    @Test
    public void textUnderTwoCharactersLeavesTheButtonOff() throws Exception {
        // A one-char text leaves the garnish button off and the result as typed.
        input.setText("k");
        tapEffect(val.Garnish);
        assertFalse(button(val.Garnish).isSelected());
        assertEquals("k", result.getText().toString());
        // Random has nothing to wait for either.
        tap(R.id.btnRand);
        assertNotEquals(android.view.View.VISIBLE, a.findViewById(R.id.waitWindow).getVisibility());
    }

    @Test
    public void takingAnEffectOffLeavesTheRestOfTheText() throws Exception {
        // A dollar sign as the only symbol, special in regex replacements.
        a.getSharedPreferences("symbol", Context.MODE_PRIVATE).edit().putString("chars", "$").commit();
        // Punctuation at word starts only, so the text's end takes the dot.
        a.getSharedPreferences("tfiqit", Context.MODE_PRIVATE).edit().putString("chars", "؛").putInt("pos", 1).commit();
        input.setText("hello world. " + ARABIC);
        // Stretch stays on, so each removal gives the stretched text back.
        tapEffect(val.Stretch);
        String stretched = result.getText().toString();
        // A symbol with a dollar sign.
        tapEffect(val.Symbol);
        assertTrue(result.getText().toString().contains("$"));
        tapEffect(val.Symbol);
        assertEquals(stretched, result.getText().toString());
        // The dot that punctuation adds at the end, beside the text's own.
        tapEffect(val.Tfiqit);
        assertTrue(result.getText().toString().endsWith("."));
        tapEffect(val.Tfiqit);
        assertEquals(stretched, result.getText().toString());
        // Tashkeel's marks after its list was emptied, as after a restart.
        tapEffect(val.Shadah);
        set_tshkel.ListCharsTshkelat.clear();
        tapEffect(val.Shadah);
        assertEquals(stretched, result.getText().toString());
    }

    /**
     * True only when every given button is selected; true for no tags.
     */
    private boolean allOn(String... tags) {
        for (String t : tags) if (!button(t).isSelected()) return false;
        return true;
    }

    @Test
    public void randomAppliesTheSavedSetOneAfterAnother() throws Exception {
        // g_rand_type holds a comma-joined list of val tags that random applies.
        a.getSharedPreferences("g_rand", Context.MODE_PRIVATE).edit()
                .putString("g_rand_type", val.Shadah + "," + val.Symbol + "," + val.Duplicate).commit();
        input.setText(RICH);
        tapEffect(val.Garnish);
        tap(R.id.btnRand);
        // Random applies the listed effects one after another, so the test waits for all three
        // buttons before it reads the text.
        waitFor(() -> allOn(val.Shadah, val.Symbol, val.Duplicate));
        settle(a);
        String out = result.getText().toString();
        assertTrue(out.matches("(?s).*[\u064B-\u0652].*"));
        assertTrue(out.matches("(?s).*[♥★☆✿❀♪✔❤☼].*"));
        // Random starts from the input: the garnish applied before is gone.
        assertFalse(button(val.Garnish).isSelected());
        // The input ends in "hello world", and with symbols deleted the result still ends there.
        assertTrue(out, out.replaceAll("[♥★☆✿❀♪✔❤☼]", "").endsWith("hello world"));
    }

    @Test
    public void randomWithNothingSavedAppliesTheDefaultSet() throws Exception {
        input.setText(RICH);
        tap(R.id.btnRand);
        // The last step hides the wait. Stretch finds no place for a Maddah once marks or symbols
        // follow every letter, and duplicate may keep none of the few letters garnish leaves it,
        // so only the others are certain.
        waitFor(() -> a.findViewById(R.id.waitWindow).getVisibility() != android.view.View.VISIBLE);
        assertTrue(allOn(val.Garnish, val.Shadah, val.Symbol));
        // Tfiqit stays off after random with nothing saved.
        assertFalse(button(val.Tfiqit).isSelected());
    }

    @Test
    public void theListOpensTheChosenEffectAndTakesItsAnswer() throws Exception {
        tap(R.id.btnList);
        // With no effect on, the list only shows a toast.
        assertEquals("Apply an effect first", ShadowToast.getTextOfLatestToast());

        input.setText(ARABIC);
        // Stretch first: after symbols it may find no place for a Maddah.
        tapEffect(val.Stretch);
        tapEffect(val.Symbol);
        tap(R.id.btnList);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Only effects that are on are listed: stretch and symbol here.
        assertEquals(2, menu.getMenu().size());
        // The two entries may come in either order, so the symbol entry is picked by its title.
        MenuItem symbol = menu.getMenu().getItem(0).getTitle().equals("Symbols between words") ? menu.getMenu().getItem(0) : menu.getMenu().getItem(1);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(symbol);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(actv_symbol.class.getName(), started.getComponent().getClassName());
        // The screen gets main's current result, not the input.
        assertEquals(result.getText().toString(), started.getStringExtra("str"));

        // Code 1 with a "str" extra replaces the result text.
        shadowOf(a).receiveResult(started, 1, new Intent().putExtra("str", "edited text"));
        settle(a);
        assertEquals("edited text", result.getText().toString());

        // The symbol screen's clear code takes the symbol effect off.
        shadowOf(a).receiveResult(started, val.CodeClearSymbol, new Intent());
        settle(a);
        assertFalse(button(val.Symbol).isSelected());
        assertTrue(button(val.Stretch).isSelected());
    }

    @Test
    public void copyAndShareSendTheResult() {
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        tap(R.id.btnCopy);
        tap(R.id.btnSharing);
        // With an empty input, copy and share do nothing.
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(shadowOf(a).getNextStartedActivity());

        input.setText("hello world");
        tap(R.id.btnCopy);
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(R.id.btnSharing);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("hello world", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pasteFillsAnEmptyInputAndALongPressAlwaysPastes() {
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "from the clipboard"));
        tap(R.id.btnPaste);
        assertEquals("from the clipboard", input.getText().toString());

        input.setText("mine");
        // A tap does not overwrite a non-empty input; it only shows a toast.
        tap(R.id.btnPaste);
        assertEquals("mine", input.getText().toString());
        assertEquals("Long press to paste over the text", ShadowToast.getTextOfLatestToast());
        // A long press pastes over the text.
        a.findViewById(R.id.btnPaste).performLongClick();
        assertEquals("from the clipboard", input.getText().toString());
    }

    @Test
    public void editingWithAnEffectOnAsksFirst() throws Exception {
        input.setText(ARABIC);
        tapEffect(val.Stretch);
        String stretched = result.getText().toString();

        // A letter typed within the text; keeping the old text puts the caret back where it was.
        input.setSelection(5);
        input.getText().insert(5, "x");
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Neutral keeps the old text: the typed x goes, the caret returns to 5 and the stretched
        // result stays.
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ARABIC, input.getText().toString());
        assertEquals(5, input.getSelectionEnd());
        assertEquals(stretched, result.getText().toString());

        input.setText("new text");
        ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Positive takes the new text, switches stretch off and mirrors the input again.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new text", result.getText().toString());
        assertFalse(button(val.Stretch).isSelected());
    }

    @Test
    public void sharedTextFillsTheInputAtStart() {
        // A send intent carrying plain text fills both the input and the result at start.
        startWith(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(RuntimeEnvironment.getApplication(), main.class).putExtra(Intent.EXTRA_TEXT, "shared words"));
        assertEquals("shared words", input.getText().toString());
        assertEquals("shared words", result.getText().toString());
    }

    @Test
    public void settingsOpensThePreferences() {
        tap(R.id.btnSetting);
        assertEquals(preference_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSavedSettingReachesTheEffect() throws Exception {
        input.setText(ARABIC);
        tapEffect(val.Symbol);
        // Pausing main stands in for leaving it to change settings.
        controller.pause();
        // The symbol section saves a list of one symbol, as its save button does.
        a.getSharedPreferences("symbol", Context.MODE_PRIVATE).edit().putString("chars", "☂").commit();
        // The flag set before resume makes main switch its effects off, so the symbol button is
        // off and the input shows.
        get_boolean.bChangeSettings = true;
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button(val.Symbol).isSelected());
        assertEquals(ARABIC, result.getText().toString());
        // The next apply uses the saved list, so the only symbol is the one just saved.
        tapEffect(val.Symbol);
        String out = result.getText().toString();
        assertTrue(out, out.contains("☂"));
        assertEquals(ARABIC, out.replace("☂", ""));
    }
}
