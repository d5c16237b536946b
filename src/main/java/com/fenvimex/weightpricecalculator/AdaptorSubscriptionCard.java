/*
 * Binds a list of ClassSubscriptionCard records to rows built from the given layout, reusing
 * inflated rows through a CardViewHolder kept in each row's tag. The constructor reads the
 * currency symbol once from AppSettings, defaulting to "$", and getView appends it to every price
 * and total. The context must be an Activity, because getView casts it to get a layout inflater.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptorSubscriptionCard extends ArrayAdapter {
    public int layoutResourceId;
    /**
     * The constructor replaces this default, so the field holds the same list instance that was
     * handed to the ArrayAdapter base.
     */
    public ArrayList<ClassSubscriptionCard> subscriptions = new ArrayList<ClassSubscriptionCard>();
    public Context context;
    public AppSettings settings;
    public String currency;
    public Intent intent;

    public AdaptorSubscriptionCard(Context context, int layoutResourceId, ArrayList subscriptions, FragmentManager fm, Intent intent) {
        super(context, layoutResourceId, subscriptions);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.subscriptions = subscriptions;
        settings = new AppSettings();
        // Read only once per adapter, so a currency change shows only in adapters created after
        // it.
        currency = settings.getMiscData("currency", "$");
        this.intent = intent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CardViewHolder holder = null;

        // A null convertView means a new row: inflate it, look up its views once and store them in
        // the tag, so recycled rows skip findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new CardViewHolder();
            holder.serialNumber = row.findViewById(R.id.sn);
            holder.subscriptionId = row.findViewById(R.id.txt_product_subscription_id);
            holder.date = row.findViewById(R.id.txt_date);
            holder.price = row.findViewById(R.id.txt_price);
            holder.quantity = row.findViewById(R.id.txt_qty);
            holder.total = row.findViewById(R.id.txt_total);
            row.setTag(holder);
        } else {
            holder = (CardViewHolder) row.getTag();
        }

        ClassSubscriptionCard subscription = subscriptions.get(position);

        holder.subscriptionId.setText(subscription.getproduct_subscription_id());
        holder.date.setText(String.valueOf(subscription.getday()));
        // The serial number is one-based, so position 0 shows "1".
        holder.serialNumber.setText(String.valueOf(position + 1));
        holder.price.setText(subscription.getprice()+" "+currency);
        holder.quantity.setText(subscription.getqty());
        holder.total.setText(subscription.gettotal()+" "+currency);

        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }

        });

        return row;
    }

    /**
     * Caches the row's text views so getView can refill a recycled row without searching the view
     * tree again.
     */
    public static class CardViewHolder {
        public TextView serialNumber;
        public TextView subscriptionId;
        public TextView date;
        public TextView quantity;
        public TextView price;
        public TextView total;
    }
}
