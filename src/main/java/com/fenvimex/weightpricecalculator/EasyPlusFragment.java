/*
 * Runs a quick-add screen where the user types prices one at a time and sees how many there are
 * and their sum. onCreateView reads the currency and purchase state, logs an analytics event,
 * shows a banner unless the purchase state is "yes", and builds an adapter on the shared
 * price_list. Each valid price the add button accepts goes into that list, and updateGrandTot
 * rebuilds the count and total from the whole list, whether after an add or after the adapter
 * deletes an entry. The host activity must implement OnFragmentInteractionListener or attaching
 * fails, and the menu moves to other fragments.
 */
package com.fenvimex.weightpricecalculator;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EasyPlusFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EasyPlusFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EasyPlusFragment extends Fragment {

    /**
     * The listener is set in onAttach and cleared in onDetach; purchaseState holds the stored
     * "purchased" value read in onCreateView.
     */
    public OnFragmentInteractionListener listener;public String purchaseState;
    public AppSettings settings;
    public Context appContext;
    public EasyPlusAdaptor adapter;
    /**
     * The adapter gets this same list, so entries added here and removed in the adapter live in
     * one list.
     */
    public ArrayList<ClassEasyplus> price_list=new ArrayList<>();
    public Button add;
    public View rootview;public EditText txtprice;
    public String currency;
    public FirebaseAnalytics analytics;

    /**
     * setHasOptionsMenu is also called in onCreate, so the menu is enabled whether or not the
     * factory is used.
     */
    public EasyPlusFragment() {setHasOptionsMenu(true);
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EasyPlusFragment.
     */
    public static EasyPlusFragment newInstance(String param1, String param2) {
        EasyPlusFragment fragment = new EasyPlusFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws, so every host activity
        // must implement it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(Uri uri) {
        // Calls are passed on only between onAttach and onDetach, while the listener is set.
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
        setHasOptionsMenu(true);

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items from this menu are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.gold_calc_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_easy_plus, container, false);
        rootview=view;
        settings=new AppSettings();
        // The application context serves analytics and the banner ad, so neither is tied to the
        // activity.
        appContext=getActivity().getApplicationContext();
        currency=settings.getMiscData("currency","$");
        purchaseState=settings.getMiscData("purchased","no");

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(appContext);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ID");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Main");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "easyplus");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // Only the exact value "yes" hides the banner; the default "no" or any other stored value
        // loads it.
        if (!purchaseState.matches("yes")){
            settings.loadBannerAd(appContext,view);
        }
        GridView list=view.findViewById(R.id.GridView);
        // Passing this fragment lets the adapter call updateGrandTot after a delete.
        adapter=new EasyPlusAdaptor(view.getContext(),R.layout.item_layout_easy_plus,price_list,this,currency);
        list.setAdapter(adapter);
        add=view.findViewById(R.id.add);
        txtprice=view.findViewById(R.id.txt_price);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price=txtprice.getText().toString();
                // Empty input and text that is no number, such as a lone ".", are rejected here,
                // because updateGrandTot parses every entry with Float.parseFloat.
                if (!price.matches(""))
                {
                    try {
                        // The parsed value is used only as a check; an invalid entry returns and
                        // stays in the field for the user to correct.
                        Float.parseFloat(price);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    ClassEasyplus classEasyplus=new ClassEasyplus(price);
                    price_list.add(classEasyplus);
                    adapter.notifyDataSetChanged();
                    // The field is cleared for the next entry before the totals are redrawn.
                    txtprice.setText("");
                    // The root view is passed because updateGrandTot finds the total views inside
                    // whatever view it is given.
                    updateGrandTot(rootview);
                }
            }
        });
        // Focus goes to the price field so typing can start at once.
        txtprice.requestFocus();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both checks are separate ifs, and either way the call ends in the super implementation,
        // whose result is returned.
        if (item.getItemId() == R.id.action_calc) {
            FirstFragment fragment=new FirstFragment();
            settings.loadFragment(fragment,getFragmentManager());
        }

        if (item.getItemId() == R.id.action_main_menu) {
            MainMenuFragment fragment=new MainMenuFragment();
            settings.loadFragment(fragment,getFragmentManager());
        }

        return super.onOptionsItemSelected(item);
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * The sum is recomputed from the start each time, so entries "10" and "2.5" with currency "$"
     * give count "2" and total "12.50 $", and an empty list gives "0" and "0.00 $". Every entry
     * must parse as a float, which the add button's check guarantees.
     */
    public void updateGrandTot(View finalView){
        float gtot=0f;
        for (int i=0;i<price_list.size();i++)
        {
            gtot=gtot+Float.parseFloat(price_list.get(i).getPrice());
        }
        ((TextView)finalView.findViewById(R.id.total_items)).setText(String.valueOf(price_list.size()));
        ((TextView)finalView.findViewById(R.id.total_amount)).setText(String.format("%.2f",gtot)+" "+currency);

    }
}
