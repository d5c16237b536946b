/*
 * Lists subscriptions with customer details and a computed price line, and lets the user open a
 * per-subscription card screen or delete a subscription. Tapping the product name passes the
 * subscription id to a SubscriptionCardFragment through AppSettings.loadFragment and the shared
 * FragmentManager. The delete button asks for confirmation, then asks DBHelper.getTrackingCount
 * for the number of tracking records. Only a count of zero removes the record from the database
 * and the shared list and refreshes the adapter. The list, fragment manager, intent and database
 * helper are fields because the click listeners created in getView read them later, at tap time.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AdaptorSubscriptionList extends ArrayAdapter {
    public int layoutResourceId;
    public ArrayList<ClassSubscription> subscriptions = new ArrayList<ClassSubscription>();
    public Context context;
    public FragmentManager fragmentManager;
    public AppSettings settings;
    public AlertDialog.Builder deleteDialogBuilder;
    /**
     * Inside the anonymous listeners "this" is the listener, so this reference is what lets them
     * call notifyDataSetChanged on the adapter.
     */
    public AdaptorSubscriptionList listAdapter;
    public DBHelper dbHelper;
    public String currency;
    public Intent intent;

    public AdaptorSubscriptionList(Context context, int layoutResourceId, ArrayList subscriptions, FragmentManager fm, Intent intent) {
        super(context, layoutResourceId, subscriptions);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.subscriptions = subscriptions;
        settings = new AppSettings();
        currency = settings.getMiscData("currency", "$");
        fragmentManager = fm;
        this.intent = intent;
        listAdapter = this;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh helper is made on every getView call. Delete taps use whichever instance the
        // field holds when they run.
        dbHelper = new DBHelper(context);
        View row = convertView;
        SubscriptionViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new SubscriptionViewHolder();
            holder.serialNumber = row.findViewById(R.id.sn);
            holder.startDate = row.findViewById(R.id.txt_start_date);
            holder.productName = row.findViewById(R.id.txt_product_name);
            holder.name = row.findViewById(R.id.txt_name);
            holder.address = row.findViewById(R.id.txt_address);
            holder.phone = row.findViewById(R.id.txt_phone);
            holder.price = row.findViewById(R.id.txt_price);
            TextView quantity = row.findViewById(R.id.txt_qty);
            holder.deleteButton = row.findViewById(R.id.delete_subscription);
            row.setTag(holder);
        } else {
            holder = (SubscriptionViewHolder) row.getTag();
        }

        // Rows are filled on every call, whether the row is new or recycled, so a reused row never
        // shows the previous item's data.
        ClassSubscription subscription = subscriptions.get(position);

        String string_name = context.getResources().getString(R.string.field_name);
        String string_product_name = context.getResources().getString(R.string.field_product_name);
        String string_start_date = context.getResources().getString(R.string.field_start_date);
        String string_address = context.getResources().getString(R.string.field_address);
        String string_phone = context.getResources().getString(R.string.field_phone);
        String string_price = context.getResources().getString(R.string.field_price);
        String string_qty = context.getResources().getString(R.string.field_qty);
        String string_total = context.getResources().getString(R.string.field_total);

        holder.name.setText(subscription.getname());
        holder.phone.setText(subscription.getphone());
        holder.serialNumber.setText(String.valueOf(position + 1));
        holder.address.setText(subscription.getaddress());
        holder.startDate.setText(subscription.getstart_date());
        holder.productName.setText(subscription.getproduct_name());

        // The price must parse as a whole number and the quantity as a float. Other text makes
        // Integer.valueOf or Float.valueOf throw NumberFormatException while the row is drawn.
        Integer price = Integer.valueOf(subscription.getprice());
        Float qty = Float.valueOf(subscription.getqty());
        // Example: price "12" and quantity "1.5" give 18.0. The line then reads the total label
        // followed by "12 $ x 1.5 = 18.0 $" when the currency is "$".
        double total=price*qty;

        holder.price.setText(string_total+Integer.toString(price)+" "+currency+" x "+Float.toString(qty)+" = "+Double.toString(total)+" "+currency);

        // The listener captures the final position and reads the subscription from the list when
        // clicked, not when the row was bound.
        holder.productName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassSubscription subscription = subscriptions.get(position);
                String invoiceId = intent.getStringExtra("invoice_id");

                Bundle args = new Bundle();
                // The fragment gets the subscription id under the key "subscriptionid".
                args.putString("subscriptionid", subscription.getid());
                Fragment fragment = new SubscriptionCardFragment();
                fragment.setArguments(args);

                settings.loadFragment(fragment, fragmentManager);
            }

        });

        // One builder lives in a field. Each delete tap sets its message and buttons again before
        // create(), so the dialog names the row that was tapped.
        deleteDialogBuilder = new AlertDialog.Builder(context);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ClassSubscription subscription = subscriptions.get(position);

                deleteDialogBuilder.setMessage("Do you want to delete? " + subscription.getname())
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The id is stored as text and parsed to an int here and
                                        // in deleteSubs, so it must be a numeric string.
                                        Integer existCount = dbHelper.getTrackingCount(Integer.parseInt(subscription.getid()));

                                        // A subscription that still has tracking records is kept.
                                        // For example, a count of 3 shows "3 Records Exists in
                                        // tracking,…" and nothing is deleted.
                                        if (existCount == 0) {
                                            Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                                            dbHelper.deleteSubs(Integer.parseInt(subscription.getid()));
                                            // The shared list is the one the base adapter draws
                                            // from, so removing from it and then notifying redraws
                                            // the list. Later rows move up one position.
                                            subscriptions.remove(position);
                                            listAdapter.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, existCount + " Records Exists in tracking,Please delete them first ", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = deleteDialogBuilder.create();
                alert.setTitle("Delete Confirm");
                alert.show();
            }
        });

        return row;
    }

    public static class SubscriptionViewHolder {
        public TextView serialNumber;
        public ImageView deleteButton;
        public TextView name;
        public TextView startDate;
        public TextView phone;
        public TextView address;
        public TextView productName;
        public TextView price;
    }
}
