/*
 * Shows the prices entered on the quick-add screen as grid cells, each with a serial number, the
 * price and the currency, and lets the user remove one after confirming. The list it holds is the
 * fragment's price_list itself, so a removal here also changes the list that the fragment's total
 * is summed from. Once an entry is removed, the adapter refreshes and asks the fragment to
 * recompute the count and the total. Nothing is stored, so entries exist only in memory.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class EasyPlusAdaptor extends ArrayAdapter{
    public int layoutResource;
    public Context context;
    public String currency;
    public ArrayList<ClassEasyplus> items=new ArrayList<>();
    public EasyPlusFragment fragment;
    /**
     * The currency comes from the caller rather than from settings, so all cells use the
     * fragment's value.
     */
    public EasyPlusAdaptor(Context context, int resource, ArrayList<ClassEasyplus> object, EasyPlusFragment frag,String curr) {
        super(context, resource,object);
        layoutResource=resource;
        this.context=context;
        items=object;
        fragment=frag;
        currency=curr;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row=convertView;
        EasyPlusViewHolder holder =null;

        if (row==null)
        {
            // The context has to be an Activity for this cast to succeed.
            LayoutInflater inflater=((Activity)context).getLayoutInflater();
            row=inflater.inflate(layoutResource, parent, false);

            holder=new EasyPlusViewHolder();
            holder.sn=row.findViewById(R.id.sn);
            holder.price=row.findViewById(R.id.price);
            holder.delete=row.findViewById(R.id.deletebill);

            row.setTag(holder);


        }
        else {
            holder=(EasyPlusViewHolder)row.getTag();
        }

        notifyDataSetChanged();
        ClassEasyplus item=items.get(position);

        // Serial numbers count from 1 and follow the position, not the entry.
        holder.sn.setText(String.valueOf(position+1));
        // The price is shown as it was typed, not formatted, so "12.5" is shown as "12.5 $" with
        // the currency "$".
        holder.price.setText(item.getPrice()+" "+currency);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ClassEasyplus seleteditem=items.get(position);
                new AlertDialog.Builder(EasyPlusAdaptor.this.getContext())
                        .setTitle("Alert")
                        .setMessage("Do you really want to delete this row?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The list is shared with the fragment, so after the removal
                                // updateGrandTot sums only the entries left.
                                items.remove(position);
                                EasyPlusAdaptor.this.notifyDataSetChanged();
                                fragment.updateGrandTot(fragment.getView());


                            }})
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
        return row;
    }
    /**
     * Holds a cell's views so that a recycled cell is filled without lookups.
     */
    public static class EasyPlusViewHolder
    {
        public TextView sn;
        public TextView price;
        public ImageView delete;

    }

}
