/*
 * Collects an employee number, name and organization for a new OSSP entry, saves it to the local
 * database through DBHelper, and returns a result to the activity that started this one. The
 * organization is picked from a dialog filled by getOrganizationMaster, and the picked item's text
 * and code are stored for the save. btn_Submit validates the three fields, then saveOSSP inserts
 * the row and finishes with RESULT_OK and a "CountOSSP" extra of "1". Slide animations play on
 * entry and on toolbar back.
 */
package com.example.v8475008.smat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.Utility;
import com.example.v8475008.smat.model.Dialog;

import java.util.ArrayList;

import org.json.JSONException;

public class ActivityOsspAdd extends AppCompatActivity {

    private EditText txtEmpNo,txtEmpName;

    Typeface tf = null;
    private Intent objIntent = null;
    private Toolbar toolbar = null;
    private EditText txtOrganization = null;
    private LinearLayout loSubmit = null;
    private String errorMessage = "";
    /**
     * Code of the chosen organization, saved with its display text; stays empty until a dialog
     * item is picked.
     */
    private String userOrganization = "";
    private DBHelper objDBHelper = null;
    /**
     * List behind the organization dialog; the dialog reports the choice as an index into it.
     */
    private ArrayList<Dialog> objDialogs = null;
    private Dialog objDialog = null;
    private SharedPreferences sharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_ossp_add);

        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

        this.toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The reverse slide runs after finish so the exit mirrors the entry animation.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        txtEmpNo = findViewById(R.id.txtEmpNo);
        txtEmpName=findViewById(R.id.txtEmpName);
        txtOrganization = findViewById(R.id.txtOrganization);
        loSubmit = findViewById(R.id.loSubmit);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            loSubmit.setBackgroundResource(R.drawable.selector_ripple);
        Drawable ic_down = ContextCompat.getDrawable(this,R.drawable.ic_down);
        ic_down.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_IN);
    }

    public void click_Organization(View view) {
        Utility.hideKeyboard(this);
        // saveOSSP uses the DBHelper created here; this class assigns objDBHelper nowhere else.
        objDBHelper = new DBHelper(this);
        objDialogs = objDBHelper.getOrganizationMaster();
        new Utility(new Utility.DialogResponse() {
            @Override
            public void didDialogSelected(String optionChosen) throws JSONException {
                // optionChosen is parsed as a list index, e.g. "2" selects the third organization.
                objDialog = objDialogs.get(Integer.parseInt(optionChosen));
                txtOrganization.setText(objDialog.getText());
                userOrganization = objDialog.getCode();
            }
        }).showOrganizationDialog(this, view, objDialogs, "SELECT ORGANIZATION", tf);
    }

    /**
     * Checks number, then name (both trimmed), then organization text (untrimmed); only the first
     * empty one is reported.
     */
    private void validateInput() {
        errorMessage = "";
        if (txtEmpNo.getText().toString().trim().length() == 0)
            errorMessage = "Enter Emp.No";
        else if (txtEmpName.getText().toString().trim().length() == 0)
            errorMessage = "Enter Emp.Name";
        else if (txtOrganization.getText().toString().length() == 0)
            errorMessage = "Select Technology";
    }

    public void btn_Submit(View view) {
        validateInput();
        if (errorMessage.length() > 0)
            Utility.displayMessage(view, errorMessage);
        else
            saveOSSP();
    }

    private void saveOSSP() {
        Utility.showProgress(this);
        try {
            // Stores the untrimmed number and name with both the organization code and its display
            // text.
            objDBHelper.insertOSSPMaster(txtEmpNo.getText().toString(),txtEmpName.getText().toString(), userOrganization, txtOrganization.getText().toString());
            objIntent = new Intent();
            // The extra "1" tells the caller that one record was added.
            objIntent.putExtra("CountOSSP","1");
            setResult(RESULT_OK,objIntent);
            Utility.dismissProgress();
            finish();
        } catch (Exception ignored) {
            // On any failure the progress is removed and the screen stays open with no message.
            Utility.dismissProgress();
        }
    }
}
