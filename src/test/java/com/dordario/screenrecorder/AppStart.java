/*
 * Follows the chain of started activities, up to five screens. Each is built from its intent with
 * setup, and a consent dialog found on it is printed and accepted. The main looper is then
 * advanced one second at a time until the screen starts another activity or finishes. A screen
 * that starts nothing is reported as the final one, with its visible texts and any dialog showing
 * over it.
 */
package com.dordario.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README, not part of the test suite): runs the app from the manifest's
 * launcher activity as a first-time user would, agrees to the consent, waits out the splash, and
 * prints the screen that then shows with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Five steps bound a chain of screens that keep starting each other; the loop ends early
        // once a screen starts nothing.
        for (int step = 0; step < 5 && intent != null; step++) {
            // The class name comes from the intent's component, so every hop runs the activity the
            // previous one really started. setup drives it through create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("== " + activity.getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog counts as the consent only if it is showing and contains a tv_confirm view;
            // any other latest dialog is left alone.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_confirm) != null) {
                printTexts("   consent: ", dialog.getWindow().getDecorView());
                dialog.findViewById(R.id.tv_confirm).performClick();
                System.out.println("   agreed");
            }
            // Cleared so the wait below looks only for an activity started by this screen.
            intent = null;
            // Each round runs one second of main-looper time, for at most 20 rounds. It stops at
            // the first started activity, or when the screen finishes.
            for (int waited = 0; intent == null && !activity.isFinishing() && waited < 20; waited++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Nothing was started, whether the screen stayed open or finished, so this is where
            // the chain ends.
            if (intent == null) {
                System.out.println("Screen: " + activity.getClass().getName());
                printTexts("   ", activity.getWindow().getDecorView());
                dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    printTexts("   dialog on top: ", dialog.getWindow().getDecorView());
                }
            }
        }
    }

    private static void printTexts(String prefix, View view) {
        // isShown also fails when an ancestor is hidden, so a hidden subtree is skipped in one
        // check.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, and line breaks become spaces so that each text prints on one
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(prefix + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(prefix, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
