/*
 * Backs the start screen, which makes sure the local database exists when created and opens the
 * home screen when Start is tapped. For users whose stored role is "US", an empty plant table
 * triggers a fetch of plant, work center and organization master data from the web service, and
 * the rows are inserted into the database opened in onCreate. Other roles skip the master data
 * entirely. The back key asks for confirmation and then returns to the login screen.
 */
package com.example.v8475008.smat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

public class ActivityStart extends AppCompatActivity{


    final Context context = this;
    private Typeface tf = null;
    private TextView lbSMAT=null;
    private static final String TAG = "Start";
    private Intent objIntent=null;
    private TextView lbStart=null;
    /**
     * Created in onCreate and used by click_Start for the plant count and by the fetch callback
     * for inserts, so click_Start depends on onCreate having set it.
     */
    private DBHelper objDBHelper=null;
    /**
     * Reused per request: getMasterDetails rebuilds the input, and its callback overwrites the
     * parsed response and current array.
     */
    private JSONObject objJsonInput=null;
    private JSONObject objJsonData=null;
    private JSONArray objJsonArray=null;
    private int isMasterExist=0;
    private LocationMaster locationMaster=null;
    private Dialog openDialog=null;
    private Button btnRetry=null;
    private ArrayList<LocationMaster> plantMaster=null;
    private ArrayList<LocationMaster> workCenterMaster=null;
    private ArrayList<LocationMaster> organizationMaster=null;
    private SharedPreferences sharedPreferences=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences =getSharedPreferences("user", MODE_PRIVATE);
        setContentView(R.layout.activity_start);
        tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
        lbSMAT=findViewById(R.id.lbSMAT);
        lbStart=findViewById(R.id.lbStart);
        lbSMAT.setTypeface(tf);
        lbStart.setTypeface(tf);

        try {
              // If createDataBase throws an IOException, the error is logged and the helper stays
              // assigned, so later calls still go through it.
              objDBHelper = new DBHelper(this) ;
              objDBHelper.createDataBase();
        } catch (IOException ioe) {
            Log.e(TAG,ioe.getMessage());
        }
    }


    /***********************************************************************************************
     * Function name	: click_Start
     * Description		: Load the master data if missing and show the home page.
     * Parameters		: View
     * Return type		: void
     ************************************************************************************************/
    public void click_Start(View view){
        String strUserRole=sharedPreferences.getString("Role","");
        // The role is matched case-insensitively against "US". For example, with role "us" and a
        // plant count of 0, the fetch is started. With any other role, or with no role stored
        // (read as ""), the home screen opens directly.
        if(strUserRole.equalsIgnoreCase("US")){
            isMasterExist=objDBHelper.getPlantMasterCount();
            if(isMasterExist==0){
                // The fetch only sends the request. The home screen below is started straight
                // away, without waiting for its callback, which inserts the rows when the response
                // arrives.
                getMasterDetails(view);
            }
            objIntent = new Intent(this,ActivityHome.class);
            startActivity(objIntent);
        }else{
            objIntent = new Intent(this,ActivityHome.class);
            startActivity(objIntent);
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
        // The lists start empty for each call so that only this response's rows are inserted.
        plantMaster=new ArrayList<>();
        workCenterMaster=new ArrayList<>();
        organizationMaster=new ArrayList<>();
        Utility.showProgress(this);
        try {
                objJsonInput=new JSONObject();
                objJsonInput.put("userCode", sharedPreferences.getString("EmployeeID",""));
                objJsonInput.put("password","");
                new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                    @Override
                    public void processFinish(String output) throws JSONException {
                        // No existing table is cleared here; the rows are added to the database
                        // created in onCreate, and this path is taken only when the plant count
                        // was 0.
                        if (output.length() > 0) {
                            objJsonData = new JSONObject(output);
                            // Plants, then work centers (each keeping the PlantCode of its plant),
                            // then organizations are read. Each JSON element becomes one
                            // LocationMaster, and each list is inserted with a single call.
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
                        } else {
                            Utility.displayMessage(view,"Service not reachable, Kindly check internet");
                        }
                        // Progress is dismissed after every parsed response, pairing with the
                        // showProgress above; no success message is shown on this screen.
                        Utility.dismissProgress();
                    }
                }).execute("GetMiniSMATMaster", objJsonInput.toString());

        }catch(Exception e){
            Utility.dismissProgress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the exit confirmation, the menu key is consumed and
        // does nothing, and all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByBackKey();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true; //always return true for menu-key

        }else{
            return super.onKeyDown(keyCode, event);
        }

    }

   protected void exitByBackKey() {
        new AlertDialog.Builder(this).setMessage("Do You Want to Exit?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Confirming starts the login activity with
                                // FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities above an
                                // existing login activity in the task, and passes the EXIT extra
                                // to it.
                                Intent objIntent = new Intent(getApplicationContext(),ActivityLogin.class);
                                objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                objIntent.putExtra("EXIT", true);
                                startActivity(objIntent);
                            }
                        }).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface arg0,
                                    int arg1) {
                                // Do nothing
                            }
                        }).show();
    }
}
