package com.veltalio.doashot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;



import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

/**
 * Starts the app as Android does and drives it as a user: taps, the in-app keyboard and time.
 * The app keeps its state in statics, so each test starts from a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void freshInstall() {
        Constants.penances = new HashMap<>();
        Constants.currentCategories.replaceAll((k, v) -> false);
        Constants.players.clear();
        Constants.myPenances.clear();
        Constants.nickname = "";
        Constants.isPremium = "0";
        Constants.firstStart = true;
        Constants.currentActivity = Constants.MAIN;
        Constants.storageVersion = 1;
        Constants.mUser = null;
        MainActivity.mSkuDetail = null;
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference("").setValue(null);
        BillingClient.ownedPurchases.clear();
        BillingClient.nextFlowPurchases = null;
        UnityAds.shownCount = 0;
    }

    @After
    public void defaultStorage() {
        System.clearProperty("doashot.storage.dir");
    }

    /** Points the storage stand-in at a new, empty folder, which the test may fill. */
    static File newStorage() throws IOException {
        File dir = Files.createTempDirectory("storage").toFile();
        System.setProperty("doashot.storage.dir", dir.getPath());
        return dir;
    }

    /** What the database stand-in holds at path. */
    static Object stored(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) {}
        });
        idle(10);
        return value[0];
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity the manifest's launcher intent names, and waits past the splash screen. */
    static MainActivity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
        idle(3000);
        return activity;
    }

    /** A first start that accepts the privacy dialog and loads the penances. */
    static MainActivity launchSignedIn() throws ClassNotFoundException {
        MainActivity activity = launch();
        tap(activity, R.id.btn_ok_privacy);
        return activity;
    }

    static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    /** Taps the view with this id inside root, such as the back button of one panel. */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle(1000);
    }

    /** Presses the keys of the in-app keyboard that carry these codes. */
    static void press(Activity activity, int... codes) {
        KeyboardView keyboardView = activity.findViewById(R.id.keyboardview);
        KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keyboardView, "getOnKeyboardActionListener");
        for (int code : codes) {
            for (Keyboard.Key key : keyboardView.getKeyboard().getKeys())
                if (key.codes[0] == code) {
                    listener.onKey(code, key.codes);
                    break;
                }
        }
        idle(1000);
    }

    static void type(Activity activity, String text) {
        press(activity, text.chars().toArray());
    }
}
