/*
 * Checks the rules that turn loaded data into a game: category codes taken from penance ids, a
 * Penance built from DataPenance for each language, the categories a deck holds for the chosen
 * modes, the @@@ player placeholders, the chip layout of the players list, DatabaseUtils defaults,
 * and the language list. game fills the static Constants state that the menu would leave, using
 * stubs/storage/1.json, and builds GameActivity over it. categories reads the deck through
 * GameTest.deck.
 */
package com.veltalio.doashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltalio.doashot.adapters.ListLangAdapter;
import com.veltalio.doashot.models.DataPenance;
import com.veltalio.doashot.models.Penance;
import com.veltalio.doashot.utils.DatabaseUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RulesTest extends AppTestBase {

    /** A game built straight from the state the menu leaves: 1.json's penances, modes and players. */
    private static GameActivity game(boolean premium, String... modes) throws Exception {
        // The path is relative to the working directory the tests run in.
        try (FileReader json = new FileReader("stubs/storage/1.json")) {
            Constants.penances = new Gson().fromJson(json, new TypeToken<HashMap<String, DataPenance>>() {}.getType());
        }
        Constants.isPremium = premium ? "1" : "0";
        // Modes are keys of currentCategories set to true; the two players, ann and ben, fill the
        // @@@ placeholders.
        for (String mode : modes) Constants.currentCategories.put(mode, true);
        Constants.players.addAll(Arrays.asList("ann", "ben"));
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static Set<String> categories(GameActivity game) {
        Set<String> categories = new HashSet<>();
        // A set, so each category counts once however many cards carry it.
        for (Penance penance : GameTest.deck(game)) categories.add(penance.getCategory());
        return categories;
    }

    @Test
    public void categories() {
        // The category is taken from the start of the id, so 30123 gives 30; a null id gives 10.
        assertEquals("30", Constants.getCategory("30123"));
        assertEquals("10", Constants.getCategory(null));
        // 10 maps to index 0 and 90 to 8, while 00 comes last at 9.
        assertEquals(Integer.valueOf(0), Constants.getCategoryIndex("10"));
        assertEquals(Integer.valueOf(8), Constants.getCategoryIndex("90"));
        assertEquals(Integer.valueOf(9), Constants.getCategoryIndex("00"));
    }

    @Test
    public void penanceFromData() {
        // Only the second and fifth texts are set here: drink and bevi.
        DataPenance data = new DataPenance("", "drink", "", "", "bevi", "", "", "", "", null);
        Penance plain = new Penance("10007", data);
        // Without a static value the penance has no fixed position and reports 0.
        assertFalse(plain.hasStaticPosition());
        assertEquals(0, plain.getStaticPosition());
        assertFalse(plain.hasChildPenance());
        assertEquals("drink", plain.getText());

        // setStatic takes the position as a string, and 3 is read back as the number 3.
        data.setStatic("3");
        data.setNextPenance(new DataPenance("", "again", "", "", "ancora", "", "", "", "", null));
        Constants.currentLanguage = "it";
        Penance chained = new Penance("30001", data);
        assertEquals(3, chained.getStaticPosition());
        assertEquals("bevi", chained.getText());
        // The chained penance reads its text in the same language and takes category 30 and id
        // 30001 from its parent.
        assertEquals("ancora", chained.getNextPenance().getText());
        assertEquals("30", chained.getNextPenance().getCategory());
        assertEquals("30001", chained.getNextPenance().getId());

        // For pt the English text comes back, here drink.
        Constants.currentLanguage = "pt";
        assertEquals("drink", new Penance("10007", data).getText());
    }

    @Test
    public void hardcoreWithoutClassicAddsSpecialAndOwnPenances() throws Exception {
        // The own penance is added before game() builds the activity.
        Constants.myPenances.add("my own");
        GameActivity game = game(true, "60", "40");
        // Modes 60 and 40 without 10 give a deck that also holds 80 and 90, plus the own penance.
        assertEquals(new HashSet<>(Arrays.asList("60", "80", "90", "40")), categories(game));
        assertTrue(GameTest.deck(game).stream().anyMatch(p -> p.getText().equals("my own")));
    }

    @Test
    public void premiumDeckKeepsChainsAndStaticsWithoutBonus() throws Exception {
        GameActivity game = game(true, "10", "60");
        // With 10 among the modes, 90 is added but 80 is not.
        assertEquals(new HashSet<>(Arrays.asList("10", "60", "90")), categories(game));
        List<Penance> deck = GameTest.deck(game);
        // The fixed first-round card opens this deck.
        assertEquals("First round: everyone toasts and drinks.", deck.get(0).getText());
        for (int i = 0; i < deck.size(); i++)
            if (deck.get(i).hasChildPenance()) assertEquals(deck.get(i).getNextPenance(), deck.get(i + 1));

        // Three @@@ with two players: the first two take ann and ben in either order, and the
        // third finds no player left and becomes Someone.
        String card = game.buildPenance(new Penance("10", "10", "@@@, @@@, @@@"));
        assertTrue(card.equals("ann, ben, Someone") || card.equals("ben, ann, Someone"));
    }

    @Test
    public void chipsWrapIntoRowsAndScroll() throws Exception {
        MainActivity activity = launchSignedIn();
        // Names of the keyboard's longest, 15 characters: Robolectric measures text at a pixel a character.
        for (int i = 10; i < 40; i++) Constants.players.add("Player number" + i);
        tap(activity, R.id.btn_start);
        tap(activity, R.id.rl_mod_classic);
        tap(activity, R.id.btn_startm);
        RecyclerView list = activity.findViewById(R.id.list_players);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());
        assertEquals("a chip keeps the width it measured", first.getMeasuredWidth(), first.getWidth());
        assertEquals("a chip keeps the height it measured", first.getMeasuredHeight(), first.getHeight());
        // The last laid-out chip sits on a lower row, and with 30 chips fewer than 30 children
        // exist.
        View wrapped = list.getChildAt(list.getChildCount() - 1);
        assertTrue(wrapped.getTop() > first.getTop());
        assertTrue("rows past the bottom are not laid out", list.getChildCount() < 30);

        // Scrolling far past the end must stop at the last chip: position 29 comes into view, its
        // bottom plus margin meets the bottom padding of the list, and position 0 is no longer the
        // first child.
        list.scrollBy(0, 100000);
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(29, list.getChildAdapterPosition(last));
        assertEquals(list.getHeight() - list.getPaddingBottom(), last.getBottom() + ((RecyclerView.LayoutParams) last.getLayoutParams()).bottomMargin);
        assertTrue(list.getChildAdapterPosition(list.getChildAt(0)) > 0);
    }

    @Test
    public void databaseDefaults() {
        Integer[] version = new Integer[1];
        // The version arrives through a callback, so idle lets it run; with nothing set in the
        // database the version is 1.
        DatabaseUtils.getStorageVersion(v -> version[0] = v);
        idle(10);
        assertEquals(Integer.valueOf(1), version[0]);
        FirebaseDatabase.getInstance().getReference("utils/storageVersion").setValue(4);
        DatabaseUtils.getStorageVersion(v -> version[0] = v);
        idle(10);
        assertEquals(Integer.valueOf(4), version[0]);
        // A null first argument gives back the default x.
        assertEquals("x", DatabaseUtils.getStringValue(null, "x"));
        // A null list writes nothing, so no users node appears.
        DatabaseUtils.addUserPenances(null);
        assertNull(stored("users"));
    }

    @Test
    public void languageListShowsFlagsAndNames() throws Exception {
        MainActivity activity = launch();
        // Eight codes, us among them; each row must show a flag, and all eight names must differ.
        ListLangAdapter adapter = new ListLangAdapter(activity, Constants.getListLangs(), new String[]{"it", "en", "es", "de", "fr", "ru", "us", "pt"});
        Set<String> names = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            names.add(((TextView) row.findViewById(R.id.tx_i)).getText().toString());
            assertTrue(((android.widget.ImageView) row.findViewById(R.id.img_i)).getDrawable() != null);
        }
        assertEquals("each language shows its own name", 8, names.size());
        assertTrue(names.containsAll(Arrays.asList("Italiano", "English", "Español", "Deutsch", "Français", "Русский", "Português")));
    }
}
