/*
 * Robolectric tests over the bill screens: the open bill's detail with line deletes, the HTML
 * export, the bill list's date filter and deletes, the chart of this month's bills, and the
 * read-only bill view. Lines go in through saveLine as a price per kg and a weight in grams, so
 * 250 and 400 make 250 × 0.4 = 100.00, and 100 and 50 make 5.00. pickDate answers whichever date
 * picker is showing.
 */
package com.fenvimex.weightpricecalculator;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.fenvimex.weightpricecalculator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillTest {

    static void pickDate(int year, int month, int day) {
        // The cast assumes the latest dialog is the date picker, and month is 0-based as in
        // Calendar, so 0 is January. The positive button delivers the date to the screen's
        // listener, and idle lets its redraw run.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void detailListsTheOpenBill_deletesALineWithConfirm_storesTheTotal() {
        Main2Activity main = startMain();
        saveLine(main, "250", "400");
        saveLine(main, "100", "50");
        // The open bill's number, read before the detail screen opens, is what bill_no must show.
        int bill = new AppSettings().get_current_invoice();

        click(main, R.id.btn_view_detail);
        assertTrue(shown(main) instanceof BillDetailFragment);
        assertEquals("# " + bill, text(main, R.id.bill_no));
        assertEquals("2", text(main, R.id.total_items));
        assertEquals("105.00 $", text(main, R.id.total_amount));
        View line = row(main, R.id.GridView, 0);
        assertEquals("400.00 gm", text(line, R.id.quantity));
        assertEquals("100.00 $", text(line, R.id.result));

        line.findViewById(R.id.deleterec).performClick();
        // Answering no keeps the line; only confirm deletes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows(main, R.id.GridView));
        line.findViewById(R.id.deleterec).performClick();
        confirm();
        assertEquals(1, rows(main, R.id.GridView));
        assertEquals("1", text(main, R.id.total_items));
        // Deleting the 100.00 line leaves the 5.00 one, and the bill's stored total follows.
        assertEquals("5.00 $", text(main, R.id.total_amount));
        DBHelper db = new DBHelper(main);
        assertEquals(1, db.getTotalItems(bill));
        assertEquals(5.0, Double.parseDouble(db.getInvoiceById(bill).getTotal()), 0.001);
        row(main, R.id.GridView, 0).findViewById(R.id.deleterec).performClick();
        confirm();
        assertEquals("0.00 $", text(main, R.id.total_amount));
        assertEquals("the last line's delete empties the total", 0.0, Double.parseDouble(db.getInvoiceById(bill).getTotal()), 0.001);

        menu(main, R.id.action_invoice_list);
        assertTrue(shown(main) instanceof BilListFragment);
        menu(main, R.id.action_calc);
        assertTrue(shown(main) instanceof FirstFragment);
        // Back on the calculator, the emptied bill shows a zero total.
        assertEquals("Total: 0.00 $", text(main, R.id.total_amt));
    }

    @Test
    public void exportWritesTheBillToDownloads_afterAskingForStorage() throws Exception {
        Main2Activity main = startMain();
        // Set before the line is saved so the export's amounts carry €.
        new AppSettings().saveMiscData("currency", "€");
        saveLine(main, "250", "400");
        int bill = new AppSettings().get_current_invoice();

        click(main, R.id.btn_view_detail);
        // Opening the detail asks for storage; granting it and making the Downloads folder lets
        // the export write there.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        menu(main, R.id.action_invoice_export);

        File exported = new File(downloads, "bills_" + bill + ".html");
        String html = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("bill No: " + bill));
        // The export writes plain numbers, "400 gm" and "250 €", unlike the screen's two decimals.
        assertTrue(html.contains("<td>1</td><td>Item</td><td align='right'>400 gm</td><td align='right'>250 €</td><td align='right'>100 €</td>"));
        assertTrue(html.contains("<h2>Total: 100 €</h2>"));
        assertTrue(html.contains("<h2>Bill Date: " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "</h2>"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(exported.getName()));
    }

    @Test
    public void billListFiltersByDate_opensABill_deletesOne() {
        Main2Activity main = startMain();
        DBHelper db = new DBHelper(main);
        // Inserted directly, dated 05-01-2024, with total 7.5. The two saved bills then total 10
        // (100 at 100 gm) and 20 (100 at 200 gm).
        int old = db.insertInvoice("1704441600", "05-01-2024", "Client", "na", "na", "7.5");
        saveLine(main, "100", "100");
        int first = new AppSettings().get_current_invoice();
        // A new bill needs a confirm; afterwards the next line goes to a new bill.
        menu(main, R.id.action_new_inv);
        confirm();
        saveLine(main, "100", "200");
        int open = new AppSettings().get_current_invoice();

        menu(main, R.id.action_invoice_list);
        assertEquals(3, rows(main, R.id.GridView));
        // Newest first: the open bill heads the list, and 7.5 + 10 + 20 = 37.50.
        assertEquals(String.valueOf(open), text(row(main, R.id.GridView, 0), R.id.id));
        assertEquals("37.50 $", text(main, R.id.total_amount));

        // a date shows that day's bills and the open one
        main.findViewById(R.id.filter_date).performClick();
        pickDate(2024, 0, 5);
        assertEquals("05-01-2024", text(main, R.id.fromDateEtxt));
        // Only the open bill and the inserted one are left: 20 + 7.5 = 27.50.
        assertEquals(2, rows(main, R.id.GridView));
        assertEquals(String.valueOf(old), text(row(main, R.id.GridView, 1), R.id.id));
        assertEquals("2024-01-05", text(row(main, R.id.GridView, 1), R.id.date));
        assertEquals("the shown bills' total", "27.50 $", text(main, R.id.total_amount));

        // the open bill's grey row, reused for another bill, loses the grey
        GridView grid = (GridView) main.findViewById(R.id.GridView);
        // getView with the open bill's row as convertView imitates the grid recycling that row for
        // position 1.
        View reused = grid.getAdapter().getView(1, row(main, R.id.GridView, 0), grid);
        assertNotEquals(Color.GRAY, ((ColorDrawable) reused.findViewById(R.id.parent_wrapper).getBackground()).getColor());

        View firstRow = row(main, R.id.GridView, 1);
        firstRow.findViewById(R.id.deletebill).performClick();
        confirm();
        assertEquals(1, rows(main, R.id.GridView));
        // A missing bill comes back with id "0" rather than null.
        assertEquals("gone from the database", "0", db.getInvoiceById(old).getid());

        // Leaving and reopening the list drops the date filter, so row 1 is the first saved bill
        // again.
        menu(main, R.id.action_calc);
        menu(main, R.id.action_invoice_list);
        row(main, R.id.GridView, 1).findViewById(R.id.date).performClick();
        idle();
        assertTrue(shown(main) instanceof BillDetailFragment);
        assertEquals("# " + first, text(main, R.id.bill_no));
        assertEquals("10.00 $", text(main, R.id.total_amount));
    }

    @Test
    public void chartShowsThisMonthsBillsAsBars() {
        Main2Activity main = startMain();
        new DBHelper(main).insertInvoice("1704441600", "05-01-2024", "Client", "na", "na", "99");
        // Two bills fall this month, 10 and 40, and one of 99 is dated 05-01-2024, outside this
        // month's range.
        saveLine(main, "100", "100");
        menu(main, R.id.action_new_inv);
        confirm();
        saveLine(main, "100", "400");

        menu(main, R.id.action_invoice_list);
        menu(main, R.id.action_invoice_chart);
        assertTrue(shown(main) instanceof ChartFragment);
        LinearLayout bars = (LinearLayout) main.findViewById(R.id.chart_bars);
        assertEquals(2, bars.getChildCount());
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today + "  10.00 $", text(bars.getChildAt(0), R.id.chart_label));
        // 10 against the highest, 40, is 25; the 40 bill fills its bar, and the sum is 50.
        assertEquals(25, ((ProgressBar) bars.getChildAt(0).findViewById(R.id.chart_bar)).getProgress());
        assertEquals(100, ((ProgressBar) bars.getChildAt(1).findViewById(R.id.chart_bar)).getProgress());
        assertEquals("Total: 50.00 $", text(main, R.id.chart_total));

        main.findViewById(R.id.from_date).performClick();
        // Moving the start to 1 January 2024 takes in the 99 bill: 99 + 10 + 40 = 149.
        pickDate(2024, 0, 1);
        assertEquals(3, bars.getChildCount());
        assertEquals("Total: 149.00 $", text(main, R.id.chart_total));
    }

    @Test
    public void billViewListsTheLinesOfTheNamedBill() {
        Main2Activity main = startMain();
        saveLine(main, "250", "400");
        saveLine(main, "100", "50");
        Intent intent = new Intent(main, BillViewActivity.class)
                .putExtra("invoice_id", String.valueOf(new AppSettings().get_current_invoice()));
        BillViewActivity view = Robolectric.buildActivity(BillViewActivity.class, intent).setup().get();
        assertEquals(2, rows(view, R.id.GridView));
        View line = row(view, R.id.GridView, 1);
        assertEquals("5.00 $", text(line, R.id.result));
        // Row 1 is the second line, 100 at 50 gm; this view hides each line's delete.
        assertEquals(View.GONE, line.findViewById(R.id.deleterec).getVisibility());
    }
}
