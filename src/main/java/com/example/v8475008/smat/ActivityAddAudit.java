/*
 * Runs a form screen that gathers a plant and a work center picked from database lists, a typed
 * job/task, a count returned by another screen, at most one image and a growing list of positive
 * or negative observation cards, and passes them to ActivityConfirm in an Intent. The plant must
 * be picked first, because the work center list is queried with the stored plant code. Images come
 * back through onActivityResult from the camera or the gallery and are decoded into the single
 * slot of tagImage, after which the app's image folder is emptied. validateInput fills
 * errorMessage and the two observation lists, and btn_Submit reads all three, so it must run
 * first.
 */
package com.example.v8475008.smat;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.ImageUtils;
import com.example.v8475008.smat.misc.Helper.Utility;
import com.example.v8475008.smat.model.Dialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class ActivityAddAudit extends AppCompatActivity {
    private LinearLayout mContainerView;
    private TextView lbTitle, lbDate, lbName;
    private EditText txtPlant, txtWorkCenter, txtJobTask;
    /**
     * Serves the plant and work center lists and clears stored OSSP rows. click_Plant replaces it
     * with a fresh instance on each tap.
     */
    private DBHelper objDB = null;
    private Typeface tf = null;
    private Toolbar toolbar = null;
    private Intent intent = null;
    private LinearLayout loObservation, loSubmit;
    private TextView txtOSSP = null, lbPersonObserved = null, lbSubmit = null;
    /**
     * Shared by validateInput and the add-card handlers, where empty means the input passed.
     * Inside the card loops a later assignment overwrites an earlier one.
     */
    private String errorMessage = "";
    /**
     * Holds the code of the chosen plant, not the shown name. It filters the work center query and
     * is sent as PlantCode.
     */
    private String plant;
    private String workCenter;
    /**
     * Filled by validateInput as parallel lists, where entry i of observationType ("P" or "N")
     * belongs to entry i of observation. They stay aligned because every card gets type code 1 or
     * 2.
     */
    private ArrayList<String> observation, observationType;
    /**
     * The list most recently shown in a pick dialog. The selection callback indexes into whichever
     * list was loaded last.
     */
    private ArrayList<Dialog> objDialogs;
    private Dialog objDialog;
    private Intent objIntent;
    private LinearLayout loMainObservation;
    private Button btnPositive, btnNegative;
    /**
     * selectedColor is 1 for a positive card and 2 for a negative one, and it starts at 1, so the
     * card added in onCreate is positive. openObservation stays 0 until the first card is built,
     * and only that card has its delete icon hidden.
     */
    private int selectedColor = 1, openObservation;
    private static final int SELECT_PICTURE = 2;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Holds at most one bitmap, because each new image removes index 0 before it is added.
     */
    private ArrayList<Bitmap> tagImage;
    /**
     * The file the camera app writes into. It is saved in onSaveInstanceState so the path survives
     * a recreation.
     */
    private Uri fileUri;
    private android.app.Dialog openDialog;
    final Context context = this;
    private SharedPreferences sharedPreferences = null;
    String selectedImagePath;
    /**
     * Written by getPath and read by the gallery branch of onActivityResult. selectedImagePath
     * receives the same value but is not read here.
     */
    String imagePath;
    int column_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "user" preferences supply UserName for lbName, and a missing key shows empty text.
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        setContentView(R.layout.activity_add_audit);

        workCenter = "";
        observation = null;
        observationType = null;
        openDialog = null;
        openObservation = 0;
        objDialog = null;
        objIntent = null;
        objDialogs = null;
        tagImage = new ArrayList<Bitmap>();
        // Kept across a recreation while the camera app is open; the shown plant and work center
        // names come back with their fields, their codes from here.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            plant = savedInstanceState.getString("plant");
            workCenter = savedInstanceState.getString("workCenter");
        }

        toolbar = findViewById(R.id.toolbar);
        //Setting the Icon for back button
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        //OnClickListener for the back button in Toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Operations to be performed on clicking back button in toolbar
                ActivityAddAudit.this.finish();
                //Setting later Transition effect while finishing the activity
                ActivityAddAudit.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        mContainerView = findViewById(R.id.loObservationInput);
        // One typeface shared by the labels, the fields, the pick dialogs and every card built
        // later.
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
        objDB = new DBHelper(ActivityAddAudit.this);

        loSubmit = findViewById(R.id.loSubmit);
        lbTitle = findViewById(R.id.lbTitle);
        lbDate = findViewById(R.id.lbDate);
        lbName = findViewById(R.id.lbName);
        txtPlant = findViewById(R.id.txtPlant);
        txtWorkCenter = findViewById(R.id.txtWorkCenter);
        txtJobTask = findViewById(R.id.txtJobTask);
        loObservation = findViewById(R.id.loObservation);
        txtOSSP = findViewById(R.id.txtOSSP);
        lbPersonObserved = findViewById(R.id.lbPersonObserved);
        lbSubmit = findViewById(R.id.lbSubmit);
        btnPositive = findViewById(R.id.btnPositive);
        btnNegative = findViewById(R.id.btnNegative);

        //Apply custom font
        lbTitle.setTypeface(tf);
        lbDate.setTypeface(tf);
        lbName.setTypeface(tf);
        txtPlant.setTypeface(tf);
        txtWorkCenter.setTypeface(tf);
        txtJobTask.setTypeface(tf);
        lbPersonObserved.setTypeface(tf);
        lbSubmit.setTypeface(tf);
        txtOSSP.setTypeface(tf);


        lbName.setText(sharedPreferences.getString("UserName", ""));
        lbDate.setText(getCurrentDate());

        // This runs before saved view state is restored, so field text restored after a recreation
        // still replaces these blanks.
        resetLayout();

        // Ripple drawables exist only from API 21, so older devices keep the layout's background.
        if (Build.VERSION.SDK_INT >= 21) {
            loSubmit.setBackgroundResource(R.drawable.selector_ripple);
        }

        /*Tint the ic_down drawable*/
        Drawable dr = ContextCompat.getDrawable(ActivityAddAudit.this, R.drawable.ic_down);
        dr.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_IN);

        // Clears OSSP rows left in the database, so a new form starts with none.
        objDB.deleteOSSPDetails();
        // The first card is positive because selectedColor starts at 1, and it has no delete icon
        // because openObservation is still 0.
        inflateEditRow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        outState.putString("plant", plant);
        outState.putString("workCenter", workCenter);
    }

    /*Get the current date*/
    private String getCurrentDate() {
        // Uses the default locale, so the short month name follows the device language before it
        // is uppercased, giving a day-MONTH-year string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        return dateFormat.format(new Date()).toUpperCase();
    }

    /*set plant, work center, job task as blank in UI*/
    private void resetLayout() {
        txtPlant.setText("");
        txtWorkCenter.setText("");
        txtJobTask.setText("");
    }

    /*On clicking Plant in xml*/
    public void click_Plant(final View view) {
        Utility.hideKeyboard(this);
        // A new plant makes the shown work center meaningless, so both fields are cleared before
        // the list is shown.
        txtPlant.setText("");
        txtWorkCenter.setText("");
        objDB = new DBHelper(ActivityAddAudit.this);
        objDialogs = objDB.getPlantMaster();

        //interface to select plant value
        new Utility(new Utility.DialogResponse() {
            @Override
            public void didDialogSelected(String selectedText) throws JSONException {
                // selectedText carries the chosen row's position as a string, so "2" picks the
                // third entry. Its text is shown and its code is kept for later queries and the
                // Intent.
                objDialog = objDialogs.get(Integer.parseInt(selectedText));
                txtPlant.setText(objDialog.getText());
                plant = objDialog.getCode();
            }
        });

        Utility.showDialog(ActivityAddAudit.this, view, objDialogs, "SELECT PLANT", tf);
    }

    /*On clicking Work Center in xml*/
    public void click_WorkCenter(final View view) {
        Utility.hideKeyboard(this);
        // An empty plant field means no plant code has been chosen yet, so the work center query
        // would have nothing to filter by.
        if (txtPlant.getText().length() == 0) {
            Utility.displayMessage(view, "Select Plant");
        } else {
            objDialogs = objDB.getWorkCenterMaster(plant);

            //interface to select work center value
            new Utility(new Utility.DialogResponse() {
                @Override
                public void didDialogSelected(String selectedText) throws JSONException {
                    objDialog = objDialogs.get(Integer.parseInt(selectedText));
                    txtWorkCenter.setText(objDialog.getText());
                    workCenter = objDialog.getCode();
                }
            });

            Utility.showDialog(ActivityAddAudit.this, view, objDialogs, "SELECT WORKCENTER", tf);
        }
    }

    /*On clicking Camera ImageButton in xml*/
    public void click_Camera(View view) {

        try {
            // With no image yet, the source chooser opens. Otherwise the current image is shown,
            // and tapping it leads back to the chooser.
            if (tagImage.size() == 0)
                addImage();
            else
                showImagePopup();
        } catch (Exception e) {
            Log.e("CameraError", e.getLocalizedMessage());
        }
    }

    /*To Add Image from Gallery or Camera*/
    private void addImage() {
        openDialog = new android.app.Dialog(context);
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the three buttons close it.
        openDialog.setCancelable(false);
        openDialog.setContentView(R.layout.customdialog_select_image);
        openDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both branches return false, so no key is consumed here. Because the dialog is
                // not cancelable, Back still does not close it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                } else {
                    return false;
                }
            }
        });

        //capture from camera
        FloatingActionButton btnCamera = openDialog.findViewById(R.id.btnCapture);
        //add from gallery
        FloatingActionButton btnGallery = openDialog.findViewById(R.id.btnGallery);
        Button btnCancel = openDialog.findViewById(R.id.btnCancel);
        if (Build.VERSION.SDK_INT >= 21)
            btnCancel.setBackgroundResource(R.drawable.selector_custom);

        btnCancel.setTypeface(tf);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openCamera may only ask for permissions. The dialog closes either way, so the
                // user must choose again after granting.
                ActivityAddAudit.this.openCamera();
                openDialog.dismiss();
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery path needs the same camera and storage pair as the camera path.
                if (!checkPermission())
                    requestPermission();
                else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_PICTURE);
                }
                openDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog.dismiss();
            }
        });
        openDialog.show();
    }

    /*Opening the native camera*/
    private void openCamera() {
        if (!checkPermission())
            requestPermission();
        else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Set before launching so that onActivityResult, and a recreated activity, know which
            // file to decode.
            fileUri = getOutputMediaFileUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }

    public Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }


    /*Creating the image file in external storage*/
    private static File getOutputMediaFile() {
        // The same MiniSMAT folder at the storage root that deleteImageFolder empties. The result
        // of mkdir is not checked.
        File filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "MiniSMAT");

        if (!filePath.exists()) {
            filePath.mkdir();
        }
        // Names resolve to the second, giving IMG_ followed by a yyyyMMdd_HHmmss stamp and .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(filePath.getAbsolutePath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /*Checks whether the permission is provided or not*/
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(ActivityAddAudit.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(ActivityAddAudit.this, Manifest.permission.CAMERA);
        // True only when both the storage and camera permissions are granted. One missing
        // permission triggers a request for both.
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /*Requesting user for permission*/
    private void requestPermission() {
        // If either permission was refused before, the reason is shown and the request is made
        // again. After any request the user has to tap again, because the permission result does
        // not restart the action.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityAddAudit.this, android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(ActivityAddAudit.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Utility.displayMessage(mContainerView, "Allow camera and storage to add an image");
        }
        // Both permissions are asked for under one request code, and the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(ActivityAddAudit.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Reads the file path from the DATA column of the first row only; null when it names no file.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // Throws IllegalArgumentException if the provider's result lacks the DATA column.
        column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        // Also stores the value in the imagePath and column_index fields, which onActivityResult
        // reads rather than the return value.
        imagePath = cursor.getString(column_index);
        cursor.close();
        return imagePath;
    }

    /*Copying a picked image that names no file into the app's folder, which deleteImageFolder empties*/
    private String copyToMediaFile(Uri uri) {
        // The target gets a camera-style timestamp name in the app folder.
        File file = getOutputMediaFile();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            out.close();
        } catch (IOException e) {
            Log.e("GalleryError", e.getLocalizedMessage());
        }
        return file.getPath();
    }


    private void showImagePopup() {
        AlertDialog alertImage = new AlertDialog.Builder(ActivityAddAudit.this).create();
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.layout_anomaly_observe, null);

        final ImageView imgAnomaly = view.findViewById(R.id.imgAnomaly);
        Button btnDone = view.findViewById(R.id.btnDone);


        // Shows only the first bitmap, which is the single image kept.
        if (tagImage.size() > 0)
            imgAnomaly.setImageBitmap(tagImage.get(0));

        alertImage.setView(view);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertImage.dismiss();
            }
        });

        imgAnomaly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image closes the preview and reopens the source chooser, so the new
                // choice replaces the kept image.
                alertImage.dismiss();
                addImage();
            }
        });

        alertImage.show();
    }

    /*On clicking add positive observation*/
    public void click_addPositiveObservation(View view) {
        errorMessage = "";
        if (mContainerView.getChildCount() == 0) {
            selectedColor = 1;
            inflateEditRow();
        } else {
            // Every existing card must have text before another is added. This check does not
            // trim, so a card holding "   " passes here but fails validateInput, which trims.
            for (int i = 0; i < mContainerView.getChildCount(); i++) {
                View observationInput = mContainerView.getChildAt(i);
                EditText txtObservation = observationInput.findViewById(R.id.txtObservation);
                if (txtObservation.getText().toString().isEmpty())
                    errorMessage = "Enter Observation";
            }

            if (errorMessage.length() > 0)
                Utility.displayMessage(view, errorMessage);
            else {
                selectedColor = 1;
                inflateEditRow();
            }
        }
    }

    /*On clicking add negative observation*/
    public void click_addNegativeObservation(View view) {
        errorMessage = "";
        // Same flow as the positive handler, except the new card is marked negative with
        // selectedColor 2.
        if (mContainerView.getChildCount() == 0) {
            selectedColor = 2;
            inflateEditRow();
        } else {
            for (int i = 0; i < mContainerView.getChildCount(); i++) {
                View observationInput = mContainerView.getChildAt(i);
                EditText txtObservation = observationInput.findViewById(R.id.txtObservation);
                if (txtObservation.getText().toString().isEmpty())
                    errorMessage = "Enter Observation";
            }

            if (errorMessage.length() > 0)
                Utility.displayMessage(view, errorMessage);
            else {
                selectedColor = 2;
                inflateEditRow();
            }
        }
    }

    /*Dynamically creating observation cards*/
    private void inflateEditRow() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the width comes from the params passed to addView.
        View observationInput = inflater.inflate(R.layout.list_observation_type, null);
        TextView observationTypeCode = observationInput.findViewById(R.id.countObservation);
        EditText txtObservation = observationInput.findViewById(R.id.txtObservation);
        ImageView deleteDynamicObservation = observationInput.findViewById(R.id.deleteDynamicObservation);

        txtObservation.setTypeface(tf);
        observationTypeCode.setTypeface(tf);

        // A default that is always overwritten, because selectedColor is only ever set to 1 or 2.
        observationTypeCode.setText("0");

        // Only the very first card hides its delete icon. Every later card can be removed.
        if (openObservation == 0)
            deleteDynamicObservation.setVisibility(View.INVISIBLE);

        openObservation = 1;

        if (selectedColor == 1) {
            txtObservation.setBackgroundResource(R.drawable.txt_positive_observation);
            txtObservation.setTextColor(Color.parseColor("#2b542c"));
            // The hidden-in-code type marker "1" or "2" is what validateInput turns into "P" or
            // "N".
            observationTypeCode.setText("1");
        } else if (selectedColor == 2) {
            txtObservation.setBackgroundResource(R.drawable.txt_negative_observation);
            txtObservation.setTextColor(Color.parseColor("#843534"));
            observationTypeCode.setText("2");
        }

        mContainerView.addView(observationInput, params);
    }

    /*Delete the created card*/
    public void click_deleteObservation(View view) {
        // Assumes the delete icon's direct parent is the card root added to mContainerView.
        // ViewGroup.removeView does nothing for a view that is not its child.
        mContainerView.removeView((View) view.getParent());
    }

    /*On clicking of OSSP*/
    public void click_AddOSSP(View view) {
        // txtOSSP holds the count as text. "0" opens the add screen and any other value opens the
        // list screen, and both reply under code 102 with CountOSSP.
        if (txtOSSP.getText().toString().equalsIgnoreCase("0")) {
            //if no count of ossp exists then open ActivityOsspAdd
            intent = new Intent(ActivityAddAudit.this, ActivityOsspAdd.class);
            startActivityForResult(intent, 102);
        } else {
            //if a count of ossp exists then open ActivityAddedOSSP
            intent = new Intent(ActivityAddAudit.this, ActivityAddedOSSP.class);
            startActivityForResult(intent, 102);
        }
    }

    /*To validate the user input*/
    private void validateInput() {
        // Fresh lists are built on each call. Checks run in a fixed order and stop at the first
        // failure until the card stage is reached.
        errorMessage = "";
        observation = new ArrayList<>();
        observationType = new ArrayList<>();

        // Plant and work center are tested by untrimmed text, while job/task is trimmed, so spaces
        // alone fail only the job/task check.
        if (txtPlant.getText().toString().length() == 0)
            errorMessage = "Select Plant";
        else if (txtWorkCenter.getText().toString().length() == 0)
            errorMessage = "Select Work Center";
        else if (txtJobTask.getText().toString().trim().length() == 0)
            errorMessage = "Enter Job/Task";
        else if (txtOSSP.getText().toString().equalsIgnoreCase("0"))
            errorMessage = "Add atleast one OSSP";
        else if (mContainerView.getChildCount() == 0)
            errorMessage = "Add Observation";
        else if (mContainerView.getChildCount() != 0) {
            // Every card is checked even after an empty one is found. Filled cards are still
            // collected, so the lists may be partial when errorMessage is set. The card's type
            // code "1" adds "P" and "2" adds "N".
            for (int i = 0; i < mContainerView.getChildCount(); i++) {
                View observationInput = mContainerView.getChildAt(i);
                TextView observationTypeCode = observationInput.findViewById(R.id.countObservation);
                EditText txtObservation = observationInput.findViewById(R.id.txtObservation);
                if (txtObservation.getText().toString().trim().isEmpty())
                    errorMessage = "Enter Observation";
                else {
                    observation.add(txtObservation.getText().toString());
                    if (observationTypeCode.getText().toString().equalsIgnoreCase("1"))
                        observationType.add("P");
                    else if (observationTypeCode.getText().toString().equalsIgnoreCase("2"))
                        observationType.add("N");
                }
            }

            // The positive check runs only when no card is empty. Cards N "a" and P "" give "Enter
            // Observation", while a single card N "a" gives "Add atleast one Positive
            // Observation".
            if (!errorMessage.equalsIgnoreCase("Enter Observation"))
                if (!observationType.contains("P"))
                    errorMessage = "Add atleast one Positive Observation";
        }
    }

    /*On raising submit button*/
    public void btn_Submit(View view) {
        validateInput();
        if (errorMessage.length() > 0)
            Utility.displayMessage(view, errorMessage);
        else {
            objIntent = new Intent(ActivityAddAudit.this, ActivityConfirm.class);
            // Both the codes and the shown names of plant and work center are sent.
            objIntent.putExtra("PlantCode", plant);
            objIntent.putExtra("WorkCenterCode", workCenter);
            // The OSSP count text is what goes out as PersonObserved.
            objIntent.putExtra("PersonObserved", txtOSSP.getText().toString());
            objIntent.putExtra("Plant", txtPlant.getText().toString());
            objIntent.putExtra("WorkCenter", txtWorkCenter.getText().toString());
            objIntent.putExtra("Job/Task", txtJobTask.getText().toString());
            // With no image, both extras are empty strings rather than absent.
            if (tagImage.size() == 0) {
                objIntent.putExtra("TaggedImage", "");
                objIntent.putExtra("HasImage", "");
            } else {
                // Only the first bitmap is sent, as Base64 text.
                objIntent.putExtra("TaggedImage", encodeImage(tagImage.get(0)));
                objIntent.putExtra("HasImage", "Y");
            }
            objIntent.putStringArrayListExtra("Observation", observation);
            objIntent.putStringArrayListExtra("ObservationType", observationType);
            startActivity(objIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only PERMISSION_REQUEST_CODE is matched, and no branch starts the camera or the gallery
        // afterwards.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean write = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // The returned count replaces the text that click_AddOSSP and validateInput
                // compare with "0".
                txtOSSP.setText(data.getStringExtra("CountOSSP"));
            }
        }

        // The camera app writes the photo to fileUri, which openCamera set before launching it.
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Decodes the photo from the path of the file URI through ImageUtils' compressed
                // bitmap.
                Bitmap image = ImageUtils.getInstance().getCompressedBitmap(fileUri.getPath());
                // Keeps a single slot, so the new photo replaces any earlier one.
                if (tagImage.size() > 0)
                    tagImage.remove(0);

                tagImage.add(image);
                // The bitmap is already in memory, so the photo file can go. Only the bitmap
                // remains after this.
                deleteImageFolder();
                showImagePopup();
            }
        }

        if (resultCode == RESULT_OK) {
            // getPath also stores the result in imagePath, and the bitmap is built from that
            // field. A pick that names no file (DATA empty, as from cloud-backed pickers) is first
            // copied into the app folder. Deleting the app folder afterwards leaves the picked
            // gallery file untouched.
            if (requestCode == SELECT_PICTURE) {
                // The picked item's content URI is turned into a file path by getPath below.
                Uri selectedImageUri = data.getData();
                selectedImagePath = getPath(selectedImageUri);
                if (imagePath == null)
                    imagePath = copyToMediaFile(selectedImageUri);
                Bitmap image = ImageUtils.getInstance().getCompressedBitmap(imagePath);
                if (tagImage.size() > 0)
                    tagImage.remove(0);

                tagImage.add(image);
                // This also clears any copy made by copyToMediaFile, while the gallery's own file
                // lies outside this folder.
                deleteImageFolder();
                showImagePopup();
            }
        }
    }

    /*To Encode the image into string*/
    private String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 30 out of 100 keeps the string small for the Intent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] byteArrayImage = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output, so the receiver gets wrapped text.
        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    /*Deleting the existing images from the folder*/
    private void deleteImageFolder() {
        try {
            // Must match the folder built in getOutputMediaFile.
            String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MiniSMAT";
            // Delete Files in the folder
            File directory = new File(folderPath);
            // listFiles returns null when the folder does not exist. The loop then throws, the
            // catch swallows it, and nothing is deleted.
            File[] files = directory.listFiles();

            for (File file : files) {
                // Subfolders are skipped, and the result of delete is not checked.
                if (file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
        }
    }
}
