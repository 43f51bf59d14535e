/*
 * Displays a tagged observation record received through Intent extras, lets the reviewer approve
 * or reject each unsafe-act row and enter remarks, then submits the review to a remote service.
 * onCreate fills the header fields and inflates one row per observation into a container, where a
 * red description color marks the rows that carry approval radio buttons. click_Confirm runs
 * validateInput, which reads those rows and fills the shared observationStatus and observationRow
 * fields; only after the user confirms does reviewRecord send them through HttpAsyncTask. A
 * separate path, click_Image, fetches the record's image as Base64, downsamples it through
 * decodeSampledBitmapFromResource and shows it in a dialog.
 */
package com.example.v8475008.smat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.HttpAsyncTask;
import com.example.v8475008.smat.misc.Helper.Utility;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReviewListDetails extends AppCompatActivity {

    private static final String TAG = "Login";

    Typeface tf=null;
    private Toolbar toolbar = null;
    private TextView toolbarTitle = null;
    private SharedPreferences sharedPreferences = null;

    /**
     * Set by validateInput; an empty value means the input passed and click_Confirm may open the
     * confirmation dialog. Each failing check overwrites it, so only the last failure's message is
     * shown.
     */
    private String errorMessage = "";

    private LinearLayout layoutSubmit = null;
    private TextView txtName = null;
    private TextView txtPlant = null;
    private TextView txtWorkCenter = null;
    private TextView txtDate  = null;
    private TextView txtJobTask = null;
    private TextView txtPersonObserved = null;
    private TextView lbAuditedImage = null;
    private EditText txtRemarks = null;
    private TextView lbSubmit = null;

    private CardView cvSFRemarks = null;
    private CardView cvPositiveObservation = null;
    private LinearLayout loAuditedImage = null;

    private TextView lbSFRemarks = null;
    private TextView txtSFRemarks = null;

    /**
     * Shared by both network calls: reviewRecord and GetTaggedImages each replace objJsonInput
     * with a fresh request, and each callback overwrites objJsonData and objJsonArray with its
     * response.
     */
    private JSONObject objJsonInput = null;
    private JSONObject objJsonData = null;
    private JSONArray objJsonArray = null;
    private DBHelper objDBHelper = null;

    private TextView lbName = null;
    private TextView lbPlant = null;
    private TextView lbWorkCenter =null;
    private TextView lbJobTask =null;
    private TextView lbPersonObserved = null;
    private TextView lbDate = null;


    /**
     * Built in onCreate as one "name (number)" line per observed person, each line ending in a
     * newline.
     */
    String observedPerson = "";
    /**
     * Set by the GetTaggedImages callback just before showImagePopup reads it.
     */
    private Bitmap image = null;

    private List<String> observedPersonsEmpNo = null;
    private List<String> observedPersonsEmpName = null;
    private List<String> observation = null;
    private List<String> observationType = null;
    /**
     * Semicolon-terminated lists filled by validateInput and sent by reviewRecord; entry i of
     * observationStatus belongs to entry i of observationRow.
     */
    private String observationRow = "";
    private String observationStatus = "";
    /**
     * Holds one inflated row per observation, in Intent order; validateInput walks its children by
     * index.
     */
    private LinearLayout observationContainerView = null;
    private LinearLayout loSubmit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "user" preferences supply Role, which decides whether the SF remarks card is shown
        // and is sent with the review, and EmployeeID, which is sent as ReviewedBy.
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        setContentView(R.layout.activity_review_list_details);
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
        // An IOException while creating the database is only logged, and onCreate carries on.
        try {
            objDBHelper = new DBHelper(ActivityReviewListDetails.this);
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
        toolbarTitle = findViewById(R.id.lbTitle);
        // ReferenceNo titles the screen and is also the key sent in both service requests.
        toolbarTitle.setText(getIntent().getExtras().getString("ReferenceNo"));
        toolbarTitle.setTypeface(tf);
        loSubmit = findViewById(R.id.loSubmit);
        layoutSubmit = findViewById(R.id.layoutSubmit);
        lbSubmit = findViewById(R.id.lbSubmit);
        lbName = findViewById(R.id.lbName);
        txtName = findViewById(R.id.txtName);
        lbPlant = findViewById(R.id.lbPlant);
        txtPlant = findViewById(R.id.txtPlant);
        lbWorkCenter = findViewById(R.id.lbWorkCenter);
        txtWorkCenter = findViewById(R.id.txtWorkCenter);
        lbJobTask = findViewById(R.id.lbJobTask);
        txtJobTask = findViewById(R.id.txtJobTask);
        loAuditedImage = findViewById(R.id.layoutAuditedImage);
        lbAuditedImage = findViewById(R.id.lbAuditedImage);
        lbPersonObserved = findViewById(R.id.lbPersonObserved);
        txtPersonObserved =findViewById(R.id.txtPersonObserved);
        lbDate = findViewById(R.id.lbDate);
        txtDate = findViewById(R.id.txtDate);
        txtRemarks = findViewById(R.id.txtRemarks);
        cvSFRemarks = findViewById(R.id.cvSFRemarks);
        cvPositiveObservation = findViewById(R.id.cvPositiveObservation);
        lbSFRemarks = findViewById(R.id.lbSFRemarks);
        txtSFRemarks = findViewById(R.id.txtSFRemarks);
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
        lbAuditedImage.setTypeface(tf);
        lbWorkCenter.setTypeface(tf);
        txtWorkCenter.setTypeface(tf);
        lbPersonObserved.setTypeface(tf);
        txtPersonObserved.setTypeface(tf);
        txtRemarks.setTypeface(tf);
        lbSFRemarks.setTypeface(tf);
        txtSFRemarks.setTypeface(tf);
        cvPositiveObservation.setVisibility(View.GONE);
        txtName.setText(getIntent().getExtras().getString("TaggedBy"));
        txtDate.setText(getIntent().getExtras().getString("TaggedDate"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loSubmit.setBackgroundResource(R.drawable.selector_ripple);
        }
        txtPlant.setText(getIntent().getExtras().getString("Plant"));
        txtWorkCenter.setText(getIntent().getExtras().getString("WorkCenter"));
        txtJobTask.setText(getIntent().getExtras().getString("Job/Task"));
        observedPersonsEmpNo = getIntent().getStringArrayListExtra("ObservedPersonsEmpNo");
        observedPersonsEmpName = getIntent().getStringArrayListExtra("ObservedPersonsEmpName");
        // The loop runs over the size of ObservedPersonsEmpNo but indexes both lists, so the name
        // list must be at least as long. Names [A, B] with numbers [1, 2] give "A (1) \nB (2) \n".
        for (int pos = 0; pos < observedPersonsEmpNo.size(); pos++)
            observedPerson = observedPerson + observedPersonsEmpName.get(pos) + " (" + observedPersonsEmpNo.get(pos) + ") \n";
        txtPersonObserved.setText(observedPerson);

        // Positive and unsafe rows are numbered separately: types P, N, P give "Positive
        // Observation 1", "Unsafe Act / Unsafe Condition 1" and "Positive Observation 2". A type
        // other than P or N (case ignored) gets no row and moves neither counter.
        int positiveCount=1;
        int negativeCount=1;
        observation = getIntent().getStringArrayListExtra("Observation");
        observationType = getIntent().getStringArrayListExtra("ObservationType");
        // Observation, ObservationType and ObservationRow are read at the same index, so the last
        // two must be at least as long as Observation.
        for (int pos = 0; pos < observation.size(); pos++)
        {
            if (observationType.get(pos).equalsIgnoreCase("P"))
            {
                inflateEditRow("Positive Observation "+String.valueOf(positiveCount), observation.get(pos), observationType.get(pos), getIntent().getStringArrayListExtra("ObservationRow").get(pos));
                positiveCount++;
            }
            else if (observationType.get(pos).equalsIgnoreCase("N"))
            {
                inflateEditRow("Unsafe Act / Unsafe Condition "+String.valueOf(negativeCount), observation.get(pos), observationType.get(pos), getIntent().getStringArrayListExtra("ObservationRow").get(pos));
                negativeCount++;
            }
        }

        // Only the FH role sees the SF remarks card, which is filled from the SFRemarks extra.
        if (sharedPreferences.getString("Role","").equalsIgnoreCase("FH"))
        {
            cvSFRemarks.setVisibility(View.VISIBLE);
            txtSFRemarks.setText(getIntent().getExtras().getString("SFRemarks"));
        }

        // The image section appears only when HasImage is Y; the picture itself is fetched on
        // demand through click_Image.
        if (getIntent().getExtras().getString("HasImage").equalsIgnoreCase("Y"))
        {
            loAuditedImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds errorMessage, observationStatus and observationRow from empty on each call, so a
     * repeated confirm does not append to earlier values. Remarks are always required, and
     * approval choices are checked only when an "N" or "n" type exists, the types that get an
     * approval row.
     */
    private void validateInput()
    {
        errorMessage = "";
        observationStatus = "";
        observationRow = "";
        // List.contains is case-sensitive, so both N and n are tested to match the
        // case-insensitive check onCreate uses when it builds rows.
        if (observationType.contains("N") || observationType.contains("n"))
        {
            if (txtRemarks.getText().length() == 0)
            {
                errorMessage = "Enter Remarks";
            }
            for (int pos = 0; pos < observationContainerView.getChildCount(); pos++)
            {
                View view = observationContainerView.getChildAt(pos);
                TextView lbDescription = view.findViewById(R.id.txtObservation);
                TextView lbObservationRow = view.findViewById(R.id.lbObservationRow);

                // The red description color set by inflateEditRow for type N is what marks an
                // approval row here. Changing that color there would stop these rows from being
                // validated or reported.
                if (lbDescription.getCurrentTextColor() == (Color.parseColor("#FF0000")))
                {
                    RadioGroup radioGroup = view.findViewById(R.id.radioStatus);
                    if (radioGroup.getCheckedRadioButtonId() != -1)
                    {
                        // The checked button is looked up through the activity by its id, and its
                        // label decides the status. A checked button labelled neither Approve nor
                        // Reject adds nothing to either list.
                        if (((RadioButton) findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString().equalsIgnoreCase("Approve"))
                        {
                            // Status codes carry the child index, not the row value: unsafe rows
                            // at children 1 and 3, approved then rejected, give "A1;R3;", while
                            // observationRow gets their row values, for example "7;9;".
                            observationStatus = observationStatus + "A" + String.valueOf(pos) + ";";
                            observationRow = observationRow + lbObservationRow.getText().toString() + ";";
                        }
                        else if (((RadioButton) findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString().equalsIgnoreCase("Reject"))
                        {
                            observationStatus = observationStatus + "R" + String.valueOf(pos) + ";";
                            observationRow = observationRow + lbObservationRow.getText().toString() + ";";
                        }
                    }
                    else
                    {
                        // A missing choice overwrites any remarks message, so this is the one
                        // shown.
                        errorMessage = "Select Approval Status";
                    }
                }
            }
        }
        else if (!observationType.contains("N"))
        {
            if (txtRemarks.getText().length() == 0)
            {
                errorMessage = "Enter Remarks";
            }
        }
    }

    /**
     * Inflates the layout for type P or N, fills its label, description and ObservationRow value,
     * and appends it to observationContainerView. The type decides both the layout and the
     * description color that validateInput later tests.
     */
    private void inflateEditRow(String label, String description, String type, String observationRow)
    {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = null;
        if (type.equalsIgnoreCase("P"))
        {
            addView = layoutInflater.inflate(R.layout.list_observation, null);
        }
        else if (type.equalsIgnoreCase("N"))
        {
            addView = layoutInflater.inflate(R.layout.list_observation_negative, null);
        }

        TextView lbObservation = addView.findViewById(R.id.lbObservation);
        TextView lbObservationDescription = addView.findViewById(R.id.txtObservation);
        TextView lbObservationRows = addView.findViewById(R.id.lbObservationRow);
        lbObservation.setText(label);
        lbObservationDescription.setText(description);
        lbObservationRows.setText(observationRow);
        lbObservation.setTypeface(tf);
        lbObservationDescription.setTypeface(tf);

        // The row was inflated without a parent, so it gets wrap-content parameters when it is
        // added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (type.equalsIgnoreCase("P"))
        {
            lbObservationDescription.setTextColor(Color.parseColor("#188b06"));
        }
        else if (type.equalsIgnoreCase("N"))
        {
            lbObservationDescription.setTextColor(Color.parseColor("#FF0000"));
        }
        observationContainerView.addView(addView, layoutParams);
    }

    /**
     * Validates first and, on any error, only shows the message. Otherwise YES runs reviewRecord
     * with the lists validateInput has just built, and NO only closes the dialog.
     */
    public void click_Confirm(final View view)
    {
        validateInput();
        if (errorMessage.length() > 0)
        {
            Utility.displayMessage(view, errorMessage);
        }
        else
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(Html.fromHtml("<font color='#0064a4'>Confirmation</font>"));
            alertDialog.setMessage("Are you sure to submit?");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    reviewRecord(view);
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * Sends the review as JSON to the ReviewTagDetail operation, and the progress indicator stays
     * up until the callback has handled the reply.
     */
    private void reviewRecord(final View view)
    {
        Utility.showProgress(this);
        try
        {
            objJsonInput = new JSONObject();
            objJsonInput.put("ReferenceNo", getIntent().getExtras().getString("ReferenceNo"));
            objJsonInput.put("Role", sharedPreferences.getString("Role",""));
            objJsonInput.put("Status", observationStatus);
            objJsonInput.put("ObservationRows", observationRow);
            objJsonInput.put("Remarks", txtRemarks.getText().toString());
            objJsonInput.put("ReviewedBy", sharedPreferences.getString("EmployeeID",""));
            HttpAsyncTask task = new HttpAsyncTask(new HttpAsyncTask.AsyncResponse()
            {
                @Override
                public void processFinish(String result) throws JSONException
                {
                    // An empty result is treated as the service being unreachable. Otherwise only
                    // the first ReviewTag entry is read: Success N reports an error, S opens the
                    // success dialog, and any other value shows nothing.
                    if (result.length() > 0)
                    {
                        objJsonData = new JSONObject(result);
                        objJsonArray = objJsonData.getJSONArray("ReviewTag");
                        if (objJsonArray.getJSONObject(0).getString("Success").equalsIgnoreCase("N"))
                        {
                            Utility.displayMessage(view, "error occurred during add");
                        }
                        else if(objJsonArray.getJSONObject(0).getString("Success").equalsIgnoreCase("S"))
                        {
                            showReviewSuccess();
                        }
                    }
                    else
                    {
                        Utility.displayMessage(view, "Service not reachable, Kindly check internet");
                    }
                    // Progress is dismissed here once the reply is handled, and in the catch below
                    // when the request cannot be built or started.
                    Utility.dismissProgress();
                }
            });
            // The first string names the service operation and the second is the JSON body.
            task.execute(new String[]{"ReviewTagDetail", objJsonInput.toString()});
        }
        catch (Exception ex)
        {
            Utility.dismissProgress();
        }
    }

    /**
     * The dialog cannot be cancelled, so the reviewer leaves only through OK. OK opens
     * ActivityHome and finishes this activity, taking the submitted record off the back stack.
     */
    private void showReviewSuccess()
    {
        try
        {
            AlertDialog objDialog = new AlertDialog.Builder(ActivityReviewListDetails.this).create();
            objDialog.setCancelable(false);
            LayoutInflater objLayout = ActivityReviewListDetails.this.getLayoutInflater();
            View objView = objLayout.inflate(R.layout.content_review_success_popup, null);
            objDialog.setView(objView);
            TextView txtSuccessMsg = objView.findViewById(R.id.lblSuccessMsg);
            TextView btnOk = objView.findViewById(R.id.btnOk);
            txtSuccessMsg.setTypeface(tf);
            btnOk.setTypeface(tf);
            btnOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    objDialog.dismiss();
                    Intent intent = new Intent(ActivityReviewListDetails.this, ActivityHome.class);
                    startActivity(intent);
                    finish();
                }
            });
            objDialog.show();
        }
        catch (Exception ex)
        {
            Log.e("Error",ex.getLocalizedMessage());
        }
    }

    /**
     * Asks GetAuditedImages for the image stored under this record's ReferenceNo, sent as
     * AuditNumber, and shows it once it has been decoded.
     */
    private void GetTaggedImages(final View view)
    {
        try
        {
            Utility.showProgress(ActivityReviewListDetails.this);
            objJsonInput = new JSONObject();
            objJsonInput.put("AuditNumber", getIntent().getExtras().getString("ReferenceNo"));
            HttpAsyncTask objAsyncTask = new HttpAsyncTask(new HttpAsyncTask.AsyncResponse()
            {
                @Override
                public void processFinish(String result) throws JSONException
                {
                    if (result.length() > 0)
                    {
                        objJsonData = new JSONObject(result);
                        objJsonArray = objJsonData.getJSONArray("AuditDetails");
                        // Only the AuditImage of the first AuditDetails entry is decoded from
                        // Base64.
                        byte[] decodedString = Base64.decode(objJsonArray.getJSONObject(0).getString("AuditImage").getBytes(), Base64.DEFAULT);
                        // Downsampling caps the bitmap near 1024 by 768 before it is stored in
                        // image, which showImagePopup reads next.
                        image = decodeSampledBitmapFromResource(decodedString, 1024, 768);
                        showImagePopup();
                    }
                    else
                    {
                        Utility.displayMessage(view, "Service not reachable,Try Again.");
                    }
                    Utility.dismissProgress();
                }
            });
            objAsyncTask.execute(new String[]{"GetAuditedImages", objJsonInput.toString()});
        }
        catch (Exception ex)
        {
            Utility.dismissProgress();
        }
    }

    /**
     * Public with a single View parameter, the signature Android requires for onClick handlers
     * named in a layout. The view is passed on only for the unreachable-service message.
     */
    public void click_Image(final View view)
    {
        GetTaggedImages(view);
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and outHeight
     * without allocating pixels; the second decodes the pixels at the sample size worked out from
     * those bounds.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] bArray, int reqWidth, int reqHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bArray, 0, bArray.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bArray, 0, bArray.length, options);
    }

    /**
     * Returns a power-of-two factor. For a 4000x3000 image with a target of 1024x768, the halves
     * are 2000x1500; at 1 both exceed the target, so the factor becomes 2; at 2, 750 is not above
     * 768, so 2 is returned and about 2000x1500 is decoded.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within both bounds keeps a factor of 1. A 2048x1536 image also gets 1,
        // because its halves of 1024 and 768 do not exceed the target.
        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubling stops once either halved side, divided by the factor, is no longer above
            // its target. An image too large on only one side therefore stays at 1.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Shows the bitmap held in image, so it must run after that field is set, as the
     * GetTaggedImages callback does. Done only closes the dialog, and the bitmap stays in the
     * field.
     */
    private void showImagePopup()
    {
        final AlertDialog imageDialog = new AlertDialog.Builder(ActivityReviewListDetails.this).create();
        LayoutInflater objLayout = ActivityReviewListDetails.this.getLayoutInflater();
        View objView = objLayout.inflate(R.layout.layout_anomaly_observe, null);
        ImageView imgAnomaly = objView.findViewById(R.id.imgAnomaly);
        Button btnImageDone = objView.findViewById(R.id.btnDone);
        imgAnomaly.setImageBitmap(image);
        imageDialog.setView(objView);
        btnImageDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageDialog.dismiss();
            }
        });
        imageDialog.show();
    }
}
