/*
 * Helpers that act as a user on Robolectric activities: start the main screen, tap views and menu
 * items, type, read text, answer dialogs and build grid rows. Each action that can post work then
 * runs the main looper. That way fragment changes, dialogs and list updates are in place before
 * the next assertion.
 */
package com.fenvimex.weightpricecalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the screens: start, tap, type, read, confirm. */
final class Screens {
    private Screens() {
    }

    static Main2Activity startMain() {
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    /**
     * Runs every task queued on the main looper. Without it, posted fragment transactions and
     * click results would not be visible yet.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment now placed in the frame container, which is how tests tell which section is
     * shown.
     */
    static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps an action-bar menu item, as a user does. */
    static void menu(Activity activity, int itemId) {
        // Uses the options menu the shadow captured from the activity, so it works only where that
        // menu reached the shadow.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Does not run the looper, because setting text takes effect at once and only a later click
     * reads it.
     */
    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void calculate(Activity activity, String pricePerKg, String weightOrPrice) {
        type(activity, R.id.price_per_kg, pricePerKg);
        type(activity, R.id.weight_or_price, weightOrPrice);
        click(activity, R.id.calc);
    }

    /** Calculates and taps the first (price of the weight) save button. */
    static void saveLine(Activity activity, String pricePerKg, String grams) {
        calculate(activity, pricePerKg, grams);
        click(activity, R.id.btn_save_gram_price);
    }

    /** The row view that a grid's adapter makes for a position. */
    static View row(Activity activity, int gridId, int position) {
        GridView grid = (GridView) activity.findViewById(gridId);
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Counts adapter entries rather than laid-out children, so no layout pass is needed.
     */
    static int rows(Activity activity, int gridId) {
        return ((GridView) activity.findViewById(gridId)).getAdapter().getCount();
    }

    /** Answers the latest dialog with its positive button. */
    static void confirm() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The latest dialog may come from either the support or the platform AlertDialog class, so
     * both are handled. The which argument is a DialogInterface button constant.
     */
    static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }
}
