/*
 * Shows a list of audit records passed in by the launching screen, opens a detail screen for a
 * tapped record, and exports every loaded record to a spreadsheet file. onCreate parses the
 * "AuditReportList" intent extra into objTags, which feeds the RecyclerView adapter and later the
 * export loop. A tap copies that row's fields into activity fields, posts its reference number to
 * a remote service, and forwards both the row fields and the returned person and observation lists
 * to ActivityAuditStatusListDetails. Export needs the external storage write permission, so it may
 * first ask for it and then run again from onRequestPermissionsResult.
 */
package com.example.v8475008.smat;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Adapter.AdapterReviewList;
import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.HttpAsyncTask;
import com.example.v8475008.smat.misc.Helper.Utility;
import com.example.v8475008.smat.model.Tag;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the adapter as the row click listener, so taps arrive in onClick with the
 * row's position in objTags.
 */
public class ActivityAuditStatusList extends AppCompatActivity implements AdapterReviewList.ItemClickListener {
    private Typeface tf = null;
    private Intent objIntent = null;
    /**
     * Reused for every request and parse: objJsonInput is the request body, and objJsonData and
     * objJsonArray hold whichever response is being read.
     */
    private JSONObject objJsonInput = null, objJsonData = null;
    private JSONArray objJsonArray = null;
    private DBHelper objDB = null;
    private ArrayList<Tag> objTags = null;
    private Toolbar toolbar = null;
    private TextView toolbarTitle = null;
    private FloatingActionButton fab = null;
    /**
     * Reused as the loop variable while parsing; each pass assigns a new Tag before it is added to
     * objTags.
     */
    private Tag objTag = null;
    private Gson gson = null;
    /**
     * Holds the tapped row's values until the detail response arrives, because the network
     * callback builds the next screen's intent from these fields.
     */
    private String referenceNo = null,taggedby,auditeddate,plant,workcenter,jobtask,hasimage,positiveObservation,negativeobservation,
            observedperson,sfremarks,fhremarks,sfreviewer,fhreviewer;
    /**
     * Parallel lists filled from the detail response; index i in the number list matches index i
     * in the name list, and the same holds for observation and observationType.
     */
    private ArrayList<String> observedPersonsEmpNo = null, observedPersonsEmpName = null, observation = null,
            observationType = null;
    private RecyclerView listView = null;
    private RelativeLayout loMessage = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Request code sent with the permission prompt and checked in onRequestPermissionsResult to
     * tell this request apart.
     */
    private int STORAGE_PERMISSION_CODE = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "Role" value in this preferences store decides below whether the export button is
        // shown.
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // FONT FAMILY //
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
        setContentView(R.layout.activity_audit_report_list);
        objDB = new DBHelper(this);
        // TOP TOOLBAR //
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
        toolbarTitle.setTypeface(tf);
        // GET REFERENCE AND CREATE OBJECT//
        listView = findViewById(R.id.lvPending);
        fab = findViewById(R.id.fab);
        listView.setLayoutManager(new LinearLayoutManager(this));
        objTags = new ArrayList<Tag>();
        // FETCH JSON RESPONSE AND FILL ARRAYLIST//
        try {
            // Any parse failure skips straight to the catch. A Tag is added only after all its
            // fields are read, so objTags keeps the rows parsed before a bad one, but the adapter
            // is never attached and the list stays empty on screen.
            objJsonData = new JSONObject(getIntent().getStringExtra("AuditReportList"));
            objJsonArray = objJsonData.getJSONArray("AuditsReport");
            // Every key read here must exist in each element, because getString throws when a key
            // is absent.
            for (int i = 0; i < objJsonArray.length(); i++) {
                // A new Tag per element is needed because objTags keeps references; reusing one
                // object would make every row show the last element.
                objTag = new Tag();
                objTag.setTagNo(objJsonArray.getJSONObject(i).getString("AuditNo"));
                objTag.setTaggedDate(objJsonArray.getJSONObject(i).getString("AuditedDate"));
                objTag.setJobTask(objJsonArray.getJSONObject(i).getString("JobTask"));
                objTag.setHasImage(objJsonArray.getJSONObject(i).getString("HasImage"));
                objTag.setPlant(objJsonArray.getJSONObject(i).getString("Plant"));
                objTag.setWorkCenter(objJsonArray.getJSONObject(i).getString("WorkCenter"));
                objTag.setTaggedBy(objJsonArray.getJSONObject(i).getString("AuditedBy"));
                objTag.setSFRemarks(objJsonArray.getJSONObject(i).getString("SFRemarks"));
                objTag.setFHRemarks(objJsonArray.getJSONObject(i).getString("FHRemarks"));
                objTag.setSFReviewer(objJsonArray.getJSONObject(i).getString("SFReviewer"));
                objTag.setFHReviewer(objJsonArray.getJSONObject(i).getString("FHReviewer"));
                objTag.setPositiveObservations(objJsonArray.getJSONObject(i).getString("PositiveObservation"));
                objTag.setNegativeObservations(objJsonArray.getJSONObject(i).getString("NegativeObservation"));
                objTag.setObservedPersons(objJsonArray.getJSONObject(i).getString("ObservedPerson"));
                objTags.add(objTag);
            }
            // CREATE LIST BY PASSING ARRAYLIST //
            AdapterReviewList listAdapter = new AdapterReviewList(this, objTags, tf);
            // The adapter is set up only after the whole array has parsed, so the click listener
            // exists only when parsing succeeded.
            listView.setAdapter(listAdapter);
            listAdapter.setClickListener(this);

        } catch (Exception e) {
            // After this, the export button is made visible only when at least one row was parsed
            // and the stored Role is not "US" in any letter case; with no Role stored the default
            // "" counts as not "US", so the button shows.
            Log.e("Pending", e.toString());
        }

