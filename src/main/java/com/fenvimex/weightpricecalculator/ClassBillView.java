/*
 * Holds one bill line's columns as strings, set once by the constructor and handed back unchanged
 * by the getters.
 */
package com.fenvimex.weightpricecalculator;

/**
 * One line of a bill, as read from the invoice_detail table.
 */
public class ClassBillView {
    public String id;
    public String invoice_id;
    public String quantity;
    public String unit;
    public String price_per_kg;
    public String result;
    public String item_name;

    /**
     * Arguments go in column order: id, invoice_id, quantity, unit, price_per_kg, result,
     * item_name. All are strings, so two swapped arguments still compile and land in the wrong
     * fields.
     */
    public ClassBillView(String id, String invoice_id, String quantity, String unit, String price_per_kg, String result, String item_name) {
        this.id = id;
        this.invoice_id = invoice_id;
        this.quantity = quantity;
        this.unit = unit;
        this.price_per_kg = price_per_kg;
        this.result = result;
        this.item_name = item_name;
    }

    public String getid() {
        return id;
    }

    public String getinvoice_id() {
        return invoice_id;
    }

    public String getquantity() {
        return quantity;
    }

    public String getunit() {
        return unit;
    }

    public String getprice_per_kg() {
        return price_per_kg;
    }

    public String getresult() {
        return result;
    }

    public String getItemName() {
        return item_name;
    }
}
