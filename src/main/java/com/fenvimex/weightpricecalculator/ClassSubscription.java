/*
 * Holds one subscription's columns as strings, set once by the constructor and handed back
 * unchanged by the getters.
 */
package com.fenvimex.weightpricecalculator;

/**
 * One subscription from the product_subscription table.
 */
public class ClassSubscription {
    public String id;
    public String start_date;
    public String name;
    public String address;
    public String phone;
    public String product_name;
    public String price;
    public String qty;

    /**
     * Arguments follow the order of the field list above. All are strings, so a swapped pair
     * compiles and lands in the wrong fields. price and qty stay text here; nothing in this class
     * parses them.
     */
    public ClassSubscription(String id, String start_date, String name, String address, String phone, String product_name, String price, String qty) {
        this.id = id;
        this.start_date = start_date;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.product_name = product_name;
        this.price = price;
        this.qty = qty;
    }

    public String getid() {
        return id;
    }

    public String getstart_date() {
        return start_date;
    }

    public String getname() {
        return name;
    }

    public String getaddress() {
        return address;
    }

    public String getphone() {
        return phone;
    }

    public String getproduct_name() {
        return product_name;
    }

    public String getprice() {
        return price;
    }

    public String getqty() {
        return qty;
    }
}
