/*
 * Walks the subscription screens. From the main menu, a list lets the user add subscriptions
 * through a form. Opening a row shows a card that records deliveries for a chosen month and year.
 * Rows are read from the grid adapters and from DBHelper, and every delete goes through a confirm
 * dialog. A subscription that has deliveries recorded cannot be deleted.
 */
package com.fenvimex.weightpricecalculator;

import static com.fenvimex.weightpricecalculator.Screens.*;
import static org.junit.Assert.*;

import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Opens the list through the main menu and checks that it is the fragment now shown.
     */
    static Main2Activity openSubscriptions() {
        Main2Activity main = startMain();
        menu(main, R.id.action_main_menu);
        click(main, R.id.btn_menu_subscriptions);
        assertTrue(shown(main) instanceof SubscriptionListFragment);
        return main;
    }

    /**
     * Fills every field of the add form, with a fixed address and phone, and taps add.
     */
    static void addSubscription(Main2Activity main, String name, String product, String price, String qty) {
        type(main, R.id.sub_name, name);
        type(main, R.id.sub_address, "1 Main Street");
        type(main, R.id.sub_phone, "555 0101");
        type(main, R.id.sub_product_name, product);
        type(main, R.id.sub_price, price);
        type(main, R.id.sub_qty, qty);
        click(main, R.id.add_subscription);
    }

    @Test
    public void addsAndListsSubscriptions_refusesARepeatedName_deletesOnlyWithoutDeliveries() {
        Main2Activity main = openSubscriptions();
        // The start date field defaults to today in day-month-year form.
        assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date()), text(main, R.id.sub_start_date));
        addSubscription(main, "Bob", "Milk", "30", "2.5");
        addSubscription(main, "Ann", "Bread", "20", "1");
        assertEquals(2, rows(main, R.id.GridView));
        // The name added second is listed first, so rows are not in insertion order. The other row
        // shows price × quantity: 30 × 2.5 = 75.0.
        assertEquals("Ann", text(row(main, R.id.GridView, 0), R.id.txt_name));
        assertEquals("Total: 30 $ x 2.5 = 75.0 $", text(row(main, R.id.GridView, 1), R.id.txt_price));

        // A name already in use is refused with a message. An empty quantity is refused without
        // adding a row.
        addSubscription(main, "Bob", "Eggs", "5", "1");
        assertEquals(main.getString(R.string.subscription_exists), ShadowToast.getTextOfLatestToast());
        addSubscription(main, "Cy", "Eggs", "5", "");
        assertEquals(2, rows(main, R.id.GridView));

        // Bob gets a delivery, so only Ann can be deleted
        row(main, R.id.GridView, 1).findViewById(R.id.txt_product_name).performClick();
        idle();
        click(main, R.id.add_delivery);
        main.getSupportFragmentManager().popBackStackImmediate();
        row(main, R.id.GridView, 1).findViewById(R.id.delete_subscription).performClick();
        confirm();
        // The refusal message includes the number of tracking records that block the delete.
        assertEquals("1 Records Exists in tracking,Please delete them first ", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(main, R.id.GridView));
        row(main, R.id.GridView, 0).findViewById(R.id.delete_subscription).performClick();
        confirm();
        assertEquals(1, rows(main, R.id.GridView));
        assertEquals("Bob", new DBHelper(main).getAllSubscription().get(0).getname());
    }

    @Test
    public void cardShowsTheMonthsDeliveries_addsToday_deletesWithConfirm() {
        Main2Activity main = openSubscriptions();
        addSubscription(main, "Bob", "Milk", "30", "2");
        row(main, R.id.GridView, 0).findViewById(R.id.txt_product_name).performClick();
        idle();
        assertTrue(shown(main) instanceof SubscriptionCardFragment);
        assertEquals("Milk", text(main, R.id.product_name));
        assertEquals("1 Main Street", text(main, R.id.address));
        Calendar today = Calendar.getInstance();
        // The month spinner starts on the current month by position, and the year spinner's
        // selected item is the current year itself.
        assertEquals(today.get(Calendar.MONTH), ((Spinner) main.findViewById(R.id.spinner_month)).getSelectedItemPosition());
        assertEquals(today.get(Calendar.YEAR), ((Spinner) main.findViewById(R.id.spinner_year)).getSelectedItem());

        // The first tap, before any quantity is typed, records 30 × 2 = 60.0. The second records
        // 1.5, worth 45.0. The empty quantity is refused, so two rows remain, with 60 + 45 = 105.0
        // in all.
        click(main, R.id.add_delivery);
        type(main, R.id.today_qty, "1.5");
        click(main, R.id.add_delivery);
        type(main, R.id.today_qty, "");
        click(main, R.id.add_delivery);
        assertEquals(2, rows(main, R.id.CardGridView));
        assertEquals("60.0 $", text(row(main, R.id.CardGridView, 0), R.id.txt_total));
        assertEquals("105.0$", text(main, R.id.grand_total));

        // another month has none of them
        Spinner month = (Spinner) main.findViewById(R.id.spinner_month);
        // The % 12 wraps December to January. Selecting the current month again shows both
        // deliveries once more.
        month.setSelection((today.get(Calendar.MONTH) + 1) % 12);
        idle();
        assertEquals(0, rows(main, R.id.CardGridView));
        month.setSelection(today.get(Calendar.MONTH));
        idle();
        assertEquals(2, rows(main, R.id.CardGridView));

        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.CardGridView);
        // A row click asks for confirmation, then removes the delivery from the grid and from
        // storage. One tracking record is left for the subscription, whose id is 1 as the first
        // row added.
        grid.performItemClick(row(main, R.id.CardGridView, 0), 0, 0);
        confirm();
        assertEquals(1, rows(main, R.id.CardGridView));
        assertEquals("60.0$", text(main, R.id.grand_total));
        assertEquals(1, (int) new DBHelper(main).getTrackingCount(1));

        // a delivery deleted right after it is added stays gone
        type(main, R.id.today_qty, "1");
        // The new delivery sits at position 1, behind the earlier one. Reopening the card from the
        // list shows that the delete also reached storage.
        click(main, R.id.add_delivery);
        grid.performItemClick(row(main, R.id.CardGridView, 1), 1, 0);
        confirm();
        main.getSupportFragmentManager().popBackStackImmediate();
        row(main, R.id.GridView, 0).findViewById(R.id.txt_product_name).performClick();
        idle();
        assertEquals(1, rows(main, R.id.CardGridView));
        assertEquals(1, (int) new DBHelper(main).getTrackingCount(1));

        // the factory's card names no subscription: no product, no deliveries
        new AppSettings().loadFragment(SubscriptionCardFragment.newInstance("a", "b"), main.getSupportFragmentManager());
        idle();
        assertEquals("", text(main, R.id.product_name));
        assertEquals(0, rows(main, R.id.CardGridView));
    }
}
