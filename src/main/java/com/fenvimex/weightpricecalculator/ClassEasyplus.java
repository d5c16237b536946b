/*
 * Holds one entered price as the text it was given, returned unchanged by getPrice.
 */
package com.fenvimex.weightpricecalculator;

/**
 * One price entered on the easy plus screen.
 */
public class ClassEasyplus {
    public String price;

    public ClassEasyplus(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
