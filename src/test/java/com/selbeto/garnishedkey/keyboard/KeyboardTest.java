/*
 * Drives the keyboard service garnish_btn_input against an EditText in a separate activity window,
 * the way another app's editor is connected on a device. start resets the static caches and the
 * settings flag, builds the service, replaces its inflater, inflates the keyboard view and gives
 * the editor and the keyboard a window each. startInput then hands the editor's input connection
 * to the service and fires the two start callbacks in the system's order. Tests tap grid buttons
 * found by tag, pass the keyboard's mWait to settle, then read the note, the Go button's label or
 * the editor. PickerShadow records whether the input method picker was asked for.
 */
package com.selbeto.garnishedkey.keyboard;

import static com.selbeto.garnishedkey.EffectScreensTest.settle;
import static com.selbeto.garnishedkey.EffectScreensTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.preference_activity;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.values.val;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The keyboard shown in another app's editor, through the real service and a real EditText. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardTest.PickerShadow.class)
public class KeyboardTest {
    /** Robolectric's input method manager, noting when the picker is asked for. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static so the test can read what the shadow recorded, and reset in start because it
         * outlives a single test.
         */
        static boolean shown;

        /**
         * Only sets the flag in place of Robolectric's picker, so a test can assert the keyboard
         * asked for it.
         */
        @Implementation
        protected void showInputMethodPicker() {
            shown = true;
        }
    }

    /**
     * Arabic words with one Latin word, so effects that act on Arabic letters have something to
     * change and Latin text is present to stay unchanged.
     */
    private static final String TEXT = "كتب مكتبة الكاتب محمد سلام وادي دار زار ذاب hello";
    private garnish_btn_input ime;
    private garnish_btn_view keys;
    private EditText editor;

    @Before
    public void start() {
        // The list caches and bChangeSettings are static, so without this reset a list or flag
        // left by one test would reach the next.
        get_list.resetAll();
        get_boolean.bChangeSettings = false;
        PickerShadow.shown = false;
        // create() only runs onCreate; the input view is inflated by hand below.
        ime = Robolectric.buildService(garnish_btn_input.class).create().get();
        // On a device the service's inflater works in the service itself; Robolectric's works in
        // the application.
        ReflectionHelpers.setField(ime, "mInflater", android.view.LayoutInflater.from(ime).cloneInContext(ime));
        // Kept as keys so tests reach its grid, note, Go button and mWait directly.
        keys = (garnish_btn_view) ime.onCreateInputView();
        // The other app's window holds its editor; the keyboard gets a window of its own, as on a
        // device, which also lays its grid out.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(app);
        app.setContentView(editor);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(keys);
        // Runs the work posted to the main looper so both windows are laid out before a test looks
        // for buttons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts input on the editor, as the system does, for an app of that package. */
    private void startInput(String text, String packageName) {
        // Set before the connection is made, so the start callbacks find this text in the editor.
        editor.setText(text);
        EditorInfo info = new EditorInfo();
        info.packageName = packageName;
        // No system binds the editor here, so the service's started connection is set by
        // reflection; it has to be in place before the callbacks below use it.
        ReflectionHelpers.setField(ime, "mStartedInputConnection", editor.onCreateInputConnection(info));
        // onStartInput then onStartInputView, both with restarting false, in the order the system
        // calls them.
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
    }

    private View button(String tag) {
        // Grid buttons carry their effect name as the tag, for example val.Stretch.
        return keys.gridView.findViewWithTag(tag);
    }

    private void tap(View v) throws Exception {
        v.performClick();
        // Each tap is followed by settle on the keyboard's mWait, so asserts see the effect's
        // result.
        settle(keys.mWait);
    }

    @Test
    public void theNoteShowsTheEditorsText() {
        startInput(TEXT, "com.other.app");
        assertEquals(TEXT, keys.txt_Note.getText().toString());
        assertEquals("Apply", keys.btn_Go.getText().toString());
        // With empty text the Go button asks for text instead of applying.
        startInput("", "com.other.app");
        assertEquals("Select text", keys.btn_Go.getText().toString());
    }

    @Test
    public void aGridButtonAppliesAndRemovesItsEffectAndGoSendsIt() throws Exception {
        startInput(TEXT, "com.other.app");
        tap(button(val.Stretch));
        assertTrue(button(val.Stretch).isSelected());
        String stretched = keys.txt_Note.getText().toString();
        assertTrue(stretched.contains(val.Maddah));
        // Removing every Maddah gives the text back, so stretching only inserts Maddah; a second
        // tap deselects the button and restores the text.
        assertEquals(TEXT, stretched.replace(val.Maddah, ""));

        tap(button(val.Stretch));
        assertFalse(button(val.Stretch).isSelected());
        assertEquals(TEXT, keys.txt_Note.getText().toString());

        tap(button(val.Shadah));
        String marked = keys.txt_Note.getText().toString();
        assertNotEquals(TEXT, marked);
        tap(keys.btn_Go);
        // Go writes the note's current text into the editor.
        assertEquals(marked, editor.getText().toString());
    }

    @Test
    public void randomAppliesTheSavedSetOneAfterAnother() throws Exception {
        // Saves a random set of three effects, comma-joined, where the random button reads it.
        ime.getSharedPreferences("g_rand", Context.MODE_PRIVATE).edit()
                .putString("g_rand_type", val.Shadah + "," + val.Symbol + "," + val.Duplicate).commit();
        startInput(TEXT, "com.other.app");
        tap(keys.findViewById(R.id.btn_Rand));
        // The effects are applied one after another, so the test waits until all three buttons are
        // selected.
        waitFor(() -> button(val.Shadah).isSelected() && button(val.Symbol).isSelected() && button(val.Duplicate).isSelected());
        String out = keys.txt_Note.getText().toString();
        // A tashkeel mark in U+064B–U+0652 and one of the listed symbols show that both effects
        // ran.
        assertTrue(out.matches("(?s).*[\u064B-\u0652].*"));
        assertTrue(out.matches("(?s).*[♥★☆✿❀♪✔❤☼].*"));
    }

    @Test
    public void aSymbolListSavedWhileMainIsAwayReachesTheKeyboard() throws Exception {
        startInput(TEXT, "com.other.app");
        tap(button(val.Symbol));
        // Applying and removing Symbol first means an old list was in use before the new one is
        // saved.
        tap(button(val.Symbol));
        // The symbol section saves a list of one symbol, as its save button does.
        ime.getSharedPreferences("symbol", Context.MODE_PRIVATE).edit().putString("chars", "☂").commit();
        // Raising the flag makes the next startInput pick up the saved list; stripping the one
        // symbol then gives the text back, so no other symbol was used.
        get_boolean.bChangeSettings = true;
        startInput(TEXT, "com.other.app");
        tap(button(val.Symbol));
        String out = keys.txt_Note.getText().toString();
        assertTrue(out, out.contains("☂"));
        assertEquals(TEXT, out.replace("☂", ""));
    }

    @Test
    public void settingsAndKeyboardButtons() throws Exception {
        startInput(TEXT, "com.other.app");
        tap(keys.findViewById(R.id.btn_Setting));
        assertEquals(preference_activity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        tap(keys.findViewById(R.id.btn_Keyboard));
        assertTrue(PickerShadow.shown);
    }

    @Test
    public void inThisAppsOwnEditorTheKeyboardRefuses() throws Exception {
        // In the app's own package the keyboard shows a refusal note, selects no effect, asks for
        // the picker, leaves the editor as it was on Go and starts no activity.
        startInput(TEXT, "com.selbeto.garnishedkey");
        assertEquals("The keyboard cannot be used inside Garnished Key", keys.txt_Note.getText().toString());
        assertEquals("Apply", keys.btn_Go.getText().toString());
        tap(button(val.Garnish));
        assertFalse(button(val.Garnish).isSelected());
        assertTrue(PickerShadow.shown);
        tap(keys.btn_Go);
        assertEquals(TEXT, editor.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
