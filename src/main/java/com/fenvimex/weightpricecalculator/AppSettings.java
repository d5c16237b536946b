/*
 * Holds app-wide helpers on the Application object: it keeps a static application context and
 * wraps the SharedPreferences stores for user, shop, product, invoice, misc settings and topic
 * data, plus UI helpers for keyboard, toasts, fragments, locale and banner ads. Screens create
 * their own instances with new, so the methods that go through the static context depend on this
 * Application's onCreate having already run. Login state is read from the "id" key written by
 * setUserData and wiped by clearUserData. Settings such as language, currency and purchase state
 * live in the "WPNEXT" store behind getMiscData and saveMiscData.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings extends Application {
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String TOPIC_GLOBAL = "global";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String SHARED_PREF = "ah_firebase";
    public AdView adView;
    public boolean onccalled = false;
    /**
     * Set once in onCreate and shared by every instance, including those built with new outside
     * the Android lifecycle.
     */
    public static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // The flag 0 hides the keyboard however it was opened; the window token is needed even
        // from the placeholder view when nothing has focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public void markAsPro() {
        // Writes to the same "WPNEXT" store that getMiscData reads, under the key "pro".
        saveMiscData("pro", "yes");
    }

    public boolean check_shop_register() {
        SharedPreferences shopData = this.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        // matches is a whole-string regex test, so this is true only when the stored id is exactly
        // "0", which is also the default when no id has been saved.
        if (shopData.getString("id", "0").matches("0")) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * A user counts as logged in once setUserData has stored an id other than "0"; clearUserData
     * removes it and brings back the default.
     */
    public boolean checkuserLogin() {
        SharedPreferences userData = this.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        if (userData.getString("id", "0").matches("0")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empties the user, product, shop and post stores in that order; if one step throws, the catch
     * skips the stores after it, leaving them unchanged.
     */
    public void clearUserData() {
        try {
            SharedPreferences.Editor editor = this.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();

            SharedPreferences.Editor editor_prod = this.getSharedPreferences("ProductData", Context.MODE_PRIVATE).edit();
            editor_prod.clear();
            editor_prod.commit();

            SharedPreferences.Editor editor_shop = this.getSharedPreferences("ShopData", Context.MODE_PRIVATE).edit();
            editor_shop.clear();
            editor_shop.commit();

            SharedPreferences.Editor editor_post = this.getSharedPreferences("POSTS", Context.MODE_PRIVATE).edit();
            editor_post.clear();
            editor_post.commit();

        } catch (Exception e) {
            Log.v("setUserData Error", e.getMessage().toString());
        }
    }

    public void firebase_topic_subscribe(String msg) {
        final SharedPreferences firebase_topic = this.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        if (!firebase_topic.getString(msg, "").matches("")) {

            FirebaseMessaging.getInstance().subscribeToTopic(msg);
            SharedPreferences.Editor editor = firebase_topic.edit();
            editor.putString(msg, "subscribed");
            Log.v("subscribed topic", msg);
            editor.commit();
        }

    }


    /**
     * "banner" and "inter" must match the whole name; any other name, including an unknown one,
     * falls through to the rewarded-ad lookup.
     */
    public String getAdUnit(String unitName) {
        String adUnitId = "";

        if (unitName.matches("banner")) {
            adUnitId = this.getMiscData("banner", "YOUR_BANNER_AD_UNIT_ID");
        } else if (unitName.matches("inter")) {

            adUnitId = this.getMiscData("'inter", "YOUR_INTERSTITIAL_AD_UNIT_ID");

        } else {
            adUnitId = this.getMiscData("'reward", "YOUR_REWARDED_AD_UNIT_ID");
        }


        return adUnitId;
    }

    public int getCurrentInvoiceNumber() {
        // Returns 0 when no invoice number has been stored yet; it reads the same key as
        // get_current_invoice and set_current_invoice.
        int invoice_id = this.appContext.getSharedPreferences("Invoice", Context.MODE_PRIVATE).getInt("invoice_id", 0);
        return invoice_id;

    }

    public String getMiscData(String key, String default_val) {

        // Goes through the static context rather than this instance, so it can be called on an
        // AppSettings created with new.
        SharedPreferences misc = this.getContext().getSharedPreferences("WPNEXT", Context.MODE_PRIVATE);
        return misc.getString(key, default_val);
    }

    /**
     * Parses a day-month-year string into milliseconds since the epoch, using the default time
     * zone; if parsing fails it prints the error and returns 0.
     */
    public long getUnixTimeStamp(String dateStr) {
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        long timeInMilliseconds = 0;
        try {
            Date mDate = df.parse(dateStr);
            timeInMilliseconds = mDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;


    }

    public Integer get_current_invoice() {

        int invoice_id = this.appContext.getSharedPreferences("Invoice", Context.MODE_PRIVATE).getInt("invoice_id", 0);

        return invoice_id;
    }

    public String get_display_name() {
        SharedPreferences userData = this.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        String display_name = userData.getString("display_name", "");
        // A stored value of exactly "0" is reported as an empty name; a missing value is already
        // "" from the default.
        if (!display_name.matches("0")) {
            return display_name;
        } else {
            return "";
        }
    }

    /**
     * Generic reader for any named store; a missing key yields "".
     */
    public String get_master_pref_data(String pref, String key) {
        SharedPreferences mastPref = this.getSharedPreferences(pref, Context.MODE_PRIVATE);
        String data1 = mastPref.getString(key, "");
        return data1;
    }

    public String get_pref_data(String key) {
        String data = "";
        // Reads only the "CITIES_LIST" store, returning "" for an unknown key.
        SharedPreferences citiesList = this.getSharedPreferences("CITIES_LIST", Context.MODE_PRIVATE);

        data = citiesList.getString(key, "");
        return data;
    }


    public String get_pref_saved_Products(String id) {
        String product_id = "";
        SharedPreferences productSaved = this.getSharedPreferences("ProductData", Context.MODE_PRIVATE);
        // Saved products are keyed as "product_" plus the id, so id "12" reads "product_12".
        product_id = productSaved.getString("product_" + id, "");

        return product_id;
    }

    /**
     * When check is false the store is not opened and "" is returned.
     */
    public String get_shop_field(String field_name, boolean check) {
        if (check) {
            SharedPreferences shopData = this.getSharedPreferences("ShopData", Context.MODE_PRIVATE);
            return shopData.getString(field_name, "");
        } else {
            return "";
        }
    }

    public String get_shop_id() {
        String shop_id = "";

        SharedPreferences shopData = this.getSharedPreferences("ShopData", Context.MODE_PRIVATE);
        // Defaults to "0", the same no-record marker used for user ids.
        shop_id = shopData.getString("id", "0");
        return shop_id;

    }


    public String get_user_field(String field_name, boolean check) {
        if (check) {
            SharedPreferences userData = this.getSharedPreferences("UserData", Context.MODE_PRIVATE);
            return userData.getString(field_name, "");
        } else {
            return "";
        }

    }

    /**
     * Takes an explicit context, so it can read user data without relying on this instance.
     */
    public String get_user_id(Context context) {
        String user_id = "";

        SharedPreferences userData = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        user_id = userData.getString("id", "0");
        return user_id;

    }

    public String get_user_name() {
        SharedPreferences userData = this.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        String user_login = userData.getString("user_login", "");
        // A login of exactly "0" is reported as "", the same rule as get_display_name.
        if (!user_login.matches("0")) {
            return user_login;
        } else {
            return "";
        }
    }

    /**
     * Starts the Audience Network SDK, then adds a new 50dp-high banner into the view with id
     * banner_container inside rootView; it replaces any banner previously held in adView.
     */
    public void loadBannerAd(Context context, View rootView) {
        // Instantiate an AdView view
        AudienceNetworkAds.initialize(context);

        adView = new com.facebook.ads.AdView(context, "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // rootView must contain a banner_container layout, or the next call fails on a null
        // container.
        LinearLayout adContainer = rootView.findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();


    }

    /**
     * Swaps the fragment in frame_container and puts the transaction on the back stack, so Back
     * returns to the previous fragment.
     */
    public void loadFragment(Fragment fragment, FragmentManager fragmentManager) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the application context in the shared static field that getContext and the
        // preference helpers use.
        this.appContext = getApplicationContext();


    }


    /**
     * Appends each category's name and id at the same position in both lists, so index i in one
     * matches index i in the other.
     */
    public void parseCategoryInJson(String json, ArrayList<String> arr_category_name, ArrayList<String> arr_category_id) {

        try {
            JSONArray jsonarray = new JSONArray(json);
            // Every element needs "id", "name" and "slug"; a missing one throws, and entries added
            // before it stay in the lists.
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                Integer id = jsonobject.getInt("id");
                String name = jsonobject.getString("name");
                String slug = jsonobject.getString("slug");


                arr_category_name.add(name);
                arr_category_id.add(id.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets help_shown back to 0 in the "Settings" store.
     */
    public void reset_help_shown() {
        SharedPreferences.Editor editor = this.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putInt("help_shown", 0);
        editor.commit();
    }

    public void saveMiscData(String key, String val) {

        // commit writes synchronously, so getMiscData sees the value as soon as this returns.
        SharedPreferences misc = this.getContext().getSharedPreferences("WPNEXT", Context.MODE_PRIVATE);
        SharedPreferences.Editor miscEditor = misc.edit();
        miscEditor.putString(key, val);
        miscEditor.commit();

    }

    /**
     * Changes the locale in the activity's Resources configuration, so strings loaded through
     * those resources afterwards use the new language.
     */
    public void setLocale(String lang, String country, Activity activity) {

        Locale myLocale = new Locale(lang, country);
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);


    }

    /**
     * All nine fields are required: if any is missing, getString throws before the editor is
     * opened, and nothing is written to ShopData.
     */
    public void setShopData(String jsonObject) {

        try {

            JSONObject jsonObjects = new JSONObject(jsonObject);

            String shop_data_id = jsonObjects.getString("ID");
            String shop_data_author = jsonObjects.getString("post_author");
            String shop_data_content = jsonObjects.getString("post_content");
            String shop_data_title = jsonObjects.getString("post_title");
            String shop_data_status = jsonObjects.getString("post_status");
            String shop_data_mob = jsonObjects.getString("shop_mobile");
            String shop_data_email = jsonObjects.getString("shop_email");
            String shop_data_city_id = jsonObjects.getString("city_id");
            String shop_data_state_id = jsonObjects.getString("state_id");


            SharedPreferences.Editor editor = this.getSharedPreferences("ShopData", Context.MODE_PRIVATE).edit();


            editor.putString("id", shop_data_id);
            editor.putString("post_author", shop_data_author);
            editor.putString("post_content", shop_data_content);
            editor.putString("post_title", shop_data_title);
            editor.putString("post_status", shop_data_status);
            editor.putString("shop_mobile", shop_data_mob);
            editor.putString("shop_email", shop_data_email);
            editor.putString("city_id", shop_data_city_id);
            editor.putString("state_id", shop_data_state_id);


            editor.commit();

        } catch (JSONException e) {
            Log.v("setUserData Error", e.getMessage().toString());
        }

    }

    /**
     * ID, user_login, user_nicename, display_name and user_email are required, and a missing one
     * aborts before anything is written; the other fields are optional.
     */
    public void setUserData(JSONObject jsonObjects) {
        try {
            String user_id = "";
            String user_login = "";
            String user_nicename = "";
            String display_name = "";
            String user_email = "";
            String shop_mobile = "";
            String user_first_name = "";
            String user_last_name = "";
            String user_dob = "";
            // city_id and state_id default to "0" rather than "" when absent or JSON null, keeping
            // the same no-record marker used for ids.
            String user_city_id = "0";
            String user_city_name = "";
            String user_state_id = "0";
            String user_state = "";
            String shop_name = "";
            String shop_address = "";
            String shop_pincode = "";
            user_id = jsonObjects.getString("ID");
            user_login = jsonObjects.getString("user_login");
            user_nicename = jsonObjects.getString("user_nicename");
            display_name = jsonObjects.getString("display_name");
            user_email = jsonObjects.getString("user_email");
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // keeps the default.
            if (!jsonObjects.isNull("shop_mobile")) {
                shop_mobile = jsonObjects.getString("shop_mobile");

            }
            if (!jsonObjects.isNull("first_name")) {

                user_first_name = jsonObjects.getString("first_name");
            }
            if (!jsonObjects.isNull("last_name")) {
                user_last_name = jsonObjects.getString("last_name");
            }
            if (!jsonObjects.isNull("dob")) {
                user_dob = jsonObjects.getString("dob");
            }
            if (!jsonObjects.isNull("city")) {
                user_city_name = jsonObjects.getString("city");
            }
            if (!jsonObjects.isNull("city_id")) {
                user_city_id = jsonObjects.getString("city_id");
            }
            if (!jsonObjects.isNull("state")) {
                user_state = jsonObjects.getString("state");
            }
            if (!jsonObjects.isNull("shop_name")) {
                shop_name = jsonObjects.getString("shop_name");
            }
            if (!jsonObjects.isNull("shop_address")) {
                shop_address = jsonObjects.getString("shop_address");
            }
            if (!jsonObjects.isNull("pincode")) {
                shop_pincode = jsonObjects.getString("pincode");
            }
            if (!jsonObjects.isNull("state_id")) {
                user_state_id = jsonObjects.getString("state_id");
            }
            SharedPreferences.Editor editor = this.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();

            editor.putString("id", user_id);
            editor.putString("user_login", user_login);
            editor.putString("user_nicename", user_nicename);
            editor.putString("display_name", display_name);
            editor.putString("user_email", user_email);
            editor.putString("shop_mobile", shop_mobile);
            editor.putString("first_name", user_first_name);
            editor.putString("last_name", user_last_name);
            editor.putString("dob", user_dob);
            editor.putString("city", user_city_name);
            editor.putString("city_id", user_city_id);
            editor.putString("state", user_state);
            editor.putString("state_id", user_state_id);
            editor.putString("shop_name", shop_name);
            editor.putString("shop_address", shop_address);
            editor.putString("pincode", shop_pincode);

            // All sixteen keys are written in one commit, so absent optional fields overwrite
            // earlier values with their defaults.
            editor.commit();
        } catch (JSONException e) {
            Log.v("setUserData Error", e.getMessage().toString());
        }

    }


    /**
     * Saves the invoice number that getCurrentInvoiceNumber and get_current_invoice read back.
     */
    public void set_current_invoice(Integer invoiceId) {
        SharedPreferences.Editor editor = this.appContext.getSharedPreferences("Invoice", Context.MODE_PRIVATE).edit();
        editor.putInt("invoice_id", invoiceId);
        editor.commit();
    }

    public void set_local(Activity context) {
        // The stored value is the language's display name, with English as the default; a name
        // matching none of the branches leaves the current locale unchanged.
        String loc = this.getMiscData("lang", "English");
        if (loc.matches("English")) {
            setLocale("en", "US", context);
        } else if (loc.matches("हिंदी")) {
            setLocale("hi", "IN", context);
        } else if (loc.matches("اردو")) {
            setLocale("ur", "PK", context);
        } else if (loc.matches("Deutsche")) {
            setLocale("de", "de", context);
        } else if (loc.matches("Español")) {
            setLocale("es", "ES", context);
        } else if (loc.matches("français")) {
            setLocale("fr", "FR", context);
        } else if (loc.matches("italiano")) {
            setLocale("it", "IT", context);
        } else if (loc.matches("русский")) {
            setLocale("ru", "RU", context);
        } else if (loc.matches("Arabic")) {
            setLocale("ar", "SA", context);
        }
    }

    /**
     * Writes through commit and returns the value it stored, so a caller can assign and persist in
     * one expression.
     */
    public String set_master_pref_data(String pref_name, String key, String pref_data) {
        SharedPreferences mastPref = this.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mastPref.edit();

        editor.putString(key, pref_data);
        editor.commit();
        return pref_data;
    }

    /**
     * Inflates the custom toast layout, centers the message vertically and shows it for the long
     * duration; the activity must hold a layout with textToShow.
     */
    public void showToast(String msg, Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();

        //setting the content of layout
        View layout = inflater.inflate(R.layout.my_custom_toast, context.findViewById(R.id.custom_toast_layout));

        // set a message
        TextView text = layout.findViewById(R.id.textToShow);
        text.setGravity(Gravity.CENTER_VERTICAL);

        text.setText(msg);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Callback that receives a categories string.
     */
    public static interface MyCallbackInterface {
        void loadCategoryInSpinner(String categories);
    }

    /**
     * Callback that receives a data string once loading is done.
     */
    public static interface MyCallbackInterface2 {
        void callAfterLoad(String data);
    }


    /**
     * Reads the user id through this instance and returns "0" when no user is stored.
     */
    public String get_user_id() {
        SharedPreferences userData = this.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        String user_id = userData.getString("id", "0");
        return user_id;
    }
}
