/*
 * Home menu shown after login that offers tiles leading to the audit, report, review and settings
 * screens. The "Role" preference decides which tiles stay visible, and each click handler opens
 * its screen with a new Intent. The back key is taken over to ask whether to log out, while the
 * menu key is swallowed.
 */
package com.example.v8475008.smat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityHome extends AppCompatActivity {

    Typeface tf = null;
    private SharedPreferences sharedPreferences = null;
    private RelativeLayout loAudit = null, loAuditReport = null, loReport = null, loReview = null;
    private TextView lbAudit = null, lbAuditReport = null, lbReview = null, lbReport = null;
    private Intent objIntent = null;
    private TextView lbTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        setContentView(R.layout.activity_home);

        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

        lbTitle = findViewById(R.id.lbTitle);
        lbTitle.setTypeface(tf);

        loAudit = findViewById(R.id.loAudit);
        loAuditReport = findViewById(R.id.loAuditReport);
        loReport = findViewById(R.id.loReport);
        loReview = findViewById(R.id.loReview);

        lbAudit = findViewById(R.id.lbAudit);
        lbAuditReport = findViewById(R.id.lbAuditReport);
        lbReport = findViewById(R.id.lbReport);
        lbReview = findViewById(R.id.lbReview);

        lbAudit.setTypeface(tf);
        lbAuditReport.setTypeface(tf);
        lbReport.setTypeface(tf);
        lbReview.setTypeface(tf);

        // Ripple backgrounds need API 21, so older devices keep the layout's backgrounds for these
        // two tiles.
        if (Build.VERSION.SDK_INT >= 21) {
            loAudit.setBackgroundResource(R.drawable.selector_pending_ripple);
            loReport.setBackgroundResource(R.drawable.selector_resolved_ripple);
        }

        // Role "US" (compared ignoring case) sees only the audit tiles; every other role,
        // including a missing one, sees only review and report.
        if (sharedPreferences.getString("Role", "").equalsIgnoreCase("US")) {
            loReview.setVisibility(View.GONE);
            loReport.setVisibility(View.GONE);
        } else {
            loAudit.setVisibility(View.GONE);
            loAuditReport.setVisibility(View.GONE);
        }

    }

    //Add Audit
    public void click_Audit(View view) {
        objIntent = new Intent(this, ActivityAddAudit.class);
        startActivity(objIntent);
    }

    //Report
    public void click_Report(View view) {
        objIntent = new Intent(this, ActivityStatusInput.class);
        startActivity(objIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    //Review
    public void click_Review(View view) {
        objIntent = new Intent(this, ActivityReviewList.class);
        startActivity(objIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    //SettingsActivity
    public void click_Settings(View view) {
        objIntent = new Intent(this, ActivitySettings.class);
        startActivity(objIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true for back and menu consumes them, so back never closes this screen
        // directly and menu does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByBackKey();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void exitByBackKey() {
        // Only "Yes" acts; "No" just lets the dialog close.
        new AlertDialog.Builder(this).setMessage("Do You Want to Logout ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent startMain = new Intent(getApplicationContext(), ActivityLogin.class);
                // With CLEAR_TOP, an ActivityLogin already in the back stack is brought forward
                // and the activities above it, this one included, are removed; the EXIT extra is
                // passed for ActivityLogin to read.
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMain.putExtra("EXIT", true);
                startActivity(startMain);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }
}
