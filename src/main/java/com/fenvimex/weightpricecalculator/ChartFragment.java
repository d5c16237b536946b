/*
 * Draws one bar per bill whose date falls between two dd-MM-yyyy texts, plus a line with their
 * sum. Each bar's progress is scaled to the largest total in the range. onCreateView fills both
 * texts with the current month, hooks a date picker to each through pickDateOnClick, and draws
 * once. Every picked date calls showChart again, which queries dbHelper with whatever the two
 * texts now hold. The texts are the only place the range lives, so they must keep the form
 * dateFormat writes.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bills between two dates, one bar each, its length in proportion to the bill's total.
 */
public class ChartFragment extends Fragment {

    /**
     * Kept so showChart, which runs again after each picked date, can find the bar list and the
     * total text.
     */
    public View rootView;
    public Activity activity;
    public TextView fromDateView;
    public TextView toDateView;
    /**
     * The one format for both date texts: it writes them here, and they go unchanged to
     * getInvoiceByDateRange and getUnixTimeStamp.
     */
    public SimpleDateFormat dateFormat;
    public DBHelper dbHelper;
    public AppSettings appSettings;
    public String currencySymbol;

    public ChartFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chart, container, false);
        activity = getActivity();
        appSettings = new AppSettings();
        appSettings.set_local(activity);
        // Falls back to "$" when no currency has been picked. It is read only here, so a change
        // shows only when this view is made again.
        currencySymbol = appSettings.getMiscData("currency", "$");
        dbHelper = new DBHelper(activity.getApplicationContext());
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        // getInvoiceByDateRange keeps bills after the from day's midnight and before the to day's
        // midnight, so the first days of this month and of the next one hold the whole month,
        // today included.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        fromDateView = rootView.findViewById(R.id.from_date);
        fromDateView.setText(dateFormat.format(month.getTime()));
        month.add(Calendar.MONTH, 1);
        toDateView = rootView.findViewById(R.id.to_date);
        toDateView.setText(dateFormat.format(month.getTime()));

        pickDateOnClick(fromDateView);
        pickDateOnClick(toDateView);
        // Runs last, after both date texts are set, because it reads the range from them.
        showChart();

        return rootView;
    }

    /**
     * Opens a date picker on the shown date; the picked date replaces it and the chart is redrawn.
     */
    public void pickDateOnClick(final TextView dateView) {
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar shown = Calendar.getInstance();
                // The picker opens on the date now shown, read back from its text.
                shown.setTimeInMillis(appSettings.getUnixTimeStamp(dateView.getText().toString()));
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Only year, month and day are set; the current time of day stays, but
                        // dateFormat drops it.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        dateView.setText(dateFormat.format(newDate.getTime()));
                        showChart();
                    }
                }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Queries the bills for the shown range, rebuilds every bar, then writes the sum line. It
     * makes two passes: the first finds the highest total, so the second can scale each bar
     * against it. A total that is not a number makes Float.parseFloat throw NumberFormatException.
     */
    public void showChart() {
        ArrayList<ClassInvoicelist> invoices = dbHelper.getInvoiceByDateRange(
                fromDateView.getText().toString(), toDateView.getText().toString());
        float highest = 0;
        for (ClassInvoicelist invoice : invoices) {
            highest = Math.max(highest, Float.parseFloat(invoice.getTotal()));
        }

        LinearLayout bars = rootView.findViewById(R.id.chart_bars);
        // Clears the bars of the last run, which would otherwise pile up under the new ones.
        bars.removeAllViews();
        float sum = 0;
        for (ClassInvoicelist invoice : invoices) {
            float total = Float.parseFloat(invoice.getTotal());
            sum += total;
            View row = getLayoutInflater().inflate(R.layout.item_layout_chart_bar, bars, false);
            TextView label = row.findViewById(R.id.chart_label);
            label.setText(invoice.getDate() + "  " + String.format("%.2f", total) + " " + currencySymbol);
            ProgressBar bar = row.findViewById(R.id.chart_bar);
            // Progress runs from 0 to 100 against the highest total: totals 10 and 40 give
            // round(10 × 100 / 40) = 25 and 100. When no total is above zero, the guard puts 0
            // rather than dividing by zero.
            bar.setProgress(highest > 0 ? Math.round(total * 100 / highest) : 0);
            bars.addView(row);
        }

        TextView totalView = rootView.findViewById(R.id.chart_total);
        totalView.setText(getResources().getString(R.string.total) + ": " + String.format("%.2f", sum) + " " + currencySymbol);
    }
}
