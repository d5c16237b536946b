/*
 * Robolectric tests that drive the app's start. launch builds whatever activity the package's
 * launch intent names, follow builds the activity a given one asked to start, and show dumps a
 * screen's visible texts and draws it to a PNG. The first test walks from the help screen to the
 * calculator and checks that a second launch skips help. The second test moves the stored
 * first-launch time back to reach AppRater's dialog, then checks each answer and the rating bar's
 * store link, with and without a store app.
 */
package com.fenvimex.weightpricecalculator;

import static com.fenvimex.weightpricecalculator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does: the launcher activity named by the manifest, through to
 * Main2Activity. Each screen's texts are printed and its picture written to target/screens/.
 * The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    /**
     * Uses the package manager's launch intent, so the test follows whatever launcher the manifest
     * declares. setup() takes the activity through create, start and resume to a visible window.
     */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Starts the activity that the given one asked for. */
    static Activity follow(Activity from) throws Exception {
        // Takes the next started intent from the shadow's queue, so each call sees a new one; with
        // none queued it is null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(target, next).setup().get();
    }

    static void show(Activity activity, String name) throws Exception {
        // Runs pending work first so the texts and the picture show the settled screen.
        idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(decor);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The decor's size comes from the w360dp-h640dp qualifier, and native graphics mode makes
        // draw put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their captions print as well; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            // A WebView's text is its last loaded data with every tag removed.
            System.out.println(shadowOf((WebView) view).getLastLoadData().data.replaceAll("<[^>]*>", "").trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void firstLaunchShowsHelpThenGoOpensCalculator_laterLaunchGoesStraightThere() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        String help = shadowOf((WebView) splash.findViewById(R.id.webview)).getLastLoadData().data;
        assertEquals(splash.getString(R.string.help_text), help);
        show(splash, "1-help");

        // Go finishes the splash and asks for Main2Activity, which follow then builds.
        click(splash, R.id.btngo);
        assertTrue(splash.isFinishing());
        Main2Activity main = (Main2Activity) follow(splash);
        assertTrue(shown(main) instanceof FirstFragment);
        assertEquals(1, main.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
        show(main, "2-calculator");

        calculate(main, "250", "400");
        show(main, "3-calculated");

        // A second launch finishes the launcher at once and goes straight to Main2Activity without
        // showing help.
        Activity later = launch();
        assertTrue(later.isFinishing());
        assertEquals(Main2Activity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    /** The buttons of AppRater's dialog: rate, later, never. */
    static View rateAnswer(Dialog dialog, int index) {
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The content's first child holds the dialog's views in order, and one view comes before
        // the three buttons, so index 0 maps to child 1. Reordering the dialog's views breaks
        // this.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index + 1);
    }

    /** A tap: the finger goes down, then up. */
    static void tap(View view) {
        // Sent as raw touch events at (1, 1), because the rating bar is driven by touch here, not
        // by performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Moves the stored first launch back, as if that many days had passed since. */
    static void daysPass(Context context, int days) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        long first = prefs.getLong("date_firstlaunch", 0);
        // 24L makes the product a long, so large day counts can't overflow int; 3 days moves the
        // time back 3 × 86,400,000 = 259,200,000 ms. commit writes at once, so the next startMain
        // sees it.
        prefs.edit().putLong("date_firstlaunch", first - days * 24L * 60 * 60 * 1000).commit();
    }

    @Test
    public void rateDialogAfterThreeLaunchesAndThreeDays_andRatingBarOpensStore() throws Exception {
        startMain();
        startMain();
        Main2Activity main = startMain();
        // Three launches alone are not enough while the first launch is under three days old.
        assertNull("three launches on one day", ShadowDialog.getLatestDialog());

        daysPass(main, 3);
        Main2Activity fourth = startMain();
        Dialog later = ShadowDialog.getLatestDialog();
        assertTrue(later.isShowing());

        // "Remind me later" asks again at the next launch; "Rate" and "No, thanks" stop it.
        rateAnswer(later, 1).performClick();
        assertFalse(later.isShowing());
        Main2Activity fifth = startMain();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotSame(later, rate);
        rateAnswer(rate, 0).performClick();
        assertEquals("market://details?id=" + fifth.getPackageName(),
                shadowOf(fifth).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
        startMain();
        // The latest dialog is still the rate one, so no new dialog was made on this launch.
        assertSame("rated: not asked again", rate, ShadowDialog.getLatestDialog());

        // Clearing dontshowagain lets the dialog come back, so the third answer can be tried.
        fifth.getSharedPreferences("apprater", 0).edit().remove("dontshowagain").commit();
        startMain();
        Dialog never = ShadowDialog.getLatestDialog();
        assertNotSame(rate, never);
        rateAnswer(never, 2).performClick();
        startMain();
        assertSame(never, ShadowDialog.getLatestDialog());

        // The rating bar on the calculator screen opens the store too, without the dialog.
        View ratingBar = fourth.findViewById(R.id.btn_rate);
        tap(ratingBar);
        assertEquals("market://details?id=" + fourth.getPackageName(),
                shadowOf(fourth).getNextStartedActivity().getDataString());

        // no store app: the store's web page in a browser
        shadowOf(fourth.getApplication()).checkActivities(true);
        // checkActivities(true) makes a start with no matching activity fail. Only a browser for
        // http is registered, so the store-scheme link finds nothing and the rating bar falls back
        // to the http store page.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(fourth.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(fourth.getPackageManager()).addIntentFilterForActivity(browser, web);
        tap(ratingBar);
        assertEquals("http://play.google.com/store/apps/details?id=" + fourth.getPackageName(),
                shadowOf(fourth).getNextStartedActivity().getDataString());
    }
}
