/*
 * Plays the game screen end to end: each test signs in, goes through the main menu with chosen
 * modes and players, and builds GameActivity from the intent the menu started. Cards advance by
 * tapping the card area. The tests then check shown text, the activity's private deck, Constants
 * and the next started activity, covering dealing, bonus and purchase dialogs, history, players
 * joining and leaving mid-game, a storage file with a chained card, and leaving the game.
 */
package com.veltalio.doashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.ads.UnityAds;
import com.veltalio.doashot.models.Penance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameTest extends AppTestBase {

    /** Signs in, picks the modes and players on the main menu, and taps Start game. */
    static GameActivity startGame(boolean premium, String[] modes, String... players) throws Exception {
        MainActivity main = launchSignedIn();
        Constants.isPremium = premium ? "1" : "0";
        tap(main, R.id.btn_start);
        // Modes are put into Constants while the mode screen opened by btn_start is showing,
        // before btn_startm confirms them.
        for (String mode : modes) Constants.currentCategories.put(mode, true);
        tap(main, R.id.btn_startm);
        Constants.players.addAll(Arrays.asList(players));
        tap(main, R.id.btn_start_game);
        // Robolectric only records activity starts, so the game is built from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle(1000);
        return game;
    }

    static String text(GameActivity game, int id) {
        return text(game.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<Penance> deck(GameActivity game) {
        // Reads the private field by reflection and returns the activity's own list object, not a
        // copy.
        return ReflectionHelpers.getField(game, "penancesList");
    }

    @Test
    public void playThroughTheDeckToThePause() throws Exception {
        GameActivity game = startGame(false, new String[]{"10"}, "ann", "ben", "cy");
        assertEquals("First round: everyone toasts and drinks.", text(game, R.id.tx_penance));
        assertEquals("Classic", text(game, R.id.tt));
        // Size taken once; the loop taps exactly that many times, after which the pause dialog is
        // expected.
        int cards = deck(game).size();
        List<String> shown = new ArrayList<>();
        boolean bonusSeen = false;
        for (int i = 0; i < cards; i++) {
            String card = text(game, R.id.tx_penance);
            shown.add(card);
            assertFalse(card.contains("@@@"));
            if (text(game, R.id.tt).equals("Bonus")) {
                bonusSeen = true;
                assertTrue(game.findViewById(R.id.tt_cat).isShown());
                assertEquals(40, ((android.view.ViewGroup) game.findViewById(R.id.stars_screen)).getChildCount());
            }
            tap(game, R.id.rl_penance);
            // i == 9 means ten taps so far, and exactly one ad must have been shown by then.
            if (i == 9) assertEquals("an ad after the tenth card", 1, UnityAds.shownCount);
        }
        assertTrue(bonusSeen);
        SoundPool sounds = ReflectionHelpers.getField(game, "soundPool");
        // The click sound must have been played at least once during the taps.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.click0));

        assertEquals(game.getString(R.string.tt_pause_game), text(game, R.id.title));
        tap(game, R.id.btn_ok);
        assertTrue(game.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseDialogFollowsABonusCard() throws Exception {
        GameActivity game = startGame(false, new String[]{"10"}, "ann", "ben");
        List<Penance> deck = deck(game);
        int bonus = 0;
        while (!deck.get(bonus).getCategory().equals("00")) bonus++;
        for (int i = 0; i <= bonus; i++) tap(game, R.id.rl_penance);
        assertTrue(game.findViewById(R.id.btn_purchase).isShown());
    }

    @Test
    public void playersModeCardShowsItsAuthorAndFlag() throws Exception {
        GameActivity game = startGame(true, new String[]{"50"}, "ann", "ben");
        // Bounded by the deck size so the loop ends even if no Players card comes.
        for (int i = 0; i < deck(game).size() && !text(game, R.id.tt).equals("Players"); i++) tap(game, R.id.rl_penance);
        assertTrue(game.findViewById(R.id.rlp_penance).isShown());
        assertTrue(Arrays.asList("Marta", "Sam").contains(text(game, R.id.txplayer_penance)));
    }

    @Test
    public void historyListsShownCardsNewestFirst() throws Exception {
        GameActivity game = startGame(false, new String[]{"10"}, "ann", "ben");
        tap(game, R.id.rl_penance);
        tap(game, R.id.rl_penance);
        String newest = text(game, R.id.tx_penance);
        tap(game, R.id.btn_list_penances);
        RecyclerView list = game.findViewById(R.id.list_rpenances);
        View first = list.getChildAt(0);
        // Two taps after the first card make three shown cards, numbered newest first: row 0 reads
        // "3.", row 2 reads "1.".
        assertEquals("3.", text(first, R.id.item_list_count));
        assertEquals(newest, text(first, R.id.item_list_penance));
        assertEquals("1.", text(list.getChildAt(2), R.id.item_list_count));
    }

    @Test
    public void playersInGame() throws Exception {
        GameActivity game = startGame(false, new String[]{"10"}, "ann", "ben");
        tap(game, R.id.btn_list_players);
        View panel = game.findViewById(R.id.rl_gameplayers);
        tap(panel, R.id.btn_add_player);
        // Typed through the in-app keyboard's key codes, one per character.
        type(game, "cy");
        tap(game, R.id.btn_kb_confirm);
        assertEquals(Arrays.asList("ann", "ben", "cy"), Constants.players);
        tap(panel, R.id.rl_back);
        assertEquals(game.getString(R.string.qm_kidding_players), text(game, R.id.message));
        tap(game, R.id.btn_ok);

        tap(game, R.id.btn_list_players);
        panel = game.findViewById(R.id.rl_gameplayers);
        RecyclerView list = panel.findViewById(R.id.list_players);
        // Removing position 2 before 1 keeps the lower adapter positions unchanged while the list
        // shrinks.
        for (int player = 2; player > 0; player--) {
            tap(list.findViewHolderForAdapterPosition(player).itemView, R.id.btn_remove_item);
            assertTrue(text(game, R.id.msg_tx).endsWith(" leaves the game?"));
            View yes = game.findViewById(R.id.btn_al_yes);
            yes.performClick();
            yes.performClick(); // a second tap while the dialog fades out
            idle(1000);
        }
        // Only the first player remains, so the extra tap at each dialog removed nobody more.
        assertEquals(Arrays.asList("ann"), Constants.players);
        tap(panel, R.id.rl_back);
        assertEquals(game.getString(R.string.tx_end_game_oneplayer) + " ann", text(game, R.id.message));
    }

    @Test
    public void aChainedCardAloneStillDeals() throws Exception {
        // Points storage at a new folder holding a single card with a nextPenance, written before
        // the game loads its cards.
        java.nio.file.Files.writeString(new java.io.File(newStorage(), "1.json").toPath(),
                "{\"10100\":{\"en\":\"a\",\"nextPenance\":{\"en\":\"b\"}}}");
        GameActivity game = startGame(true, new String[]{"10"}, "ann", "ben");
        assertEquals("a", text(game, R.id.tx_penance));
        tap(game, R.id.rl_penance);
        // The chained card is dealt next even though the deck holds no other card.
        assertEquals("b", text(game, R.id.tx_penance));
    }

    @Test
    public void leaveAsksThenReturnsToTheMenuWithoutSplash() throws Exception {
        GameActivity game = startGame(false, new String[]{"10"}, "ann", "ben");
        tap(game, R.id.btn_back_g);
        // No keeps the game open; only the second attempt, confirmed with yes, finishes it.
        tap(game, R.id.btn_al_no);
        assertFalse(game.isFinishing());
        tap(game, R.id.btn_back_g);
        tap(game, R.id.btn_al_yes);
        assertTrue(game.isFinishing());
        Intent intent = shadowOf(game).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Shown without idling past the splash, unlike launch, so the return skips it.
        assertTrue(main.findViewById(R.id.btn_start).isShown());
    }
}
