/*
 * Static helpers that keep app state in the static Constants fields in step with the default
 * SharedPreferences: the downloaded penance map, the user's own penance list, the nickname and the
 * premium flag. Each load method replaces its Constants field with the stored value, falling back
 * to a default. Each save method writes the current value back with apply(). The class also runs
 * anonymous Firebase sign-in, shows the app's non-standard dialogs, chooses the UI language and
 * launches store, mail and browser intents through MainActivity.mActivity.
 */
package com.veltalio.doashot.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltalio.doashot.Constants;
import com.veltalio.doashot.MainActivity;
import com.veltalio.doashot.R;
import com.veltalio.doashot.callbacks.BooleanCallback;
import com.veltalio.doashot.callbacks.SnapshotCallback;
import com.veltalio.doashot.immersive.ImmersiveDialog;
import com.veltalio.doashot.models.DataPenance;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AppUtils {

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get right after this already sees the new value.
     */
    public static void saveBooleanPreference(Activity mActivity, final String key, Boolean val) {
        PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext()).edit().putBoolean(key, val).apply();
    }

    /**
     * The boxed default is unboxed for getBoolean, so passing null throws NullPointerException.
     * The default is returned when the key is absent.
     */
    public static Boolean getBooleanPreference(Activity mActivity, String key, Boolean val) {
        return PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext()).getBoolean(key, val);
    }

    /**
     * As with booleans, a null default throws on unboxing.
     */
    public static Integer getIntPreference(Activity mActivity, String key, Integer val) {
        return PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext()).getInt(key, val);
    }

    public static void saveIntPreference(Activity mActivity, final String key, Integer val) {
        PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext()).edit().putInt(key, val).apply();
    }

    /**
     * The map is stored as JSON under "penancesString2", the same key loadPenancesPreference
     * reads, so the two keys must stay equal.
     */
    public static void savePenancesPreference(Activity mActivity, HashMap<String, DataPenance> val) {
        Gson gson = new Gson();
        String strObj = gson.toJson(val);
        PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext()).edit().putString("penancesString2", strObj).apply();
    }

    /**
     * With nothing stored, "{}" parses to an empty map, so Constants.penances is empty instead of
     * null. The whole map is replaced, not merged.
     */
    public static void loadPenancesPreference(Activity mActivity) {
        String savePenances = PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext())
                .getString("penancesString2", "{}");
        Type type = new TypeToken<HashMap<String, DataPenance>>() {}.getType();
        Gson gson = new Gson();
        Constants.penances = gson.fromJson(savePenances, type);
    }

    /**
     * With nothing stored, "[]" parses to an empty list, which replaces Constants.myPenances.
     */
    public static void loadMyPenancesPreference(Activity mActivity) {
        String mPenances = PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext())
                .getString("mPenancesString", "[]");
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        Gson gson = new Gson();
        Constants.myPenances = gson.fromJson(mPenances, type);
    }

    public static void saveMyPenancesPreference(Activity mActivity) {
        Gson gson = new Gson();
        String strObj = gson.toJson(Constants.myPenances);
        PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext()).edit().putString("mPenancesString", strObj).apply();
    }

    public static void saveNicknamePreference(Activity mActivity) {
        PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext()).edit()
                .putString("nickname", Constants.nickname).apply();
    }

    /**
     * The current in-memory nickname is the default, so it stays unchanged if nothing was ever
     * saved.
     */
    public static void loadNickNamePreference(Activity mActivity) {
        Constants.nickname = PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext())
                .getString("nickname", Constants.nickname);
    }

    public static void saveInAppPreference(Activity mActivity) {
        PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext()).edit()
                .putString("isp", Constants.isPremium).apply();
    }

    /**
     * The premium flag is stored as a string under "isp". The in-memory value is kept when nothing
     * is stored.
     */
    public static void loadInAppPreference(Activity mActivity) {
        Constants.isPremium = PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext())
                .getString("isp", Constants.isPremium);
    }

    /**
     * True only for TYPE_NOT_CONNECTED. Every other status counts as connected.
     */
    public static boolean notConnected(Activity mActivity) {
        return NetworkUtils.getConnectivityStatus(mActivity.getBaseContext()) == NetworkUtils.TYPE_NOT_CONNECTED;
    }

    /**
     * Runs asynchronously. The listener is tied to the activity, so it is dropped if the activity
     * stops first. Constants.mUser is set only on success, before the callback runs, so the
     * callback can read it.
     */
    public static void signInAnonymously(Activity mActivity, BooleanCallback callback) {
        Constants.mAuth.signInAnonymously()
                .addOnCompleteListener(
                        mActivity,
                        task -> {
                            if (task.isSuccessful()) {
                                Constants.mUser = Constants.mAuth.getCurrentUser();
                                callback.callback(true);
                            } else {
                                callback.callback(false);
                            }
                        });
    }

    /**
     * The dialog cannot be cancelled, so the OK button is the only way out. It stores firstAccess
     * as false before dismissing, so the dialog is not shown on later starts.
     */
    public static void showPrivacyDialog(Activity mActivity, ImmersiveDialog alert, SnapshotCallback callback) {
        alert.setLayout(R.layout.alert_privacy).setCancelable(false).show();
        alert.findViewById(R.id.btn_ok_privacy).setOnClickListener(v -> {
            Constants.firstAccess = false;
            AppUtils.saveBooleanPreference(mActivity, "firstAccess", Constants.firstAccess);
            alert.dismiss();
            callback.callback();
        });
        // make links in the message clickable
        ((TextView) alert.findViewById(R.id.msg_tx)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The given listener runs after the dismiss and receives the OK button view.
     */
    public static void showNeutralDialog(ImmersiveDialog alert, String title, String message, final View.OnClickListener callback) {
        alert.setLayout(R.layout.alert_neutral).setCancelable(false).show();
        alert.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            alert.dismiss();
            callback.onClick(v);
        });
        ((TextView) alert.findViewById(R.id.title)).setText(title);
        ((TextView) alert.findViewById(R.id.message)).setText(message);
    }

    /**
     * Fills four rows, one per game mode, each with a color, a title and a description from
     * resources. The dialog can be cancelled, or closed with its button.
     */
    public static void showInfoModDialog(Activity mActivity, ImmersiveDialog alert) {
        alert.setLayout(R.layout.alert_infomod).setCancelable(true).show();

        ((TextView) alert.findViewById(R.id.text1)).setText(
                ViewUtils2.Companion.getInfoMod(mActivity.getResources().getColor(R.color.mt_green),
                        mActivity.getString(R.string.tg_mod_classic), mActivity.getString(R.string.ti_mod_classic)));

        ((TextView) alert.findViewById(R.id.text2)).setText(
                ViewUtils2.Companion.getInfoMod(mActivity.getResources().getColor(R.color.mt_red),
                        mActivity.getString(R.string.tg_mod_hot), mActivity.getString(R.string.ti_mod_hot)));

        ((TextView) alert.findViewById(R.id.text3)).setText(
                ViewUtils2.Companion.getInfoMod(mActivity.getResources().getColor(R.color.mt_purple),
                        mActivity.getString(R.string.tg_mod_hardcore), mActivity.getString(R.string.ti_mod_hardcore)));

        ((TextView) alert.findViewById(R.id.text4)).setText(
                ViewUtils2.Companion.getInfoMod(mActivity.getResources().getColor(R.color.mt_orange),
                        mActivity.getString(R.string.tg_mod_never), mActivity.getString(R.string.ti_mod_never)));


        alert.findViewById(R.id.btn_ok_mod).setOnClickListener(v -> alert.dismiss());
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a looper
     * thread such as the main thread. The dialog opens 700 ms later. firstStart is cleared only in
     * memory, not saved.
     */
    public static void showAlcoolDialog(ImmersiveDialog alert) {
        new Handler().postDelayed(() -> {
            alert.setLayout(R.layout.alert_alcool).setCancelable(false).show();
            alert.findViewById(R.id.btn_ok_license).setOnClickListener(v -> {
                alert.dismiss();
                Constants.firstStart = false;
            });
        }, 700);
    }

    /**
     * "Yes" closes the dialog and opens the purchase page. "No" only closes it.
     */
    public static void showLimitMyPenances(ImmersiveDialog alert) {
        alert.setLayout(R.layout.alert_limitmypenances).setCancelable(true).show();
        alert.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            alert.dismiss();
            MainActivity.showBuyPage();
        });
        alert.findViewById(R.id.btn_no).setOnClickListener(v -> {
            alert.dismiss();
        });
    }

    /**
     * Picks the device language only if its code is a key in Constants.getListLangs(), otherwise
     * English. Penance texts are chosen from this value when each penance is built.
     */
    public static void setCurrentLanguage() {
        if (Constants.getListLangs().containsKey(Locale.getDefault().getLanguage())) {
            Constants.currentLanguage = Locale.getDefault().getLanguage();
        } else {
            Constants.currentLanguage = "en";
        }
    }

    /**
     * The resolveActivity check avoids ActivityNotFoundException when no app can open the store
     * URL. A toast is shown instead.
     */
    public static void showRatePage() {
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.veltalio.doashot"));
        // Verify the original intent will resolve to at least one activity
        if (playStoreIntent.resolveActivity(MainActivity.mActivity.getPackageManager()) != null) {
            MainActivity.mActivity.startActivity(playStoreIntent);
        } else {
            Toast.makeText(MainActivity.mActivity.getBaseContext(), "No play store or browser app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a mailto URI from the email string resource and lets the user choose a mail app
     * through a chooser.
     */
    public static void settingsContact() {
        Intent sendTo = new Intent(Intent.ACTION_SENDTO);
        sendTo.setData(Uri.parse("mailto: " + MainActivity.mActivity.getString(R.string.email)));
        MainActivity.mActivity.startActivity(Intent.createChooser(sendTo, "Send Feedback"));
    }

    public static void settingsPrivacy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(MainActivity.mActivity.getString(R.string.href_privacy)));
        MainActivity.mActivity.startActivity(browserIntent);
    }

    public static void settingsTerm() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(MainActivity.mActivity.getString(R.string.href_term)));
        MainActivity.mActivity.startActivity(browserIntent);
    }
}
