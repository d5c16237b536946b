/*
 * Binds invoice records to list rows for BilListFragment and handles taps on each row. getView
 * reuses row views through ViewHolder, fills in the fields, and grays the row of the invoice set
 * as current in AppSettings. Tapping the date makes that invoice current and swaps in a
 * BillDetailFragment on the back stack, and that fragment reads the id back. Tapping the delete
 * icon asks for confirmation, then removes the invoice from the list and the database and asks the
 * owning fragment to update its total.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BillListAdaptor extends ArrayAdapter {

    public int layoutResId;
    public Context context;
    /**
     * The same list object is given to the superclass, so removing from it changes the rows the
     * adapter reports.
     */
    public ArrayList<ClassInvoicelist> invoices = new ArrayList<ClassInvoicelist>();
    /**
     * The owning list fragment, used for its activity's fragment manager and to refresh its total
     * after a delete.
     */
    public BilListFragment fragment;


    public BillListAdaptor(Context context, int listLayoutResourceId, ArrayList invoices, BilListFragment obj) {
        super(context, listLayoutResourceId, invoices);
        layoutResId = listLayoutResourceId;
        this.context = context;
        this.invoices = invoices;
        this.fragment = obj;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity; any other Context type fails here with a
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.serialNumber = convertView.findViewById(R.id.sn);
            holder.invoiceId = convertView.findViewById(R.id.id);
            holder.date = convertView.findViewById(R.id.date);

            holder.name = convertView.findViewById(R.id.name);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.total = convertView.findViewById(R.id.total);
            holder.deleteIcon = convertView.findViewById(R.id.deletebill);
            holder.parentWrapper = convertView.findViewById(R.id.parent_wrapper);

            // The holder is stored on the row, so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        notifyDataSetChanged();

        final ClassInvoicelist tempInvoices = invoices.get(position);


        holder.invoiceId.setText(tempInvoices.getid());
        // Serial numbers are 1-based positions, so they shift after a delete.
        holder.serialNumber.setText(String.valueOf(position + 1));
        holder.invoiceId.setText(tempInvoices.getid());

        AppSettings settings = new AppSettings();
        // Read on every bind, so a refresh after the current invoice changes moves the highlight.
        // Each id is parsed with Integer.parseInt for the comparison, which throws on a
        // non-numeric id.
        Integer current_id = settings.get_current_invoice();

        holder.date.setText(tempInvoices.getDate());
        holder.name.setText(tempInvoices.getName());
        holder.phone.setText(tempInvoices.getPhone());
        holder.total.setText(tempInvoices.getTotal());

        // highlight current invoice; a recycled row of another invoice loses the highlight
        if(current_id== Integer.parseInt(tempInvoices.getid())) {
            holder.parentWrapper.setBackgroundColor(Color.GRAY);
        } else {
            holder.parentWrapper.setBackgroundColor(Color.TRANSPARENT);
        }
        //open invoice detail on single tap
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tempInvoices is captured at bind time and the listener is replaced on every
                // bind, so a recycled row opens the invoice it currently shows.
                String invoiceId = tempInvoices.getid();

                AppSettings settings = new AppSettings();
                // Must come before the transaction, because BillDetailFragment.onCreateView loads
                // whatever get_current_invoice returns.
                settings.set_current_invoice(Integer.parseInt(invoiceId));

                //open detail fragment
                Fragment mFragment = new BillDetailFragment();

                FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces the content of frame_container; addToBackStack lets Back return to the
                // list.
                fragmentTransaction.replace(R.id.frame_container, mFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        //handle user click on the delete icon
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // position is the one captured when the row was bound.
                final ClassInvoicelist currentInvoice = invoices.get(position);

                //confirm deletion.
                new AlertDialog.Builder(getContext())
                        .setTitle("Alert")
                        .setMessage("Do you really want to delete this invoice?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The row is removed from the list and the screen refreshed first.
                                // Then the invoice is deleted from the database, and the owning
                                // fragment recomputes its total from its own view.
                                invoices.remove(position);
                                notifyDataSetChanged();
                                DBHelper dbHelper = new DBHelper(getContext());
                                //delete the invoice line items
                                dbHelper.deleteInvoice(Integer.parseInt(currentInvoice.getid()));
                                //update grand total
                                fragment.updateGrandTot(fragment.getView());
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        return convertView;
    }

    /**
     * Caches one inflated row's views; there is one instance per row, kept in the row's tag.
     */
    public static class ViewHolder {
        public TextView serialNumber;
        public TextView invoiceId;
        public TextView date;
        public TextView name;
        public TextView phone;
        public TextView total;
        public ImageView deleteIcon;
        public LinearLayout parentWrapper;
    }
}
