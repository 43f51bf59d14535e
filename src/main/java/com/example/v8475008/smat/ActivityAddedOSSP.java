/*
 * Lists the stored OSSP records from the local database in a vertical RecyclerView and lets the
 * user open ActivityOsspAdd to add more. When that screen returns with request code 101 and
 * RESULT_OK, the list is reloaded from the database. Leaving through the toolbar arrow or the back
 * key finishes with RESULT_OK and puts the current list size, as a string, in the "CountOSSP"
 * extra.
 */
package com.example.v8475008.smat;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Adapter.AdapterAddedOSSP;
import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.Utility;
import com.example.v8475008.smat.model.OSSPDetails;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityAddedOSSP extends AppCompatActivity implements AdapterAddedOSSP.ItemClickListener, AdapterAddedOSSP.RemoveClickListner {

    /**
     * Also the shared element for the "fab" scene transition into the add screen.
     */
    private FloatingActionButton fab;

    Typeface tf = null;
    private Intent objIntent = null;

    private Toolbar toolbar = null;

    private RecyclerView rvUserList = null;
    private AdapterAddedOSSP adapter = null;

    private TextView lbEmpty = null;

    private static final String TAG = "Login";
    private DBHelper objDBHelper = null;
    private ArrayList<OSSPDetails> userDetails = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Plays the entry animation, which is the reverse of the one used when this screen
        // finishes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        setContentView(R.layout.activity_added_ossp);

        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

        // A failed IOException is only logged, so the screen still goes on to load the list.
        try {
            objDBHelper = new DBHelper(this);
            objDBHelper.createDataBase();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objIntent = new Intent();
                // The count is sent as a String, so the receiver must read it with getStringExtra.
                // For example, three rows send "3".
                String count = String.valueOf(userDetails.size());
                objIntent.putExtra("CountOSSP", count);
                setResult(RESULT_OK, objIntent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        lbEmpty = findViewById(R.id.lbEmpty);

        // 1. get a reference to recyclerView
        rvUserList = findViewById(R.id.rvUserList);

        // 2. set layoutManger
        rvUserList.setLayoutManager(new LinearLayoutManager(this));

        fab = findViewById(R.id.fab);
        getUserMasterDetails();

        lbEmpty.setTypeface(tf);

    }

    public void click_addOSSP(View view) {
        objIntent = new Intent(ActivityAddedOSSP.this, ActivityOsspAdd.class);
        Bundle options = null;
        // Scene transitions need API 21 or later. On older devices the options stay null and the
        // add screen opens with the default animation.
        if (Build.VERSION.SDK_INT >= 21) {
            options = ActivityOptions
                    .makeSceneTransitionAnimation(this, fab, "fab").toBundle();
        }
        startActivityForResult(objIntent, 101, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any other result, such as a cancelled add, leaves the current list as it is.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                getUserMasterDetails();
            }
        }
    }

    private void getUserMasterDetails() {

        userDetails = new ArrayList<OSSPDetails>();

        // The progress dialog is dismissed on both the success path and the failure path, so it is
        // not left on screen.
        Utility.showProgress(ActivityAddedOSSP.this);
        try {
            userDetails = objDBHelper.getOSSPDetails();

            // Each reload builds a fresh adapter on userDetails and replaces the old one. Deletes in
            // the adapter remove from that same list, so its size is the count sent back; it stays
            // an empty list when the query fails.
            adapter = new AdapterAddedOSSP(ActivityAddedOSSP.this, userDetails, tf, ActivityAddedOSSP.this);

            rvUserList.setAdapter(adapter);
            adapter.setClickListener(this);
            rvUserList.setVisibility(View.VISIBLE);

            Utility.dismissProgress();
        } catch (Exception e) {
            // The exception is swallowed. If it happens before setAdapter, the RecyclerView keeps
            // whatever adapter it had before.
            Utility.dismissProgress();
        }
    }

    /**
     * Item taps are received here but have no effect.
     */
    @Override
    public void onClick(View view, int position) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so only this result-setting finish runs and the
        // default back handling does not.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            objIntent = new Intent();
            String count = String.valueOf(userDetails.size());
            objIntent.putExtra("CountOSSP", count);
            setResult(RESULT_OK, objIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu key is consumed and ignored
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnRemoveClick(int position) {

        // A position of 0 shows the empty label, and any other value hides it.
        if (position == 0) {
            lbEmpty.setVisibility(View.VISIBLE);
        } else {
            lbEmpty.setVisibility(View.GONE);
        }

    }
}
