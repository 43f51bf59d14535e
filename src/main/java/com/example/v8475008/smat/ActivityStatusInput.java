/*
 * Lets the user pick a from date and a to date and requests audit reports for that range. Each
 * date picker listener fills both the visible text field and a compact year-month-day string.
 * btn_Submit checks that both text fields are filled. Only then does GetAuditReports send the role
 * and employee ID from the "user" preferences, together with the two compact dates, as the
 * "GetAuditsReport" request. A non-empty JSON response is handed to ActivityAuditStatusList as the
 * "AuditReportList" extra.
 */
package com.example.v8475008.smat;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.HttpAsyncTask;
import com.example.v8475008.smat.misc.Helper.Utility;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStatusInput extends AppCompatActivity {
    private ArrayList<Dialog> objDialogs  = null;
    private JSONObject objJsonInput  = null;
    private JSONObject objJsonData  = null;
    private android.app.Dialog objDialog = null;
    private DBHelper objDB  = null;
    /**
     * Hold the picked dates in the compact form sent to the service, such as a string ending
     * "0305" for 5 March, while the text fields show the spaced display form.
     */
    private String fromDate,toDate  = "";
    private Typeface tf = null;
    private Intent objIntent  = null;
    private Toolbar toolbar = null;
    private TextView toolbarTitle = null;
    private EditText txtFromDate = null;
    private EditText txtToDate = null;
    private TextView lbSubmit = null;
    private Calendar calendar;
    private String errorMessage  = null;
    private String status ;
    private SharedPreferences sharedPreferences = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_input);
        // Supplies the Role and EmployeeID sent with the request; a missing key is sent as an
        // empty string.
        sharedPreferences = this.getSharedPreferences("user", MODE_PRIVATE);
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
        // Captured once when the screen is created, so both pickers always open on that day rather
        // than on a date picked earlier.
        calendar = Calendar.getInstance();
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);

        lbSubmit = findViewById(R.id.lbSubmit);

        txtFromDate.setTypeface(tf);
        txtToDate.setTypeface(tf);

        lbSubmit.setTypeface(tf);

        objDB = new DBHelper(ActivityStatusInput.this);
    }

    /**
     * The chosen date reaches the screen only through fromDatePickerListener.
     */
    public void click_FromDate(View view){
        new DatePickerDialog(ActivityStatusInput.this,fromDatePickerListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    public void click_ToDate(View view){
        new DatePickerDialog(ActivityStatusInput.this,toDatePickerListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * validateInput always resets errorMessage to a string first, so the length check decides
     * between showing the message and sending the request.
     */
    public void btn_Submit(View view){
        validateInput();

        if(errorMessage.length() > 0){
            Utility.displayMessage(view,errorMessage);
        }else{
            GetAuditReports(view);
        }
    }
    /**
     * Only the first missing field is reported, and the from date is checked first.
     */
    private void validateInput(){
        errorMessage = "";
        if (txtFromDate.getText().toString().length() == 0){
            errorMessage = "Select from date";
        }else if(txtToDate.getText().toString().length() == 0){
            errorMessage = "Select To Date";
        }
    }


    /**
     * DatePicker months are zero-based, hence the +1, and single digits are zero-padded. For
     * example day 5 with monthOfYear 2 gives "05 / 03 / " plus the year on screen, and the year
     * followed by "0305" in fromDate.
     */
    private DatePickerDialog.OnDateSetListener fromDatePickerListener = new DatePickerDialog.OnDateSetListener(){

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String dt = String.valueOf(dayOfMonth);
            String month = String.valueOf(monthOfYear+1);
            String y = String.valueOf(year);

            if(month.length() == 1){
                month = "0"+month;
            }
            if(dt.length() == 1){
                dt = "0"+dt;
            }
            txtFromDate.setText(dt+ " / "+month + " / " + y);
            fromDate = y+month+dt;
        }

    };
    /**
     * Same formatting as fromDatePickerListener, but it writes txtToDate and toDate.
     */
    private DatePickerDialog.OnDateSetListener toDatePickerListener = new DatePickerDialog.OnDateSetListener(){

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String dt = String.valueOf(dayOfMonth);
            String month = String.valueOf(monthOfYear+1);
            String y = String.valueOf(year);

            if(month.length() == 1){
                month = "0"+month;
            }
            if(dt.length() == 1){
                dt = "0"+dt;
            }
            txtToDate.setText(dt+ " / "+month + " / " + y);
            toDate = y+month+dt;
        }

    };
    public void GetAuditReports(final View view) {
        try {
            // The progress indicator stays up until the response callback dismisses it, or the
            // catch below dismisses it if building the request fails.
            Utility.showProgress(ActivityStatusInput.this);
            objJsonInput = new JSONObject();
            objJsonInput.put("Role", sharedPreferences.getString("Role", ""));
            objJsonInput.put("EmployeeID", sharedPreferences.getString("EmployeeID", ""));
            objJsonInput.put("fromDate", fromDate);
            objJsonInput.put("toDate", toDate);
            new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {
                    // An empty response is treated as an unreachable service; otherwise it must
                    // parse as a JSON object before it is passed on as a string.
                    if (output.length() > 0) {
                        objJsonData = new JSONObject(output);
                        objIntent = new Intent(ActivityStatusInput.this, ActivityAuditStatusList.class);
                        objIntent.putExtra("AuditReportList", objJsonData.toString());
                        startActivity(objIntent);
                        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                    } else {
                        Utility.displayMessage(view, "Service not reachable, Kindly check internet");
                    }
                    Utility.dismissProgress();
                }
            }).execute("GetAuditsReport", objJsonInput.toString());
        } catch (Exception e) {
            // A failure while building or starting the request only hides the progress indicator;
            // no message is shown.
            Utility.dismissProgress();
        }
    }




}
