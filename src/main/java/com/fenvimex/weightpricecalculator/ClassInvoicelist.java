/*
 * Holds one bill's columns as strings; only getDate converts, turning the stored seconds into a
 * calendar day for display.
 */
package com.fenvimex.weightpricecalculator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One bill from the invoice table. The date is stored as Unix seconds.
 */
public class ClassInvoicelist {
    public String id;
    public String date;
    public String name;
    public String phone;
    public String address;
    public String total;

    public ClassInvoicelist(String id, String date, String name, String phone, String address, String total) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.total = total;
    }

    public String getid() {
        return id;
    }

    /**
     * The stored Unix seconds as a calendar date, e.g. "2024-01-05".
     */
    public String getDate() {
        // Seconds times 1000 gives the milliseconds Date expects. The day is taken in the device's
        // time zone, so near midnight two zones can show different days. A date that is not a
        // whole number throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(date) * 1000L));
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getTotal() {
        return total;
    }
}
