/*
 * Lists tags fetched from a remote service for the user's stored role, and opens a detail screen
 * for a tapped tag once its people and observations are fetched. onCreate sets up the toolbar,
 * font and RecyclerView, then calls GetTagsStatus, which sends the role and fills objTags from the
 * "TagsStatus" array before attaching AdapterReviewList. A row click copies that tag's fields into
 * activity fields. GetTagStatusDetail then sends the tag number, gathers the person and
 * observation arrays into parallel lists, and hands everything to ActivityReviewListDetails in one
 * Intent. Both requests reuse the objJsonInput, objJsonData and objJsonArray fields, and each
 * shows a progress indicator that is dismissed at the end of its callback or in its catch block.
 */
package com.example.v8475008.smat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Adapter.AdapterReviewList;
import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.HttpAsyncTask;
import com.example.v8475008.smat.misc.Helper.Utility;
import com.example.v8475008.smat.model.Tag;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click listener so that onClick gets the position of the tapped row.
 */
public class ActivityReviewList extends AppCompatActivity implements AdapterReviewList.ItemClickListener{

    private Typeface tf = null;
    private Intent objIntent = null;
    private TextView lbNoRecords = null;
    private JSONObject objJsonInput = null, objJsonData = null;
    private JSONArray objJsonArray = null;
    private DBHelper objDB = null;
    private ArrayList<Tag> objTags = null;
    private Toolbar toolbar = null;
    private TextView toolbarTitle = null;
    private Tag objTag = null;
    private Gson gson = null;
    /**
     * Holds the selected tag's values from onClick until the detail callback copies them into the
     * Intent.
     */
    private String sfRemarks, sfReviewer, referenceNo, taggedby, auditeddate, plant, workcenter, jobtask, hasimage;
    /**
     * The two person lists share one index, and the three observation lists share another;
     * GetTagStatusDetail recreates them for each request.
     */
    private ArrayList<String> observedPersonsEmpNo = null, observedPersonsEmpName = null, observation = null, observationType = null, observationRow = null;
    private RecyclerView listView = null;
    private RelativeLayout loMessage = null;
    private SharedPreferences sharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "Role" value sent by GetTagsStatus is read from this "user" store; if it was never
        // saved, an empty string is sent.
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_review_list);

        toolbar = findViewById(R.id.toolbar);
        // Back navigation finishes the screen with a slide, mirroring the transition used when the
        // detail screen is opened.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

        tf = Typeface.createFromAsset(getAssets() , "sans.ttf");

        toolbarTitle = findViewById(R.id.lbTitle);
        toolbarTitle.setTypeface(tf);

        loMessage = findViewById(R.id.loMessage);

        lbNoRecords = findViewById(R.id.lbNoRecords);
        lbNoRecords.setTypeface(tf);

        listView = findViewById(R.id.lvPending);
        listView.setLayoutManager(new LinearLayoutManager(this));

        // Created once here; the list callback appends to it and hands the same list to the
        // adapter.
        objTags = new ArrayList<Tag>();
        // The root view is passed only so that a message can be shown if the service returns
        // nothing.
        GetTagsStatus(lbNoRecords.getRootView());
    }

    @Override
    public void onClick(View view, int position) {
        // The position indexes objTags, the same list the adapter displays, so the row and the tag
        // line up.
        referenceNo = objTags.get(position).getTagNo();
        taggedby = objTags.get(position).getTaggedBy();
        auditeddate = objTags.get(position).getTaggedDate();
        plant = objTags.get(position).getPlant();
        workcenter = objTags.get(position).getWorkCenter();
        jobtask = objTags.get(position).getJobTask();
        hasimage = objTags.get(position).getHasImage();
        sfRemarks = objTags.get(position).getSFRemarks();
        sfReviewer = objTags.get(position).getSFReviewer();

        // Must run after the assignments above, because the request and the later Intent read
        // these fields.
        GetTagStatusDetail(view);
    }

    private void GetTagsStatus(final View view){
        try{
            Utility.showProgress(this);
            objJsonInput = new JSONObject();
            objJsonInput.put("Role", sharedPreferences.getString("Role",""));

            new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String result) throws JSONException {
                    // An empty response is treated as an unreachable service rather than as an
                    // empty list.
                    if(result.length() > 0){
                        objJsonData = new JSONObject(result);
                        // getString returns the JSON text of any value, so only a literal "" shows
                        // the no-records message. A value of [] passes this check, parses to zero
                        // tags, and leaves the list empty with the message hidden.
                        if(!objJsonData.getString("TagsStatus").equalsIgnoreCase("")){
                            objJsonArray = objJsonData.getJSONArray("TagsStatus");

                            for(int i=0;i<objJsonArray.length();i++){
                                // A new Tag is made on each pass so that every list entry is a
                                // separate object.
                                objTag = new Tag();
                                objTag.setTagNo(objJsonArray.getJSONObject(i).getString("TagNo"));
                                objTag.setTaggedDate(objJsonArray.getJSONObject(i).getString("TaggedDate"));
                                objTag.setJobTask(objJsonArray.getJSONObject(i).getString("JobTask"));
                                objTag.setPlant(objJsonArray.getJSONObject(i).getString("Plant"));
                                objTag.setWorkCenter(objJsonArray.getJSONObject(i).getString("WorkCenter"));
                                objTag.setTaggedBy(objJsonArray.getJSONObject(i).getString("TaggedBy"));
                                objTag.setHasImage(objJsonArray.getJSONObject(i).getString("HasImage"));
                                objTag.setSFRemarks(objJsonArray.getJSONObject(i).getString("SFRemarks"));
                                objTag.setSFReviewer(objJsonArray.getJSONObject(i).getString("SFReviewer"));
                                objTags.add(objTag);
                            }

                            // The adapter receives objTags itself, which keeps click positions
                            // aligned with this list.
                            AdapterReviewList adapter = new AdapterReviewList(ActivityReviewList.this , objTags , tf);
                            listView.setAdapter(adapter);
                            adapter.setClickListener(ActivityReviewList.this);
                        }else{
                            loMessage.setVisibility(View.VISIBLE);
                        }
                    }else{
                        Utility.displayMessage(view, "Service not reachable, Kindly check internet");
                    }
                    // Runs after either branch, so the progress indicator closes whether data
                    // arrived or not.
                    Utility.dismissProgress();
                }
            }).execute("GetTagsStatus", objJsonInput.toString());
        }catch(Exception e){
            // Failures while building the request or starting the task close the progress
            // indicator without any message.
            Utility.dismissProgress();
        }
    }

    private void GetTagStatusDetail(final View view){
        try{
            Utility.showProgress(this);
            // Fresh lists on every click, so a previous tag's people and observations never carry
            // into the next Intent.
            observedPersonsEmpNo = new ArrayList<String>();
            observedPersonsEmpName = new ArrayList<String>();
            observation = new ArrayList<String>();
            observationType = new ArrayList<String>();
            observationRow = new ArrayList<String>();
            objJsonInput = new JSONObject();
            objJsonInput.put("ReferenceNo", referenceNo);

            new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String result) throws JSONException {
                    if(result.length() > 0){
                        objJsonData = new JSONObject(result);
                        // Both "PersonStatus" and "ObservationStatus" must be present;
                        // getJSONArray throws a JSONException if either key is missing. In that
                        // case the Intent is never built.
                        objJsonArray = objJsonData.getJSONArray("PersonStatus");
                        for(int i=0;i<objJsonArray.length();i++){
                            observedPersonsEmpNo.add(objJsonArray.getJSONObject(i).getString("EmployeeID"));
                            observedPersonsEmpName.add(objJsonArray.getJSONObject(i).getString("EmployeeName"));
                        }
                        objJsonArray = objJsonData.getJSONArray("ObservationStatus");
                        // Each observation entry adds one item to each of the three lists, keeping
                        // them the same length.
                        for(int i=0;i<objJsonArray.length();i++) {
                            observation.add(objJsonArray.getJSONObject(i).getString("ObservationsDesc"));
                            observationType.add(objJsonArray.getJSONObject(i).getString("ObservationsType"));
                            observationRow.add(objJsonArray.getJSONObject(i).getString("ObservationRow"));
                        }

                        // The detail screen opens only after both arrays have been read in full.
                        objIntent = new Intent(ActivityReviewList.this, ActivityReviewListDetails.class);
                        objIntent.putExtra("ReferenceNo" , referenceNo);
                        objIntent.putExtra("TaggedBy" , taggedby);
                        objIntent.putExtra("TaggedDate" , auditeddate);
                        objIntent.putExtra("Plant" , plant);
                        objIntent.putExtra("WorkCenter" , workcenter);
                        // The detail screen must read these exact keys, including the slash in
                        // "Job/Task".
                        objIntent.putExtra("Job/Task" , jobtask);
                        objIntent.putExtra("HasImage" , hasimage);
                        objIntent.putExtra("SFRemarks" , sfRemarks);
                        objIntent.putExtra("SFReviewer" , sfReviewer);
                        objIntent.putStringArrayListExtra("ObservedPersonsEmpNo" , observedPersonsEmpNo);
                        objIntent.putStringArrayListExtra("ObservedPersonsEmpName" , observedPersonsEmpName);
                        objIntent.putStringArrayListExtra("Observation" , observation);
                        objIntent.putStringArrayListExtra("ObservationType" , observationType);
                        objIntent.putStringArrayListExtra("ObservationRow" , observationRow);
                        startActivity(objIntent);
                        // Slides in the opposite direction to the back navigation set in onCreate.
                        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                    }else{
                        // Same message as the list request; no detail screen opens.
                        Utility.displayMessage(view, "Service not reachable, Kindly check internet");
                    }
                    Utility.dismissProgress();
                }
            }).execute("GetTagStatusDetail", objJsonInput.toString());
        }catch(Exception e){
            Utility.dismissProgress();
        }
    }

}
