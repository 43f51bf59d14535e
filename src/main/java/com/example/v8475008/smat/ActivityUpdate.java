/*
 * Shows an update prompt whose button depends on connectivity at creation time. When a network is
 * connected, the button opens this app's store listing. Otherwise it becomes a Retry button that
 * checks connectivity again on each tap. Retry moves on to ActivityLogin and closes this screen
 * once a connection exists, and does nothing while still offline.
 */
package com.example.v8475008.smat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.Utility;

public class ActivityUpdate extends AppCompatActivity {

    TextView lblMessage;
    Typeface tf;

    Button btnUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       try{
           super.onCreate(savedInstanceState);
           setContentView(R.layout.activity_update);

           tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

           lblMessage = findViewById(R.id.lblMessage);
           btnUpdate = findViewById(R.id.btnUpdate);

           lblMessage.setTypeface(tf);
           btnUpdate.setTypeface(tf);

           if (isNetworkAvailable()) {
               btnUpdate.setText("Update");
               lblMessage.setText(getResources().getString(R.string.msgUpdate));
               btnUpdate.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       UpdateApplication(v);
                   }
               });
           } else {
               btnUpdate.setText("Retry");
               lblMessage.setText("Service not reachable, Kindly check internet");
               btnUpdate.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       if (isNetworkAvailable()) {
                           Intent i = new Intent(ActivityUpdate.this, ActivityLogin.class);
                           startActivity(i);
                           finish();
                       }
                   }
               });
           }
       }catch(Exception ex) {
           Log.e("Error", ex.getLocalizedMessage());
       }

    }

    public void UpdateApplication(View view) {
        try {
            // The package name comes from the app's own package info, so the market URI points at
            // this app's listing. When no activity can open it, a message is shown; any other
            // exception is swallowed silently.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Utility.displayMessage(view, "You don't have Google Play installed");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, so the result is true
     * only for an existing network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activNetworkInfo = conMgr.getActiveNetworkInfo();
        return activNetworkInfo != null && activNetworkInfo.isConnected();
    }

}
