/*
 * Runs MainActivity under Robolectric to check how the main menu starts up and how settings
 * behave: the privacy dialog, sign-in and the penance download, retry when the download or the
 * network fails, the alcohol warning, buying premium through BillingClient, and editing the
 * nickname. Each test begins with launch or launchSignedIn from AppTestBase and drives views with
 * tap, type and press. It reads results from the static fields of Constants, from the default
 * SharedPreferences and from the database through stored. Those fields are static, so a second
 * launch within one test sees what the first one left behind.
 */
package com.veltalio.doashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainMenuTest extends AppTestBase {

    /**
     * The default SharedPreferences of the test application, which is where the assertions find
     * firstAccess, storageVersion, isp and nickname.
     */
    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * True only when the view exists and Android reports it shown, which needs it and every
     * ancestor to be visible and attached; a missing id gives false rather than a
     * NullPointerException.
     */
    private static boolean shows(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void firstStartAsksPrivacyThenSignsInAndLoadsPenances() throws Exception {
        MainActivity activity = launch();
        assertTrue(shows(activity, R.id.btn_ok_privacy));
        // A tap on the dim background must leave the privacy dialog open, so btn_ok_privacy is the
        // only way on.
        tap(activity, R.id.dialog_shadow);
        assertTrue("not cancelable", shows(activity, R.id.btn_ok_privacy));
        tap(activity, R.id.btn_ok_privacy);
        // Accepting stores firstAccess as false, so later starts skip this dialog.
        assertFalse(prefs().getBoolean("firstAccess", true));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The default storage holds 26 penances, and 10006 is one of them.
        assertEquals(26, Constants.penances.size());
        assertEquals("Everyone drinks a sip.", Constants.penances.get("10006").getEn());
    }

    @Test
    public void newerStorageVersionIsDownloaded() throws Exception {
        launchSignedIn();
        FirebaseDatabase.getInstance().getReference("utils/storageVersion").setValue(2);
        // Storage files are named by version, so version 2 is read from 2.json; this file holds
        // three penances, and they replace the 26 of version 1.
        java.nio.file.Files.writeString(new java.io.File(newStorage(), "2.json").toPath(),
                "{\"10001\":{\"en\":\"a\"},\"10002\":{\"en\":\"b\"},\"10003\":{\"en\":\"c\"}}");
        // This launch sees version 2 in the database while the stored version is still 1, so it
        // downloads.
        launch();
        assertEquals(2, prefs().getInt("storageVersion", 0));
        assertEquals(3, Constants.penances.size());
    }

    @Test
    public void failedDownloadOffersRetryAndIsTriedAgainOnTheNextStart() throws Exception {
        // Swapping in newStorage before the start makes the download fail: the retry dialog shows
        // and no penances load.
        newStorage();
        MainActivity activity = launchSignedIn();
        assertTrue(shows(activity, R.id.btn_ok));
        assertTrue(Constants.penances.isEmpty());
        // The default storage is restored before retry is tapped, so the second attempt loads all
        // 26.
        defaultStorage();
        tap(activity, R.id.btn_ok);
        assertEquals(26, Constants.penances.size());

        // Version 2 is announced but cannot be read from a fresh new storage, so storageVersion
        // stays at 1 and version 2 is still newer for the next start to try. The 26 penances
        // already held in Constants remain.
        FirebaseDatabase.getInstance().getReference("utils/storageVersion").setValue(2);
        newStorage();
        launch();
        assertEquals(1, prefs().getInt("storageVersion", 0));
        assertEquals(26, Constants.penances.size());
    }

    @Test
    public void offlineShowsNoConnectionUntilConnectivityReturns() throws Exception {
        // The current network is saved here so it can be put back after the offline start.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launchSignedIn();
        assertTrue(shows(activity, R.id.btn_ok));
        // Offline, the same btn_ok dialog appears, labelled RETRY.
        assertEquals("RETRY", ((TextView) activity.findViewById(R.id.btn_ok)).getText().toString());
        assertTrue(Constants.penances.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The app learns of the restored network through the CONNECTIVITY_CHANGE broadcast;
        // idle(1000) gives the download it starts time to finish before the asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle(1000);
        assertEquals(26, Constants.penances.size());
        assertFalse(shows(activity, R.id.btn_ok));
    }

    @Test
    public void returningUserGetsAlcoholWarningOncePerStart() throws Exception {
        // Signing in before the launch makes this a returning user: no privacy dialog appears, but
        // the license dialog with the alcohol warning does.
        FirebaseAuth.getInstance().signInAnonymously();
        MainActivity activity = launch();
        assertFalse(shows(activity, R.id.btn_ok_privacy));
        assertTrue(shows(activity, R.id.btn_ok_license));
        tap(activity, R.id.btn_ok_license);
        // Constants.firstStart is static, so the second launch in the same process skips the
        // warning.
        assertFalse(Constants.firstStart);
        activity = launch();
        assertFalse(shows(activity, R.id.btn_ok_license));
    }

    @Test
    public void buyShowsPriceAndTheStandInLeavesUserUnpaid() throws Exception {
        MainActivity activity = launchSignedIn();
        // A signed-in user with no purchases starts with isp stored as 0.
        assertEquals("0", prefs().getString("isp", null));
        tap(activity, R.id.btn_settings);
        tap(activity, R.id.ls_buy);
        assertEquals("Buy " + BillingClient.PRICE, ((TextView) activity.findViewById(R.id.btn_purchase)).getText().toString());
        // nextFlowPurchases is null here, so BillingClient reports the flow as cancelled and
        // isPremium stays 0.
        tap(activity, R.id.btn_purchase);
        assertEquals("0", Constants.isPremium);
        // Restore finds nothing in ownedPurchases, and cancel must then close the buy page.
        tap(activity, R.id.ls_restore);
        tap(activity, R.id.btn_cancel);
        assertFalse(shows(activity, R.id.btn_purchase));
    }

    @Test
    public void purchaseUpdatesDecidePremium() throws Exception {
        MainActivity activity = launchSignedIn();
        Purchase bought = new Purchase("premium", Purchase.PurchaseState.PURCHASED, false);
        // The next flow yields one purchased but unacknowledged premium purchase; the app must
        // acknowledge it and store isp as 1.
        BillingClient.nextFlowPurchases = Collections.singletonList(bought);
        tap(activity, R.id.btn_settings);
        tap(activity, R.id.ls_buy);
        tap(activity, R.id.btn_purchase);
        assertTrue(bought.isAcknowledged());
        assertEquals("1", prefs().getString("isp", null));

        // From here the test calls the listener directly: a pending premium purchase shows the
        // toast and leaves isPremium at 0.
        activity.onPurchasesUpdated(new com.android.billingclient.api.BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase("premium", Purchase.PurchaseState.PENDING, false)));
        assertEquals("PURCHASE IS PENDING", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Constants.isPremium);

        activity.onPurchasesUpdated(new com.android.billingclient.api.BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase("premium", Purchase.PurchaseState.PURCHASED, true)));
        assertEquals("1", Constants.isPremium);

        // isPremium is reset so the next assert proves that ITEM_ALREADY_OWNED alone, with a null
        // purchase list, sets premium.
        Constants.isPremium = "0";
        activity.onPurchasesUpdated(new com.android.billingclient.api.BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals("1", Constants.isPremium);

        // A pending purchase of a different SKU must leave the premium flag as it is.
        activity.onPurchasesUpdated(new com.android.billingclient.api.BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase("other", Purchase.PurchaseState.PENDING, false)));
        assertEquals("1", Constants.isPremium);
    }

    @Test
    public void settingsOpenLinksAndHideBuyForPremium() throws Exception {
        MainActivity activity = launchSignedIn();
        tap(activity, R.id.btn_settings);
        assertTrue(shows(activity, R.id.ls_buy));
        // Contact goes through an app chooser, while privacy and terms open their URLs directly.
        tap(activity, R.id.ls_contact);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        tap(activity, R.id.ls_privacy);
        assertEquals("https://example.com/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(activity, R.id.ls_terms);
        assertEquals("https://example.com/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        // Robolectric has no app that can handle the rating link, so the fallback toast shows.
        tap(activity, R.id.ls_rate);
        assertEquals("No play store or browser app", ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.btn_close_settings);
        assertFalse(shows(activity, R.id.rl_settings));

        // Premium is set while settings is closed, which shows that the buy entry is decided each
        // time settings opens.
        Constants.isPremium = "1";
        tap(activity, R.id.btn_settings);
        assertFalse(shows(activity, R.id.ls_buy));
    }

    @Test
    public void nicknameIsTypedAndKept() throws Exception {
        MainActivity activity = launchSignedIn();
        tap(activity, R.id.btn_settings);
        tap(activity, R.id.ls_nickname);
        // The nickname is typed on keyboardview; confirming closes rl_keyboardview and saves the
        // name in three places: Constants, SharedPreferences, and the database under the user's
        // id.
        assertTrue(shows(activity, R.id.keyboardview));
        type(activity, "bob");
        tap(activity, R.id.btn_kb_confirm);
        assertFalse(shows(activity, R.id.rl_keyboardview));
        assertEquals("bob", Constants.nickname);
        assertEquals("bob", prefs().getString("nickname", null));
        assertEquals("bob", stored("users/" + Constants.mUser.getUid() + "/nickname"));

        tap(activity, R.id.ls_nickname);
        // -5 and -4 are Android's Keyboard.KEYCODE_DELETE and KEYCODE_DONE: three deletes empty
        // the field, and done on the empty field keeps bob and shows the toast view.
        press(activity, -5, -5, -5, -4);
        assertEquals("bob", Constants.nickname);
        assertTrue(shows(activity, R.id.toast));
        // The toast view hides itself within 5000 ms of idle time.
        idle(5000);
        assertFalse(shows(activity, R.id.toast));
    }
}
