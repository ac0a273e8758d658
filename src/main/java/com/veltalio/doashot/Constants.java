/*
 * Application subclass that also acts as a process-wide store of static state: game mode codes,
 * supported languages, penance and category maps, the signed-in user, players and settings flags.
 * The helpers at the bottom turn a penance key into its mode code and that code into a zero-based
 * index.
 */
package com.veltalio.doashot;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.veltalio.doashot.models.DataPenance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Constants extends Application {

    static {
        // Runs once when the class is loaded, letting AppCompat inflate vector drawables
        // referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public final static String TAG = "DOASHOT";

    /**
     * Mode codes are two-digit strings, the same form getCategory extracts from the first two
     * characters of a key.
     */
    public final static String MOD_BONUS = "00";
    public final static String MOD_CLASSIC_FREE = "10";
    public final static String MOD_CLASSIC_PAY = "20";
    public final static String MOD_HOT = "30";
    public final static String MOD_MINE = "40";
    public final static String MOD_PLAYERS = "50";
    public final static String MOD_HARDCORE = "60";
    public final static String MOD_NEVER = "70";
    public final static String MOD_HARDCORE_SPECIAL = "80";
    public final static String MOD_EVER_CLASSIC = "90";

    public final static int MAIN = 0;
    public final static int GAME = 1;

    public static String currentLanguage = "it";
    public static int currentActivity;

    /**
     * Each language code maps to a two-int array: flag drawable id at index 0, label string id at
     * index 1.
     */
    private static HashMap<String, int[]> listLangs = new HashMap<String, int[]>() {{
        put("it", new int[]{R.drawable.ic_it, R.string.lang_it});
        put("en", new int[]{R.drawable.ic_en, R.string.lang_en});
        put("es", new int[]{R.drawable.ic_es, R.string.lang_es});
        put("de", new int[]{R.drawable.ic_de, R.string.lang_de});
        put("fr", new int[]{R.drawable.ic_fr, R.string.lang_fr});
        put("ru", new int[]{R.drawable.ic_ru, R.string.lang_ru});
        put("us", new int[]{R.drawable.ic_us, R.string.lang_us});
        put("pt", new int[]{R.drawable.ic_pt, R.string.lang_pt});
    }};

    /**
     * Hands back the shared map itself, so a caller's changes are seen everywhere.
     */
    public static HashMap<String, int[]> getListLangs() {
        return listLangs;
    }


    public static HashMap<String, DataPenance> penances = new HashMap<>();
    /**
     * Starts with all nine non-bonus modes disabled; MOD_BONUS has no entry.
     */
    public static HashMap<String, Boolean> currentCategories = new HashMap<String, Boolean>() {{
        put(MOD_CLASSIC_FREE, false);
        put(MOD_CLASSIC_PAY, false);
        put(MOD_HOT, false);
        put(MOD_MINE, false);
        put(MOD_PLAYERS, false);
        put(MOD_HARDCORE, false);
        put(MOD_NEVER, false);
        put(MOD_HARDCORE_SPECIAL, false);
        put(MOD_EVER_CLASSIC, false);
    }};

    public static boolean firstAccess = true;

    public static int storageVersion = 1;

    public final static int BONUS_TICK = 10;
    public final static int FREE_MINE_PENANCES = 5;
    public final static int PENANCES_PAUSE = 100;

    public final static int ADS_CADENCE = 10;

    public static FirebaseAuth mAuth;
    public static FirebaseUser mUser;

    public static List<String> players = new ArrayList<>();
    public static List<String> myPenances = new ArrayList<>();
    public static String nickname = "";
    public static String isPremium = "0";
    public static boolean firstStart = true;
    public static boolean isSound = true;

    /**
     * A null key falls back to the free classic code; otherwise "30xyz" gives "30", and a key
     * shorter than two characters throws StringIndexOutOfBoundsException.
     */
    public static String getCategory(String key) {
        return key != null ? key.substring(0, 2) : MOD_CLASSIC_FREE;
    }

    /**
     * Bonus maps to 9; other codes are divided by ten and reduced by one, so "10" gives 0 and "90"
     * gives 8. A non-numeric code throws NumberFormatException.
     */
    public static Integer getCategoryIndex(String cat) {
        if(cat.equals(MOD_BONUS))
            return 9;

        return Integer.parseInt(cat) / 10 - 1;
    }
}