        // CHECK IF HAS VALUE AND SHOW FAB //

        if (objTags.size() != 0 && sharedPreferences.getString("Role", "").equalsIgnoreCase("US") != true)
            fab.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view, int position) {
        // Copies all fourteen values of the tapped Tag into fields, because the asynchronous
        // callback in GetAuditReportDetail reads them later instead of receiving the Tag.
        referenceNo = objTags.get(position).getTagNo();
        taggedby = objTags.get(position).getTaggedBy();
        auditeddate = objTags.get(position).getTaggedDate();
        plant = objTags.get(position).getPlant();
        workcenter = objTags.get(position).getWorkCenter();
        jobtask = objTags.get(position).getJobTask();
        hasimage =  objTags.get(position).getHasImage();
        sfremarks = objTags.get(position).getSFRemarks();
        fhremarks = objTags.get(position).getFHRemarks();
        sfreviewer = objTags.get(position).getSFReviewer();
        fhreviewer = objTags.get(position).getFHReviewer();
        positiveObservation = objTags.get(position).getPositiveObservations();
        negativeobservation =  objTags.get(position).getNegativeObservations();
        observedperson = objTags.get(position).getObservedPersons();
        // The tapped row view is passed along only so a failure message can be shown against it.
        GetAuditReportDetail(view);

    }

    private void GetAuditReportDetail(final View view) {
        // The progress indicator is shown before the request and dismissed either in the callback
        // or in the catch when building or starting the request throws.
        try {
            Utility.showProgress(this);
            // The lists are recreated on every request, so values from an earlier tap never carry
            // into the next detail screen.
            observedPersonsEmpNo = new ArrayList<>();
            observedPersonsEmpName = new ArrayList<>();
            observation = new ArrayList<>();
            observationType = new ArrayList<>();
            objJsonInput = new JSONObject();
            // The request body is a single object, for example {"ReferenceNo":"A1"} when the
            // tapped row's AuditNo is "A1".
            objJsonInput.put("ReferenceNo", referenceNo);
            // The response string is handed to processFinish, and the first execute argument names
            // the service operation.
            new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String response) throws JSONException {
                    // An empty response is treated as a connection failure: no screen opens, a
                    // message is shown, and the progress is still dismissed below.
                    if (response.length() > 0) {
                        objJsonData = new JSONObject(response);
                        // Each PersonStatus element adds one employee ID and one name, so both
                        // lists grow together.
                        objJsonArray = objJsonData.getJSONArray("PersonStatus");
                        for (int i = 0; i < objJsonArray.length(); i++) {
                            observedPersonsEmpNo.add(objJsonArray.getJSONObject(i).getString("EmployeeID"));
                            observedPersonsEmpName.add(objJsonArray.getJSONObject(i).getString("EmployeeName"));
                        }
                        // objJsonArray is switched to the observations array only after the person
                        // loop ends, since both loops share the same field.
                        objJsonArray = objJsonData.getJSONArray("ObservationStatus");
                        for (int i = 0; i < objJsonArray.length(); i++) {
                            observation.add(objJsonArray.getJSONObject(i).getString("ObservationsDesc"));
                            observationType.add(objJsonArray.getJSONObject(i).getString("ObservationsType"));
                        }
                        // PASS VALUES TO THE INTENT //
                        objIntent = new Intent(ActivityAuditStatusList.this, ActivityAuditStatusListDetails.class);
                        // These keys are the contract with the detail screen, which must read them
                        // under the same names, including the slash in "Job/Task".
                        objIntent.putExtra("ReferenceNo", referenceNo);
                        objIntent.putExtra("TaggedBy", taggedby);
                        // The "TaggedDate" key carries the audited date taken from the
                        // "AuditedDate" field.
                        objIntent.putExtra("TaggedDate", auditeddate);
                        objIntent.putExtra("Plant", plant);
                        objIntent.putExtra("WorkCenter", workcenter);
                        objIntent.putExtra("Job/Task",jobtask);
                        objIntent.putExtra("HasImage",hasimage);
                        objIntent.putExtra("SFRemarks",sfremarks);
                        objIntent.putExtra("FHRemarks",fhremarks);
                        objIntent.putExtra("SFReviewer",sfreviewer);
                        objIntent.putExtra("FHReviewer",fhreviewer);
                        objIntent.putExtra("ObservedPersons",observedperson);
                        objIntent.putExtra("PositiveObservation",positiveObservation);
                        objIntent.putExtra("NegativeObservation",negativeobservation);
                        // The four lists go as string ArrayList extras, so the receiver must read
                        // them with getStringArrayListExtra under these keys.
                        objIntent.putStringArrayListExtra("ObservedPersonsEmpNo", observedPersonsEmpNo);
                        objIntent.putStringArrayListExtra("ObservedPersonsEmpName", observedPersonsEmpName);
                        objIntent.putStringArrayListExtra("Observation", observation);
                        objIntent.putStringArrayListExtra("ObservationType", observationType);
                        // Opening the detail screen slides in from the left, the mirror of the
                        // back navigation set in onCreate.
                        startActivity(objIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {
                        // The failure message is shown against the tapped row view passed in from
                        // onClick.
                        Utility.displayMessage(view, "Service not reachable, Kindly check internet");
                    }
                    // Reached after either branch, but not when getJSONArray or getString throws
                    // inside the callback, because that exception leaves processFinish first.
                    Utility.dismissProgress();
                }
            }).execute("GetTagStatusDetail", objJsonInput.toString());
        } catch (Exception e) {
            // Only failures from the request setup are caught here; errors raised later in the
            // callback are not.
            Utility.dismissProgress();
        }
    }

    /**
     * Builds a new workbook from every row in objTags, so the export reflects the list as parsed
     * in onCreate.
     */
    public void click_gernerateExcel(View view) {
        // Without the storage permission only the prompt is shown, for both permissions in one
        // request; onRequestPermissionsResult runs the export again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_PERMISSION_CODE);
            return;
        }
        // Any failure while building or writing the file is only logged, with no message or
        // notification shown.
        try{
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet worksheet = workbook.createSheet("Audit Report");
            HSSFRow rowA = null;
            HSSFCell cellA = null;

            // Header cells share one bold, centered style.
            HSSFCellStyle style = workbook.createCellStyle();
            style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            HSSFFont font = workbook.createFont();
            font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            style.setFont(font);
            // Row 0 is the header with 13 columns, indexes 0 to 12; the data loop below fills the
            // same indexes in the same order.
            rowA = worksheet.createRow(0);
            cellA = rowA.createCell(0);
            cellA.setCellValue(new HSSFRichTextString("S.No"));
            rowA.getCell(0).setCellStyle(style);

            cellA = rowA.createCell(1);
            cellA.setCellValue(new HSSFRichTextString("Audit No"));
            rowA.getCell(1).setCellStyle(style);

            cellA = rowA.createCell(2);
            cellA.setCellValue(new HSSFRichTextString("Plant"));
            rowA.getCell(2).setCellStyle(style);

            cellA = rowA.createCell(3);
            cellA.setCellValue(new HSSFRichTextString("WorkCenter"));
            rowA.getCell(3).setCellStyle(style);

            cellA = rowA.createCell(4);
            cellA.setCellValue(new HSSFRichTextString("Job/Task"));
            rowA.getCell(4).setCellStyle(style);

            cellA = rowA.createCell(5);
            cellA.setCellValue(new HSSFRichTextString("Date"));
            rowA.getCell(5).setCellStyle(style);

            cellA = rowA.createCell(6);
            cellA.setCellValue(new HSSFRichTextString("SubFunctional Remarks"));
            rowA.getCell(6).setCellStyle(style);

            cellA = rowA.createCell(7);
            cellA.setCellValue(new HSSFRichTextString("SubFunctional Reviewer"));
            rowA.getCell(7).setCellStyle(style);

            cellA = rowA.createCell(8);
            cellA.setCellValue(new HSSFRichTextString("Functional Remarks"));
            rowA.getCell(8).setCellStyle(style);

            cellA = rowA.createCell(9);
            cellA.setCellValue(new HSSFRichTextString("Functional Reviewer"));
            rowA.getCell(9).setCellStyle(style);

            cellA = rowA.createCell(10);
            cellA.setCellValue(new HSSFRichTextString("Observed Persons"));
            rowA.getCell(10).setCellStyle(style);

            cellA = rowA.createCell(11);
            cellA.setCellValue(new HSSFRichTextString("Positive Observations"));
            rowA.getCell(11).setCellStyle(style);

            cellA = rowA.createCell(12);
            cellA.setCellValue(new HSSFRichTextString("Negative Observations"));
            rowA.getCell(12).setCellStyle(style);

            // Centered and top-aligned, used only for the serial number column.
            HSSFCellStyle style_align = workbook.createCellStyle();
            style_align.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            style_align.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

            // The data rows' styles and fonts are made once and shared by every row, since a .xls
            // workbook holds at most 4000 styles.
            HSSFCellStyle style_neg = workbook.createCellStyle();

            HSSFFont font_neg = workbook.createFont();
            font_neg.setColor(HSSFColor.RED.index);
            style_neg.setFont(font_neg);
            style_neg.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            // font_pos is applied only through style_pos_obs, so the positive observation column
            // is the only one drawn in green.
            HSSFCellStyle style_pos = workbook.createCellStyle();
            HSSFFont font_pos = workbook.createFont();
            font_pos.setColor(HSSFColor.GREEN.index);

            // Left and top alignment for the plain text columns 1 to 9.
            style_pos.setAlignment(HSSFCellStyle.ALIGN_LEFT);
            style_pos.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

            // Wrap text is needed so the newlines added in columns 10 to 12 show as separate lines
            // within one cell.
            HSSFCellStyle style_obs = workbook.createCellStyle();
            style_obs.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            style_obs.setWrapText(true);

            HSSFCellStyle style_pos_obs = workbook.createCellStyle();
            style_pos_obs.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            style_pos_obs.setWrapText(true);
            style_pos_obs.setFont(font_pos);

            HSSFCellStyle style_neg_obs = workbook.createCellStyle();
            style_neg_obs.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
            style_neg_obs.setWrapText(true);
            style_neg_obs.setFont(font_neg);

            // An empty objTags still writes a file that holds only the header row.
            for (int i = 0; i < objTags.size(); i++) {

                // Data rows start at index 1 because row 0 holds the headers; record i goes to row
                // i+1.
                rowA = worksheet.createRow((i + 1));

                cellA = rowA.createCell(0);
                cellA.setCellValue(new HSSFRichTextString(""));
                // The serial number is stored as text, not a number; the third record (i = 2) gets
                // "3".
                cellA.setCellValue(new HSSFRichTextString(Integer.toString(i + 1)));
                cellA.setCellStyle(style_align);

                cellA = rowA.createCell(1);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getTagNo()));
                cellA.setCellStyle(style_pos);

                cellA = rowA.createCell(2);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getPlant()));
                cellA.setCellStyle(style_pos);

                cellA = rowA.createCell(3);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getWorkCenter()));
                cellA.setCellStyle(style_pos);

                cellA = rowA.createCell(4);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getJobTask()));
                cellA.setCellStyle(style_pos);

                cellA = rowA.createCell(5);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getTaggedDate()));
                cellA.setCellStyle(style_pos);

                cellA = rowA.createCell(6);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getSFRemarks()));
                cellA.setCellStyle(style_pos);

                cellA = rowA.createCell(7);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getSFReviewer()));
                cellA.setCellStyle(style_pos);

                cellA = rowA.createCell(8);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getFHRemarks()));
                cellA.setCellStyle(style_pos);

                cellA = rowA.createCell(9);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getFHReviewer()));
                cellA.setCellStyle(style_pos);

                cellA = rowA.createCell(10);
                cellA.setCellValue(new HSSFRichTextString(""));
                // "\\n" in Java source is the two characters backslash and n; each such pair
                // becomes a real newline, so "Ram\nSam" written with a literal backslash shows as
                // two lines. A null value here throws and ends the whole export in the catch.
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getObservedPersons().replace("\\n","\n")));
                cellA.setCellStyle(style_obs);

                cellA = rowA.createCell(11);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getPositiveObservations().replace("\\n","\n")));
                cellA.setCellStyle(style_pos_obs);

                cellA = rowA.createCell(12);
                cellA.setCellValue(new HSSFRichTextString(""));
                cellA.setCellValue(new HSSFRichTextString(objTags.get(i).getNegativeObservations().replace("\\n","\n")));
                cellA.setCellStyle(style_neg_obs);

            }
            // Widths are in 1/256ths of a character, so 1000 gives about 4 characters for the
            // serial column and 8500 about 33 for each observation column.
            worksheet.setColumnWidth(0, 1000);
            worksheet.setColumnWidth(1, 3000);
            worksheet.setColumnWidth(2, 3500);
            worksheet.setColumnWidth(3, 3500);
            worksheet.setColumnWidth(4, 4000);
            worksheet.setColumnWidth(5, 5000);
            worksheet.setColumnWidth(6, 7000);
            worksheet.setColumnWidth(7, 4000);
            worksheet.setColumnWidth(8, 7000);
            worksheet.setColumnWidth(9, 4000);
            worksheet.setColumnWidth(10, 6000);
            worksheet.setColumnWidth(11, 8500);
            worksheet.setColumnWidth(12, 8500);

            // The file goes to the root of external storage, the same folder createNotification
            // rebuilds its path from.
            String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The name holds day, month, four-digit year, hour, minute and second joined by
            // underscores, so two exports within the same second get the same name.
            String reportName = "MiniSMAT_"+ new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.getDefault()).format(new Date())+".xls";
            File file = new File(extStorageDirectory, reportName);
            // FileOutputStream replaces any file already at this path rather than appending to it.
            FileOutputStream os = new FileOutputStream(file);
            workbook.write(os);
            os.close();

            // Only the file name is passed; createNotification adds the storage folder again
            // itself.
            createNotification(reportName);
            Utility.displayMessage(view, "File Saved in Internal Storage");

        }catch (Exception ex){
            // The exception's localized message is the only trace of a failed export.
            Log.e("Error",ex.getLocalizedMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Calling super first keeps the base activity's permission handling intact.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current permission state, not grantResults, so a grant for the write
        // permission reruns the export; the export button stands in for a clicked view, since none
        // is available here.
        if (requestCode == STORAGE_PERMISSION_CODE && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            click_gernerateExcel(fab);
    }

    /**
     * Posts a notification whose tap opens the exported file in any app that handles spreadsheets.
     */
    public void createNotification(String file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path must match the folder used in click_gernerateExcel, or tapping the notification
        // opens a file that is not there.
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+file)), "application/vnd.ms-excel");
        // Request code 0 and no flags, so every export reuses the same PendingIntent slot.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder mBuilder= new NotificationCompat.Builder(this);
                // The second setDefaults call below replaces DEFAULT_ALL, so only sound and lights
                // apply; auto cancel removes the notification once it is tapped.
                mBuilder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_download)
                .setTicker("MiniSMAT New Audit Report")
                .setContentTitle("MiniSMAT")
                .setContentText("New Audit Report")
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pIntent)
                .setContentInfo("Excel");
        // notificationID allows you to update the notification later on.
        NotificationManager  notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed ID 1 makes each new export replace the previous notification instead of adding
        // another one.
        notificationManager.notify(1, mBuilder.build());
    }
}
