/*
 * Shows the line items of one invoice in a grid, taking the invoice id from the launching intent
 * and loading the lines through DBHelper.
 */
package com.fenvimex.weightpricecalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import java.util.ArrayList;

public class BillViewActivity extends AppCompatActivity {

    public ArrayList<ClassBillView> products = new ArrayList<ClassBillView>();
    public DBHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_view);



        // This is null when the intent has no "invoice_id" extra, and the value goes straight to
        // getAllInvoiceDetail.
        String invoice_id = getIntent().getStringExtra("invoice_id");

        dbHelper = new DBHelper(this);
        products = dbHelper.getAllInvoiceDetail(invoice_id);


        GridView grid = findViewById(R.id.GridView);
        // No fragment here to total the bill, so the rows offer no delete.
        grid.setAdapter(new DetailViewAdaptor(this, R.layout.item_layout_detail_view, products, null));

    }
}
