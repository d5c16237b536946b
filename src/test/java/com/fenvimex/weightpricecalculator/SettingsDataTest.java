/*
 * Calls AppSettings and DBHelper directly to check the rules of stored data. Covered are user and
 * shop JSON, master and misc preference values, category parsing, invoice numbers, date parsing,
 * and the toast, keyboard and help helpers. It also covers the shop, product-type, invoice, line
 * and subscription tables, including an upgrade from an older database. The application object is
 * an AppSettings, and separately created AppSettings objects read and write the same stored
 * values. Each test starts with fresh preferences and an empty database.
 */
package com.fenvimex.weightpricecalculator;

import static com.fenvimex.weightpricecalculator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings (AppSettings) and data (DBHelper) calls that no screen makes yet. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDataTest {

    /**
     * The running application, cast because the app's application class is AppSettings.
     */
    static AppSettings settings() {
        return (AppSettings) RuntimeEnvironment.getApplication();
    }

    /**
     * USER has a null city_id. SHOP carries an upper-case "ID" key, which the shop checks below
     * rely on.
     */
    static final String USER = "{\"ID\":\"42\",\"user_login\":\"ann\",\"user_nicename\":\"Ann\",\"display_name\":\"Ann B\","
            + "\"user_email\":\"ann@example.org\",\"city_id\":null,\"shop_name\":\"Ann's\"}";
    static final String SHOP = "{\"ID\":\"7\",\"post_author\":\"42\",\"post_content\":\"\",\"post_title\":\"Corner shop\","
            + "\"post_status\":\"publish\",\"shop_mobile\":\"555\",\"shop_email\":\"s@example.org\",\"city_id\":\"3\",\"state_id\":\"1\"}";

    @Test
    public void userShopMasterAndMiscData_keepTheirRules() throws Exception {
        AppSettings settings = settings();
        assertFalse(settings.checkuserLogin());
        settings.setUserData(new JSONObject(USER));
        assertTrue(settings.checkuserLogin());
        assertEquals("42", settings.get_user_id());
        assertEquals("Ann B", settings.get_display_name());
        assertEquals("ann", settings.get_user_name());
        // With the flag true, a null field reads as "0" and a present one as its text. With the
        // flag false, the test expects an empty string even for a stored field.
        assertEquals("0", settings.get_user_field("city_id", true));
        assertEquals("Ann's", settings.get_user_field("shop_name", true));
        assertEquals("", settings.get_user_field("shop_name", false));

        JSONObject noEmail = new JSONObject(USER).put("ID", "43");
        noEmail.remove("user_email");
        settings.setUserData(noEmail);
        // Dropping user_email makes the whole update be skipped, so the earlier user ID stays.
        assertEquals("a required key missing stores nothing", "42", settings.get_user_id(settings));

        assertEquals("0", settings.get_shop_id());
        settings.setShopData(SHOP);
        assertEquals("7", settings.get_shop_id());
        assertEquals("Corner shop", settings.get_shop_field("post_title", true));
        // A shop JSON keyed with lower-case "id" is not stored, so the earlier shop ID remains and
        // the shop still counts as registered.
        settings.setShopData(SHOP.replace("\"ID\":\"7\",", "\"id\":\"8\","));
        assertEquals("7", settings.get_shop_id());
        assertTrue(settings.check_shop_register());

        // Clearing user data also ends the shop registration.
        settings.clearUserData();
        assertFalse(settings.checkuserLogin());
        assertFalse(settings.check_shop_register());

        // set_master_pref_data returns the value it stored, and a key never set reads back as
        // empty.
        assertEquals("blue", settings.set_master_pref_data("Theme", "color", "blue"));
        assertEquals("blue", settings.get_master_pref_data("Theme", "color"));
        assertEquals("", settings.get_master_pref_data("Theme", "font"));
        // A new AppSettings object shares stored misc values with the application, so a currency
        // saved through it is read back through the application.
        assertEquals("$", new AppSettings().getMiscData("currency", "$"));
        new AppSettings().saveMiscData("currency", "£");
        assertEquals("£", settings.getMiscData("currency", "$"));
    }

    @Test
    public void categoriesJsonFillsAlignedListsAndStopsAtABadEntry() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        // Parsing stops at the second entry, which has no "slug". Only the first entry's name and
        // id are added, so the two lists stay the same length, and the third entry is never
        // reached.
        new AppSettings().parseCategoryInJson("[{\"id\":3,\"name\":\"Fruit\",\"slug\":\"fruit\"},"
                + "{\"id\":4,\"name\":\"Nuts\"},{\"id\":5,\"name\":\"Tea\",\"slug\":\"tea\"}]", names, ids);
        assertEquals(Arrays.asList("Fruit"), names);
        assertEquals(Arrays.asList("3"), ids);
    }

    @Test
    public void invoiceNumberAndDateToTimestamp() {
        AppSettings settings = new AppSettings();
        // The invoice number starts at 0, and both getters then return what set_current_invoice
        // stored.
        assertEquals(0, settings.getCurrentInvoiceNumber());
        settings.set_current_invoice(7);
        assertEquals(7, settings.getCurrentInvoiceNumber());
        assertEquals(Integer.valueOf(7), settings.get_current_invoice());

        // Dates are day-month-year with dashes, and GregorianCalendar months count from 0. A day
        // past the month's end rolls over, so day 32 of month 1 gives the first of month 2, and
        // text in another format yields 0.
        assertEquals(new GregorianCalendar(2024, 0, 5).getTimeInMillis(), settings.getUnixTimeStamp("05-01-2024"));
        assertEquals(new GregorianCalendar(2020, 1, 1).getTimeInMillis(), settings.getUnixTimeStamp("32-01-2020"));
        assertEquals(0, settings.getUnixTimeStamp("2024/01/05"));
    }

    @Test
    public void customToastHidingTheKeyboardAndResettingTheHelp() throws Exception {
        // The splash gives the custom toast an activity to inflate its own layout, whose text view
        // holds the message.
        Activity splash = AppStartTest.launch();
        AppSettings settings = new AppSettings();
        settings.showToast("Saved", splash);
        assertEquals("Saved", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow)).getText());

        Main2Activity main = startMain();
        EditText price = (EditText) main.findViewById(R.id.price_per_kg);
        // The keyboard is first shown for the focused price field so that hideKeyboard has
        // something to close.
        price.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(price, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        AppSettings.hideKeyboard(main);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // The splash launched above counts as having shown the help, so the next launch finishes
        // at once. After reset_help_shown, the launch stays open.
        assertTrue("help seen once", AppStartTest.launch().isFinishing());
        settings.reset_help_shown();
        assertFalse("help shown again", AppStartTest.launch().isFinishing());
    }

    @Test
    public void shopsAndProductTypes() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // The shop is inserted by raw SQL and gets id 1 as the first row of the fresh table.
        // updateShop then rewrites all its fields.
        db.getWritableDatabase().execSQL("insert into shops(name, phone) values ('Corner', '555')");
        db.updateShop(1, "Corner shop", "556", "s@example.org", "High St", "Town");
        assertEquals(Arrays.asList("Corner shop"), db.getAllCotacts());
        Cursor shop = db.getShop();
        shop.moveToFirst();
        assertEquals("Town", shop.getString(shop.getColumnIndex(DBHelper.CONTACTS_COLUMN_CITY)));
        shop.close();
        // deleteShop returns the number of rows it removed.
        assertEquals(1, (int) db.deleteShop(1));
        assertEquals(0, db.numberOfRows(DBHelper.CONTACTS_TABLE_NAME));

        // The repeated name is not added again, so two rows remain. Flour is read first although
        // it was inserted second, so rows do not come back in insertion order.
        db.insertProductType("Rice");
        db.insertProductType("Flour");
        db.insertProductType("Rice");
        assertEquals(2, db.numberOfRows(DBHelper.TBL_PRODUCT_TYPES));
        Cursor types = db.getAllTypes();
        types.moveToFirst();
        assertEquals("Flour", types.getString(types.getColumnIndex("type")));
        types.close();
        int rice = db.getProductTypeId("Rice");
        db.deleteType(rice);
        // After the delete, looking up the removed type gives 0.
        assertEquals(0, (int) db.getProductTypeId("Rice"));
    }

    @Test
    public void invoicesDetailsAndCounts() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // The arguments are timestamp, date text, name, phone, address and amount, and the update
        // replaces all of them.
        int first = db.insertInvoice("1704441600", "05-01-2024", "Client", "na", "na", "10");
        db.updateInvoice(first, "1704528000", "06-01-2024", "Bob", "555", "Main St", "12.5");
        ClassInvoicelist bob = db.getInvoiceById(first);
        assertEquals("Bob", bob.getName());
        // The date is stored as day-month-year text but read back year-first, and the month and
        // day columns hold its parts.
        assertEquals("2024-01-06", bob.getDate());
        Cursor all = db.getAllInvoice();
        all.moveToFirst();
        assertEquals(1, all.getInt(all.getColumnIndex(DBHelper.INVOICE_COLUMN_MONTH)));
        assertEquals(6, all.getInt(all.getColumnIndex(DBHelper.INVOICE_COLUMN_DAY)));
        all.close();

        // a line for a bill that does not exist opens a new one and makes it the current bill
        db.insertInvoiceDetail(99, 400.0, "gm", 250.0, 100.0, "");
        int opened = db.getLastInvoiceID();
        assertEquals(opened, (int) new AppSettings().get_current_invoice());
        // The new bill's total is the line's result of 100.
        assertEquals("100.00 $", db.getDetailCount(opened, "$"));
        // With the bill opened for the unknown id, two invoices exist, and the newest is listed
        // first.
        assertEquals(2, db.getInvoiceList().size());
        assertEquals(String.valueOf(opened), db.getAllInvoiceList().get(0).getid());
        assertEquals(2, db.numberOfRows(DBHelper.INVOICE_TABLE_NAME));

        int line = db.insertInvoiceDetail(first, 2.0, "kg", 100.0, 200.0, "Rice");
        // The expected 212.50 is this line's 200 plus the 12.5 amount the update gave the bill.
        assertEquals("212.50 $", db.getDetailCount(first, "$"));
        // The update rewrites quantity, unit, price and result, while the item name stays as
        // inserted.
        db.updateInvoiceDetail(line, first, 3, "kg", 100, "300");
        Cursor rows = db.getInvoiceRows(first);
        assertEquals(1, rows.getCount());
        rows.close();
        ClassBillView updated = db.getInvoiceGraphData(String.valueOf(first)).get(0);
        assertEquals("3", updated.getquantity());
        assertEquals("300", updated.getresult());
        assertEquals("Rice", updated.getItemName());
        // Deleting the only line leaves the bill with no items.
        db.deleteInvoiceDetail(line);
        assertEquals(0, db.getTotalItems(first));
    }

    @Test
    public void upgradeFromVersion2AddsItemNameAndTheNewTables() {
        Context context = RuntimeEnvironment.getApplication();
        File path = context.getDatabasePath(DBHelper.DATABASE_NAME);
        path.getParentFile().mkdirs();
        // Builds a version-2 database by hand, with one invoice_detail row and no item name
        // column, so that DBHelper has to upgrade it when opened.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table invoice_detail (id integer primary key, unix_inv_date BIGINT, invoice_id integer,"
                + " quantity integer, unit text, price_per_kg integer, result integer)");
        old.execSQL("insert into invoice_detail (invoice_id, quantity, unit, price_per_kg, result) values (1, 400, 'gm', 250, 100)");
        old.setVersion(2);
        old.close();

        DBHelper db = new DBHelper(context);
        // The upgrade keeps the old row, leaves its new item name null and creates the
        // subscription table; the version becomes 3.
        ClassBillView kept = db.getAllInvoiceDetail("1").get(0);
        assertEquals("400", kept.getquantity());
        assertNull(kept.getItemName());
        assertTrue(db.createSubscription("05-01-2024", "Ann", "1 Main St", "555", "Milk", "30", "2"));
        assertEquals(3, db.getReadableDatabase().getVersion());
    }
}
