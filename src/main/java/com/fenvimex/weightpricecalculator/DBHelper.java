/*
 * Stores the app's shops, invoices with their line items, product types, subscriptions with
 * per-day tracking, and a list of years in one SQLite database, and gives the screens create,
 * update, delete and query methods over them. Invoice totals are kept as running sums: each
 * inserted line item goes through updateTotal, which adds its amount to the invoice's total
 * column. When the invoice row does not exist, updateTotal instead opens a fresh invoice and
 * records its id under invoice_id in the "Invoice" shared preferences. Most write methods open the
 * writable database and close it before returning, while the cursor-returning getters leave the
 * cursor open for the caller to close. The list getters copy each row into ClassInvoicelist,
 * ClassBillView, ClassSubscription or ClassSubscriptionCard holders.
 */
package com.fenvimex.weightpricecalculator;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * As a SQLiteOpenHelper subclass, the database file is opened lazily on the first
 * getReadableDatabase or getWritableDatabase call, which runs onCreate or onUpgrade first when
 * needed.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name of the database; changing it makes the app open a new, empty database.
     */
    public static final String DATABASE_NAME = "CalculatePriceBill.db";

    public static final String CONTACTS_TABLE_NAME = "shops";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_NAME = "name";
    public static final String CONTACTS_COLUMN_EMAIL = "email";
    public static final String CONTACTS_COLUMN_STREET = "street";
    /**
     * The city value lives in a column named place, so queries must use this constant rather than
     * the word city.
     */
    public static final String CONTACTS_COLUMN_CITY = "place";
    public static final String CONTACTS_COLUMN_PHONE = "phone";

    public static final String INVOICE_TABLE_NAME = "invoice";
    public static final String INVOICE_COLUMN_ID = "id";
    /**
     * Holds the invoice time as a string of Unix seconds; getInvoiceByDateRange compares it as
     * text against its range bounds.
     */
    public static final String INVOICE_COLUMN_DATE = "date";
    /**
     * Holds the dd-MM-yyyy date. insertInvoice and updateInvoice split it into the day, month and
     * year columns, and getInvoiceByDate matches it exactly.
     */
    public static final String INVOICE_COLUMN_FDATE = "fdate";
    public static final String INVOICE_COLUMN_NAME = "name";
    public static final String INVOICE_COLUMN_PHONE = "phone";
    public static final String INVOICE_COLUMN_ADDRESS = "address";
    public static final String INVOICE_COLUMN_DAY = "day";
    public static final String INVOICE_COLUMN_MONTH = "month";
    public static final String INVOICE_COLUMN_YEAR = "year";
    public static final String INVOICE_COLUMN_TOTAL = "total";

    /**
     * Each row holds one year value; getAllYears adds the requested year the first time it is
     * asked for.
     */
    public static final String TBL_YEARS = "years";

    public static final String DETAIL_TABLE_NAME = "invoice_detail";
    public static final String DETAIL_COLUMN_ID = "id";
    /**
     * Links a line item to invoice.id. deleteInvoice removes items by this column, and updateTotal
     * keeps the parent total in step on insert.
     */
    public static final String DETAIL_COLUMN_INVOICE_ID = "invoice_id";
    public static final String DETAIL_COLUMN_QUANTITY = "quantity";
    public static final String DETAIL_COLUMN_UNIT = "unit";
    /**
     * Declared integer, but insertInvoiceDetail stores Double values; under SQLite type affinity,
     * fractional values stay REAL and whole ones become integers.
     */
    public static final String DETAIL_COLUMN_PRICE_PER_KG = "price_per_kg";
    public static final String DETAIL_COLUMN_RESULT = "result";
    public static final String DETAIL_COLUMN_ITEM_NAME = "item_name";


    public static final String TBL_PRODUCT_TYPES = "product_types";
    public static final String TBL_PRODUCT_SUBSCRIPTION = "product_subscription";
    /**
     * Per-day quantity and price entries, tied to product_subscription rows through
     * product_subscription_id.
     */
    public static final String TBL_PRODUCT_TRACKING = "product_tracking";

    public DBHelper(Context context)
    {
        // Schema version 3. A database stored with a lower version runs onUpgrade on open, and
        // raising this number is what triggers it again.
        super(context, DATABASE_NAME , null, 3);
    }

    /**
     * Runs only when the database file does not yet exist. IF NOT EXISTS lets onUpgrade reuse the
     * same statements without failing on tables that are already there.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table IF NOT EXISTS "+CONTACTS_TABLE_NAME+"" + "(id integer primary key, " +CONTACTS_COLUMN_NAME+" text,"+CONTACTS_COLUMN_PHONE+" text, "+CONTACTS_COLUMN_EMAIL+" text, "+CONTACTS_COLUMN_STREET+" text, "+CONTACTS_COLUMN_CITY+" text)");
        // Invoice header: total is REAL and accumulates line amounts, while date and fdate keep
        // two forms of the same moment.
        db.execSQL("create table IF NOT EXISTS "+INVOICE_TABLE_NAME+"" + "(id integer primary key, unix_inv_date BIGINT, " +INVOICE_COLUMN_DATE+" text, "+INVOICE_COLUMN_FDATE+" text, "+INVOICE_COLUMN_NAME+" text, "+INVOICE_COLUMN_PHONE+" text, "+INVOICE_COLUMN_ADDRESS+" text, "+INVOICE_COLUMN_TOTAL+" real, "+INVOICE_COLUMN_DAY+" integer, "+INVOICE_COLUMN_MONTH+" integer, "+INVOICE_COLUMN_YEAR+" integer)");
        db.execSQL("create table IF NOT EXISTS "+DETAIL_TABLE_NAME+"" + "(id integer primary key, unix_inv_date BIGINT, "+DETAIL_COLUMN_INVOICE_ID+" integer,"+DETAIL_COLUMN_QUANTITY+" integer,"+DETAIL_COLUMN_UNIT+" text, "+DETAIL_COLUMN_PRICE_PER_KG+" integer,"+DETAIL_COLUMN_RESULT+" integer, "+DETAIL_COLUMN_ITEM_NAME+" text)");
        db.execSQL("create table IF NOT EXISTS "+TBL_PRODUCT_TYPES+"" + "(id integer primary key, type text)");
        // price is declared INT and qty REAL; createSubscription passes strings, which SQLite
        // converts by column affinity.
        db.execSQL("create table IF NOT EXISTS "+TBL_PRODUCT_SUBSCRIPTION+"" + "(id integer primary key, start_date text, name text, address text, phone text, product_name text, price INT, qty REAL)");
        db.execSQL("create table IF NOT EXISTS "+TBL_PRODUCT_TRACKING+"" + "(id integer primary key, day integer, month integer, year integer , product_subscription_id integer, qty REAL, price REAL)");
        db.execSQL("create table IF NOT EXISTS "+TBL_YEARS+"" + "(id integer primary key, year integer)");
    }

    /**
     * Runs for any version increase. It first adds item_name to invoice_detail when that column is
     * absent, because CREATE TABLE IF NOT EXISTS cannot add a column to an existing table. It then
     * creates any tables that the older schema lacked.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The unfiltered query is used only to read the column list; the cursor is closed before
        // any row is fetched.
        Cursor cursor = db.query(DETAIL_TABLE_NAME, null , null, null, null, null, null);
        String[] columnNames = cursor.getColumnNames();
        cursor.close();
        int itemtb = 0;

        for(int i = 0; i < columnNames.length; i++) {
            // matches with a pattern of plain letters acts as an exact, whole-string comparison.
            if(columnNames[i].toString().matches("item_name")) {
                itemtb = 1;
            }
        }
        if(itemtb == 0){
            // Existing rows get NULL in the new column, so line items read back later can carry a
            // null item name.
            db.execSQL("ALTER table invoice_detail add column item_name text default null");
        }

        // Same statements as onCreate, so an upgraded database ends with the same set of tables as
        // a fresh one.
        db.execSQL("create table IF NOT EXISTS "+CONTACTS_TABLE_NAME+"" + "(id integer primary key, " +CONTACTS_COLUMN_NAME+" text,"+CONTACTS_COLUMN_PHONE+" text, "+CONTACTS_COLUMN_EMAIL+" text, "+CONTACTS_COLUMN_STREET+" text, "+CONTACTS_COLUMN_CITY+" text)");
        db.execSQL("create table IF NOT EXISTS "+INVOICE_TABLE_NAME+"" + "(id integer primary key, unix_inv_date BIGINT, " +INVOICE_COLUMN_DATE+" text, "+INVOICE_COLUMN_FDATE+" text, "+INVOICE_COLUMN_NAME+" text, "+INVOICE_COLUMN_PHONE+" text, "+INVOICE_COLUMN_ADDRESS+" text, "+INVOICE_COLUMN_TOTAL+" real, "+INVOICE_COLUMN_DAY+" integer, "+INVOICE_COLUMN_MONTH+" integer, "+INVOICE_COLUMN_YEAR+" integer)");
        db.execSQL("create table IF NOT EXISTS "+DETAIL_TABLE_NAME+"" + "(id integer primary key, unix_inv_date BIGINT, "+DETAIL_COLUMN_INVOICE_ID+" integer,"+DETAIL_COLUMN_QUANTITY+" integer,"+DETAIL_COLUMN_UNIT+" text, "+DETAIL_COLUMN_PRICE_PER_KG+" integer,"+DETAIL_COLUMN_RESULT+" integer, "+DETAIL_COLUMN_ITEM_NAME+" text)");
        db.execSQL("create table IF NOT EXISTS "+TBL_PRODUCT_TYPES+"" + "(id integer primary key, type text)");
        db.execSQL("create table IF NOT EXISTS "+TBL_PRODUCT_SUBSCRIPTION+"" + "(id integer primary key, start_date text, name text, address text, phone text, product_name text, price INT, qty REAL)");
        db.execSQL("create table IF NOT EXISTS "+TBL_PRODUCT_TRACKING+"" + "(id integer primary key, day integer, month integer, year integer , product_subscription_id integer, qty REAL, price REAL)");
        db.execSQL("create table IF NOT EXISTS "+TBL_YEARS+"" + "(id integer primary key, year integer)");
    }

    /**
     * Adds a subscription only when no row already has the same name, and returns false for a
     * duplicate name.
     */
    public boolean createSubscription (String start_date , String name, String address, String phone, String product_name, String price, String qty)
    {
        // 0 means no match, because SQLite row ids start at 1.
        Integer exists = getProductSubscriptionId(name);
        if(exists == 0) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("start_date", start_date);
                contentValues.put("name", name);
                contentValues.put("address", address);
                contentValues.put("phone", phone);
                contentValues.put("product_name", product_name);
                contentValues.put("price", price);
                contentValues.put("qty", qty);

                db.insert(TBL_PRODUCT_SUBSCRIPTION, null, contentValues);
                db.close();

                return true;
            }else{
                return false;
            }
    }

    /**
     * Inserts one tracking entry and returns its new row id, or 0 if the id query yields no row.
     */
    public Integer createTracking (String product_id, Integer day , Integer month, Integer year, String qty, String price)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("product_subscription_id", product_id);
        contentValues.put("day", day);
        contentValues.put("month", month);
        contentValues.put("year", year);
        contentValues.put("qty", qty);
        contentValues.put("price", price);

        db.insert(TBL_PRODUCT_TRACKING, null, contentValues);
        Integer lastInsertedId = 0;
        // The helper returns its already open connection here, so last_insert_rowid() reports the
        // row inserted just above.
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT last_insert_rowid() as id", null);
        cursor.moveToFirst();
        // last_insert_rowid() yields a single row; the loop just reads that row.
        while (cursor.isAfterLast() == false) {
            lastInsertedId = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return lastInsertedId;
    }

    /**
     * Returns the number of rows removed, 0 when no shop has this id.
     */
    public Integer deleteShop (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(CONTACTS_TABLE_NAME,
                "id = ? ",
                new String[] { Integer.toString(id) });
    }

    /**
     * Always returns 1, whether or not a row matched.
     */
    public Integer deleteType (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TBL_PRODUCT_TYPES,
                "id = ? ",
                new String[]{Integer.toString(id)});
        db.close();
        return 1;
    }

    public Integer deleteTracking (Integer id) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TBL_PRODUCT_TRACKING,
                "id = ? ",
                new String[]{Integer.toString(id)});
        db.close();
        return 1;
    }

    public Integer deleteSubs (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TBL_PRODUCT_SUBSCRIPTION,
                "id = ? ",
                new String[]{Integer.toString(id)});
        db.close();
        return 1;
    }

    /**
     * Removes the invoice header first and then every line item that points at it, so no items
     * remain for that id. The return value is always 1 and does not report how many rows went.
     */
    public Integer deleteInvoice (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(INVOICE_TABLE_NAME,
                "id = ? ",
                new String[]{Integer.toString(id)});

        // Line items are matched by their invoice_id, not by their own id.
        db.delete(DETAIL_TABLE_NAME,
                "invoice_id = ? ",
                new String[]{Integer.toString(id)});
        db.close();
        return 1;
    }

    /**
     * Removes a single line item and leaves the parent invoice's total unchanged; a caller that
     * needs the total changed can set it with updateInvoiceTotal.
     */
    public Integer deleteInvoiceDetail (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(DETAIL_TABLE_NAME,
                "id = ? ",
                new String[]{Integer.toString(id)});
        db.close();
        return 1;
    }

    /**
     * Overwrites every contact field of the shop with the given id; always returns true, even when
     * no row matched.
     */
    public boolean updateShop (Integer id, String name , String phone, String email, String street, String place)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_NAME, name);
        contentValues.put(CONTACTS_COLUMN_PHONE, phone);
        contentValues.put(CONTACTS_COLUMN_EMAIL, email);
        contentValues.put(CONTACTS_COLUMN_STREET, street);
        contentValues.put(CONTACTS_COLUMN_CITY, place);
        db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        db.close();
        return true;
    }

    /**
     * Sets the total to an absolute value, unlike updateTotal, which adds to the stored one.
     */
    public boolean updateInvoiceTotal (String id, double result)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INVOICE_COLUMN_TOTAL, result);
        db.update(INVOICE_TABLE_NAME, contentValues, "id = ? ", new String[] { id } );
        db.close();
        return true;
    }


    /**
     * Adds total to the invoice's stored total, writes the sum back and returns it; a stored 120.5
     * plus 30.0 gives 150.5. When no invoice has this id, it inserts a new invoice dated now with
     * placeholder customer fields and the given amount. It then saves that invoice's id as the
     * current invoice and updates that new row, so the returned value equals total.
     */
    public double updateTotal(Integer invoice_id, Double total){

        Integer invId = invoice_id;
        SQLiteDatabase db = this.getWritableDatabase();
        double result_query = 0;

        Cursor cursor = db.rawQuery("select total from invoice where id="+invoice_id, null);
        cursor.moveToFirst();
        if ((cursor.getCount() > 0)) {
            // The stored total must be non-null, because its string form is parsed directly.
            result_query = Double.parseDouble(cursor.getString(cursor.getColumnIndex("total")))+total;
        }else{
            // no such invoice yet: create one and remember it as the current invoice
            final SharedPreferences prefs = AppSettings.getContext().getSharedPreferences(
                    "Invoice", Context.MODE_PRIVATE);
            // Unix seconds go into the date column and dd-MM-yyyy goes into fdate, the two forms
            // insertInvoice expects.
            long unixTime = System.currentTimeMillis() / 1000L;

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = df.format(c.getTime());

            Integer invoice_id_n = this.insertInvoice(String.valueOf(unixTime), formattedDate,"Client","na","na", String.valueOf(total));
            SharedPreferences.Editor editor = prefs.edit().putInt("invoice_id", invoice_id_n);
            // commit writes synchronously, so the new current-invoice id is stored before this
            // method returns.
            editor.commit();
            result_query = total;
            // The update below must target the newly inserted row, not the id that was passed in.
            invId = invoice_id_n;
        }
        cursor.close();
        db.close();
        //update query
        SQLiteDatabase db1 = this.getWritableDatabase();
        // A fresh handle is opened because the first one was closed above. The sum is written as a
        // string, which the REAL column stores as a number.
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put(INVOICE_COLUMN_TOTAL, String.valueOf(result_query));
        db1.update(INVOICE_TABLE_NAME, contentValues1, "id = ? ", new String[] { Integer.toString(invId) } );
        db1.close();

        return result_query;

    }

    /**
     * Returns an open cursor already moved to the first row, or past the end when the id is
     * unknown; the caller must close it.
     */
    public Cursor getProductSubscriptionById(String id){
        //Product Subscription
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery( "select * from "+TBL_PRODUCT_SUBSCRIPTION+" where id=?", new String[] { id } );
        res.moveToFirst();
        return res;
    }

    /**
     * Looks up the id of an exact type name and returns 0 when there is none; insertProductType
     * relies on this to skip existing names.
     */
    public Integer getProductTypeId (String type){
        SQLiteDatabase db = this.getReadableDatabase();
        Integer result = 0;
        Cursor cursor = db.rawQuery("select id from product_types where type=?", new String[] { type });
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        if (result > 0) {
            return result;
        }else{
            return 0;
        }
    }

    /**
     * Returns the id of the first subscription with this exact name, or 0 when there is none.
     */
    public Integer getProductSubscriptionId (String name){
        //Product Subscription
        SQLiteDatabase db = this.getReadableDatabase();
        Integer result = 0;
        Cursor cursor = db.rawQuery("select id from product_subscription where name=?", new String[] { name });
        if(cursor == null) {
            result = 0;
        }else{
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                result = cursor.getInt(cursor.getColumnIndex("id"));
            }
            cursor.close();
            if (result > 0) {
                return result;
            } else {
                return 0;
            }
        }
        return result;
    }



    /**
     * Inserts an invoice header and returns its new row id, or -1 if the insert fails.
     */
    public Integer insertInvoice (String unixdate, String date, String name , String phone, String address, String total)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INVOICE_COLUMN_DATE, unixdate);
        contentValues.put(INVOICE_COLUMN_FDATE, date);
        contentValues.put(INVOICE_COLUMN_NAME, name);
        contentValues.put(INVOICE_COLUMN_PHONE, phone);
        contentValues.put(INVOICE_COLUMN_ADDRESS, address);
        contentValues.put(INVOICE_COLUMN_TOTAL, total);

        // date must be dd-MM-yyyy. Its three dash-separated parts become day, month and year,
        // passed as strings that the integer columns convert; for example "05" is stored as 5. A
        // date with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] parts = date.split("-");
        contentValues.put(INVOICE_COLUMN_DAY, parts[0]);
        contentValues.put(INVOICE_COLUMN_MONTH, parts[1]);
        contentValues.put(INVOICE_COLUMN_YEAR, parts[2]);

        Long result = db.insert(INVOICE_TABLE_NAME, null, contentValues);
        db.close();
        // Unboxes the long row id and narrows it to int; an id above Integer.MAX_VALUE would wrap
        // around.
        return (int)(long) result;
    }

    /**
     * Rewrites every header field, including day, month and year re-derived from date in the same
     * way as insertInvoice; always returns true.
     */
    public boolean updateInvoice (Integer id, String unixdate, String date, String name , String phone, String address, String total)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INVOICE_COLUMN_DATE, unixdate);
        contentValues.put(INVOICE_COLUMN_FDATE, date);
        contentValues.put(INVOICE_COLUMN_NAME, name);
        contentValues.put(INVOICE_COLUMN_PHONE, phone);
        contentValues.put(INVOICE_COLUMN_ADDRESS, address);
        contentValues.put(INVOICE_COLUMN_TOTAL, total);

        String[] parts = date.split("-");
        contentValues.put(INVOICE_COLUMN_DAY, parts[0]);
        contentValues.put(INVOICE_COLUMN_MONTH, parts[1]);
        contentValues.put(INVOICE_COLUMN_YEAR, parts[2]);

        db.update(INVOICE_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        db.close();
        return true;
    }

    /**
     * Inserts the type only when getProductTypeId finds no exact match, so repeated names are
     * skipped; returns true either way.
     */
    public boolean insertProductType (String product_type)
    {
        Integer id = getProductTypeId(product_type);
        if(id == 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("type", product_type);
            db.insert(TBL_PRODUCT_TYPES, null, contentValues);
            db.close();
        }
        return true;
    }

    /**
     * Inserts a line item, then adds its amount to the invoice total through updateTotal, and
     * returns the new item's row id (-1 if the insert failed).
     */
    public Integer insertInvoiceDetail (Integer invoice_id, Double quantity, String unit, Double price_per_kg, Double result, String item_name)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DETAIL_COLUMN_INVOICE_ID, invoice_id);
        contentValues.put(DETAIL_COLUMN_QUANTITY, quantity);
        contentValues.put(DETAIL_COLUMN_UNIT, unit);
        contentValues.put(DETAIL_COLUMN_PRICE_PER_KG, price_per_kg);
        contentValues.put(DETAIL_COLUMN_RESULT, result);
        // matches with an empty pattern is true only for the empty string, which is then stored as
        // Item; a null item_name throws NullPointerException here.
        if(! item_name.matches("")){
            contentValues.put(DETAIL_COLUMN_ITEM_NAME, item_name);
        }else {
            contentValues.put(DETAIL_COLUMN_ITEM_NAME, "Item");
        }
        Long id = db.insert(DETAIL_TABLE_NAME, null, contentValues);
        db.close();

        // Only unit inr adds quantity to the total; every other unit, listed or not, adds result.
        // For example, 250 gm with result 10.0 adds 10.0, while an inr line with quantity 50.0
        // adds 50.0.
        if(unit.matches("gm")){
            updateTotal(invoice_id, result);
        }else if(unit.matches("inr")){
            updateTotal(invoice_id, quantity);
        }else if(unit.matches("kg")){
            updateTotal(invoice_id, result);
        }else if(unit.matches("Qty")){
            updateTotal(invoice_id, result);
        }else {
            updateTotal(invoice_id, result);
        }
        return (int)(long) id;
    }

    /**
     * Overwrites all fields of one line item except item_name; the invoice total is not recomputed
     * here.
     */
    public boolean updateInvoiceDetail (Integer id, Integer invoice_id, Integer quantity, String unit, Integer price_per_kg, String result)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DETAIL_COLUMN_INVOICE_ID, invoice_id);
        contentValues.put(DETAIL_COLUMN_QUANTITY, quantity);
        contentValues.put(DETAIL_COLUMN_UNIT, unit);
        contentValues.put(DETAIL_COLUMN_PRICE_PER_KG, price_per_kg);
        contentValues.put(DETAIL_COLUMN_RESULT, result);
        db.update(DETAIL_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        db.close();
        return true;
    }

    /**
     * Returns at most the first shop row in an open, unpositioned cursor that the caller must move
     * and close.
     */
    public Cursor getShop(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from shops limit 1", null);
        return cursor;
    }

    /**
     * Open cursor over every invoice, newest id first; the caller must close it.
     */
    public Cursor getAllInvoice(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from invoice order by id desc", null );
        return res;
    }

    public Cursor getAllTypes(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Types sorted alphabetically in an open cursor that the caller closes.
        Cursor res =  db.rawQuery( "select * from "+TBL_PRODUCT_TYPES+"  order by type asc", null );
        return res;
    }

    public Cursor getInvoiceRows(int invoice_id){
        SQLiteDatabase db = this.getReadableDatabase();
        // invoice_id is an int, so concatenating it into the SQL yields a plain numeric literal.
        Cursor res =  db.rawQuery( "select * from "+DETAIL_TABLE_NAME+" where invoice_id="+invoice_id, null );
        return res;
    }

    /**
     * Builds one invoice holder from the row with this id, passing the Unix-seconds date column
     * rather than fdate. When no row matches, it returns a placeholder with id 0, the current Unix
     * seconds as its date, an empty name, phone and address, and total 0.
     */
    public ClassInvoicelist getInvoiceById(Integer id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+INVOICE_TABLE_NAME+" where id = "+id, null );
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        long unixTime = System.currentTimeMillis() / 1000L;
        ClassInvoicelist classInvoicelist;
        if(res != null && res.getCount() != 0) {
            res.moveToFirst();
            String fd_id = res.getString(res.getColumnIndex(INVOICE_COLUMN_ID));
            String fd_date = res.getString(res.getColumnIndex(INVOICE_COLUMN_DATE));
            String fd_fdate = res.getString(res.getColumnIndex(INVOICE_COLUMN_FDATE));
            String fd_name = res.getString(res.getColumnIndex(INVOICE_COLUMN_NAME));
            String fd_phone = res.getString(res.getColumnIndex(INVOICE_COLUMN_PHONE));
            String fd_address = res.getString(res.getColumnIndex(INVOICE_COLUMN_ADDRESS));
            String fd_total = res.getString(res.getColumnIndex(INVOICE_COLUMN_TOTAL));
            classInvoicelist = new ClassInvoicelist(fd_id, fd_date, fd_name, fd_phone, fd_address, fd_total);
        }else{
            classInvoicelist =  new ClassInvoicelist("0", String.valueOf(unixTime), "", "", "", "0");
        }
        res.close();
        return classInvoicelist;
    }

    /**
     * Collects every shop name in table order; an empty table gives an empty list.
     */
    public ArrayList<String> getAllCotacts()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+CONTACTS_TABLE_NAME, null );
        res.moveToFirst();

        while(res.isAfterLast() == false){
            array_list.add(res.getString(res.getColumnIndex(CONTACTS_COLUMN_NAME)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Returns the invoice's stored total with two decimals, followed by a space and unit; a total
     * of 150.5 with unit kg gives "150.50 kg". A missing invoice gives "0.00" plus the unit.
     * String.format uses the default locale, so the decimal separator can differ.
     */
    public String getDetailCount(Integer invoiceId, String unit){
        Integer result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) as tot from invoice_detail where invoice_id="+invoiceId, null);
        cursor.moveToFirst();
        result = cursor.getInt(cursor.getColumnIndex("tot"));
        cursor.close();
        Cursor cursor_inv = db.rawQuery("select total from invoice where id="+invoiceId, null);
        float total = 0;
        if(cursor_inv.getCount() > 0) {
            cursor_inv.moveToFirst();
            total = cursor_inv.getFloat(cursor_inv.getColumnIndex("total"));
        }
        cursor_inv.close();
        if(invoiceId < 1){
            return String.format("%.2f",total)+" "+unit;
        }else {
            return String.format("%.2f",total)+" "+unit;
        }

    }

    /**
     * Returns the 20 most recent invoices by id, newest first.
     */
    public ArrayList<ClassInvoicelist> getInvoiceList(){
        ArrayList<ClassInvoicelist> array_list = new ArrayList<ClassInvoicelist>();
        AppSettings appSettings = new AppSettings();
        final Integer currentInvoice = appSettings.get_current_invoice();
        String fd_id, fd_date, fd_fdate, fd_name, fd_phone, fd_address, fd_total;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+INVOICE_TABLE_NAME+" order by id desc limit 20", null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            fd_id = res.getString(res.getColumnIndex(INVOICE_COLUMN_ID));
            fd_date = res.getString(res.getColumnIndex(INVOICE_COLUMN_DATE));
            fd_fdate = res.getString(res.getColumnIndex(INVOICE_COLUMN_FDATE));
            fd_name = res.getString(res.getColumnIndex(INVOICE_COLUMN_NAME));
            fd_phone = res.getString(res.getColumnIndex(INVOICE_COLUMN_PHONE));
            fd_address = res.getString(res.getColumnIndex(INVOICE_COLUMN_ADDRESS));
            fd_total = res.getString(res.getColumnIndex(INVOICE_COLUMN_TOTAL));
            array_list.add(new ClassInvoicelist(fd_id, fd_date, fd_name, fd_phone, fd_address, fd_total));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public ArrayList<ClassInvoicelist> getAllInvoiceList(){
        ArrayList<ClassInvoicelist> array_list = new ArrayList<ClassInvoicelist>();
        String fd_id, fd_date, fd_name, fd_phone, fd_address, fd_total;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+INVOICE_TABLE_NAME+" order by id desc", null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            fd_id = res.getString(res.getColumnIndex(INVOICE_COLUMN_ID));
            fd_date = res.getString(res.getColumnIndex(INVOICE_COLUMN_DATE));
            fd_name = res.getString(res.getColumnIndex(INVOICE_COLUMN_NAME));
            fd_phone = res.getString(res.getColumnIndex(INVOICE_COLUMN_PHONE));
            fd_address = res.getString(res.getColumnIndex(INVOICE_COLUMN_ADDRESS));
            fd_total = res.getString(res.getColumnIndex(INVOICE_COLUMN_TOTAL));
            array_list.add(new ClassInvoicelist(fd_id, fd_date, fd_name, fd_phone, fd_address, fd_total));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Returns invoices whose fdate equals searchDate exactly, in the same dd-MM-yyyy form. It also
     * returns the current invoice from AppSettings whatever its date, newest first.
     */
    public ArrayList<ClassInvoicelist> getInvoiceByDate(String searchDate){
        ArrayList<ClassInvoicelist> array_list = new ArrayList<ClassInvoicelist>();
        AppSettings appSettings = new AppSettings();
        final Integer currentInvoice = appSettings.get_current_invoice();
        String fd_id, fd_date, fd_fdate, fd_name, fd_phone, fd_address, fd_total;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+INVOICE_TABLE_NAME+" " +
                " where fdate = ? or id = "+currentInvoice+
                " order by id desc", new String[] { searchDate } );
        res.moveToFirst();
        ArrayList<Double> invRow = new ArrayList<Double>();
        while(res.isAfterLast() == false){
            fd_id = res.getString(res.getColumnIndex(INVOICE_COLUMN_ID));
            fd_date = res.getString(res.getColumnIndex(INVOICE_COLUMN_DATE));
            fd_fdate = res.getString(res.getColumnIndex(INVOICE_COLUMN_FDATE));
            fd_name = res.getString(res.getColumnIndex(INVOICE_COLUMN_NAME));
            fd_phone = res.getString(res.getColumnIndex(INVOICE_COLUMN_PHONE));
            fd_address = res.getString(res.getColumnIndex(INVOICE_COLUMN_ADDRESS));
            fd_total = res.getString(res.getColumnIndex(INVOICE_COLUMN_TOTAL));
            array_list.add(new ClassInvoicelist(fd_id, fd_date, fd_name, fd_phone, fd_address, fd_total));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Returns invoices whose date lies strictly between the two timestamps from
     * AppSettings.getUnixTimeStamp, ordered by year and then month. Because ids are unique,
     * grouping by id keeps one row per invoice.
     */
    public ArrayList<ClassInvoicelist> getInvoiceByDateRange(String sFromDate, String sToDate){
        ArrayList<ClassInvoicelist> array_list = new ArrayList<ClassInvoicelist>();
        AppSettings appSettings = new AppSettings();
        long fromDate = appSettings.getUnixTimeStamp(sFromDate);
        long toDate = appSettings.getUnixTimeStamp(sToDate);

        final Integer currentInvoice = appSettings.get_current_invoice();
        String fd_id, fd_date, fd_fdate, fd_name, fd_phone, fd_address, fd_total;
        double total = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        // The date column is text and the bounds are quoted, so the comparison is textual. It
        // follows numeric order only while all values have the same number of digits; for
        // instance, "999" sorts after "1000".
        Cursor res =  db.rawQuery( "select * from "+INVOICE_TABLE_NAME+" " +
                "where (date > '" + fromDate + "' and date < '" + toDate + "') " +
                " group by id order by year, month", null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            fd_id = res.getString(res.getColumnIndex(INVOICE_COLUMN_ID));
            fd_date = res.getString(res.getColumnIndex(INVOICE_COLUMN_DATE));
            fd_fdate = res.getString(res.getColumnIndex(INVOICE_COLUMN_FDATE));
            fd_name = res.getString(res.getColumnIndex(INVOICE_COLUMN_NAME));
            fd_phone = res.getString(res.getColumnIndex(INVOICE_COLUMN_PHONE));
            fd_address = res.getString(res.getColumnIndex(INVOICE_COLUMN_ADDRESS));
            fd_total = res.getString(res.getColumnIndex(INVOICE_COLUMN_TOTAL));

            array_list.add(new ClassInvoicelist(fd_id, fd_date, fd_name, fd_phone, fd_address, fd_total));
            // Every matched row must have a non-null total, since parseDouble throws on null.
            total = total + Double.parseDouble(fd_total);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }


    /**
     * Returns up to 20 subscriptions sorted by name, with each field read as a string; an empty
     * table gives an empty list.
     */
    public ArrayList<ClassSubscription> getAllSubscription()
    {
        ArrayList<ClassSubscription> array_list = new ArrayList<ClassSubscription>();
        AppSettings appSettings = new AppSettings();
        String id, start_date, name, address, phone, product_name, price, qty;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+TBL_PRODUCT_SUBSCRIPTION+"  order by name asc  limit 20", null );
        res.moveToFirst();
        Calendar c = Calendar.getInstance();
        Date time = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(time);
        long unixTime = System.currentTimeMillis() / 1000L;
        if(res.getCount() > 0) {
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                id = res.getString(res.getColumnIndex("id"));
                start_date = res.getString(res.getColumnIndex("start_date"));
                name = res.getString(res.getColumnIndex("name"));
                address = res.getString(res.getColumnIndex("address"));
                phone = res.getString(res.getColumnIndex("phone"));
                product_name = res.getString(res.getColumnIndex("product_name"));
                price = res.getString(res.getColumnIndex("price"));
                qty = res.getString(res.getColumnIndex("qty"));

                array_list.add(new ClassSubscription(id, start_date, name, address, phone, product_name, price, qty));
                res.moveToNext();
            }
        }
        res.close();
        return array_list;
    }

    /**
     * count(*) always yields exactly one row, so the cursor is read without an emptiness check; an
     * unknown subscription gives 0.
     */
    public Integer getTrackingCount(Integer subscription_id){
        Integer result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*)  as tot from product_tracking " +
                "where product_subscription_id="+subscription_id, null);
        cursor.moveToFirst();
        result = cursor.getInt(cursor.getColumnIndex("tot"));
        cursor.close();
        return result;
    }

    /**
     * Number of line items on the invoice, 0 for an unknown id; like getTrackingCount, it relies
     * on count(*) always returning one row.
     */
    public int getTotalItems(Integer invoice_id){
        Integer result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) as tot from invoice_detail where invoice_id="+invoice_id, null);
        cursor.moveToFirst();
        result = cursor.getInt(cursor.getColumnIndex("tot"));
        cursor.close();
        return result;
    }

        /**
         * Highest invoice id currently stored, read from the single row that max(id) returns.
         */
        public Integer getLastInvoiceID (){
            String selectQuery = "select max(id) as id from invoice";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            Integer result = 0;
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
            return result;
        }

    /**
     * Reads every line item of the invoice into holders, using the same query and mapping as
     * getAllInvoiceDetail. The parameter is reused for each row's invoice_id, which equals the
     * requested id.
     */
    public ArrayList<ClassBillView> getInvoiceGraphData(String invoice_id){
        ArrayList<ClassBillView> result = new ArrayList<ClassBillView>();
        String id, quantity, unit, price_per_kg, result_invoice, item_name;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+DETAIL_TABLE_NAME+" where invoice_id=?", new String[] { invoice_id } );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            id = res.getString(res.getColumnIndex("id"));
            invoice_id = res.getString(res.getColumnIndex("invoice_id"));
            quantity = res.getString(res.getColumnIndex("quantity"));
            unit = res.getString(res.getColumnIndex("unit"));
            price_per_kg = res.getString(res.getColumnIndex("price_per_kg"));
            result_invoice = res.getString(res.getColumnIndex("result"));
            item_name = res.getString(res.getColumnIndex("item_name"));
            result.add(new ClassBillView(id, invoice_id, quantity, unit, price_per_kg, result_invoice, item_name));
            res.moveToNext();
        }
        res.close();
        return result;
    }


    /**
     * Line items for one invoice in table order; rows added before the item_name column existed
     * carry a null name.
     */
    public ArrayList<ClassBillView> getAllInvoiceDetail(String invoice_id){
        ArrayList<ClassBillView> result = new ArrayList<ClassBillView>();
        String id, quantity, unit, price_per_kg, result_invoice, item_name;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+DETAIL_TABLE_NAME+" where invoice_id=?", new String[] { invoice_id } );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            id = res.getString(res.getColumnIndex("id"));
            invoice_id = res.getString(res.getColumnIndex("invoice_id"));
            quantity = res.getString(res.getColumnIndex("quantity"));
            unit = res.getString(res.getColumnIndex("unit"));
            price_per_kg = res.getString(res.getColumnIndex("price_per_kg"));
            result_invoice = res.getString(res.getColumnIndex("result"));
            item_name = res.getString(res.getColumnIndex("item_name"));
            result.add(new ClassBillView(id, invoice_id, quantity, unit, price_per_kg, result_invoice, item_name));
            res.moveToNext();
        }
        res.close();
        return result;
    }

    
     /**
      * Tracking entries for one subscription in month m of year y, newest first. m and y are
      * concatenated into the SQL as integers, while the subscription id is bound as a parameter.
      */
     public ArrayList<ClassSubscriptionCard> getAllTracking(Integer m, Integer y, String id)
     {
         ArrayList<ClassSubscriptionCard> results = new ArrayList<ClassSubscriptionCard>();
         AppSettings appSettings = new AppSettings();

         SQLiteDatabase db = this.getReadableDatabase();
         Cursor res =  db.rawQuery( "select * from "+TBL_PRODUCT_TRACKING+" " +
                 " where month="+m+
                 " and year="+y+" " +
                 " and product_subscription_id = ?" +
                 " order by id desc", new String[] { id } );


         Integer _id, _day, _month, _year;
         String _product_subscription_id, _price, _qty;
         if(res.getCount() > 0) {
         res.moveToFirst();
         while (res.isAfterLast() == false) {
             _id = res.getInt(res.getColumnIndex("id"));
             _product_subscription_id= res.getString(res.getColumnIndex("product_subscription_id"));
             _day = res.getInt(res.getColumnIndex("day"));
             _month = res.getInt(res.getColumnIndex("month"));
             _year = res.getInt(res.getColumnIndex("year"));
             _price = res.getString(res.getColumnIndex("price"));
             _qty = res.getString(res.getColumnIndex("qty"));
             results.add(new ClassSubscriptionCard(_id , _product_subscription_id, _day , _month, _year , _price, _qty));
             res.moveToNext();
         }}
         res.close();
         return results;
     }

    /**
     * Returns the stored years in insertion order and makes sure _year is among them. If no row
     * holds it, a row is inserted and the year appended at the end. For example, stored values 1
     * and 3 with _year 2 return 1, 3, 2, and a second call then finds 2 already present.
     */
    public ArrayList<Integer> getAllYears(int _year)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+TBL_YEARS+"  order by id asc", null );
        res.moveToFirst();

        Integer _id, year;
        Boolean flag = false;
        ArrayList<Integer> array_list = new ArrayList<Integer>();

        while(res.isAfterLast() == false){
           _id = res.getInt(res.getColumnIndex("id"));
            year = res.getInt(res.getColumnIndex("year"));

            if(_year == year){
                flag = true;
            }
            array_list.add(year);
            res.moveToNext();
        }
        res.close();
        if(flag == false){
            // Because of this branch, a read call can write to the database the first time it sees
            // a new year.
            SQLiteDatabase db_ins = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("year", _year);
            db_ins.insert(TBL_YEARS, null, contentValues);
            db_ins.close();
            array_list.add(_year);
        }
        return array_list;
    }

    /**
     * Row count of the named table, through DatabaseUtils.queryNumEntries; the name is used
     * exactly as given.
     */
    public int numberOfRows(String TABLE_NAME){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        return numRows;
    }

}
