/*
 * Shows a login screen that checks the installed app version against a server before taking
 * credentials. onCreate calls CheckUpdate, which sends a "GetAppVersion" request through
 * HttpAsyncTask; if there is no active network, or the server's version name differs from the
 * installed one, it opens ActivityUpdate and closes this screen. The login button calls
 * click_Login, which validates the two fields and then has CheckTagUser send them as a
 * "CheckTagUser" request. For an active user it writes their details to the "user" preferences and
 * opens ActivityStart. Both requests reuse the shared JSON fields and show a progress indicator
 * that their callbacks dismiss.
 */
package com.example.v8475008.smat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.misc.Helper.HttpAsyncTask;
import com.example.v8475008.smat.misc.Helper.Utility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {

    private static final String TAG = "Login";

    private Typeface tf = null;
    private Intent objIntent = null;
    private DBHelper objDBHelper = null;

    /**
     * Shared by the version check and the login request; each rebuilds it just before sending, so
     * its contents belong to whichever request was built last.
     */
    private JSONObject objJsonInput = null;
    private JSONObject objJsonData = null;
    private JSONArray objJsonArray = null;

    private Button btnLogin = null;

    /**
     * The "user" preferences file, where CheckTagUser stores EmployeeID, UserName, OrganizationID
     * and Role after a successful login.
     */
    private SharedPreferences sharedPreferences = null;

    private EditText txtEmpNo = null;
    private EditText txtUserPwd = null;
    private TextView lbTitle=null;

    /**
     * Empty means the input passed validation; validateInput sets it and click_Login reads it.
     */
    private String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_login);
        // An intent carrying EXIT=true just closes this activity and skips all view setup and the
        // version check.
        if(getIntent().getBooleanExtra("EXIT", false))
            finish();
        else {
            // CheckUpdate returns before its request completes, so the rest of view setup below
            // still runs, and the callback may finish this activity later.
            CheckUpdate();
            RelativeLayout relativeLayout = findViewById(R.id.activity_login);
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(3000);
            anim.setFillAfter(true);
            relativeLayout.startAnimation(anim);

            tf = Typeface.createFromAsset(getAssets(), "sans.ttf");

            try {
                // If createDataBase throws IOException, the error is only logged and the login
                // screen still appears.
                objDBHelper = new DBHelper(this);
                objDBHelper.createDataBase();
            } catch (IOException ioe) {
                Log.e(TAG, ioe.getMessage());
            }

            btnLogin = findViewById(R.id.btnLogin);
            txtEmpNo = findViewById(R.id.txtEmpNo);
            txtUserPwd = findViewById(R.id.txtUserPwd);
            lbTitle=findViewById(R.id.lbTitle);
            lbTitle.setTypeface(tf,Typeface.BOLD);
            txtEmpNo.setTypeface(tf);
            txtUserPwd.setTypeface(tf);
            btnLogin.setTypeface(tf);
            // The ripple selector is applied only on API 21 and above; older devices keep the
            // layout's own background.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                btnLogin.setBackgroundResource(R.drawable.selector_custom_dark);
            // SRC_IN keeps each icon's shape but fills it with the given colour.
            Drawable ic_employee = ContextCompat.getDrawable(this,R.drawable.ic_employee);
            ic_employee.setColorFilter(Color.parseColor("#5d5f63"), PorterDuff.Mode.SRC_IN);
            Drawable ic_organization = ContextCompat.getDrawable(this,R.drawable.ic_organization);
            ic_organization.setColorFilter(Color.parseColor("#5d5f63"), PorterDuff.Mode.SRC_IN);
            Drawable ic_down = ContextCompat.getDrawable(this,R.drawable.ic_down);
            ic_down.setColorFilter(Color.parseColor("#a9a7a7"), PorterDuff.Mode.SRC_IN);
            Drawable ic_lock = ContextCompat.getDrawable(this,R.drawable.ic_pin);
            ic_lock.setColorFilter(Color.parseColor("#5d5f63"), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks the employee number first, trimmed, then the password, untrimmed, so a password of
     * only spaces passes; only the first failure is kept, e.g. both empty gives "Enter
     * EmployeeNo".
     */
    private void validateInput() {
        errorMessage = "";
        if (txtEmpNo.getText().toString().trim().length() == 0)
            errorMessage = "Enter EmployeeNo";
        else if (txtUserPwd.getText().toString().length() == 0)
            errorMessage = "Enter Password";
    }

    /**
     * Shows the validation message when there is one; otherwise sends the login request.
     */
    public void click_Login(View view) {
        validateInput();
        if (errorMessage.length() > 0)
            Utility.displayMessage(view, errorMessage);
        else
            CheckTagUser(view);
    }

    private void CheckTagUser(final View view) {
        try {
            String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The keyboard is hidden and progress shown before the request; each path through
            // processFinish dismisses it, and the catch below dismisses it if building the request
            // throws.
            Utility.hideKeyboard(this);
            Utility.showProgress(this);
            objJsonInput = new JSONObject();
            objJsonInput.put("EmployeeID", txtEmpNo.getText().toString());
            objJsonInput.put("Password", txtUserPwd.getText().toString());
            // HttpAsyncTask receives two parameters: the service method name and the JSON body.
            new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                @Override
                public void processFinish(String response) throws JSONException {
                    // An empty response is treated as an unreachable service; otherwise only the
                    // first element of the "MiniSMATUser" array is examined.
                    if (response.length() > 0) {
                        objJsonData = new JSONObject(response);
                        objJsonArray = objJsonData.getJSONArray("MiniSMATUser");
                        // "Y", case-insensitive, logs in; "N" rejects and clears both fields; any
                        // other value shows nothing and only dismisses the progress.
                        if (objJsonArray.getJSONObject(0).getString("Active").equalsIgnoreCase("Y")) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // clear removes the previous user's values before the four new ones go
                            // in, and commit writes them synchronously so they are stored before
                            // ActivityStart opens.
                            editor.clear();
                            editor.putString("EmployeeID", objJsonArray.getJSONObject(0).getString("EmployeeID"));
                            editor.putString("UserName", objJsonArray.getJSONObject(0).getString("EmployeeName"));
                            editor.putString("OrganizationID", objJsonArray.getJSONObject(0).getString("OrganizationID"));
                            editor.putString("Role", objJsonArray.getJSONObject(0).getString("Role"));
                            editor.commit();
                            objIntent = new Intent(ActivityLogin.this, ActivityStart.class);
                            // This activity is not finished here, so going back from ActivityStart
                            // returns to the login screen.
                            startActivity(objIntent);
                        } else if (objJsonArray.getJSONObject(0).getString("Active").equalsIgnoreCase("N")) {
                            Utility.displayMessage(view, "Not authorized...!");
                            txtEmpNo.setText("");
                            txtUserPwd.setText("");
                        }
                    } else
                        Utility.displayMessage(view, "Service not reachable, Kindly check internet");
                    Utility.dismissProgress();
                }
            }).execute(new String[]{"CheckTagUser", objJsonInput.toString()});
        } catch (Exception ignored) {
            // Any failure while starting the request only removes the progress indicator; no
            // message is shown.
            Utility.dismissProgress();
        }
    }

    /**
     * With no active network, opens the update screen at once; otherwise it compares the server's
     * version with the installed versionName by exact string equality, so "1.2" against "1.2.0"
     * counts as different and also opens the update screen.
     */
    private void CheckUpdate() {
        try {
            if(isNetworkAvailable()) {
                Utility.showProgress(this);
                try {
                    objJsonInput = new JSONObject();
                    objJsonInput.put("appName", "MSMAT");
                    new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {
                        @Override
                        public void processFinish(String response) throws JSONException {
                            if (response.length() > 0) {
                                objJsonData = new JSONObject(response);
                                objJsonArray = objJsonData.getJSONArray("AppVersion");
                                String version = objJsonArray.getJSONObject(0).getString("Android");
                                String availableVersionName = null;
                                try {
                                    PackageInfo pInfo = null;
                                    // Looks up this app's own package to read its versionName; a
                                    // not-found error is only printed.
                                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    availableVersionName = pInfo.versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (!availableVersionName.equals(version)) {
                                    Intent i = new Intent(ActivityLogin.this, ActivityUpdate.class);
                                    startActivity(i);
                                    // Finishing removes the login screen, so back from
                                    // ActivityUpdate does not return to it.
                                    finish();
                                }
                            }
                            // Runs whether or not the update screen opened, including on an empty
                            // response, which leaves login usable.
                            Utility.dismissProgress();
                        }
                    }).execute(new String[]{"GetAppVersion", objJsonInput.toString()});
                } catch (Exception ignored) {
                    Utility.dismissProgress();
                }
            }else
            {
                // Without an active network the update screen replaces login, so no offline login
                // path exists.
                Intent i = new Intent(ActivityLogin.this, ActivityUpdate.class);
                startActivity(i);
                finish();
            }
        }
        catch (Exception ex)
        {
            // Errors outside the request setup are only logged.
            Log.e("Error",ex.getLocalizedMessage());
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network means no connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
