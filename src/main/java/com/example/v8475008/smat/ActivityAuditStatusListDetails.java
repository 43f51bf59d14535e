/*
 * Shows one submitted audit, read-only. onCreate copies the launching intent's extras into the
 * layout's text fields, joins the observed persons and the observations into multi-line text, and
 * shows the image row only when HasImage is Y. click_Image posts the reference number to the
 * GetAuditedImages service method through HttpAsyncTask, then decodes the reply's Base64 picture
 * and hands it to showImagePopup, which opens it in a dialog. The extras Bundle is kept in a field
 * because click_Image reads ReferenceNo later, so click_Image relies on onCreate having run.
 */
package com.example.v8475008.smat;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.HttpAsyncTask;
import com.example.v8475008.smat.misc.Helper.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view of one audit of the report, from the extras that ActivityAuditStatusList puts.
 * With HasImage "Y" the audited image is fetched on a tap, as on the review screen.
 */
public class ActivityAuditStatusListDetails extends AppCompatActivity {

    /**
     * Font loaded from assets once in onCreate and set on every label and value listed there.
     */
    private Typeface tf = null;
    private Toolbar toolbar = null;
    /**
     * Kept from onCreate so that click_Image can read ReferenceNo on a later tap.
     */
    private Bundle extras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry slide; the back handler plays the opposite pair of animations.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        setContentView(R.layout.activity_audit_status_list_details);
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
        extras = getIntent().getExtras();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so that the closing slide runs the reverse way of the one in
                // onCreate.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // The asset font goes on every label and value alike, including labels whose text the code
        // never changes.
        for (int id : new int[]{R.id.lbTitle, R.id.lbName, R.id.txtName, R.id.lbDate, R.id.txtDate, R.id.lbPlant, R.id.txtPlant,
                R.id.lbWorkCenter, R.id.txtWorkCenter, R.id.lbJobTask, R.id.txtJobTask, R.id.lbPersonObserved, R.id.txtPersonObserved,
                R.id.lbAuditedImage, R.id.lbPositiveObservation, R.id.txtPositiveObservation, R.id.lbUnsafe, R.id.txtUnsafe,
                R.id.lbSFRemarks, R.id.txtSFRemarks, R.id.lbFHRemarks, R.id.txtFHRemarks})
            ((TextView) findViewById(id)).setTypeface(tf);

        ((TextView) findViewById(R.id.lbTitle)).setText(extras.getString("ReferenceNo"));
        ((TextView) findViewById(R.id.txtName)).setText(extras.getString("TaggedBy"));
        ((TextView) findViewById(R.id.txtDate)).setText(extras.getString("TaggedDate"));
        ((TextView) findViewById(R.id.txtPlant)).setText(extras.getString("Plant"));
        ((TextView) findViewById(R.id.txtWorkCenter)).setText(extras.getString("WorkCenter"));
        ((TextView) findViewById(R.id.txtJobTask)).setText(extras.getString("Job/Task"));
        ((TextView) findViewById(R.id.txtSFRemarks)).setText(extras.getString("SFRemarks") + "\n" + extras.getString("SFReviewer"));
        ((TextView) findViewById(R.id.txtFHRemarks)).setText(extras.getString("FHRemarks") + "\n" + extras.getString("FHReviewer"));

        // One line a person, "Name (Empno) \n", as on the confirm and review screens.
        String observedPerson = "";
        // The two lists are paired by index: entry pos of each describes one person, so the name
        // list must be at least as long as the number list.
        List<String> empNo = getIntent().getStringArrayListExtra("ObservedPersonsEmpNo");
        List<String> empName = getIntent().getStringArrayListExtra("ObservedPersonsEmpName");
        // Example: numbers [77] with one name give the single line "name (77) \n", trailing space
        // included.
        for (int pos = 0; pos < empNo.size(); pos++)
            observedPerson = observedPerson + empName.get(pos) + " (" + empNo.get(pos) + ") \n";
        ((TextView) findViewById(R.id.txtPersonObserved)).setText(observedPerson);

        // Positive and unsafe observations are numbered separately, as on the confirm screen.
        String positiveObservations = "", negativeObservations = "";
        int pIndex = 1, nIndex = 1;
        List<String> observation = getIntent().getStringArrayListExtra("Observation");
        List<String> observationType = getIntent().getStringArrayListExtra("ObservationType");
        // Types are read by index beside the texts, so both lists must line up. A type other than
        // P or N, in either case, leaves its text out of both fields. Example: texts [A, B, C]
        // with types [P, N, p] give "1) A\n2) C\n" and "1) B\n".
        for (int pos = 0; pos < observation.size(); pos++) {
            if (observationType.get(pos).equalsIgnoreCase("P"))
                positiveObservations = positiveObservations + (pIndex++) + ") " + observation.get(pos) + "\n";
            else if (observationType.get(pos).equalsIgnoreCase("N"))
                negativeObservations = negativeObservations + (nIndex++) + ") " + observation.get(pos) + "\n";
        }
        ((TextView) findViewById(R.id.txtPositiveObservation)).setText(positiveObservations);
        ((TextView) findViewById(R.id.txtUnsafe)).setText(negativeObservations);

        // Only Y, in either case, shows the image row; when HasImage is missing, the comparison on
        // the literal gives false rather than throwing.
        if ("Y".equalsIgnoreCase(extras.getString("HasImage")))
            findViewById(R.id.layoutAuditedImage).setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View so that it can serve as a tap handler. The progress dialog is shown first, and
     * the reply handler and the catch both close it again.
     */
    public void click_Image(final View view) {
        try {
            Utility.showProgress(this);
            JSONObject objJsonInput = new JSONObject();
            // The service finds the image by the audit number that is shown in the title.
            objJsonInput.put("AuditNumber", extras.getString("ReferenceNo"));
            new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String result) throws JSONException {
                    // HttpAsyncTask hands over an empty string when the service cannot be reached
                    // or does not answer with JSON, so empty means no usable reply.
                    if (result.length() > 0) {
                        // Only the first AuditDetails entry is used. A reply without this path
                        // throws JSONException, which HttpAsyncTask's onPostExecute logs before
                        // closing the progress dialog.
                        String auditImage = new JSONObject(result).getJSONArray("AuditDetails").getJSONObject(0).getString("AuditImage");
                        // The Base64 text becomes bytes, which the review screen's decoder turns
                        // into a bitmap with a 1024 by 768 target.
                        showImagePopup(ActivityReviewListDetails.decodeSampledBitmapFromResource(Base64.decode(auditImage, Base64.DEFAULT), 1024, 768));
                    } else {
                        Utility.displayMessage(view, "Service not reachable,Try Again.");
                    }
                    Utility.dismissProgress();
                }
            }).execute("GetAuditedImages", objJsonInput.toString());
        } catch (Exception ex) {
            // Only failures in building the request or starting the task arrive here; the progress
            // dialog is closed and nothing else is shown.
            Utility.dismissProgress();
        }
    }

    private void showImagePopup(Bitmap image) {
        // Final so that the Done button's listener can dismiss this same dialog.
        final AlertDialog imageDialog = new AlertDialog.Builder(this).create();
        View objView = getLayoutInflater().inflate(R.layout.layout_anomaly_observe, null);
        ((ImageView) objView.findViewById(R.id.imgAnomaly)).setImageBitmap(image);
        objView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
        // The inflated view becomes the dialog's content before show displays it.
        imageDialog.setView(objView);
        imageDialog.show();
    }
}
