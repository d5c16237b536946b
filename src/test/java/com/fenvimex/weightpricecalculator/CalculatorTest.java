/*
 * Drives the calculator screen through the Screens helpers and checks the three results, the
 * inputs it refuses, and how each save button adds a line to the open bill. After each save, the
 * test reads the bill number, item count and total labels, then reads the bill's lines back
 * through DBHelper. Each test starts from a fresh application, so the first save opens a bill and
 * the free limit of five lines applies.
 */
package com.fenvimex.weightpricecalculator;

import static com.fenvimex.weightpricecalculator.Screens.*;
import static org.junit.Assert.*;

import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * True only when all three save buttons are visible, which is how the tests tell that a result
     * is on screen and can be saved.
     */
    static boolean saveButtonsShown(Main2Activity main) {
        return main.findViewById(R.id.btn_save_gram_price).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.btn_save_price_gram).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.btn_save_kilo_price).getVisibility() == View.VISIBLE;
    }

    /**
     * Joins the three result labels so one assertion can check that all of them are empty.
     */
    static String results(Main2Activity main) {
        return text(main, R.id.lbl_price_of_weight) + text(main, R.id.lbl_weight_of_price) + text(main, R.id.lbl_price_of_kilo);
    }

    @Test
    public void calculatesTheThreeResults_ignoresEmptyZeroAndNegative_resetClears() {
        Main2Activity main = startMain();
        assertFalse(saveButtonsShown(main));

        // With 250 per kg and 400: 250 × 400 / 1000 = 100.00 for 400 grams, 400 / 250 × 1000 =
        // 1600 grams for 400, and 250 × 400 = 100000 for 400 kg.
        calculate(main, "250", "400");
        assertEquals("Price of 400 Gram: 100.00 $", text(main, R.id.lbl_price_of_weight));
        assertEquals("Gram for 400 $: 1600.00", text(main, R.id.lbl_weight_of_price));
        assertEquals("Price of 400 Kg: 100000.00 $", text(main, R.id.lbl_price_of_kilo));
        assertTrue(saveButtonsShown(main));

        click(main, R.id.reset);
        assertEquals("", results(main) + text(main, R.id.price_per_kg) + text(main, R.id.weight_or_price));
        assertFalse(saveButtonsShown(main));

        // Each pair is price per kg, then weight or price. An empty field, a zero price, a
        // negative amount and a bare dot must each leave the results empty and the buttons hidden.
        String[][] refused = {{"250", ""}, {"0", "400"}, {"250", "-4"}, {".", "400"}};
        for (String[] input : refused) {
            calculate(main, input[0], input[1]);
            assertEquals(input[0] + " / " + input[1], "", results(main));
            assertFalse(saveButtonsShown(main));
        }
    }

    @Test
    public void savesLinesToTheOpenBill_fiveWithoutPro_newListClosesIt() {
        Main2Activity main = startMain();
        DBHelper db = new DBHelper(main);

        calculate(main, "250", "2");
        // The kilo save stores the entered 2 as a quantity in kg, with 250 × 2 = 500 as its
        // amount.
        click(main, R.id.btn_save_kilo_price);
        assertFalse("saving hides the buttons", saveButtonsShown(main));
        // The bill number is read from settings only after the save, because the first save is
        // what opens the bill.
        int bill = new AppSettings().get_current_invoice();
        assertEquals("Bill No: " + bill, text(main, R.id.bill_no));
        assertEquals("Items: 1", text(main, R.id.item_count));
        assertEquals("Total: 500.00 $", text(main, R.id.total_amt));
        ArrayList<ClassBillView> lines = db.getAllInvoiceDetail(String.valueOf(bill));
        assertEquals("2 kg, not the price", 2.0, Double.parseDouble(lines.get(0).getquantity()), 0);
        assertEquals("kg", lines.get(0).getunit());

        // The total grows as 500 + 100 (price of 400 grams) + 50 (the 200 grams that 50 buys at
        // 250 per kg) = 650.
        calculate(main, "250", "400");
        type(main, R.id.item_name, "Rice");
        click(main, R.id.btn_save_gram_price);
        calculate(main, "250", "50");
        click(main, R.id.btn_save_price_gram);
        assertEquals("Items: 3", text(main, R.id.item_count));
        assertEquals("Total: 650.00 $", text(main, R.id.total_amt));
        lines = db.getAllInvoiceDetail(String.valueOf(bill));
        assertEquals("an empty name", "Item", lines.get(0).getItemName());
        assertEquals("Rice", lines.get(1).getItemName());
        assertEquals(200.0, Double.parseDouble(lines.get(2).getquantity()), 0);
        assertTrue(text(main, R.id.bill_date).endsWith(new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date())));

        // Lines four and five reach the free limit, so the sixth is refused with the upgrade
        // message and the count stays at 5.
        saveLine(main, "100", "10");
        saveLine(main, "100", "10");
        assertEquals("Items: 5", text(main, R.id.item_count));
        saveLine(main, "100", "10");
        assertEquals("Items: 5", text(main, R.id.item_count));
        assertEquals(main.getString(R.string.purchase_pro), ShadowToast.getTextOfLatestToast());

        // Cancelling the new-bill dialog keeps the open bill. Confirming it empties the counters,
        // and the next save opens a bill with a different number.
        menu(main, R.id.action_new_inv);
        answer(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Bill No: " + bill, text(main, R.id.bill_no));
        menu(main, R.id.action_new_inv);
        confirm();
        assertEquals("Items: 0", text(main, R.id.item_count));
        saveLine(main, "100", "10");
        int next = new AppSettings().get_current_invoice();
        assertNotEquals(bill, next);
        assertEquals("Bill No: " + next, text(main, R.id.bill_no));
        assertEquals("Items: 1", text(main, R.id.item_count));
    }
}
