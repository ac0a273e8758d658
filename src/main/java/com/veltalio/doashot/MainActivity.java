/*
 * Drives the app's start screen. It shows an animated splash unless Constants.currentActivity says
 * GAME, then builds the main layout, signs the user in anonymously through Firebase, and downloads
 * the penance lists when the remote storage version is newer than the saved one. It also asks
 * Google Play billing about the "premium" in-app product. From the start screen the user moves
 * through overlay views stacked on one shared FrameLayout: mode selection, then the players list,
 * then GameActivity, with a side view for editing the user's own penances. Most state lives in
 * static fields of Constants (premium flag "1"/"0", the selected-categories map, players,
 * penances, nickname), which these views read and write. The billing client, the SKU details, the
 * dialogs and this activity are kept in static fields so the static buy methods can reach them.
 */
package com.veltalio.doashot;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.auth.FirebaseAuth;
import com.veltalio.doashot.adapters.MyPenancesAdapter;
import com.veltalio.doashot.adapters.PlayersAdapter;
import com.veltalio.doashot.immersive.ImmersiveDialog;
import com.veltalio.doashot.immersive.ImmersiveKeyboard;
import com.veltalio.doashot.immersive.ImmersiveToast;
import com.veltalio.doashot.utils.AppUtils;
import com.veltalio.doashot.utils.AppUtils2;
import com.veltalio.doashot.utils.ConnectionReceiver;
import com.veltalio.doashot.utils.DatabaseUtils;
import com.veltalio.doashot.utils.StorageUtils;
import com.veltalio.doashot.utils.ViewUtils;
import com.veltalio.doashot.utils.ViewUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements PurchasesUpdatedListener so the billing client built in loadPremium reports
 * purchase-flow results back to onPurchasesUpdated on this activity.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private ImmersiveToast immersiveToast;
    private RelativeLayout rlSettings;

    /**
     * Static so the public static showBuyPage can launch the billing flow without an instance; it
     * is rebuilt each time loadPremium runs.
     */
    public static BillingClient billingClient;
    /**
     * Stays null until the SKU query returns the "premium" product; showBuyPage does nothing while
     * it is null, so the buy dialog can never show without a price.
     */
    public static SkuDetails mSkuDetail;
    public static PlayersAdapter mPlayersAdapter;
    private MyPenancesAdapter mPenancesAdapter;
    /**
     * Set in initActivity to the latest instance; the static dialog code uses it as the Context
     * for strings and as the Activity that launches the billing flow.
     */
    public static Activity mActivity;

    /**
     * Static so the static showAlertBuy can reach them; they are looked up from the current layout
     * in initMain, so they are null while the splash is showing.
     */
    private static ImmersiveDialog immersiveDialog, immersiveDialog2;
    /**
     * Root container of the main layout; each overlay view (modes, players, own penances) is added
     * to it on open and removed from it on back.
     */
    private static FrameLayout mContentView;

    private Button startModality;
    private ConnectionReceiver connectionReceiver;
    /**
     * Guards registerReceiver so the connectivity receiver is registered at most once per
     * instance, and lets onDestroy unregister it only when it was registered.
     */
    private boolean isReceiverRegistered;
    private RecyclerView recyclerViewPlayers, recyclerViewPenances;
    private ImmersiveKeyboard immersiveKeyboard;

    /**
     * Handler and runnable handed to ViewUtils.hide and delayedHide; the runnable reapplies the
     * full-screen immersive flags to the content view.
     */
    private final Handler mHideHandler = new Handler();
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Same flag set as onWindowFocusChanged, but applied to mContentView rather than the
            // decor view; with IMMERSIVE_STICKY a swipe shows the system bars only briefly.
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    /**
     * Entry point from onCreate. Applies immersive mode, then goes straight to the main screen
     * when the last activity was the game, otherwise shows the splash first; mActivity must be set
     * before initMain because startApplication and the keyboard use it.
     */
    private void initActivity() {
        ViewUtils.updateImmersive(getWindow().getDecorView());
        // Calls the focus hook by hand so the system UI flags are applied before the window has
        // actually gained focus.
        onWindowFocusChanged(true);
        mActivity = this;
        if (Constants.currentActivity == Constants.GAME) initMain();
        else initSplash();
    }

    private void initSplash() {
        setContentView(R.layout.activity_splash);
        Animation myAnimation = AnimationUtils.loadAnimation(this, R.anim.splash);
        View v = findViewById(R.id.splash_img);
        v.setAnimation(myAnimation);
        myAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The main screen is built 500 ms after the splash animation ends, and initMain's
                // setContentView replaces the splash layout entirely.
                new Handler().postDelayed(() -> initMain(),500);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {}
            @Override
            public void onAnimationStart(Animation arg0) {}
        });
    }

    /**
     * Builds the start screen. Marking the current activity as MAIN means a later onCreate goes
     * through the splash again unless something sets it back to GAME.
     */
    private void initMain() {
        setContentView(R.layout.activity_main);
        Constants.currentActivity = Constants.MAIN;
        AppUtils.setCurrentLanguage();

        // The receiver acts only on a regained connection, by retrying sign-in; it is not
        // registered here but only later, when showDialogNoConnection runs.
        connectionReceiver = new ConnectionReceiver(isConnected -> {
            if (isConnected) signIn();
        });

        mContentView = findViewById(R.id.fullscreen_contents);

        ViewUtils.setShadowBackground(mContentView);

        showStartView();

        // Any touch restarts the delayed re-hide of the system bars; returning false leaves the
        // touch event for child views to handle.
        mContentView.setOnTouchListener((view, event) -> {
            ViewUtils.delayedHide(mHideHandler, mHidePart2Runnable);
            return false;
        });

        // The three views must be found before startApplication, which can show a dialog through
        // them right away.
        immersiveToast = findViewById(R.id.toast);
        immersiveDialog = findViewById(R.id.dialog);
        immersiveDialog2 = findViewById(R.id.dialog2);

        startApplication(mActivity);

        immersiveKeyboard = new ImmersiveKeyboard(mActivity);
    }

    /**
     * Order matters: premium state and stored preferences load first, so the dialogs and the
     * penance check see them. A signed-out user gets the privacy dialog and is signed in from its
     * callback; a signed-in user gets the alcohol dialog on first start and an immediate penance
     * refresh.
     */
    private void startApplication(final Activity mActivity) {
        loadPremium();
        loadPreferences();
        Constants.mAuth = FirebaseAuth.getInstance();
        Constants.mUser = Constants.mAuth.getCurrentUser();
        if (Constants.mUser == null) AppUtils.showPrivacyDialog(mActivity, immersiveDialog, () -> signIn());
        else {
            if (Constants.firstStart) AppUtils.showAlcoolDialog(immersiveDialog);
            loadPenances(true);
        }
        ViewUtils.hide(mHideHandler, mHidePart2Runnable);
    }

    /**
     * Dismisses the no-connection dialog before retrying, then hands the sign-in outcome to
     * loadPenances, which treats a failed sign-in the same as having no connection.
     */
    private void signIn() {
        immersiveDialog2.dismiss();
        AppUtils.signInAnonymously(this, isSuccessful -> loadPenances(isSuccessful));
    }

    /**
     * Shows a notice whose RETRY button signs in again, and also listens for connectivity changes
     * so sign-in is retried on its own when the network returns.
     */
    private void showDialogNoConnection() {
        AppUtils2.Companion.showNeutralDialog(immersiveDialog2, getString(R.string.notice), getString(R.string.no_connection), "RETRY", v -> signIn());
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The flag is set after the check even when already true, so repeated calls never register
        // the same receiver twice.
        if (!isReceiverRegistered) registerReceiver(connectionReceiver, filter);
        isReceiverRegistered = true;
    }

    /**
     * Each preference falls back to the current Constants value when nothing is stored;
     * storageVersion must be loaded here because loadPenances compares the remote version against
     * it.
     */
    private void loadPreferences() {
        Constants.isSound = AppUtils.getBooleanPreference(this, "isSound", Constants.isSound);
        Constants.storageVersion = AppUtils.getIntPreference(this, "storageVersion", Constants.storageVersion);
        AppUtils.loadPenancesPreference(this);
        AppUtils.loadNickNamePreference(this);
        AppUtils.loadMyPenancesPreference(this);
    }

    /**
     * Refreshes the penance lists. When offline or after a failed sign-in, the no-connection
     * dialog appears only if no usable penances are cached. Online, a download runs when the
     * remote storage version is newer or the cache is empty; e.g. saved 3 and remote 4 downloads,
     * while saved 4 and remote 4 with cached penances does nothing.
     */
    private void loadPenances(boolean isSuccessful) {
        if (AppUtils.notConnected(this) || !isSuccessful) {
            if (emptyPenances()) showDialogNoConnection();
        }
        else DatabaseUtils.getStorageVersion(storageVersion -> {
            if (storageVersion > Constants.storageVersion || emptyPenances()) {
                StorageUtils.downloadPenances(storageVersion, this, hasStorageUpdated -> {
                    // The version is saved only after a successful download, so a failed one is
                    // tried again on the next start; loadPenancesPreference then runs again, as it
                    // does at start-up in loadPreferences.
                    if (hasStorageUpdated) {
                        Constants.storageVersion = storageVersion;
                        AppUtils.saveIntPreference(this, "storageVersion", Constants.storageVersion);
                        AppUtils.loadPenancesPreference(this);
                    }
                    else if (emptyPenances()) showDialogNoConnection();
                });
            }
        });
    }

    /**
     * Starts from the cached premium flag so the UI works offline, then connects to Play billing.
     * On a good connection it fetches the "premium" SKU details for the buy dialog and re-queries
     * owned purchases, which reset and recompute the flag.
     */
    private void loadPremium() {
        AppUtils.loadInAppPreference(this);
        Log.e(Constants.TAG, "isp: " + "loaded from preferences -> " + Constants.isPremium);
        // enablePendingPurchases lets PENDING purchases be delivered, and handlePurchase gives
        // them their own branch; this activity is set as the purchase listener.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(MainActivity.this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("premium");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), (billingResult1, skuDetailsList) -> {
                        // Only the product with SKU "premium" is kept; if the query fails,
                        // mSkuDetail stays null and the buy dialog stays unavailable.
                        if (billingResult1.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                if("premium".equals(sku)) mSkuDetail = skuDetails;
                            }
                        }
                    });
                    // Runs as soon as the asynchronous SKU query has been started, not after it
                    // finishes, since the ownership check does not need the SKU details.
                    queryPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with the same listener on each disconnect; once setup succeeds again,
                // the SKU and purchase queries run again too.
                billingClient.startConnection(this);
            }
        });
    }

    /**
     * Wires the start screen and its settings panel; the buy and restore entries both open the
     * same purchase dialog.
     */
    private void showStartView() {
        findViewById(R.id.btn_start).setOnClickListener(v -> showModalityView());
        rlSettings = findViewById(R.id.rl_settings);
        final Button btnSetting = findViewById(R.id.btn_settings);
        final Button btnCloseSettings = findViewById(R.id.btn_close_settings);
        findViewById(R.id.ls_contact).setOnClickListener(v -> AppUtils.settingsContact());
        findViewById(R.id.ls_nickname).setOnClickListener(v -> editNicknameView());
        findViewById(R.id.ls_rate).setOnClickListener(v -> AppUtils.showRatePage());
        findViewById(R.id.ls_buy).setOnClickListener(v -> showBuyPage());
        findViewById(R.id.ls_restore).setOnClickListener(v -> showBuyPage());
        findViewById(R.id.ls_privacy).setOnClickListener(v -> AppUtils.settingsPrivacy());
        findViewById(R.id.ls_terms).setOnClickListener(v -> AppUtils.settingsTerm());
        btnSetting.setOnClickListener(v -> {
            ViewUtils2.Companion.showView(rlSettings, () -> null);
            // The buy entry is hidden for premium users and re-evaluated each time settings open,
            // since the flag can change after the start screen was built when billing results
            // arrive.
            findViewById(R.id.ls_buy).setVisibility(Constants.isPremium.equals("1") ? View.GONE : View.VISIBLE);
        });
        btnCloseSettings.setOnClickListener(v -> ViewUtils2.Companion.hideView(rlSettings, () -> null));
    }

    /**
     * Does nothing for premium users, or until the SKU details have loaded; public static so other
     * classes can open the purchase dialog.
     */
    public static void showBuyPage() {
        if(!Constants.isPremium.equals("1")) {
            if (mSkuDetail != null) showAlertBuy();
        }
    }

    /**
     * Reuses the shared dialog with the in-app layout, and the purchase button shows the store's
     * formatted price. Purchase results come back through onPurchasesUpdated; the code returned by
     * launchBillingFlow is only logged.
     */
    private static void showAlertBuy() {
        immersiveDialog.setLayout(R.layout.alert_inapp).setCancelable(true).show();
        ((TextView)immersiveDialog.findViewById(R.id.terms)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)immersiveDialog.findViewById(R.id.privacy)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)immersiveDialog.findViewById(R.id.btn_purchase)).setText(mActivity.getString(R.string.buy) + " " + mSkuDetail.getPrice());
        immersiveDialog.findViewById(R.id.btn_purchase).setOnClickListener(v -> {
            immersiveDialog.dismiss();
            Log.e(Constants.TAG, mSkuDetail.toString());
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetail).build();
            Log.e(Constants.TAG, String.valueOf(billingClient.launchBillingFlow(mActivity, flowParams).getResponseCode()));
        });
        immersiveDialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            immersiveDialog.dismiss();
        });
    }

    /**
     * Slides in the mode selection overlay on top of mContentView. Checkboxes start from
     * Constants.currentCategories, each mode row is then wired by setModalityView, and the start
     * button goes on to the players view only when at least one category is true.
     */
    private void showModalityView() {
        final View view = getLayoutInflater().inflate(R.layout.l_modality, null);
        mContentView.addView(view);
        final RelativeLayout rl_modality = view.findViewById(R.id.rl_modality);
        ViewUtils.setShadowBackground(view.findViewById(R.id.rl_c_modality));
        ViewUtils.slideToStart(rl_modality, this, R.anim.right_left);

        view.findViewById(R.id.rl_back).setOnClickListener(v -> {
            ViewUtils.removeViewBack(view, rl_modality, this, mContentView);
        });

        final CheckBox cb_classic = view.findViewById(R.id.cb_classic);
        final CheckBox cb_hot = view.findViewById(R.id.cb_hot);
        final CheckBox cb_mine = view.findViewById(R.id.cb_mine);
        final CheckBox cb_players = view.findViewById(R.id.cb_players);
        final CheckBox cb_hardcore = view.findViewById(R.id.cb_hardcore);
        final CheckBox cb_never = view.findViewById(R.id.cb_never);

        startModality = view.findViewById(R.id.btn_startm);
        // Starts greyed out; for each unlocked mode, checkClickable calls
        // updateModalityStartButton, which sets the real state.
        startModality.setBackgroundResource(R.drawable.id_btn_disactive);
        startModality.setOnClickListener(v -> {
            // Checks the shared map rather than the checkboxes, so modes forced off by locking
            // also count as unselected.
            if (Constants.currentCategories.containsValue(true)) showPlayersView();
            else immersiveToast.setText(getString(R.string.err_select_mod)).show(ImmersiveToast.SHOW_LONG);
        });

        // Map values are Boolean and unboxed here, so a mode key missing from currentCategories
        // would make get return null and throw; every mode key must be present.
        cb_classic.setChecked(Constants.currentCategories.get(Constants.MOD_CLASSIC_FREE));
        cb_hot.setChecked(Constants.currentCategories.get(Constants.MOD_HOT));
        cb_mine.setChecked(Constants.currentCategories.get(Constants.MOD_MINE));
        cb_players.setChecked(Constants.currentCategories.get(Constants.MOD_PLAYERS));
        cb_hardcore.setChecked(Constants.currentCategories.get(Constants.MOD_HARDCORE));
        cb_never.setChecked(Constants.currentCategories.get(Constants.MOD_NEVER));

        RelativeLayout rl_mod_classic = view.findViewById(R.id.rl_mod_classic);
        RelativeLayout rl_mod_hot = view.findViewById(R.id.rl_mod_hot);
        RelativeLayout rl_mod_mine = view.findViewById(R.id.rl_mod_mine);
        RelativeLayout rl_mod_players = view.findViewById(R.id.rl_mod_players);
        RelativeLayout rl_mod_hardcore = view.findViewById(R.id.rl_mod_hardcore);
        RelativeLayout rl_mod_never = view.findViewById(R.id.rl_mod_never);

        RelativeLayout card_over_classic = view.findViewById(R.id.card_over_classic);
        RelativeLayout card_over_hot = view.findViewById(R.id.card_over_hot);
        RelativeLayout card_over_mine = view.findViewById(R.id.card_over_mine);
        RelativeLayout card_over_players = view.findViewById(R.id.card_over_players);
        RelativeLayout card_over_hardcore = view.findViewById(R.id.card_over_hardcore);
        RelativeLayout card_over_never = view.findViewById(R.id.card_over_never);

        ImageView img_over_classic = view.findViewById(R.id.img_over_classic);
        ImageView img_over_hot = view.findViewById(R.id.img_over_hot);
        ImageView img_over_mine = view.findViewById(R.id.img_over_mine);
        ImageView img_over_players = view.findViewById(R.id.img_over_players);
        ImageView img_over_hardcore = view.findViewById(R.id.img_over_hardcore);
        ImageView img_over_never = view.findViewById(R.id.img_over_never);

        // Each call either locks the mode for free users or binds its checkbox and row to the
        // shared category map.
        setModalityView(Constants.MOD_CLASSIC_FREE, rl_mod_classic, cb_classic, card_over_classic, img_over_classic);
        setModalityView(Constants.MOD_HOT, rl_mod_hot, cb_hot, card_over_hot, img_over_hot);
        setModalityView(Constants.MOD_MINE, rl_mod_mine, cb_mine, card_over_mine, img_over_mine);
        view.findViewById(R.id.rl_edit_mine).setOnClickListener(v -> showMyPenancesView());
        setModalityView(Constants.MOD_PLAYERS, rl_mod_players, cb_players, card_over_players, img_over_players);
        setModalityView(Constants.MOD_HARDCORE, rl_mod_hardcore, cb_hardcore, card_over_hardcore, img_over_hardcore);
        setModalityView(Constants.MOD_NEVER, rl_mod_never, cb_never, card_over_never, img_over_never);

        view.findViewById(R.id.rl_info_mod).setOnClickListener(v -> showInfo());

        TextView ts_btn = view.findViewById(R.id.ts_btn);
        // Toggle-all: if any category is selected every box is cleared, otherwise all are checked;
        // e.g. with only classic selected, sel is true and classic and own-penances are unchecked.
        // Free users get just those two toggled, and changes reach the map through each checkbox's
        // listener.
        ts_btn.setOnClickListener(v -> {
            final boolean sel = Constants.currentCategories.containsValue(true);
            cb_classic.setChecked(!sel);
            cb_mine.setChecked(!sel);

            if(Constants.isPremium.equals("1")){
                cb_hot.setChecked(!sel);
                cb_players.setChecked(!sel);
                cb_hardcore.setChecked(!sel);
                cb_never.setChecked(!sel);
            }
        });
    }

    /**
     * Delegates entirely to checkClickable with the same arguments.
     */
    private void setModalityView(String mod, RelativeLayout rl, final CheckBox cb, final RelativeLayout card_over, final ImageView img_over) {
        checkClickable(mod, rl, cb, card_over, img_over);
    }

    /**
     * The overlay card serves as both the checked mark and the lock mark; checking shows it with
     * the tick icon, unchecking fades it out and hides it.
     */
    private void setModalityChecked(final boolean checked, final RelativeLayout card_over, final ImageView img_over) {
        if(checked) {
            ViewUtils.startAnimation(card_over, this, R.anim.fade_in);
            card_over.setVisibility(View.VISIBLE);
            img_over.setImageResource(R.drawable.ic_checked);
        } else {
            ViewUtils.startAnimation(card_over, this, R.anim.fade_out);
            card_over.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the card as it is for premium users; for everyone else it shows the card with the
     * lock icon over the mode.
     */
    private void setModalityLocked(final RelativeLayout card_over, final ImageView img_over) {
        if (!Constants.isPremium.equals("1")) {
            card_over.setVisibility(View.VISIBLE);
            img_over.setImageResource(R.drawable.ic_locked);
        }
    }

    private void showInfo() {
        AppUtils.showInfoModDialog(this, immersiveDialog);
    }

    // Free users only get the classic and own-penances modes; the others are locked
    private void checkClickable(final String mod, final RelativeLayout rl, final CheckBox cb, final RelativeLayout card_over, final ImageView img_over) {
        // Locking happens only when the flag is exactly "0"; any other value takes the unlocked
        // branch. Locking also forces the mode off in the shared map, so a selection made while
        // premium cannot carry over, and a tap on the row opens the purchase dialog.
        if (Constants.isPremium.equals("0") && !mod.equals(Constants.MOD_MINE) && !mod.equals(Constants.MOD_CLASSIC_FREE)) {
            Constants.currentCategories.put(mod, false);
            cb.setClickable(false);
            cb.setChecked(false);
            rl.setOnClickListener(v -> showBuyPage());
            setModalityLocked(card_over, img_over);
        } else {
            // The checkbox was set in showModalityView before this listener existed, so the
            // overlay card is synced to the stored selection here by hand.
            setModalityChecked(Constants.currentCategories.get(mod), card_over, img_over);
            updateModalityStartButton();
            cb.setClickable(true);
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Classic is split into a free key and a paid key: checking classic also selects
                // the paid set only for premium users, and free users always have the paid key
                // cleared.
                if(!mod.equals(Constants.MOD_CLASSIC_FREE)) Constants.currentCategories.put(mod, isChecked);
                else {
                    Constants.currentCategories.put(Constants.MOD_CLASSIC_FREE, isChecked);
                    if (!Constants.isPremium.equals("1")) {
                        Constants.currentCategories.put(Constants.MOD_CLASSIC_PAY, false);
                    } else {
                        Constants.currentCategories.put(Constants.MOD_CLASSIC_PAY, isChecked);
                    }
                }
                setModalityChecked(isChecked, card_over, img_over);
                updateModalityStartButton();
            });
            // A tap anywhere on the row toggles the checkbox, which in turn runs the listener
            // above.
            rl.setOnClickListener(v -> cb.setChecked(!cb.isChecked()));
        }
    }

    /**
     * The button looks active whenever any entry in the map is true, including modes set from
     * other screens.
     */
    private void updateModalityStartButton() {
        if(Constants.currentCategories.containsValue(true)) startModality.setBackgroundResource(R.drawable.bg_button);
        else startModality.setBackgroundResource(R.drawable.id_btn_disactive);
    }

    /**
     * Own-penances editor overlay, edited through the custom immersive keyboard. On back the
     * keyboard closes and the view slides out; 500 ms later blank entries are dropped, and the
     * list is saved to preferences and sent to the database for the current user.
     */
    private void showMyPenancesView() {
        final View view = getLayoutInflater().inflate(R.layout.l_my_penances, null);
        mContentView.addView(view);
        final RelativeLayout rl_mypenances = view.findViewById(R.id.rl_mypenances);
        ViewUtils.setShadowBackground(view.findViewById(R.id.rl_c_mypenances));
        ViewUtils.slideToStart(rl_mypenances, this, R.anim.right_left);

        view.findViewById(R.id.rl_back).setOnClickListener(v -> {
            immersiveKeyboard.hideCustomKeyboard();
            ViewUtils.removeViewBack(view, rl_mypenances, this, mContentView);

            new Handler().postDelayed(() -> {
                clearMyPenances();
                AppUtils.saveMyPenancesPreference(MainActivity.this);
                DatabaseUtils.addUserPenances(Constants.mUser);
            }, 500);
        });

        rl_mypenances.setOnTouchListener((v, event) -> {
            immersiveKeyboard.hideCustomKeyboard();
            return false;
        });

        recyclerViewPenances = view.findViewById(R.id.list_my_penances);
        recyclerViewPenances.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewPenances.setLayoutManager(layoutManager);

        // Tapping a row opens the keyboard on that text. The first callback only stores the edit;
        // the second stores it, appends an empty entry and reopens the keyboard on that entry, so
        // several penances can be typed in a row.
        mPenancesAdapter = new MyPenancesAdapter(immersiveDialog) {
            @Override public void itemClick(int position) {
                immersiveKeyboard.register(recyclerViewPenances, 10, 150, 200, Constants.myPenances.get(position), getString(R.string.penance), str -> {
                    Constants.myPenances.set(position, str);
                    notifyDataSetChanged();
                }, str -> {
                    Constants.myPenances.set(position, str);
                    Constants.myPenances.add("");
                    notifyDataSetChanged();
                    itemClick(Constants.myPenances.size() - 1);
                });
            }
        };
        recyclerViewPenances.setAdapter(mPenancesAdapter);

        view.findViewById(R.id.btn_add_penance).setOnClickListener(v -> addPenance());
        final RelativeLayout rl_m_nickname = view.findViewById(R.id.rl_m_nickname);
        final RelativeLayout rl_m_penances = view.findViewById(R.id.rl_m_penances);
        // The nickname section starts hidden, so only the penance list shows; the nickname button
        // below can still change the name.
        rl_m_nickname.setVisibility(View.GONE);
        rl_m_penances.setVisibility(View.VISIBLE);
        view.findViewById(R.id.btn_add_nickname).setOnClickListener(v -> {
            // An empty nickname is rejected with a toast; a non-empty one is sent to the database,
            // saved to preferences, and the penance section is shown.
            immersiveKeyboard.register(rl_mypenances, -1, 0, 15, Constants.nickname, getString(R.string.nickname), str -> {
                if(!str.equals("")) {
                    Constants.nickname = str;
                    DatabaseUtils.editNickname(Constants.mUser, Constants.nickname);
                    AppUtils.saveNicknamePreference(MainActivity.this);
                    rl_m_nickname.setVisibility(View.GONE);
                    rl_m_penances.setVisibility(View.VISIBLE);
                } else immersiveToast.setText(getString(R.string.err_empty_nick)).show(ImmersiveToast.SHOW_LONG);
            }, null);
        });
    }

    /**
     * Removes every empty string in place; removing through the iterator avoids a
     * ConcurrentModificationException. E.g. ["a", "", "b", ""] becomes ["a", "b"].
     */
    public static void clearMyPenances() {
        for (Iterator<String> iterator = Constants.myPenances.iterator(); iterator.hasNext();)
            if (iterator.next().equals("")) iterator.remove();
    }

    /**
     * Free users are capped at Constants.FREE_MINE_PENANCES entries, blank ones included;
     * otherwise a blank row is appended, opened in the keyboard and scrolled into view.
     */
    private void addPenance() {
        if(Constants.myPenances.size() >= Constants.FREE_MINE_PENANCES && !Constants.isPremium.equals("1")) AppUtils.showLimitMyPenances(immersiveDialog);
        else {
            Constants.myPenances.add("");
            mPenancesAdapter.notifyDataSetChanged();
            mPenancesAdapter.itemClick(Constants.myPenances.size() - 1);
            recyclerViewPenances.scrollToPosition(Constants.myPenances.size() - 1);
        }
    }

    /**
     * Same nickname rule as in the penances editor: empty input shows a toast, and a non-empty one
     * is stored in the database and preferences.
     */
    private void editNicknameView() {
        immersiveKeyboard.register(mContentView, -1, 0, 15, Constants.nickname, getString(R.string.nickname), str -> {
            if(!str.equals("")) {
                Constants.nickname = str;
                DatabaseUtils.editNickname(Constants.mUser, Constants.nickname);
                AppUtils.saveNicknamePreference(MainActivity.this);
            } else immersiveToast.setText(getString(R.string.err_empty_nick)).show(ImmersiveToast.SHOW_LONG);
        }, null);
    }

    /**
     * Player list overlay. Starting a game first needs usable penances, then at least two
     * non-blank player names; otherwise the message says whether there are none or only one.
     */
    private void showPlayersView() {
        final View view = getLayoutInflater().inflate(R.layout.l_players, null);
        mContentView.addView(view);
        final RelativeLayout rl_players = view.findViewById(R.id.rl_players);

        rl_players.setOnTouchListener((v, event) -> {
            immersiveKeyboard.hideCustomKeyboard();
            return false;
        });
        ViewUtils.setShadowBackground(view.findViewById(R.id.rl_c_players));
        ViewUtils.slideToStart(rl_players, this, R.anim.right_left);

        view.findViewById(R.id.rl_back).setOnClickListener(v -> {
            immersiveKeyboard.hideCustomKeyboard();
            ViewUtils.removeViewBack(view, rl_players, this, mContentView);
        });

        view.findViewById(R.id.btn_start_game).setOnClickListener(v -> {
            // Without penances there is nothing to play, so the same no-connection dialog with
            // retry is shown instead.
            if(emptyPenances()) showDialogNoConnection();
            else if(hasPlayers()) {
                immersiveKeyboard.hideCustomKeyboard();
                startActivity(new Intent(MainActivity.this, GameActivity.class));
                overridePendingTransition(R.anim.bottom_up, 0);
            } else AppUtils.showNeutralDialog(immersiveDialog, getString(R.string.notice), getString(getClearedSizeListPlayers() == 0 ? R.string.err_zero_players : R.string.err_one_player), v1 -> {});
        });

        recyclerViewPlayers = view.findViewById(R.id.list_players);
        recyclerViewPlayers.setHasFixedSize(true);

        RecyclerView.LayoutManager chipsLayoutManager = ViewUtils2.Companion.getChipsLayoutManager(this);
        recyclerViewPlayers.setLayoutManager(chipsLayoutManager);

        // Same chained-entry editing as the own-penances list, but on the shared players list, and
        // the adapter is kept in a public static field.
        mPlayersAdapter = new PlayersAdapter(MainActivity.this, null) {
            @Override public void itemClick(int position) {
                immersiveKeyboard.register(recyclerViewPlayers, 10, 150, 15, Constants.players.get(position), getString(R.string.player), str -> {
                    Constants.players.set(position, str);
                    notifyDataSetChanged();
                }, str -> {
                    Constants.players.set(position, str);
                    Constants.players.add("");
                    notifyDataSetChanged();
                    itemClick(Constants.players.size() - 1);
                });
            }
        };
        recyclerViewPlayers.setAdapter(mPlayersAdapter);

        view.findViewById(R.id.btn_add_player).setOnClickListener(v -> addPlayer());
    }

    /**
     * A list with two or fewer entries counts as empty, the same as a missing list; e.g. size 2 is
     * empty, size 3 is not.
     */
    private boolean emptyPenances() {
        return Constants.penances == null || Constants.penances.size() <= 2;
    }

    private void addPlayer() {
        Constants.players.add("");
        mPlayersAdapter.notifyDataSetChanged();
        mPlayersAdapter.itemClick(Constants.players.size() - 1);
        recyclerViewPlayers.scrollToPosition(Constants.players.size() - 1);
    }

    private int getClearedSizeListPlayers() {
        return cleanPlayersList().size();
    }

    private boolean hasPlayers() {
        return getClearedSizeListPlayers() > 1;
    }

    /**
     * Works on a copy, so blank rows stay in Constants.players while the editor is open; callers
     * use only the size of the result.
     */
    private List<String> cleanPlayersList() {
        List<String> listPlayersCleared = new ArrayList<>(Constants.players);
        for (Iterator<String> iterator = listPlayersCleared.iterator(); iterator.hasNext();)
            if (iterator.next().equals("")) iterator.remove();
        return listPlayersCleared;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    /**
     * Saves own penances and the sound flag whenever the activity leaves the screen, which
     * includes starting GameActivity.
     */
    @Override
    public void onStop() {
        super.onStop();

        AppUtils.saveMyPenancesPreference(this);
        AppUtils.saveBooleanPreference(this, "isSound", Constants.isSound);
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag decides whether to unregister.
        if (isReceiverRegistered) unregisterReceiver(connectionReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The keyboard is created only in initMain, so it is still null if the activity pauses
        // while the splash is showing.
        if (immersiveKeyboard != null) immersiveKeyboard.hideCustomKeyboard();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the full-screen immersive flags each time focus returns, e.g. after a dialog
        // closes or the user comes back from another app.
        if(hasFocus) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Single place that sets the premium flag to the string "1" or "0" and persists it.
     */
    private void hasPurchase(boolean isPurchased) {
        Constants.isPremium = isPurchased ? "1" : "0";
        AppUtils.saveInAppPreference(this);
    }

    /**
     * Resets premium to false, then lets the synchronous purchase query turn it back on; the
     * history query only logs. If the query returns any other code, the flag stays "0" until a
     * later result.
     */
    private void queryPurchases() {
        hasPurchase(false);
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null)
                for (PurchaseHistoryRecord purchase : list) Log.e("queryPurchaseHistory", String.valueOf(purchase.getSkus()));
        });
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        handlePurchases(result.getBillingResult(), result.getPurchasesList());
    }

    /**
     * Only purchases that hold the "premium" SKU matter. OK passes each one to handlePurchase;
     * ITEM_ALREADY_OWNED marks premium at once and then handles them too; any other code, such as
     * a cancelled purchase, changes nothing.
     */
    private void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        int billingResponseCode = billingResult.getResponseCode();
        Log.e("handlePurchases", String.valueOf(billingResponseCode));
        Log.e("handlePurchases", String.valueOf(purchases == null ? null : purchases.size()));
        Log.e("handlePurchases", String.valueOf(billingResult));
        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
            if(purchases != null) for (Purchase purchase : purchases)
                if(purchase.getSkus().contains("premium")) handlePurchase(purchase);
        }
        else if (billingResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            hasPurchase(true);
            if(purchases != null) for (Purchase purchase : purchases) {
                System.err.println(purchase.getSkus());
                if(purchase.getSkus().contains("premium")) handlePurchase(purchase);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases){
        handlePurchases(billingResult, purchases);
    }

    /**
     * Only PURCHASED grants premium, and it does so without waiting for the acknowledgement
     * result. An unacknowledged purchase is acknowledged first, since Play refunds purchases left
     * unacknowledged. PENDING and any other state clear the flag, with a toast shown for pending.
     */
    private void handlePurchase(Purchase purchase) {
        Log.e("handlePurchase", String.valueOf(purchase.isAcknowledged()));
        Log.e("handlePurchase", String.valueOf(purchase.getPurchaseState()));

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> Log.e("handlePurchase", "BILLING ACKNOWLEDGED"));
            }
            hasPurchase(true);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Toast.makeText(this, "PURCHASE IS PENDING", Toast.LENGTH_LONG).show();
            hasPurchase(false);
        } else {
            hasPurchase(false);
            System.err.println("ERROR");
        }
    }
}
