/*
 * Shows a read-only summary of an observation audit and then sends it to the server. onCreate
 * fills the screen from the "user" preferences, the launching intent's extras and the person list
 * read through DBHelper, and keeps that list and the two observation lists in fields.
 * click_Confirm asks the user to confirm, then saveRecord builds one JSON request from the same
 * extras and fields and hands it to HttpAsyncTask while a progress indicator shows. The reply
 * either shows an error message or opens showSuccess, whose OK button returns to ActivityHome.
 */
package com.example.v8475008.smat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.HttpAsyncTask;
import com.example.v8475008.smat.misc.Helper.Utility;
import com.example.v8475008.smat.model.OSSPDetails;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityConfirm extends AppCompatActivity {

    Typeface tf = null;
    private Toolbar toolbar = null;
    private SharedPreferences sharedPreferences = null;
    private LinearLayout loSubmit = null;
    private TextView lbName = null, txtName = null;
    private TextView lbPlant = null, txtPlant = null;
    private TextView lbWorkCenter = null, txtWorkCenter = null;
    private TextView lbDate = null, txtDate = null;
    private TextView lbJobTask = null, txtJobTask = null;
    private TextView lbPersonObserved = null, txtPersonObserved = null;
    private TextView positiveObservation = null, negativeObservation = null;
    /**
     * Built up by string concatenation in onCreate, so both start empty; a negative text still of
     * length 0 afterwards means no "N" item was found.
     */
    private String positiveObservations = "", negativeObservations = "";
    private CardView cvUnsafe = null;
    private TextView lbSubmit = null;
    private LinearLayout observationContainerView;
    private JSONObject objJsonInput = null, objJsonData = null;
    private JSONArray objJsonArray = null;
    /**
     * Set in onCreate and read again by saveRecord, so saveRecord relies on onCreate having run
     * first.
     */
    private ArrayList<OSSPDetails> observedPersons = null;
    private DBHelper objDBHelper = null;
    String observedPerson = "";
    /**
     * Index-aligned lists from the intent: observationType.get(i) is the type letter of
     * observation.get(i).
     */
    private List<String> observation = null, observationType = null;
    private static final String TAG = "Login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int i;
        // The "user" preferences supply UserName for display here and EmployeeID for the request
        // in saveRecord, each defaulting to an empty string.
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        setContentView(R.layout.activity_confirm);

        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

        // If createDataBase throws IOException, the error is only logged and onCreate goes on to
        // read persons through the same helper.
        try {
            objDBHelper = new DBHelper(this);
            objDBHelper.createDataBase();
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        }

        observationContainerView = findViewById(R.id.loObservationInput);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        loSubmit = findViewById(R.id.loSubmit);

        lbSubmit = findViewById(R.id.lbSubmit);
        lbName = findViewById(R.id.lbName);
        txtName = findViewById(R.id.txtName);
        lbPlant = findViewById(R.id.lbPlant);
        txtPlant = findViewById(R.id.txtPlant);
        lbWorkCenter = findViewById(R.id.lbWorkCenter);
        txtWorkCenter = findViewById(R.id.txtWorkCenter);
        lbJobTask = findViewById(R.id.lbJobTask);
        txtJobTask = findViewById(R.id.txtJobTask);
        lbPersonObserved = findViewById(R.id.lbPersonObserved);
        txtPersonObserved = findViewById(R.id.txtPersonObserved);
        positiveObservation = findViewById(R.id.txtPositiveObservation);
        cvUnsafe = findViewById(R.id.cvUnsafe);
        negativeObservation = findViewById(R.id.txtUnsafe);

        lbDate = findViewById(R.id.lbDate);
        txtDate = findViewById(R.id.txtDate);

        lbSubmit.setTypeface(tf);
        lbName.setTypeface(tf);
        txtName.setTypeface(tf);
        lbDate.setTypeface(tf);
        txtDate.setTypeface(tf);
        lbPlant.setTypeface(tf);
        txtPlant.setTypeface(tf);
        lbWorkCenter.setTypeface(tf);
        txtWorkCenter.setTypeface(tf);
        lbJobTask.setTypeface(tf);
        txtJobTask.setTypeface(tf);
        lbWorkCenter.setTypeface(tf);
        txtWorkCenter.setTypeface(tf);
        lbPersonObserved.setTypeface(tf);
        txtPersonObserved.setTypeface(tf);

        txtName.setText(sharedPreferences.getString("UserName", ""));
        txtDate.setText(getCurrentDate());

        // The ripple background is only applied from API 21, where ripple drawables exist; older
        // devices keep the layout's background.
        if (Build.VERSION.SDK_INT >= 21) {
            loSubmit.setBackgroundResource(R.drawable.selector_ripple);
        }

        // getExtras() must be non-null and carry these display values; saveRecord reads the
        // separate PlantCode and WorkCenterCode extras for the request, but reuses Job/Task.
        txtPlant.setText(getIntent().getExtras().getString("Plant"));
        txtWorkCenter.setText(getIntent().getExtras().getString("WorkCenter"));
        txtJobTask.setText(getIntent().getExtras().getString("Job/Task"));

        //OSSP
        // Each person becomes one line, "Name (Empno) \n". Two persons give two lines, and an
        // empty list leaves the field blank.
        observedPersons = objDBHelper.getOSSPDetails();
        for (i = 0; i < observedPersons.size(); i++) {
            observedPerson = observedPerson + observedPersons.get(i).getEmpname() + " (" + observedPersons.get(i).getEmpno() + ")" + " \n";
        }
        txtPersonObserved.setText(observedPerson);
        //OSSP

        //Observation
        int pIndex = 1, nIndex = 1;
        // Both extras must be present, because a missing ArrayList extra comes back as null and
        // the loop below would fail on size().
        observation = getIntent().getStringArrayListExtra("Observation");
        observationType = getIntent().getStringArrayListExtra("ObservationType");

        // Items are split by type letter and numbered separately within each group, e.g. types P,
        // N, P give positive "1) first\n2) third\n" and negative "1) second\n". Any type other
        // than P or N is left out of the display, and observationType must be at least as long as
        // observation.
        for (i = 0; i < observation.size(); i++) {
            if (observationType.get(i).equalsIgnoreCase("P")) {
                positiveObservations = positiveObservations + String.valueOf(pIndex) + ") " + observation.get(i) + "\n";
                pIndex = pIndex + 1;
            } else if (observationType.get(i).equalsIgnoreCase("N")) {
                negativeObservations = negativeObservations + String.valueOf(nIndex) + ") " + observation.get(i) + "\n";
                nIndex = nIndex + 1;
            }
        }

        positiveObservation.setText(positiveObservations);
        positiveObservation.setTextColor(Color.parseColor("#188b06"));
        negativeObservation.setText(negativeObservations);
        negativeObservation.setTextColor(Color.parseColor("#FF0000"));

        // With no negative items the whole unsafe card is removed rather than shown empty.
        if(negativeObservations.length() == 0)
        {
            cvUnsafe.setVisibility(View.GONE);
        }
    }

    //current date
    private String getCurrentDate() {
        // Uses the default locale with a 12-hour clock; toUpperCase makes the month abbreviation
        // and the AM/PM marker upper case.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        String date = df.format(new Date());
        return date.toUpperCase();
    }

    private void inflateEditRow(String description, String reference, String type) {
        View inflatedLayout = null;
        inflatedLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_observation, null);

        TextView txtObservation = inflatedLayout.findViewById(R.id.lbObservation);
        TextView txtReference = inflatedLayout.findViewById(R.id.txtObservation);

        txtObservation.setText(description);
        txtReference.setText(reference);

        txtObservation.setTypeface(tf);
        txtReference.setTypeface(tf);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (type.equalsIgnoreCase("P")) {
            txtReference.setTextColor(Color.parseColor("#188b06"));
        } else if (type.equalsIgnoreCase("N")) {
            txtReference.setTextColor(Color.parseColor("#FF0000"));
        }

        observationContainerView.addView(inflatedLayout, layoutParams);
    }

    /**
     * The clicked view is kept and passed through to saveRecord, so any message shown after the
     * request is anchored to it; nothing is sent unless YES is chosen.
     */
    public void click_Confirm(final View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(Html.fromHtml("<font color='#0064a4'>Confirmation</font>"));
        alertDialogBuilder.setMessage("Are you sure to submit?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveRecord(view);
            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //*****************************************************************************************
    //save record to server
    //*****************************************************************************************
    private void saveRecord(final View view) {
        // The progress indicator is dismissed either in the response callback or in the catch
        // below.
        Utility.showProgress(this);
        try {
            objJsonInput = new JSONObject();
            String Destination = "InsertMiniSMAT";

            // AuditedBy is the EmployeeID preference, or an empty string if none was stored.
            objJsonInput.put("AuditedBy", sharedPreferences.getString("EmployeeID", ""));
            objJsonInput.put("PlantCode", getIntent().getExtras().getString("PlantCode"));
            objJsonInput.put("WorkCenterCode", getIntent().getExtras().getString("WorkCenterCode"));
            objJsonInput.put("JobTask", getIntent().getExtras().getString("Job/Task"));
            objJsonInput.put("TaggedImage", getIntent().getExtras().getString("TaggedImage"));
            objJsonInput.put("HasImage", getIntent().getExtras().getString("HasImage"));

            //*****************************************************************************************
            //get Observation Persons
            //*****************************************************************************************
                int i = 0;
                // Persons are wrapped as {"ObservedPersons":[...]} and that object is stored as a
                // string, so the request carries JSON text inside a JSON field, e.g. one person
                // gives a single-element array with ID, name and organization code.
                JSONObject objPersonsObserved = new JSONObject();
                JSONArray objJSONPersonsObservedArray = new JSONArray();
                for (i = 0; i < observedPersons.size(); i++) {
                    JSONObject objJSONPersonsObservedTags = new JSONObject();
                    objJSONPersonsObservedTags.put("ObservedPersonsID", observedPersons.get(i).getEmpno());
                    objJSONPersonsObservedTags.put("ObservedPersonsName", observedPersons.get(i).getEmpname());
                    objJSONPersonsObservedTags.put("ObservedPersonsOrganizationID", observedPersons.get(i).getOrgCode());
                    objJSONPersonsObservedArray.put(objJSONPersonsObservedTags);
                }

                objPersonsObserved.put("ObservedPersons", objJSONPersonsObservedArray);
                objJsonInput.put("ObservedPersons", objPersonsObserved.toString());
            //*****************************************************************************************
            //get Observation Persons
            //*****************************************************************************************

            //*****************************************************************************************
            //get Observation
            //*****************************************************************************************
            JSONObject objObservation = new JSONObject();
            JSONArray objJSONObservationArray = new JSONArray();
            // Every observation is sent with its type letter, including any type other than P or N
            // that onCreate left out of the display; the result is again nested as a string under
            // "Observation".
            for (i = 0; i < observation.size(); i++) {
                JSONObject objJSONObservationTags = new JSONObject();
                objJSONObservationTags.put("ObservationsType", observationType.get(i));
                objJSONObservationTags.put("ObservationsDesc", observation.get(i));
                objJSONObservationArray.put(objJSONObservationTags);
            }

            objObservation.put("Observation", objJSONObservationArray);
            objJsonInput.put("Observation", objObservation.toString());
            //*****************************************************************************************
            //get Observation
            //*****************************************************************************************

            HttpAsyncTask objService = new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                // An empty result is treated as an unreachable service. Otherwise the reply must
                // hold an "InsertMiniSMAT" array whose first object has "ReferenceNo"; "0" there
                // means the insert failed and any other value is shown as the reference.
                public void processFinish(String result) throws JSONException {
                    if (result.length() > 0) {
                        objJsonData = new JSONObject(result);
                        objJsonArray = objJsonData.getJSONArray("InsertMiniSMAT");
                        String response = objJsonArray.getJSONObject(0).getString("ReferenceNo");

                        if(response.equalsIgnoreCase("0")) {
                            Utility.displayMessage(view, "error occurred during add");
                        } else {
                            showSuccess(response);
                        }
                    } else {
                        Utility.displayMessage(view, "Service not reachable, Kindly check internet");
                    }
                    Utility.dismissProgress();
                }
            });
            // The first argument names the service operation, the second is the serialized request
            // body.
            objService.execute(Destination, objJsonInput.toString());
        } catch (Exception ex) {
            // Any exception while building the request only closes the progress indicator, without
            // a message to the user.
            Utility.dismissProgress();
        }
    }

    //show success popup with the reference number
    private void showSuccess(String data) {
        try {
            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
            final AlertDialog alertDialog = alertDialogBuilder1.create();
            // Not cancelable, so the dialog can only be left through the OK button, which always
            // leads on to the home screen.
            alertDialog.setCancelable(false);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.content_success_popup, null);
            alertDialog.setView(dialogLayout);

            final TextView lbSuccessMsg = dialogLayout.findViewById(R.id.lblSuccessMsg);
            final TextView lbTagNumber = dialogLayout.findViewById(R.id.lbTagNumber);
            final TextView btnOk = dialogLayout.findViewById(R.id.btnOk);

            lbSuccessMsg.setTypeface(tf);
            lbTagNumber.setTypeface(tf);
            btnOk.setTypeface(tf);

            // The reference number from the server reply is shown after a fixed prefix.
            lbTagNumber.setText("Reference Number. " + data);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting ActivityHome and then finishing this screen keeps the confirm
                    // screen out of the back stack once the record is saved.
                    alertDialog.dismiss();
                    Intent objIntent = new Intent(ActivityConfirm.this, ActivityHome.class);
                    startActivity(objIntent);
                    finish();
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
            Log.e("Error", ex.getLocalizedMessage());
        }
    }
}
