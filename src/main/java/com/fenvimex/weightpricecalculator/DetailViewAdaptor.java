/*
 * Shows the lines of one bill in a list, one row per line, and lets the user delete a line after
 * confirming. getView fills a row from the matching list entry, formats quantity, rate and amount
 * by unit, and adds the currency read once in the constructor. A confirmed delete removes the
 * entry from the list, refreshes the rows, deletes the database record by the entry's id, and has
 * the owning fragment recompute its grand total. With no fragment the delete button is hidden, so
 * the list is read-only.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DetailViewAdaptor extends ArrayAdapter {
    public int layoutResource;
    public Context context;
    /**
     * The initial empty list is replaced in the constructor by the list passed to super, so
     * removals through this field change what the adapter shows.
     */
    public ArrayList<ClassBillView> items=new ArrayList<>();
    public BillDetailFragment fragment;
    public AppSettings settings;
    public String currency;
    public DetailViewAdaptor(Context context, int resource, ArrayList<ClassBillView> object, BillDetailFragment frag) {
        super(context, resource,object);
        layoutResource=resource;
        this.context=context;
        items=object;
        fragment=frag;
        settings=new AppSettings();
        // The currency is read only here, so a later change of setting shows up only in a newly
        // built adapter.
        currency=settings.getMiscData("currency","$");

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row=convertView;
        DetailViewHolder holder =null;

        if (row==null)
        {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater=((Activity)context).getLayoutInflater();
            row=inflater.inflate(layoutResource, parent, false);

            holder=new DetailViewHolder();
            holder.sn=row.findViewById(R.id.sn);
            holder.invoice_id =row.findViewById(R.id.invoice_id);
            holder.quantity=row.findViewById(R.id.quantity);
            holder.item_name=row.findViewById(R.id.item_name);
            holder.pricekg=row.findViewById(R.id.price_per_kg);
            holder.result=row.findViewById(R.id.result);
            holder.delete=row.findViewById(R.id.deleterec);

            // The holder is stored on the row so that a recycled row skips the findViewById
            // lookups.
            row.setTag(holder);



        }
        else {
            holder=(DetailViewHolder)row.getTag();
        }

        ClassBillView item=items.get(position);


        holder.invoice_id.setText(item.getinvoice_id());
        // The serial number comes from the position and counts from 1, so after a delete the rows
        // below are renumbered.
        holder.sn.setText(String.valueOf(position+1));
        holder.item_name.setText(item.getItemName());
        // matches tests the whole string as a regular expression, so only exactly "gm" fits here;
        // "Gm" or "gms" go on down the chain.
        if (item.getunit().matches("gm"))
        {
            // Quantity and result are numeric strings and are shown with two decimals, so "250"
            // with unit gm becomes "250.00 gm"; text that is not a number throws
            // NumberFormatException.
            holder.quantity.setText(String.format("%.2f",Float.parseFloat(item.getquantity()))+" "+item.getunit());
            holder.pricekg.setText(item.getprice_per_kg()+"/Kg");
            holder.result.setText(String.format("%.2f",Float.parseFloat(item.getresult()))+" "+currency);
        }
        else if (item.getunit().matches("kg"))
        {
            holder.quantity.setText(String.format("%.2f",Float.parseFloat(item.getquantity()))+" "+item.getunit());
            holder.pricekg.setText(item.getprice_per_kg()+"/Kg");
            holder.result.setText(String.format("%.2f",Float.parseFloat(item.getresult()))+" "+currency);
        }
        else if (item.getunit().matches("Qty"))
        {
            holder.quantity.setText(String.format("%.2f",Float.parseFloat(item.getquantity()))+" "+item.getunit());
            holder.pricekg.setText(item.getprice_per_kg()+"/Ps");
            holder.result.setText(String.format("%.2f",Float.parseFloat(item.getresult()))+" "+currency);
        }
        else if (item.getunit().matches("\\+"))
        {
            Log.v("unit",item.getunit());
            holder.quantity.setText("-");
            holder.pricekg.setText("-");
            holder.result.setText(String.format("%.2f",Float.parseFloat(item.getresult()))+" "+currency);
        }
        else {
            Log.v("unit else",item.getunit());
            // For any other unit the quantity column shows getresult in grams and the amount
            // column shows getquantity with the currency.
            holder.quantity.setText(String.format("%.2f",Float.parseFloat(item.getresult()))+" Gm ");
            holder.pricekg.setText(item.getprice_per_kg()+"/Kg");
            holder.result.setText(String.format("%.2f",Float.parseFloat(item.getquantity()))+" "+currency);
        }



        // A null fragment hides the button, but the click listener below is still attached.
        if (fragment == null) {
            holder.delete.setVisibility(View.GONE);
        }
        // The listener keeps the position from this call to getView, so it acts on whichever entry
        // holds that position when clicked.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is taken before the dialog opens, so its id is still at hand after the
                // entry is removed from the list.
                final ClassBillView billitem=items.get(position);
                new AlertDialog.Builder(context)
                        .setTitle("Alert")
                        .setMessage("Do you really want to delete?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The entry is removed and the rows redrawn first, then the stored
                                // record is deleted by its integer id, then the total is
                                // recomputed from the list that is now shorter.
                                items.remove(position);
                                DetailViewAdaptor.this.notifyDataSetChanged();
                                DBHelper db=new DBHelper(DetailViewAdaptor.this.getContext());
                                db.deleteInvoiceDetail(Integer.parseInt(billitem.getid()));
                                fragment.updateGrandTot(fragment.getView());


                            }})
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
        return row;
    }
    /**
     * Caches a row's views so that recycled rows can be filled without looking them up again.
     */
    public static class DetailViewHolder
    {
        public TextView sn;
        public TextView invoice_id;
        public TextView quantity;
        public TextView item_name;
        public TextView pricekg;
        public TextView result;
        public ImageView delete;

    }
}
