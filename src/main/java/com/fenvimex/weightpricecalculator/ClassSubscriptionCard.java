/*
 * Holds one delivery: the owning subscription's id, the day, month and year it falls on, and its
 * price and quantity. gettotal multiplies the price by the quantity.
 */
package com.fenvimex.weightpricecalculator;

/**
 * One delivery of a subscription, from the product_tracking table.
 */
public class ClassSubscriptionCard {
    public int id;
    public String product_subscription_id;
    /**
     * These are boxed, so a day, month or year can be null, and unboxing a null one throws
     * NullPointerException.
     */
    public Integer day;
    public Integer month;
    public Integer year;
    public String price;
    public String qty;

    public ClassSubscriptionCard(int id, String product_subscription_id, Integer day, Integer month, Integer year, String price, String qty) {
        this.id = id;
        this.product_subscription_id = product_subscription_id;
        this.day = day;
        this.month = month;
        this.year = year;
        this.price = price;
        this.qty = qty;
    }

    public int getid() {
        return id;
    }

    public String getproduct_subscription_id() {
        return product_subscription_id;
    }

    public Integer getday() {
        return day;
    }

    public Integer getmonth() {
        return month;
    }

    public Integer getyear() {
        return year;
    }

    public String getprice() {
        return price;
    }

    public String getqty() {
        return qty;
    }

    /**
     * Price times quantity, e.g. "12.5" for a price of 5 and a quantity of 2.5.
     */
    public String gettotal() {
        // Both texts are parsed as doubles, so an empty or non-numeric one throws
        // NumberFormatException. The product comes back in Double.toString form, e.g. "8.0" for 4
        // and 2, and binary rounding can show, as in "0.30000000000000004" for 0.1 and 3.
        return String.valueOf(Double.parseDouble(price) * Double.parseDouble(qty));
    }
}
