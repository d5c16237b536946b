/*
 * Checks navigation. Each main-menu button places a section's fragment in the frame container, the
 * currency list changes the symbol the calculator prints, and the language dialog stores and
 * applies a locale. It also checks that the easy-plus screen totals the prices typed into it.
 * Screens are opened through the Screens helpers, and each test asserts on the fragment currently
 * shown.
 */
package com.fenvimex.weightpricecalculator;

import static com.fenvimex.weightpricecalculator.Screens.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Finds the entry equal to the given text and clicks it, using a row view made by the adapter,
     * then runs pending main-thread work. Fails the test when no entry matches.
     */
    static void pick(ListView list, String item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail(item + " not offered");
    }

    @Test
    public void mainMenuOpensEverySection() {
        Main2Activity main = startMain();
        int[] buttons = {R.id.btn_menu_calc, R.id.btn_menu_easy_plus,
                R.id.btn_menu_bill_list, R.id.btn_menu_currency};
        Class<?>[] sections = {FirstFragment.class, EasyPlusFragment.class,
                BilListFragment.class, CurrencyFragment.class};
        // Each pass reopens the main menu, taps one button and checks the fragment's class. It
        // then pops the back stack so the next pass starts from the calculator again.
        for (int i = 0; i < buttons.length; i++) {
            menu(main, R.id.action_main_menu);
            assertTrue(shown(main) instanceof MainMenuFragment);
            click(main, buttons[i]);
            Fragment section = shown(main);
            assertEquals(sections[i], section.getClass());
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        menu(main, R.id.action_main_menu);
        click(main, R.id.btn_menu_language);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pickedCurrencyShowsInTheCalculator() {
        Main2Activity main = startMain();
        menu(main, R.id.action_currency);
        ListView currencies = (ListView) main.findViewById(R.id.currency_list);
        assertEquals("$", currencies.getItemAtPosition(0));
        pick(currencies, "€");
        assertTrue(shown(main) instanceof FirstFragment);
        calculate(main, "250", "400");
        assertEquals("Price of 400 Gram: 100.00 €", text(main, R.id.lbl_price_of_weight));
    }

    @Test
    public void pickedLanguageIsStoredAndApplied() {
        Main2Activity main = startMain();
        menu(main, R.id.action_main_menu);
        click(main, R.id.btn_menu_language);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView languages = dialog.getListView();
        // Nine languages are offered. Picking one saves its display name under "lang" and switches
        // the locale both for the running activity and for any activity started later.
        assertEquals(9, languages.getCount());
        pick(languages, "Deutsche");
        assertEquals("Deutsche", new AppSettings().getMiscData("lang", ""));
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", startMain().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void easyPlusTotalsPrices_ignoresEmpty_deletesARowWithConfirm() {
        Main2Activity main = startMain();
        menu(main, R.id.action_main_menu);
        click(main, R.id.btn_menu_easy_plus);
        // The empty and bare-dot entries are ignored, so only 10 and 2.5 count: 2 items and a
        // total of 12.50, formatted to two places. A row shows its price as typed.
        for (String price : new String[]{"10", "", ".", "2.5"}) {
            type(main, R.id.txt_price, price);
            click(main, R.id.add);
        }
        assertEquals("2", text(main, R.id.total_items));
        assertEquals("12.50 $", text(main, R.id.total_amount));
        assertEquals("2.5 $", text(row(main, R.id.GridView, 1), R.id.price));

        // Deleting needs the dialog's confirmation. Removing the 10 row leaves one item totalling
        // 2.50.
        row(main, R.id.GridView, 0).findViewById(R.id.deletebill).performClick();
        confirm();
        assertEquals("1", text(main, R.id.total_items));
        assertEquals("2.50 $", text(main, R.id.total_amount));

        menu(main, R.id.action_calc);
        assertTrue(shown(main) instanceof FirstFragment);
    }
}
