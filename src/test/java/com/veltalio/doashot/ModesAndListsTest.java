/*
 * Drives the modes screen, the my-penances list, the in-app keyboard and the players list of
 * MainActivity. It checks what a free user and a premium user may choose, and how entries are
 * added, edited and removed. openModes reaches the modes screen from a signed-in start. List rows
 * are reached through findViewHolderForAdapterPosition, and each click on a row is followed by
 * idle before the next check. Results are read from the static lists and maps of Constants, from
 * SharedPreferences and from the database.
 */
package com.veltalio.doashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class ModesAndListsTest extends AppTestBase {

    /**
     * A missing id counts as not shown, so no NullPointerException is thrown.
     */
    private static boolean shows(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Signs in and taps start, which leaves the activity on the modes screen.
     */
    private static MainActivity openModes() throws Exception {
        MainActivity activity = launchSignedIn();
        tap(activity, R.id.btn_start);
        return activity;
    }

    @Test
    public void freeUserModes() throws Exception {
        MainActivity activity = openModes();
        // A free user sees the lock card over the hot mode, and its checkbox cannot be clicked;
        // tapping the mode row opens the buy page instead.
        assertTrue(shows(activity, R.id.card_over_hot));
        assertFalse(activity.findViewById(R.id.cb_hot).isClickable());
        tap(activity, R.id.rl_mod_hot);
        assertTrue("locked mode opens the buy page", shows(activity, R.id.btn_purchase));
        tap(activity, R.id.btn_cancel);

        // With no mode chosen, start shows err_select_mod in the first child of the custom toast
        // and stays on the modes screen.
        tap(activity, R.id.btn_startm);
        assertTrue(shows(activity, R.id.toast));
        assertEquals(activity.getString(R.string.err_select_mod),
                ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.toast)).getChildAt(0)).getText().toString());
        assertFalse(shows(activity, R.id.rl_players));

        // ts_btn selects every mode the user may play: for a free user, cb_classic and 40 get
        // checked while the locked 20 and 30 stay false. A second tap clears them all.
        tap(activity, R.id.ts_btn);
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_classic)).isChecked());
        assertTrue(Constants.currentCategories.get("40"));
        assertFalse(Constants.currentCategories.get("20"));
        assertFalse(Constants.currentCategories.get("30"));
        tap(activity, R.id.ts_btn);
        assertFalse(Constants.currentCategories.containsValue(true));

        // The info dialog text begins with the mode name on a line of its own.
        tap(activity, R.id.rl_info_mod);
        assertTrue(((TextView) activity.findViewById(R.id.text1)).getText().toString().startsWith("Classic\n"));
        tap(activity, R.id.btn_ok_mod);

        // Choosing classic sets category 10, so start now opens the players screen.
        tap(activity, R.id.rl_mod_classic);
        assertTrue(Constants.currentCategories.get("10"));
        tap(activity, R.id.btn_startm);
        assertTrue(shows(activity, R.id.rl_players));
        // rl_back is looked up inside rl_players so that the back control of that screen is the
        // one tapped.
        tap(activity.findViewById(R.id.rl_players), R.id.rl_back);
        assertFalse(shows(activity, R.id.rl_players));
    }

    @Test
    public void premiumUserChecksEveryMode() throws Exception {
        MainActivity activity = launchSignedIn();
        // Premium is set before the modes screen opens, so the screen is built without the lock
        // card and ts_btn checks the premium modes 20 and 70 as well.
        Constants.isPremium = "1";
        tap(activity, R.id.btn_start);
        assertFalse(shows(activity, R.id.card_over_hot));
        tap(activity, R.id.ts_btn);
        assertTrue(Constants.currentCategories.get("20"));
        assertTrue(Constants.currentCategories.get("70"));
    }

    @Test
    public void myPenancesAreEditedRemovedAndSaved() throws Exception {
        MainActivity activity = openModes();
        tap(activity, R.id.rl_edit_mine);
        // btn_kb_add saves sing and keeps the keyboard open for dance; btn_kb_confirm saves dance
        // and closes it. The next add appends an empty entry, as the asserted list shows.
        tap(activity, R.id.btn_add_penance);
        type(activity, "sing");
        tap(activity, R.id.btn_kb_add);
        type(activity, "dance");
        tap(activity, R.id.btn_kb_confirm);
        tap(activity, R.id.btn_add_penance);
        assertEquals(Arrays.asList("sing", "dance", ""), Constants.myPenances);

        RecyclerView list = activity.findViewById(R.id.list_my_penances);
        // The empty entry at position 2 goes at once, while removing sing at position 0 waits for
        // btn_al_yes.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_remove_item).performClick();
        idle(1000);
        assertEquals(2, Constants.myPenances.size());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_remove_item).performClick();
        idle(1000);
        View yes = activity.findViewById(R.id.btn_al_yes);
        yes.performClick();
        yes.performClick(); // a second tap while the dialog fades out
        idle(1000);
        // Two taps on yes remove only one entry, leaving dance alone.
        assertEquals(Arrays.asList("dance"), Constants.myPenances);

        // Tapping a row edits it: the typed text is appended, so s turns dance into dances, and -4
        // (KEYCODE_DONE) confirms the edit.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1000);
        type(activity, "s");
        press(activity, -4);
        tap(activity, R.id.btn_add_penance);
        // Leaving the list drops the empty entry added just before it. The rest is saved as JSON
        // in mPenancesString and as a list under the user's penances in the database.
        tap(activity.findViewById(R.id.rl_mypenances), R.id.rl_back);
        assertEquals(Arrays.asList("dances"), Constants.myPenances);
        assertEquals("[\"dances\"]", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("mPenancesString", null));
        assertEquals(Arrays.asList("dances"), stored("users/" + Constants.mUser.getUid() + "/penances"));
    }

    @Test
    public void keyboardKeys() throws Exception {
        MainActivity activity = launchSignedIn();
        tap(activity, R.id.ls_nickname);
        EditText field = activity.findViewById(R.id.et_keyboard);
        // -1 is KEYCODE_SHIFT: after one press both a and b come out as capitals, and a second
        // press goes back to lower case, which gives ABc d.
        press(activity, -1);
        type(activity, "ab");
        press(activity, -1);
        type(activity, "c d");
        assertEquals("ABc d", field.getText().toString());
        // With the cursor at the start, delete (-5) has nothing before it to remove.
        field.setSelection(0);
        press(activity, -5);
        assertEquals("ABc d", field.getText().toString());
        // The field takes at most 15 characters, so the 5 already there plus the 17 typed end at
        // 15.
        type(activity, "abcdefghijklmnopq");
        assertEquals(15, field.getText().length());
        // Done saves the field as the nickname and closes the keyboard.
        press(activity, -4);
        assertEquals(field.getText().toString(), Constants.nickname);
        assertFalse(shows(activity, R.id.rl_keyboardview));
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianLayoutForRussian() throws Exception {
        MainActivity activity = launchSignedIn();
        tap(activity, R.id.ls_nickname);
        type(activity, "да");
        // Under the ru qualifier the keyboard takes Cyrillic letters.
        assertEquals("да", ((EditText) activity.findViewById(R.id.et_keyboard)).getText().toString());
    }

    @Test
    public void freeUsersSixthPenanceOpensTheLimit() throws Exception {
        MainActivity activity = openModes();
        tap(activity, R.id.rl_edit_mine);
        // Five penances are added straight to the list, so the next add is the sixth for a free
        // user: a limit dialog shows, yes opens the buy page, and nothing is added.
        Constants.myPenances.addAll(Arrays.asList("a", "b", "c", "d", "e"));
        tap(activity, R.id.btn_add_penance);
        assertTrue(shows(activity, R.id.btn_yes));
        tap(activity, R.id.btn_yes);
        assertTrue(shows(activity, R.id.btn_purchase));
        assertEquals(5, Constants.myPenances.size());
    }

    @Test
    public void playersAreAddedAsChipsAndStartTheGame() throws Exception {
        MainActivity activity = openModes();
        tap(activity, R.id.rl_mod_classic);
        tap(activity, R.id.btn_startm);
        tap(activity, R.id.btn_start_game);
        // Starting with no players shows err_zero_players in the dialog message.
        assertEquals(activity.getString(R.string.err_zero_players), ((TextView) activity.findViewById(R.id.message)).getText().toString());
        tap(activity, R.id.btn_ok);

        tap(activity, R.id.btn_add_player);
        type(activity, "ann");
        tap(activity, R.id.btn_kb_add);
        type(activity, "ben");
        tap(activity, R.id.btn_kb_add);
        type(activity, "cy");
        tap(activity, R.id.btn_kb_confirm);
        assertEquals(Arrays.asList("ann", "ben", "cy"), Constants.players);

        RecyclerView list = activity.findViewById(R.id.list_players);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // The first two chips share one row, side by side, rather than taking a line each.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_remove_item).performClick();
        idle(1000);
        // Removing position 1 drops ben and keeps the rest in order.
        assertEquals(Arrays.asList("ann", "cy"), Constants.players);

        tap(activity, R.id.btn_start_game);
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the penances cleared, starting the game shows no_connection in dialog2.
        Constants.penances.clear();
        tap(activity, R.id.btn_start_game);
        assertEquals(activity.getString(R.string.no_connection),
                ((TextView) activity.findViewById(R.id.dialog2).findViewById(R.id.message)).getText().toString());
    }
}
