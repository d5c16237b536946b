/*
 * Upgrade screen offering two ways to set the "purchased" and "pro" flags in AppSettings: a coupon
 * code checked with a Volley GET against a list the server returns, or an in-app purchase through
 * Google Play Billing. Both paths save the flags and then start Main2Activity and finish this one.
 * The billing client is built in onCreate with this activity as its purchase listener. It connects
 * only when the remove-ads button is tapped, and results come back through onPurchasesUpdated. The
 * last saved order id is shown on screen.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    public AppSettings settings;

    public Button applyCodeButton;
    public Button removeAdsButton;
    public Activity activity;
    public Context appContext;
    public BillingClient billingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        appContext = getApplicationContext();
        activity = this;

        settings = new AppSettings();
        settings.set_local(activity);

        TextView purchaseToken = findViewById(R.id.purchase_token);
        // Shows the order id stored by onPurchasesUpdated, or an empty text before any purchase.
        purchaseToken.setText(settings.getMiscData("order_id", ""));

        // This activity is registered as the PurchasesUpdatedListener, so every purchase result
        // lands in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this).build();

        applyCodeButton = findViewById(R.id.btn_apply_code);

        applyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText couponCodeInput = findViewById(R.id.txt_coupen_code);
                // matches("") is true only for an empty string, so an empty field sends no
                // request.
                if (!couponCodeInput.getText().toString().matches("")) {
                    final String token = couponCodeInput.getText().toString();
                    RequestQueue queue = Volley.newRequestQueue(appContext);
                    // The "coupon_server" setting points the request at another server.
                    String url = settings.getMiscData("coupon_server", "https://coupons.example") + "/api/applytoken?token=" + token;

                    StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The response is expected to be a JSON object whose "data" array
                                // holds objects with a "token" string. Any other shape ends in the
                                // JSONException catch.
                                JSONObject obj = new
                                        JSONObject(response);
                                JSONArray arr = obj.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {
                                    String codeToken = arr.getJSONObject(i).getString("token");
                                    // String.matches treats the server's token as a regular
                                    // expression that must cover the whole input. A plain server
                                    // token "ABC" accepts only the input "ABC".
                                    if (token.matches(codeToken)) {
                                        settings.saveMiscData("purchased", "yes");
                                        settings.saveMiscData("pro", "yes");
                                        Intent intent = new Intent(AddActivity.this, Main2Activity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(activity, "Token not found", Toast.LENGTH_LONG).show();
                                    }
                                }
                                // An empty "data" array enters no loop pass, so this check gives
                                // the single not-found message.
                                if (arr.length() == 0) {
                                    Toast.makeText(activity, "Token not found", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and server errors are only logged. The user sees no message.
                            Log.v("xx response", String.valueOf(error.getMessage()));
                        }
                    });
                    queue.add(sr);
                }
            }
        });

        removeAdsButton = findViewById(R.id.btn_remove_add);

        // A fresh AppSettings reads the same stored flag. Once "purchased" is "yes" the button is
        // hidden, and INVISIBLE keeps its space in the layout.
        String purchaseStatus = new AppSettings().getMiscData("purchased", "no");
        if (purchaseStatus.matches("yes")) {
            removeAdsButton.setVisibility(Button.INVISIBLE);
        }

        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A connection is started on every tap. The product query and billing flow run
                // only after setup reports OK. Any other result, or a disconnect, leaves the tap
                // without effect.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            List<String> skuList = new ArrayList<>();
                            // Only this one in-app product id is requested.
                            skuList.add("wpcalc786");
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    // The billing flow uses the first returned product's details,
                                    // which is the one id requested above.
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                }
                            });

                        }
                    }
                });

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The main-menu action goes back to Main2Activity and finishes this screen.
        if (id == R.id.action_main_menu) {
            Intent intent = new Intent(activity, Main2Activity.class);
            startActivity(intent);
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
        AppSettings settings = new AppSettings();
        // The flags are written for every purchase in the list. order_id and purchase_token are
        // overwritten each time, so the last purchase's values stay.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {

                settings.saveMiscData("order_id", purchase.getOrderId().toString());
                settings.saveMiscData("purchase_token", purchase.getPurchaseToken().toString());
                settings.saveMiscData("purchased", "yes");
                settings.saveMiscData("pro", "yes");
            }
            Intent intent = new Intent(AddActivity.this, Main2Activity.class);
            startActivity(intent);
            finish();
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Intent intent = new Intent(AddActivity.this, Main2Activity.class);
            startActivity(intent);
            finish();
        }
    }
}
