/*
 * Backs a settings screen with three actions: reloading the local master tables from the web
 * service, changing the password through a two-step dialog, and logging out to the login screen.
 * Requests go through HttpAsyncTask, whose processFinish callback receives the response text; an
 * empty string is treated as an unreachable service. Instance fields carry state from each handler
 * to its callback. click_Sync sets the database helper and path that the sync callback uses, and
 * click_ChangePwd builds the dialog views that changePassword and its callback read and change, so
 * the dialog must exist before changePassword runs. The user's role and employee ID come from the
 * "user" shared preferences.
 */
package com.example.v8475008.smat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.HttpAsyncTask;
import com.example.v8475008.smat.misc.Helper.Utility;
import com.example.v8475008.smat.model.LocationMaster;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySettings extends AppCompatActivity {

    /**
     * Both paths are set only in click_Sync, and the sync callback reads myPath to delete the
     * database file, so they hold values only after a sync has started.
     */
    private String DB_PATH;
    private static String DB_NAME = "miniSMAT.sqlite";
    private String myPath;
    /**
     * Alias of the activity itself, used where a Context is needed inside anonymous listeners.
     */
    final Context context = this;
    private Typeface tf = null;
    private Toolbar toolbar = null;
    private TextView toolbarTitle;
    private TextView lbLogout=null;
    private TextView lbChangePwd=null;
    private TextView lbSync=null;
    private EditText txtCurrPwd=null;
    private EditText txtNewPassword=null;
    private EditText txtNewConfirmPassword=null;
    private RelativeLayout loSync=null;
    private RelativeLayout loLogout=null;
    private static final String TAG = "Syncronization";
    private Intent objIntent=null;
    private TextView lbStart=null;
    /**
     * Created anew by each click_Sync and used by that sync's callback to close the database and
     * insert the fetched rows.
     */
    private DBHelper objDBHelper=null;
    /**
     * Reused across requests: each request rebuilds objJsonInput, and each callback overwrites
     * objJsonData and objJsonArray with the parsed response.
     */
    private JSONObject objJsonInput=null;
    private JSONObject objJsonData=null;
    private JSONArray objJsonArray=null;
    private int isMasterExist=0;
    private LocationMaster locationMaster=null;
    /**
     * Replaced every time click_ChangePwd runs; the password callback dismisses whichever dialog
     * it holds when the change succeeds.
     */
    private Dialog openDialog=null;
    private Button btnRetry=null;
    private Button dialogbtnSubmit=null;
    /**
     * Recreated empty at the start of each sync so rows from an earlier sync are not inserted
     * again.
     */
    private ArrayList<LocationMaster> plantMaster=null;
    private ArrayList<LocationMaster> workCenterMaster=null;
    private ArrayList<LocationMaster> organizationMaster=null;
    /**
     * Root layout of the change-password dialog, animated by the Slide transition when the
     * new-password fields appear.
     */
    private ViewGroup transitionsContainer = null;
    private SharedPreferences sharedPreferences=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Role and EmployeeID values used on this screen are read from the "user" preferences.
        sharedPreferences =getSharedPreferences("user", MODE_PRIVATE);
        setContentView(R.layout.activity_settings);
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle=toolbar.findViewById(R.id.lbTitle);
        toolbarTitle.setTypeface(tf);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sv) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });
        // loSync and loLogout are the tappable rows; the ripple background is applied only on
        // Lollipop and later.
        loSync=findViewById(R.id.loSync);
        loLogout=findViewById(R.id.loLogout);
        lbSync=findViewById(R.id.lbsync);
        lbChangePwd=findViewById(R.id.lbChangePassword);
        lbLogout=findViewById(R.id.lblogout);
        lbSync.setTypeface(tf);
        lbChangePwd.setTypeface(tf);
        lbLogout.setTypeface(tf);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            loSync.setBackgroundResource(R.drawable.selector_sync_ripple);
            loLogout.setBackgroundResource(R.drawable.selector_sync_ripple);
        }
        // The sync row stays visible only for role "US", compared case-insensitively; a missing
        // role reads as "", so the row is hidden.
        String strUserRole=sharedPreferences.getString("Role","");
        if(!strUserRole.equalsIgnoreCase("US")){
            loSync.setVisibility(View.GONE);
        }
    }

    /***********************************************************************************************
     * Function name	: hideSoftKeyboard
     * Description		: Hide Softkeyboard.
     * Parameters		: EditText
     * Return type		: void
     ************************************************************************************************/
    public void hideSoftKeyboard(EditText editTxt)
    {
        // A null field is ignored, so callers may pass a field that was never bound.
        if(editTxt==null)
        {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the field's window token, which works only while the field
        // is attached to a window; the 0 passes no extra hide flags.
        imm.hideSoftInputFromWindow(editTxt.getWindowToken(),0);
        return;
    }

    /***********************************************************************************************
     * Function name	: click_Sync
     * Description		: Recreate the local database and reload the master data.
     * Parameters		: View
     * Return type		: void
     ************************************************************************************************/
    public void click_Sync(final View view){
        // An IOException from createDataBase is logged and getMasterDetails is skipped. Any other
        // exception reaches the outer catch, which only dismisses the progress indicator.
        try {
            try {
                // The old database is deleted only once the service has answered (in the fetch
                // callback), so an unreachable service leaves the master data as it was. The
                // DBHelper made here is the one the fetch callback inserts into.
                DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
                myPath =DB_PATH + DB_NAME;
                // DB_PATH and myPath are set before the request goes out because the callback
                // reads myPath when the response arrives.
                objDBHelper = new DBHelper(this) ;
                objDBHelper.createDataBase();
                getMasterDetails(view);

            } catch (IOException ioe) {
                Log.e(TAG,ioe.getMessage());
            }
        }catch(Exception e){
            Utility.dismissProgress();
        }
   }

    /***********************************************************************************************
     * Function name	: click_ChangePwd
     * Description		: Show the change password dialog.
     * Parameters		: View
     * Return type		: void
     ************************************************************************************************/
    public void click_ChangePwd(final View view){

        try {
            // A new dialog is built on each tap, so the fields always start in the first step: the
            // current password enabled, and the button as the layout defines it.
            openDialog = new Dialog(context);
            openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            openDialog.setCancelable(false);
            openDialog.setContentView(R.layout.customdialog_setquickaccess);
            // Returning false leaves every key to default handling; with setCancelable(false),
            // back does not dismiss the dialog, so the toolbar arrow is the way out.
            openDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                    return false;
                }
            });
            transitionsContainer = openDialog.findViewById(R.id.layout_main);
            Toolbar toolbar=openDialog.findViewById(R.id.toolbar);
            TextView lbTitle=openDialog.findViewById(R.id.toolbar_title);
            lbTitle.setText("Change Password");
            txtCurrPwd=openDialog.findViewById(R.id.txtCurrPwd);
            txtNewPassword=openDialog.findViewById(R.id.txtNewPassword);
            txtNewConfirmPassword=openDialog.findViewById(R.id.txtNewConfirmPassword);
            dialogbtnSubmit=openDialog.findViewById(R.id.btnaccess);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dialogbtnSubmit.setBackgroundResource(R.drawable.selector_custom);
            }
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View sv) {
                    openDialog.dismiss();
                }
            });
            lbTitle.setTypeface(tf);
            txtCurrPwd.setTypeface(tf);
            txtNewPassword.setTypeface(tf);
            txtNewConfirmPassword.setTypeface(tf);
            dialogbtnSubmit.setTypeface(tf);

            // The button's label is the dialog's state. "Next" sends the current password for
            // checking (keyword PWD), and "Reset" sends the new one (keyword CHNG). The labels are
            // compared case-insensitively, and the callback switches the label to Reset once the
            // current password is accepted.
            dialogbtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mainView) {
                    if(dialogbtnSubmit.getText().toString().equalsIgnoreCase("Next")){
                        if(txtCurrPwd.getText().toString().length()==0){
                            Utility.displayMessage(mainView, "Enter Current Password");
                        }else{
                            changePassword(mainView,view,"PWD");
                        }

                    }else if(dialogbtnSubmit.getText().toString().equalsIgnoreCase("Reset")){
                        if(txtNewPassword.getText().toString().length()==0){
                            Utility.displayMessage(mainView, "Enter New Password");
                        }else if(txtNewConfirmPassword.getText().toString().length()==0){
                            Utility.displayMessage(mainView, "Enter Confirm Password");
                        }else if(!txtNewPassword.getText().toString().equals(txtNewConfirmPassword.getText().toString())){
                            Utility.displayMessage(mainView, "Confirm Password Mismatch");
                        }else{
                            changePassword(mainView,view,"CHNG");
                        }
                    }
                }
                });

            // The animation style is set on the window before show() so that the opening uses it.
            openDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
            openDialog.show();


        }catch (Exception e){
            Utility.dismissProgress();
        }


    }

    /***********************************************************************************************
     * Function name	: click_Logout
     * Description		: Confirm and return to the login screen.
     * Parameters		: View
     * Return type		: void
     ************************************************************************************************/
    public void click_Logout(View view){
        // Choosing "No" runs an empty listener, and the builder's button dismisses the dialog
        // without leaving this screen.
        new AlertDialog.Builder(this).setMessage("Do you want to logout ?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                Intent objIntent = new Intent(getApplicationContext(),ActivityLogin.class);
                                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
                                // existing login activity in the task, and the EXIT extra is
                                // passed along to it.
                                objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                objIntent.putExtra("EXIT", true);
                                startActivity(objIntent);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface arg0,
                                    int arg1) {}
                        }).show();
    }


    /***********************************************************************************************
     * Function name	: changePassword
     * Description		: Verify the current password or set the new one.
     * Parameters		: View
     *                  : View
     *                  : String
     * Return type		: void
     ************************************************************************************************/
    private void changePassword(View mViews,View mViewContainer,String strKeyword) {
        // Both password fields are sent on every call. In the PWD step the new-password field is
        // still hidden, so it carries whatever text it holds, normally empty.
        try {
            Utility.hideKeyboard(this);
            Utility.showProgress(this);
            objJsonInput=new JSONObject();
            objJsonInput.put("userCode", sharedPreferences.getString("EmployeeID",""));
            objJsonInput.put("keyword",strKeyword);
            objJsonInput.put("password",txtCurrPwd.getText().toString());
            objJsonInput.put("newpassword",txtNewPassword.getText().toString());
            new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {
                    // The response's ChangePwd array is read at index 0 only. Status "Y" with
                    // Message "OK" moves the dialog to the second step. Status "Y" with the
                    // success message closes the dialog. Any other Status shows the server's
                    // message on the dialog. Status "Y" with any other message shows nothing.
                    if (output.length() > 0) {
                        objJsonData = new JSONObject(output);
                        objJsonArray = objJsonData.getJSONArray("ChangePwd");
                        if(objJsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("Y")) {

                            if(objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("OK")){
                                hideSoftKeyboard(txtCurrPwd);
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    Slide objSlide=new Slide();
                                    objSlide.setSlideEdge(Gravity.RIGHT);
                                    objSlide.setDuration(1000);
                                    // The delayed transition records the layout now and animates
                                    // the visibility changes made below on the next frame, sliding
                                    // the new fields in from the right over 1000 ms.
                                    TransitionManager.beginDelayedTransition(transitionsContainer,objSlide);
                                }
                                // Disabling the current-password field keeps the value that was
                                // checked, because the CHNG request sends it again.
                                txtCurrPwd.setEnabled(false);
                                txtNewPassword.setVisibility(View.VISIBLE);
                                txtNewConfirmPassword.setVisibility(View.VISIBLE);
                                dialogbtnSubmit.setText("Reset");
                            }else if(objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("Password is successfully changed")){
                                openDialog.dismiss();
                                // The success message goes on the settings screen's view,
                                // mViewContainer, because the dialog holding mViews has just been
                                // dismissed.
                                Utility.displayMessage(mViewContainer, objJsonArray.getJSONObject(0).getString("Message"));
                            }

                        }else{
                            Utility.displayMessage(mViews,objJsonArray.getJSONObject(0).getString("Message"));
                        }
                    } else {
                        Utility.displayMessage(mViews,"Service not reachable, Kindly check internet");
                    }
                    // Progress is dismissed after every parsed response, empty or not, which ends
                    // the showProgress started above.
                    Utility.dismissProgress();
                }
            }).execute("ChangePassword", objJsonInput.toString());


        }catch(Exception e){
            Utility.dismissProgress();
        }
    }


    /***********************************************************************************************
     * Function name	: getMasterDetails
     * Description		: Get plant details.
     * Parameters		: View
     * Return type		: void
     ************************************************************************************************/
    private void getMasterDetails(final View view)
    {
        // The three lists start empty for each call, so each insert gets only the rows from this
        // response.
        plantMaster=new ArrayList<>();
        workCenterMaster=new ArrayList<>();
        organizationMaster=new ArrayList<>();
        Utility.showProgress(this);
        try {
            objJsonInput=new JSONObject();
            objJsonInput.put("userCode", sharedPreferences.getString("EmployeeID",""));
            // The master request carries the employee code and an empty password.
            objJsonInput.put("password","");
            new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {
                    if (output.length() > 0) {
                        objJsonData = new JSONObject(output);
                        // The helper is closed before its file is deleted, and makes a fresh
                        // database on its next write.
                        objDBHelper.close();
                        deleteDatabase(myPath);
                        // The tables are filled in the order plants, work centers, organizations.
                        // Each JSON element becomes one LocationMaster, and a whole list is
                        // inserted in one call. For example, a PlantMaster array of two objects
                        // yields two entries, each with Plant from PlantDesc and PlantCode set,
                        // passed together to insertPlantMaster.
                        objJsonArray = objJsonData.getJSONArray("PlantMaster");

                        for (int nRLoop = 0; nRLoop < objJsonArray.length(); nRLoop++) {
                            locationMaster = new LocationMaster();
                            locationMaster.setPlant(objJsonArray.getJSONObject(nRLoop).getString("PlantDesc"));
                            locationMaster.setPlantCode(objJsonArray.getJSONObject(nRLoop).getString("PlantCode"));
                            plantMaster.add(locationMaster);
                        }
                        objDBHelper.insertPlantMaster(plantMaster);

                        objJsonArray = objJsonData.getJSONArray("WorkCenterMaster");

                        for (int nRLoop = 0; nRLoop < objJsonArray.length(); nRLoop++) {
                            locationMaster = new LocationMaster();
                            // Each work center keeps the PlantCode of its plant as well as its own
                            // code and name.
                            locationMaster.setPlantCode(objJsonArray.getJSONObject(nRLoop).getString("PlantCode"));
                            locationMaster.setWorkCenterCode(objJsonArray.getJSONObject(nRLoop).getString("WorkCenterCode"));
                            locationMaster.setWorkCenter(objJsonArray.getJSONObject(nRLoop).getString("WorkCenter"));
                            workCenterMaster.add(locationMaster);
                        }
                        objDBHelper.insertWorkCenterMaster(workCenterMaster);

                        objJsonArray = objJsonData.getJSONArray("Organization");

                        for (int nRLoop = 0; nRLoop < objJsonArray.length(); nRLoop++) {
                            locationMaster = new LocationMaster();
                            locationMaster.setOrganizationCode(objJsonArray.getJSONObject(nRLoop).getString("OrganizationId"));
                            locationMaster.setOrganization(objJsonArray.getJSONObject(nRLoop).getString("OrganizationName"));
                            organizationMaster.add(locationMaster);
                        }
                        objDBHelper.insertOrganizationMaster(organizationMaster);
                        // The success message appears only after all three inserts have returned.
                        Utility.displayMessage(view,"Successfully Syncronized");
                    } else {
                        Utility.displayMessage(view,"Service not reachable, Kindly check internet");
                    }
                    Utility.dismissProgress();
                }
            }).execute("GetMiniSMATMaster", objJsonInput.toString());

        }catch(Exception e){
            Utility.dismissProgress();
        }
    }

}
