/*
 * Opens each settings section as a user does: preference_activity's list, a tap on one row, then
 * pref_details_activity built from the Intent the list fired. Helpers tap a view and idle the main
 * looper, confirm the latest dialog, and read SharedPreferences files and db_adapter tables
 * directly, so a test checks both what a screen shows and what it saved. The row editors
 * pref_garnish_add and pref_duplicate_add are built from the Intents their list screens fire, and
 * tests check that they finish only on valid input. get_boolean.bChangeSettings is reset before
 * each test, because several tests assert that a save or delete raises it.
 */
package com.selbeto.garnishedkey.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.db.db_adapter;
import com.selbeto.garnishedkey.preference_activity;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.values.val;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings, opened as a user does: preference_activity's list, then a section. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Application context, used for preferences and the notification manager.
     */
    private Context app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static and outlives a test, so it is cleared here for the asserts that a
        // save raises it.
        get_boolean.bChangeSettings = false;
    }

    /** Taps the section's row in the list and opens the screen the list starts for it. */
    private Activity openSection(int index) {
        Activity list = Robolectric.buildActivity(preference_activity.class).setup().get();
        ListView lv = list.findViewById(android.R.id.list);
        // getView builds the row's view for the index, and performItemClick treats it as a tap on
        // that row.
        lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
        Intent started = shadowOf(list).getNextStartedActivity();
        // On the default narrow screen the tap starts pref_details_activity rather than showing
        // the section in place.
        assertEquals(pref_details_activity.class.getName(), started.getComponent().getClassName());
        // Building the details screen from the started Intent shows the section for that index.
        return Robolectric.buildActivity(pref_details_activity.class, started).setup().get();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, such as toasts, dialogs or list
        // refreshes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static db_adapter db() {
        db_adapter d = new db_adapter(RuntimeEnvironment.getApplication());
        d.open();
        return d;
    }

    private static int rows(Cursor c) {
        // The count is read before the cursor is closed, so callers can pass a fresh cursor
        // straight in.
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void theListOpensEachSectionInItsOwnScreen() {
        // Expected view for each list index in order; Symbol and Tfiqit share gv_symbol, and
        // Garnish and Duplicate each show a ListView.
        int[] views = {R.id.checkBox_1, android.R.id.list, R.id.radioGroup_char, R.id.gv_tshkel, R.id.gv_symbol,
                R.id.gv_symbol, android.R.id.list, R.id.gv_random, R.id.txt_google_play};
        String[] titles = {"General", "Garnish", "Stretch", "Tashkeel", "Symbol", "Tfiqit", "Duplicate", "Random", "About"};
        for (int i = 0; i < views.length; i++) {
            Activity a = openSection(i);
            assertNotNull("section " + i, a.findViewById(views[i]));
            assertEquals(titles[i], ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-land")
    public void aWideScreenShowsTheSectionBesideTheList() {
        Activity list = Robolectric.buildActivity(preference_activity.class).setup().get();
        assertNotNull(list.findViewById(R.id.checkBox_1));
        ListView lv = list.findViewById(android.R.id.list);
        // Row 7 is the Random section, as the titles in the first test show.
        lv.performItemClick(lv.getAdapter().getView(7, null, lv), 7, 7);
        // Pending fragment transactions are run before idling, so the fragment's views exist when
        // the asserts look for them.
        list.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // No activity is started; the fragment in R.id.details shows index 7 and the section's own
        // title bar is hidden.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(7, ((pref_details_fargment) list.getFragmentManager().findFragmentById(R.id.details)).getShownIndex());
        assertNotNull(list.findViewById(R.id.gv_random));
        assertEquals(View.GONE, list.findViewById(R.id.linTitleBar).getVisibility());
    }

    @Test
    public void generalSavesTheNotificationBoxAndActsAtOnce() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity a = openSection(val.indexSettings);
        CheckBox box = a.findViewById(R.id.checkBox_1);
        // The box starts checked; saving it unchecked stores false under show_notification,
        // removes the notification and raises the settings flag.
        assertTrue(box.isChecked());
        box.setChecked(false);
        tap(a, R.id.btn_save);
        assertFalse(prefs("settings").getBoolean("show_notification", true));
        assertEquals(0, shadowOf(nm).size());
        assertTrue(get_boolean.bChangeSettings);
        // Recovery, once confirmed, checks the box again and posts one notification carrying the
        // app's title.
        tap(a, R.id.btn_recovery);
        confirm();
        assertTrue(box.isChecked());
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Garnished Key", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void garnishRulesAreAddedEditedAndDeleted() {
        Activity a = openSection(val.indexGarnish);
        ListView lv = a.findViewById(android.R.id.list);
        assertEquals(val.CREATE_TABLE_GARNISH.length, lv.getAdapter().getCount());

        tap(a, R.id.btn_add);
        Intent add = shadowOf(a).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(pref_garnish_add.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.edt_char)).setText("q");
        ((EditText) editor.findViewById(R.id.edt_chars)).setText("q,ǫ,,ʠ");
        ((RadioButton) editor.findViewById(R.id.radio_pos_3)).setChecked(true);
        tap(editor, R.id.btn_save);
        assertTrue(editor.isFinishing());
        assertTrue(get_boolean.bChangeSettings);
        db_adapter d = db();
        // Choosing radio_pos_3 saves the place as -1.
        assertEquals(-1, d.get_pos("q"));

        // Back on the list, the new row is first (newest first); edit it.
        a = openSection(val.indexGarnish);
        lv = a.findViewById(android.R.id.list);
        // Rows are listed newest first, so index 0 is the row just added.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("q,ǫ,ʠ", ((TextView) row.findViewById(R.id.txt_lst_char)).getText().toString());
        row.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        editor = Robolectric.buildActivity(pref_garnish_add.class, edit).setup().get();
        assertEquals("q", ((EditText) editor.findViewById(R.id.edt_char)).getText().toString());
        ((RadioButton) editor.findViewById(R.id.radio_pos_2)).setChecked(true);
        tap(editor, R.id.btn_save);
        // Choosing radio_pos_2 changes the place to 1.
        assertEquals(1, d.get_pos("q"));

        row.findViewById(R.id.btn_del).performClick();
        confirm();
        // get_pos gives -2 once the letter has no row, and the list is back to the seed count.
        assertEquals(-2, d.get_pos("q"));
        assertEquals(val.CREATE_TABLE_GARNISH.length, lv.getAdapter().getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEditToALetterWithARuleForAnyPlaceIsRefused() {
        Object[][] editors = {{val.indexGarnish, pref_garnish_add.class, "A"}, {val.indexDuplicate, pref_duplicate_add.class, "ا"}};
        for (Object[] e : editors) {
            Activity a = openSection((int) e[0]);
            ListView lv = a.findViewById(android.R.id.list);
            // Edits the first row of the Garnish list, then of the Duplicate list.
            lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_edit).performClick();
            Activity editor = Robolectric.buildActivity((Class<? extends Activity>) e[1], shadowOf(a).getNextStartedActivity()).setup().get();
            ((EditText) editor.findViewById(R.id.edt_char)).setText((String) e[2]);
            ((RadioButton) editor.findViewById(R.id.radio_pos_2)).setChecked(true);
            tap(editor, R.id.btn_save);
            assertFalse(editor.isFinishing());
            assertEquals("This letter already has a rule for any place", ShadowToast.getTextOfLatestToast());
        }
        // Each letter still has exactly one row, so nothing was saved.
        assertEquals(1, db().get_count_char("A"));
        assertEquals(1, db().get_count_char_duplicate("ا"));
    }

    @Test
    public void ruleEditorsKeepTypedValuesOnReturn() {
        for (Class<? extends Activity> cls : new Class[]{pref_garnish_add.class, pref_duplicate_add.class}) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
            ((EditText) c.get().findViewById(R.id.edt_char)).setText("q");
            // A full pause to resume cycle must keep the typed letter in the field.
            c.pause().stop().restart().start().resume();
            assertEquals("q", ((EditText) c.get().findViewById(R.id.edt_char)).getText().toString());
        }
    }

    @Test
    public void ruleEditorsRefuseAnEmptyField() {
        for (Class<? extends Activity> cls : new Class[]{pref_garnish_add.class, pref_duplicate_add.class}) {
            Activity editor = Robolectric.buildActivity(cls).setup().get();
            ((EditText) editor.findViewById(R.id.edt_chars)).setText("x,y");
            tap(editor, R.id.btn_save);
            assertFalse(editor.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please set the"));
            // A custom place needs a number from 2 to 99.
            ((EditText) editor.findViewById(R.id.edt_char)).setText("x");
            ((RadioButton) editor.findViewById(R.id.radio_pos_4)).setChecked(true);
            ((EditText) editor.findViewById(R.id.edt_pos)).setText("1");
            tap(editor, R.id.btn_save);
            assertFalse(editor.isFinishing());
            assertEquals("Enter a number from 2 to 99", ShadowToast.getTextOfLatestToast());
        }
        // -2 shows no row for x was saved by either editor.
        assertEquals(-2, db().get_pos("x"));
    }

    @Test
    public void theSeedRowsComeBack() {
        db_adapter d = db();
        // Deletes row id 1 in both tables, then confirms recovery in each section; both tables are
        // back to their seed counts.
        d.delete_garnish(1);
        d.delete_duplicate(1);
        for (int index : new int[]{val.indexGarnish, val.indexDuplicate}) {
            Activity a = openSection(index);
            tap(a, R.id.btn_recovery);
            confirm();
        }
        assertEquals(val.CREATE_TABLE_GARNISH.length, rows(d.fetch_all_garnish()));
        assertEquals(val.CREATE_TABLE_DUPLICATE.length, rows(d.fetch_all_duplicate()));
    }

    @Test
    public void duplicateRulesAreAddedEditedAndDeleted() {
        Activity a = openSection(val.indexDuplicate);
        ListView lv = a.findViewById(android.R.id.list);
        assertEquals(val.CREATE_TABLE_DUPLICATE.length, lv.getAdapter().getCount());
        tap(a, R.id.btn_add);
        Activity editor = Robolectric.buildActivity(pref_duplicate_add.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.edt_char)).setText("ف");
        ((EditText) editor.findViewById(R.id.edt_chars)).setText("ڤ");
        ((RadioButton) editor.findViewById(R.id.radio_stretch_4)).setChecked(true);
        ((EditText) editor.findViewById(R.id.edt_stretch)).setText("3");
        tap(editor, R.id.btn_save);
        assertTrue(editor.isFinishing());
        db_adapter d = db();
        // With no place radio chosen, the row is saved with place 0.
        assertEquals(0, d.get_pos_duplicate("ف"));

        a = openSection(val.indexDuplicate);
        lv = a.findViewById(android.R.id.list);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Stretch only at letter number 3", ((TextView) row.findViewById(R.id.txt_max_char)).getText().toString());
        row.findViewById(R.id.btn_edit).performClick();
        editor = Robolectric.buildActivity(pref_duplicate_add.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((RadioButton) editor.findViewById(R.id.radio_pos_3)).setChecked(true);
        tap(editor, R.id.btn_save);
        // radio_pos_3 changes the place to -1, as it does in the Garnish editor.
        assertEquals(-1, d.get_pos_duplicate("ف"));

        // Cleared here so the assert below shows that the delete alone raises the flag.
        get_boolean.bChangeSettings = false;
        row.findViewById(R.id.btn_del).performClick();
        confirm();
        assertEquals(-2, d.get_pos_duplicate("ف"));
        assertTrue(get_boolean.bChangeSettings);
    }

    @Test
    public void stretchSavesItsChoices() {
        Activity a = openSection(val.indexStretch);
        ((RadioButton) a.findViewById(R.id.radio_chr_2)).setChecked(true);
        ((EditText) a.findViewById(R.id.edt_chars)).setText("بت");
        ((RadioButton) a.findViewById(R.id.radio_len_2)).setChecked(true);
        ((android.widget.SeekBar) a.findViewById(R.id.seekBar_stretch_len)).setProgress(3);
        tap(a, R.id.btn_save);
        SharedPreferences p = prefs("stretch");
        assertEquals("ب,ت", p.getString("chars", ""));
        // radio_len_2 is saved as chose_len 1, and the seek bar's progress 3 as len.
        assertEquals(1, p.getInt("chose_len", 0));
        assertEquals(3, p.getInt("len", 1));
        tap(a, R.id.btn_recovery);
        confirm();
        // Recovery, once confirmed, clears the saved letters to an empty string.
        assertEquals("", prefs("stretch").getString("chars", ""));
    }

    /** Checks the grid's first cell and deletes it. */
    private static String deleteFirst(Activity a, int grid) {
        GridView gv = a.findViewById(grid);
        int before = gv.getAdapter().getCount();
        String first = ((com.selbeto.garnishedkey.items.item_char) gv.getAdapter().getItem(0)).getChar();
        // Tapping a cell selects it for deletion; the grid must then hold one item fewer, and the
        // deleted item's char is returned.
        gv.getChildAt(0).performClick();
        tap(a, R.id.btn_del);
        assertEquals(before - 1, gv.getAdapter().getCount());
        return first;
    }

    @Test
    public void tshkelDeletesAMarkAndSaves() {
        Activity a = openSection(val.indexTshkel);
        // Deleting with nothing selected only shows a hint.
        tap(a, R.id.btn_del);
        assertEquals("Tap marks to select them", ShadowToast.getTextOfLatestToast());
        // The deleted item's char is compared with the saved list after any Maddah is removed from
        // it.
        String gone = deleteFirst(a, R.id.gv_tshkel).replace(val.Maddah, "");
        ((CheckBox) a.findViewById(R.id.checkBox_4)).setChecked(true);
        tap(a, R.id.btn_save);
        SharedPreferences p = prefs("tshkel");
        assertFalse(p.getString("chars", "").contains(gone));
        // Seven marks remain after the deletion, and checkBox_4 is saved as last_word.
        assertEquals(7, p.getString("chars", "").split(",").length);
        assertTrue(p.getBoolean("last_word", false));
    }

    @Test
    public void symbolAddsDeletesAndSaves() {
        Activity a = openSection(val.indexSymbol);
        tap(a, R.id.btn_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The add dialog's view is an EditText; the trailing comma is dropped, leaving ☂ added at
        // the end of the list.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("☂,");
        confirm();
        String gone = deleteFirst(a, R.id.gv_symbol);
        ((RadioButton) a.findViewById(R.id.radio_pos_2)).setChecked(true);
        tap(a, R.id.btn_save);
        SharedPreferences p = prefs("symbol");
        assertTrue(p.getString("chars", "").endsWith(",☂"));
        assertFalse(p.getString("chars", "").contains(gone));
        // radio_pos_2 is saved as pos 1, and the first symbol no longer appears in the saved list.
        assertEquals(1, p.getInt("pos", 2));
    }

    @Test
    public void tfiqitSavesItsChoices() {
        Activity a = openSection(val.indexTfiqit);
        CheckBox dot = a.findViewById(R.id.checkBox_3);
        // checkBox_3 is saved as add_dot and checkBox_1 as before.
        assertEquals(View.VISIBLE, dot.getVisibility());
        dot.setChecked(false);
        ((CheckBox) a.findViewById(R.id.checkBox_1)).setChecked(true);
        tap(a, R.id.btn_save);
        SharedPreferences p = prefs("tfiqit");
        assertFalse(p.getBoolean("add_dot", true));
        assertTrue(p.getBoolean("before", false));
        // The marks were not changed, so the default tfiqit list is saved comma-joined.
        assertEquals(String.join(",", com.selbeto.garnishedkey.ultis.default_chars.defaultTfiqit()), p.getString("chars", ""));
    }

    @Test
    public void randomSavesTheChosenEffects() {
        Activity a = openSection(val.indexRandom);
        GridView gv = a.findViewById(R.id.gv_random);
        tap(a, R.id.btn_save);
        // Saving with fewer than two effects chosen is refused.
        assertEquals("Choose at least two effects", ShadowToast.getTextOfLatestToast());
        gv.getChildAt(0).findViewById(R.id.lin_char).performClick(); // garnish
        gv.getChildAt(3).findViewById(R.id.lin_char).performClick(); // symbol
        gv.getChildAt(4).findViewById(R.id.lin_char).performClick(); // tfiqit, which unchecks symbol
        tap(a, R.id.btn_save);
        // Symbol was unchecked by choosing Tfiqit, so only Garnish and Tfiqit are saved, in grid
        // order.
        assertEquals(val.Garnish + "," + val.Tfiqit, prefs("g_rand").getString("g_rand_type", ""));
    }

    @Test
    public void aboutShowsItsText() {
        Activity a = openSection(val.indexAbout);
        // The About section shows its store link text.
        assertEquals("Garnished Key on Google Play", ((TextView) a.findViewById(R.id.txt_google_play)).getText().toString());
    }
}
