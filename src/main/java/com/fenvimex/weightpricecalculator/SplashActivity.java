/*
 * Shows the help page on the first launch and skips it afterwards. It reads the int help_shown
 * from the private "Settings" preferences. When the value is 1, it starts Main2Activity and
 * finishes. Otherwise it writes 1, renders the help_text HTML in the WebView, and waits for the go
 * button to open Main2Activity. finish() does not end onCreate, so the write and the WebView load
 * also run on the skip path.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class SplashActivity extends AppCompatActivity {

    public Activity activity;
    public AppSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        activity = this;

        settings = new AppSettings();
        settings.set_local(activity);

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A missing key reads as 0, which is how a first launch is recognised.
        Integer help_shown = sharedPref.getInt("help_shown", 0);
        if (help_shown == 1) {
            //continue
            Intent mainIntent = new Intent(SplashActivity.this, Main2Activity.class);
            startActivity(mainIntent);
            SplashActivity.this.finish();
        }

        //Save it
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("help_shown", 1);
        // commit writes synchronously, so the flag is stored before the help page is shown.
        editor.commit();

        String help_text = getResources().getString(R.string.help_text);
        WebView myWebView = findViewById(R.id.webview);
        // The string resource is treated as an HTML document rather than plain text.
        myWebView.loadData(help_text, "text/html", "UTF-8");

        final Button btngo = findViewById(R.id.btngo);
        btngo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, Main2Activity.class));
                SplashActivity.this.finish();
            }
        });
    }
}
