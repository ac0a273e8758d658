/*
 * Launches MainActivity and checks that it ends on the main menu: a visible start button and
 * English as the current language. It then prints the labels of both menu buttons.
 */
package com.veltalio.doashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;

import org.junit.Test;

/** The README's start command: the launcher entry shows the splash, then the main menu. */
public class LaunchTest extends AppTestBase {
    @Test
    public void launcherShowsSplashThenMainMenu() throws Exception {
        MainActivity activity = launch();
        Button start = activity.findViewById(R.id.btn_start);
        Button settings = activity.findViewById(R.id.btn_settings);
        assertNotNull(start);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("en", Constants.currentLanguage);
        // settings is never null-checked, so a missing btn_settings fails here with a
        // NullPointerException.
        System.out.println("Main menu: " + start.getText() + ", " + settings.getText());
    }
}
