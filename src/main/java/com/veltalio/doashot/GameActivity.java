/*
 * Runs one party-game session: it builds a shuffled deck of penance cards from the shared
 * `Constants` data and deals one card per tap. Each card's `@@@` markers are filled with player
 * names, and the screen's colours, title and extra panels are switched to match the card's
 * category. `setupPenances` must run before the first `updatePenance`, because dealing reads
 * `penancesList` by the shared `index` counter. Along the way it plays a click sound, shows ads
 * and a premium offer to non-premium users, and edits the shared player list. It also handles Play
 * Billing purchase callbacks that store the premium flag.
 */
package com.veltalio.doashot;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.veltalio.doashot.adapters.CardListAdapter;
import com.veltalio.doashot.adapters.PlayersAdapter;
import com.veltalio.doashot.immersive.ImmersiveDialog;
import com.veltalio.doashot.immersive.ImmersiveKeyboard;
import com.veltalio.doashot.immersive.StarsScreen;
import com.veltalio.doashot.models.DataPenance;
import com.veltalio.doashot.models.Penance;
import com.veltalio.doashot.utils.AppUtils;
import com.veltalio.doashot.utils.ViewUtils;
import com.veltalio.doashot.utils.ViewUtils2;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private final Handler mHideHandler = new Handler();
    /**
     * Reapplies the immersive full-screen flags; `ViewUtils.delayedHide` schedules it on
     * `mHideHandler` after each touch on the content view.
     */
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        public void run() {
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };
    private ImageView imgpPlayer;
    private TextView txpPlayer;
    private RelativeLayout rlpPlayer;
    private TextView txPenance;
    private TextView title,txExit,titleCat;
    private Button btnList,btnPlayers;
    private RecyclerView recyclerViewPlayers;
    private ImmersiveDialog immersiveDialog;
    private PlayersAdapter mPlayersAdapter;
    private ImmersiveKeyboard immersiveKeyboard;
    private StarsScreen starsScreen;

    private int soundId;
    private SoundPool soundPool;
    private FrameLayout mContentView;
    /**
     * Deal order of the session's cards, filled by `setupPenances` and read at position `index`.
     */
    private final List<Penance> penancesList = new ArrayList<>();
    /**
     * Final texts of the cards already dealt, with names substituted, in deal order. Because
     * `updatePenance` adds one entry before incrementing `index`, entry `index` is always the card
     * on screen.
     */
    private final List<String> oldPenancesList = new ArrayList<>();
    /**
     * Position of the next card to deal; it is also the number of cards dealt so far.
     */
    private int index = 0;
    /**
     * Maps a category index from `Constants.getCategoryIndex` to one of the seven style slots used
     * by the arrays below. For example, indexes 0, 1 and 8 all use slot 0, and index 7 uses slot 4
     * (purple colours and the hardcore title).
     */
    private final int[] mIndexes = {0,0,1,2,3,4,5,4,0,6};
    private final int[] mBackground = {R.color.mt_green,R.color.mt_red,R.color.mt_cyan,R.color.mt_yellow,R.color.mt_purple,R.color.mt_orange,R.color.mt_bonus};
    private final int[] mSrcPlayers = {R.drawable.ic_list_players_green,R.drawable.ic_list_players_red,R.drawable.ic_list_players_cyan,R.drawable.ic_list_players_yellow,R.drawable.ic_list_players_purple,R.drawable.ic_list_players_orange,R.drawable.ic_list_players_bonus};
    private final int[] mSrcPenances = {R.drawable.ic_list_penances_green,R.drawable.ic_list_penances_red,R.drawable.ic_list_penances_cyan,R.drawable.ic_list_penances_yellow,R.drawable.ic_list_penances_purple,R.drawable.ic_list_penances_orange,R.drawable.ic_list_penances_bonus};
    private final int[] mBg = {R.drawable.background_green,R.drawable.background_red,R.drawable.background_cyan,R.drawable.background_yellow,R.drawable.background_purple,R.drawable.background_orange,R.drawable.background_bonus};
    private final int[] mTitles = {R.string.tg_mod_classic,R.string.tg_mod_hot,R.string.tg_mod_mine,R.string.tg_mod_players,R.string.tg_mod_hardcore,R.string.tg_mod_never,R.string.tg_mod_bonus};

    /**
     * Holding lists used only while the deck is being built; they keep cards that need a fixed
     * position or a follow-up card until the shuffled base deck exists.
     */
    private final List<Penance> penancesWithChild = new ArrayList<>(),penancesStatic = new ArrayList<>(),penancesStaticWithChild = new ArrayList<>();

    /**
     * Set when a player is added from the in-game list, and cleared once the warning dialog has
     * been shown.
     */
    private boolean addedNewPlayers = false;
    /**
     * Style slot currently applied, or -1 before the first card, so the first call to
     * `changeCategoryColors` always paints.
     */
    private int currentCatIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.updateImmersive(getWindow().getDecorView());
        // Applies the immersive flags at once, without waiting for a real focus event.
        onWindowFocusChanged(true);
        setContentView(R.layout.activity_game);

        Constants.currentActivity = Constants.GAME;

        // The special hardcore flag is set to true only when hardcore is chosen and the free
        // classic mode is not; in every other case it is reset to false.
        if(!Constants.currentCategories.get(Constants.MOD_CLASSIC_FREE)&&Constants.currentCategories.get(Constants.MOD_HARDCORE)){
            Constants.currentCategories.put(Constants.MOD_HARDCORE_SPECIAL, true);
        }else{
            Constants.currentCategories.put(Constants.MOD_HARDCORE_SPECIAL, false);
        }

        mContentView = findViewById(R.id.fullscreen_content_game);

        ViewUtils.setShadowBackground(findViewById(R.id.rl_game_content));

        mContentView.setOnTouchListener((v, motionEvent) -> {
            // Delayed removal of status and navigation bar
            ViewUtils.delayedHide(mHideHandler, mHidePart2Runnable);
            return false;
        });

        title = findViewById(R.id.tt);
        titleCat = findViewById(R.id.tt_cat);
        txExit = findViewById(R.id.tx_clear);
        immersiveDialog = findViewById(R.id.dialog);

        //StarScreen
        starsScreen = findViewById(R.id.stars_screen);

        // Blank names are dropped before the deck is built, so `buildPenance` never substitutes an
        // empty player.
        clearPlayersList();
        setupPenances();

        findViewById(R.id.btn_back_g).setOnClickListener(v->{
            immersiveDialog.setLayout(R.layout.alert_leavegame).setCancelable(false).show();
            immersiveDialog.findViewById(R.id.btn_al_yes)
                    .setOnClickListener(view -> {
                        immersiveDialog.dismiss();
                        returnToMainActivity();
                    });
            immersiveDialog.findViewById(R.id.btn_al_no)
                    .setOnClickListener(view -> immersiveDialog.dismiss());
        });

        btnList = findViewById(R.id.btn_list_penances);
        btnList.setOnClickListener(v-> showPenancesList());

        btnPlayers = findViewById(R.id.btn_list_players);
        btnPlayers.setOnClickListener(v-> showPlayersList());

        txPenance = findViewById(R.id.tx_penance);
        findViewById(R.id.rl_penance).setOnClickListener(v-> updatePenance());

        //PLAYER INFO

        rlpPlayer = findViewById(R.id.rlp_penance);
        imgpPlayer = findViewById(R.id.imgplayer_penance);
        txpPlayer = findViewById(R.id.txplayer_penance);

        // Deals the first card. At index 0 this skips the sound, the animation, the ad and the
        // buy-page steps.
        updatePenance();

        setupAd();

        immersiveKeyboard = new ImmersiveKeyboard(this);

        initSoundPool();
    }

    private void initSoundPool(){
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(audioAttributes)
                .build();
        soundId = soundPool.load(this,R.raw.click0,1);
    }

    /**
     * Removes every empty-string name from the shared player list and reports whether any were
     * removed. The removal goes through the iterator, so the list is changed safely while it is
     * being walked.
     */
    private boolean clearPlayersList(){
        boolean isCleared = false;
        Iterator<String> iterator = Constants.players.iterator();
        while (iterator.hasNext()){
            if(iterator.next().equals("")) {
                iterator.remove();
                isCleared = true;
            }
        }
        return isCleared;
    }

    /**
     * Finishes both this screen and the live `MainActivity`, then starts a fresh `MainActivity`,
     * so the home screen is rebuilt with the current shared state.
     */
    private void returnToMainActivity(){
        finish();
        if(MainActivity.mActivity!= null){
            MainActivity.mActivity.finish();
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition( 0, R.anim.up_bottom);
    }

    /**
     * Slides in an overlay listing the texts already dealt. The adapter gets a copy, so cards
     * dealt later do not change an open list.
     */
    private void showPenancesList(){
        View view = getLayoutInflater().inflate(R.layout.lg_penances,null);
        mContentView.addView(view);
        RelativeLayout rl = view.findViewById(R.id.rl_listpenances);

        ViewUtils.setShadowBackground(view.findViewById(R.id.rlg_c_penances));
        ViewUtils.slideToStart(rl, this,R.anim.right_left);

        view.findViewById(R.id.rl_back).setOnClickListener(v-> ViewUtils.removeViewBack(view,rl,this,mContentView));

        RecyclerView list = view.findViewById(R.id.list_rpenances);
        list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new CardListAdapter(new ArrayList<>(oldPenancesList),true));
    }

    private void showPlayersList(){
        View view = getLayoutInflater().inflate(R.layout.lg_players,null);
        mContentView.addView(view);
        RelativeLayout rl = view.findViewById(R.id.rl_gameplayers);

        ViewUtils.setShadowBackground(view.findViewById(R.id.rlg_c_players));
        ViewUtils.slideToStart(rl, this,R.anim.right_left);

        // When the overlay closes, the game is checked against the edited player list. With zero
        // players or one player the game ends; with two or more after an addition, a warning is
        // shown unless blank entries had to be removed.
        view.findViewById(R.id.rl_back).setOnClickListener(v->{
            ViewUtils.removeViewBack(view,rl,this,mContentView);
            if(Constants.players.size() == 0){
                showEndGameZeroPlayers();
            }else if(Constants.players.size() == 1){
                showEndGameOnePlayers();
            }else if(Constants.players.size() > 1 && addedNewPlayers){
                if(!clearPlayersList()){
                    showNewPlayerDialog();
                }
            }
        });

        recyclerViewPlayers = view.findViewById(R.id.list_players);
        recyclerViewPlayers.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager =
                ViewUtils2.Companion.getChipsLayoutManager(this);
        recyclerViewPlayers.setLayoutManager(layoutManager);

        // Tapping a chip opens the custom keyboard on that name. The first callback only stores
        // the edit. The second callback stores it, appends a blank entry and reopens the editor on
        // that entry, so several names can be typed in a row.
        mPlayersAdapter = new PlayersAdapter(this,immersiveDialog) {
            @Override
            public void itemClick(int position) {
                immersiveKeyboard.register(recyclerViewPlayers, 10,150,15, Constants.players.get(position),getString(R.string.player), s -> {
                    Constants.players.set(position, s);
                    notifyDataSetChanged();
                }, s -> {
                    Constants.players.set(position, s);
                    Constants.players.add("");
                    notifyDataSetChanged();
                    itemClick(Constants.players.size()-1);
                });
            }
        };
        recyclerViewPlayers.setAdapter(mPlayersAdapter);

        RelativeLayout rlAdd = view.findViewById(R.id.btn_add_player);
        rlAdd.setOnClickListener(v-> addPlayer());
    }

    private void showEndGamePenances(){
        AppUtils.showNeutralDialog(immersiveDialog,getString(R.string.tt_pause_game),getString(R.string.tx_pause_game), v -> returnToMainActivity());
    }
    private void showEndGameZeroPlayers(){
        AppUtils.showNeutralDialog(immersiveDialog,getString(R.string.notice),getString(R.string.tt_end_game), v -> returnToMainActivity());
    }

    private void showEndGameOnePlayers(){
        // Names the remaining player, taken from position 0 of the shared list.
        AppUtils.showNeutralDialog(immersiveDialog,getString(R.string.tt_end_game),getString(R.string.tx_end_game_oneplayer)+" "+Constants.players.get(0), v -> returnToMainActivity());
    }

    private void showNewPlayerDialog(){
        AppUtils.showNeutralDialog(immersiveDialog,"",getString(R.string.qm_kidding_players),v-> immersiveDialog.dismiss());
        addedNewPlayers = false;
    }

    /**
     * The blank entry is added to the shared list, so both this adapter and `MainActivity`'s
     * adapter are refreshed. The editor then opens on the new last position.
     */
    private void addPlayer(){
        Constants.players.add("");
        mPlayersAdapter.notifyDataSetChanged();
        MainActivity.mPlayersAdapter.notifyDataSetChanged();
        mPlayersAdapter.itemClick(Constants.players.size()-1);
        recyclerViewPlayers.scrollToPosition(Constants.players.size()-1);
        addedNewPlayers = true;
    }

    /**
     * A card is dealt only while cards remain, at most `Constants.PENANCES_PAUSE` + 1 cards have
     * been dealt, and at least one player exists; otherwise the pause/end dialog shows. With
     * exactly one player the game ends instead, before anything is dealt.
     */
    private void updatePenance(){

        if(index < penancesList.size()&&index <= Constants.PENANCES_PAUSE&&Constants.players.size()>0){

            if(Constants.players.size() == 1){
                showEndGameOnePlayers();
                return;
            }

            // Must come before reading `oldPenancesList.get(index)` below, since it appends the
            // entry for this `index`.
            setNewPenance();
            if(index>0) {
                playSound();
                ViewUtils2.Companion.scrollHorizontalAnimation(txPenance);
                showAds();
                // Runs before `index++`, so `showBuyPage`'s `index-1` refers to the card dealt on
                // the previous tap.
                showBuyPage();
            }

            String category = penancesList.get(index).getCategory();
            int catIndex = Constants.getCategoryIndex(category);

            changeCategoryColors(catIndex);

            setPlayerPenanceLayout();

            if(category.equals(Constants.MOD_BONUS)){
                setBonusLayout();
            }else{
                setNormalLayout();
            }

            title.setText(getString(mTitles[mIndexes[catIndex]]));
            txPenance.setText(oldPenancesList.get(index));
            index++;

        }else{
            showEndGamePenances();
        }
    }

    /**
     * Repaints only when the card's style slot differs from the current one. A run of cards in the
     * same slot keeps its background and does not restart the crossfade.
     */
    private void changeCategoryColors(int catIndex){
        if(mIndexes[catIndex] == currentCatIndex){
            return;
        }
        setContentBackground(catIndex);
        changeShadows(catIndex);
        currentCatIndex = mIndexes[catIndex];
    }

    /**
     * The bonus layout also shows the card's source category as a subtitle, through
     * `getRealCategoryName`.
     */
    private void setBonusLayout(){
        titleCat.setVisibility(View.VISIBLE);
        titleCat.setText(getRealCategoryName());
        View gameBg = findViewById(R.id.rl_game_content);
        gameBg.setBackgroundResource(R.drawable.bg_bonus);
        starsScreen.showStars();
    }

    private void setNormalLayout(){
        titleCat.setVisibility(View.GONE);
        View gameBg = findViewById(R.id.rl_game_content);
        gameBg.setBackgroundResource(android.R.color.transparent);
        starsScreen.removeStars();
    }

    /**
     * Looks up the title of the category a bonus card was drawn from, using the same
     * category-to-slot mapping as the main title.
     */
    private String getRealCategoryName(){
        String realCategory = penancesList.get(index).getRealCategory();
        int realIndex = Constants.getCategoryIndex(realCategory);
        return getString(mTitles[mIndexes[realIndex]]);
    }

    /**
     * Crossfades over 200 ms from whatever background is shown now to the slot's background
     * drawable.
     */
    private void setContentBackground(int catIndex){
        Drawable bg = mContentView.getBackground();
        Drawable[] drawables = new Drawable[]{bg, ContextCompat.getDrawable(this,mBg[mIndexes[catIndex]])};
        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(200);
        mContentView.setBackground(transitionDrawable);
    }
    /**
     * Recolours the text shadows of the title, the card text and the exit label with the slot's
     * colour. It keeps each view's radius and offsets, and swaps the two list-button icons for the
     * slot's versions.
     */
    private void changeShadows(int catIndex){
        int newBackgroundColor = getResources().getColor(mBackground[mIndexes[catIndex]]);
        title.setShadowLayer(title.getShadowRadius(), title.getShadowDx(), title.getShadowDy(), newBackgroundColor);
        txPenance.setShadowLayer(txPenance.getShadowRadius(), txPenance.getShadowDx(), txPenance.getShadowDy(), newBackgroundColor);
        txExit.setShadowLayer(txExit.getShadowRadius(), txExit.getShadowDx(), txExit.getShadowDy(), newBackgroundColor);

        btnList.setBackgroundResource(mSrcPenances[mIndexes[catIndex]]);
        btnPlayers.setBackgroundResource(mSrcPlayers[mIndexes[catIndex]]);
    }

    private void playSound(){
        if(Constants.isSound){
            // Plays the click at full left and right volume, priority 0, with no loop and at
            // normal rate.
            soundPool.play(soundId,1f,1f,0,0,1);
        }
    }

    private void setPlayerPenanceLayout(){
        if(penancesList.get(index).getCategory().equals(Constants.MOD_PLAYERS)){
            setPlayerPenanceInfo();
            rlpPlayer.setVisibility(View.VISIBLE);
        }else{
            rlpPlayer.setVisibility(View.GONE);
        }
    }
    /**
     * The flag image comes from the first resource in the language map's array for the card's
     * language code. An unknown code gets a transparent image, so the flag from an earlier card
     * does not stay on screen.
     */
    private void setPlayerPenanceInfo(){
        txpPlayer.setText(penancesList.get(index).getNickname());
        if(Constants.getListLangs().containsKey(penancesList.get(index).getLang())){
            imgpPlayer.setImageResource(Constants.getListLangs().get(penancesList.get(index).getLang())[0]);
        }else{
            imgpPlayer.setImageResource(android.R.color.transparent);
        }

    }

    private void setNewPenance(){

        oldPenancesList.add(buildPenance(penancesList.get(index)));
    }

    /**
     * Replaces each `@@@` in turn with a random name drawn, without repeats, from a copy of the
     * player list. When the names run out, the anonymous label is used. For example, with players
     * A and B, the text "@@@, @@@ and @@@" gets A and B in random order, then the anonymous label.
     */
    public String buildPenance(Penance penance){
        List<String> names = new ArrayList<>(Constants.players);
        String realPenance = penance.getText();

        while(realPenance.contains("@@@")){
            String newPlayer;
            if(names.size() > 0) {
                int rnd = new Random().nextInt(names.size());
                newPlayer = names.get(rnd);
                names.remove(rnd);
            }else {
                newPlayer = getString(R.string.anonymous);
            }
            realPenance = realPenance.replaceFirst("@@@",newPlayer);
        }

        return realPenance;
    }

    private void showAds() {
        // An ad is shown only to non-premium users, on every `Constants.ADS_CADENCE`-th deal and
        // never on the first; for example, with a cadence of 5 that means deals 5, 10 and so on.
        if(index%Constants.ADS_CADENCE == 0&&index>0&& !Constants.isPremium.equals("1")) {
            showUnityAd();
        }
    }

    /**
     * Builds the deck in this order: sorts the active-category cards into the plain list or the
     * three holding lists, adds the user's own cards, shuffles, then inserts child pairs, then
     * static cards, then static pairs, and finally spaces bonus cards through the deck. Fixed
     * positions are applied after the shuffle and after earlier inserts, so the shuffle cannot
     * move them.
     */
    private void setupPenances(){
        penancesList.clear();
        oldPenancesList.clear();
        penancesWithChild.clear();
        penancesStatic.clear();
        penancesStaticWithChild.clear();

        for (Map.Entry<String, DataPenance> entry : Constants.penances.entrySet()){
            if(isOfCurrentCategory(entry.getKey())) { //Check if Penance is from active category
                Penance penance = new Penance(entry.getKey(),entry.getValue());
                // A card that has both a static position and a child goes only into the
                // static-with-child list; the checks are ordered so each card lands in exactly one
                // list.
                if(penance.hasStaticPosition()&&penance.hasChildPenance()) { //Penance has static position and child
                    penancesStaticWithChild.add(penance);
                }else if(penance.hasStaticPosition()){ //Penance has static position
                    penancesStatic.add(penance);
                }else if(penance.hasChildPenance()) { //Penance has child
                    penancesWithChild.add(penance);
                }else{
                    penancesList.add(penance);
                }
            }
        }

        //ADD USER PENANCES
        if(Constants.currentCategories.get(Constants.MOD_MINE)) {
            for (String k : Constants.myPenances) {
                penancesList.add(new Penance(Constants.MOD_MINE,Constants.MOD_MINE,k));
            }
        }

        //Shuffle
        Collections.shuffle(penancesList);

        //PENANCES WITH CHILD
        for (Penance penance : penancesWithChild){
            // The insertion point is drawn from [0, size-1), so a pair is never placed at the very
            // end; `Math.max` keeps the bound at least 1, so an empty or one-card deck still works
            // (it inserts at 0). The child card goes right after its parent, so the two are dealt
            // one after the other.
            int random = new Random().nextInt(Math.max(penancesList.size() - 1, 1));
            penancesList.add(random, penance);
            penancesList.add(random + 1,penance.getNextPenance());
        }

        //PENANCES STATIC
        for (Penance penance : penancesStatic) {
            // The requested position is capped at the current size. A position beyond the deck,
            // such as 50 in a 30-card deck, appends the card at the end.
            penancesList.add(Math.min(penance.getStaticPosition(),penancesList.size()), penance);
        }

        //PENANCES STATIC WITH CHILDS
        for (Penance penance : penancesStaticWithChild) {
            // Same capping as for static cards, with the child card placed right after its parent.
            int position = Math.min(penance.getStaticPosition(),penancesList.size());
            penancesList.add(position, penance);
            penancesList.add(position+1, penance.getNextPenance());
        }

        //Add bonuses penances
        if(!Constants.isPremium.equals("1")) {
            List<Penance> bonusPenances = getBonusList();
            // Roughly every `Constants.BONUS_TICK` cards, one bonus card is inserted at an offset
            // of -2 to +1 from the tick. The bound is checked against the growing deck, and the
            // bonus list is read at `i/BONUS_TICK`, so the insertions stop once that index reaches
            // the bonus list's size.
            for (int i = Constants.BONUS_TICK; i < penancesList.size(); i+=Constants.BONUS_TICK) {
                if(i/Constants.BONUS_TICK<bonusPenances.size()) {
                    int position = (int) (Math.random() * 4) - 2;
                    penancesList.add(i+position, bonusPenances.get(i/Constants.BONUS_TICK));
                }
            }
        }

    }

    private void showBuyPage(){
        // The offer follows a bonus card only for non-premium users, and only when `MainActivity`
        // has loaded product details to show a price and start the purchase.
        if(penancesList.get(index-1).getCategory().equals(Constants.MOD_BONUS)&& !Constants.isPremium.equals("1") && MainActivity.mSkuDetail != null) {
            showAlertBuy();
        }
    }

    private void showAlertBuy(){
        immersiveDialog.setLayout(R.layout.alert_inapp).setCancelable(true).show();
        ((TextView)immersiveDialog.findViewById(R.id.terms)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)immersiveDialog.findViewById(R.id.privacy)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)immersiveDialog.findViewById(R.id.btn_purchase)).setText(getString(R.string.buy)+" "+MainActivity.mSkuDetail.getPrice());

        // Closes the dialog and starts the Play Billing purchase flow with `MainActivity`'s shared
        // client. The result of the purchase arrives later through `onPurchasesUpdated`.
        immersiveDialog.findViewById(R.id.btn_purchase).setOnClickListener(v->{
            immersiveDialog.dismiss();
            Log.e(Constants.TAG, MainActivity.mSkuDetail.toString());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(MainActivity.mSkuDetail)
                    .build();
            BillingResult billingResult = MainActivity.billingClient.launchBillingFlow(this, billingFlowParams);
            Log.e(Constants.TAG, String.valueOf(billingResult.getResponseCode()));
        });
        immersiveDialog.findViewById(R.id.btn_cancel).setOnClickListener(v->{
            immersiveDialog.dismiss();
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        handlePurchases(billingResult,purchases);
    }

    /**
     * On OK, each returned purchase whose SKUs include "premium" is processed. On
     * ITEM_ALREADY_OWNED, premium is granted first and then the returned purchases are processed
     * in the same way. Any other response code changes nothing.
     */
    private void handlePurchases(BillingResult billingResult, List<Purchase> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        Log.e("handlePurchases", String.valueOf(responseCode));
        Log.e("handlePurchases", String.valueOf(purchaseList));
        Log.e("handlePurchases", String.valueOf(billingResult));
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchaseList != null) {

                for (Purchase purchase : purchaseList) {
                    if (purchase.getSkus().contains("premium")) {
                        handlePurchase(purchase);
                    }
                }

            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            hasPurchase(true);
            if (purchaseList != null) {
                for (Purchase purchase : purchaseList) {
                    System.err.println(purchase.getSkus());
                    if (purchase.getSkus().contains("premium")){
                        handlePurchase(purchase);
                    }
                }
            }
        }
    }

    /**
     * A completed purchase is acknowledged if it has not been already, and premium is granted
     * without waiting for the acknowledgement callback. A pending purchase shows a notice and
     * clears premium, as does any other state.
     */
    private void handlePurchase(Purchase purchase) {
        Log.e("handlePurchase", String.valueOf(purchase.isAcknowledged()));
        Log.e("handlePurchase", String.valueOf(purchase.getPurchaseState()));
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                MainActivity.billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        billingResult -> {
                            Log.e("handlePurchase", "BILLING ACKNOWLEDGED");
                        });
            }
            // Grant entitlement to the user.
            hasPurchase(true);
        }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Toast.makeText(this, "PURCHASE IS PENDING", Toast.LENGTH_LONG).show();
            hasPurchase(false);
        }else{
            hasPurchase(false);
            System.err.println("ERROR");
        }
    }

    /**
     * Stores premium as the string "1" or "0", which is the form every premium check in this class
     * compares against, then persists it through `MainActivity`'s context.
     */
    private void hasPurchase(boolean isPurchased){
        Constants.isPremium = isPurchased?"1":"0";
        AppUtils.saveInAppPreference(MainActivity.mActivity);
    }

    /**
     * Collects every penance whose category is not one of the three excluded by
     * `isOfBonusCategory`, tags each as a bonus card, and shuffles the result so each session gets
     * a different order.
     */
    private List<Penance> getBonusList(){
        List<Penance> bonusPenances = new ArrayList<>();
        for (Map.Entry<String, DataPenance> entry : Constants.penances.entrySet()){
            if(isOfBonusCategory(entry.getKey())) {
                bonusPenances.add(new Penance(Constants.MOD_BONUS,entry.getKey(),entry.getValue()));
            }
        }
        Collections.shuffle(bonusPenances);
        return bonusPenances;
    }

    /**
     * An ID whose category is missing from the selected-categories map is excluded. The
     * ever-classic category is included whenever it is in the map, whatever its flag; every other
     * category follows its stored flag.
     */
    private boolean isOfCurrentCategory(String id){
        String category = Constants.getCategory(id);
        if(!Constants.currentCategories.containsKey(category)){
            return false;
        }
        if(category.equals(Constants.MOD_EVER_CLASSIC)){
            return true;
        }
        return Constants.currentCategories.get(category);
    }

    private boolean isOfBonusCategory(String id){
        String category = Constants.getCategory(id);
        return !category.equals(Constants.MOD_EVER_CLASSIC)&&!category.equals(Constants.MOD_CLASSIC_FREE)&&!category.equals(Constants.MOD_MINE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Hides the custom keyboard before pausing, so it is not left open over the screen on return.
     */
    @Override
    public void onPause() {
        immersiveKeyboard.hideCustomKeyboard();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the sound pool's native resources; `playSound` must not be called after this.
        soundPool.release();
        super.onDestroy();
    }

    private void setupAd() {
        UnityAds.initialize(this,"YOUR_UNITY_GAME_ID",false);
    }

    private void showUnityAd(){
        // The video placement is shown only when it is ready; otherwise this deal simply has no
        // ad.
        if(UnityAds.isReady("video")){
            UnityAds.show(this,"video");
        }
    }
}
