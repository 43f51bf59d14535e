/*
 * Static helpers the screens call: a long Snackbar message, one shared blocking progress dialog,
 * hiding the soft keyboard, and a searchable picker built in code as a search field above a list.
 * The progress dialog and the picker's callback live in static fields. showProgress replaces the
 * dialog that dismissProgress later closes, and constructing a Utility sets the callback that
 * every later picker reports to. A row tap closes the picker and passes the tapped list position,
 * as text, to that callback.
 */
package com.example.v8475008.smat.misc.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.v8475008.smat.misc.Adapter.AdapterPopup;
import com.example.v8475008.smat.model.Dialog;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Messages, the progress dialog, the keyboard and the searchable pickers shared by every screen.
 * A picker hands the tapped row's position, as text, to the DialogResponse given to the newest
 * Utility.
 */
public class Utility {

    /**
     * Holds the dialog from the latest showProgress; showing another replaces this reference.
     */
    private static ProgressDialog progressDialog = null;
    /**
     * Shared by every picker, including ones opened through the static showDialog, until another
     * Utility is constructed.
     */
    private static DialogResponse dialogResponse = null;

    public interface DialogResponse {
        /**
         * Receives the position as a string, for example "0" for the top row; a JSONException it
         * throws is logged by the picker.
         */
        void didDialogSelected(String position) throws JSONException;
    }

    public Utility(DialogResponse response) {
        dialogResponse = response;
    }

    public static void displayMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showProgress(Context context) {
        // Not cancelable, so back or a tap outside does not close it; callers end it with
        // dismissProgress.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        // Does nothing when no dialog has been shown or it is already closed, so callers may
        // dismiss on every path.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public static void hideKeyboard(Activity activity) {
        // The decor view's window token lets hideSoftInputFromWindow close the keyboard whichever
        // field has focus.
        View view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /*Titled list of the given rows with a search field; positions are those of the caller's list, which the search narrows*/
    public static void showDialog(Activity activity, View view, ArrayList<Dialog> rows, String title, Typeface tf) {
        final AdapterPopup adapter = new AdapterPopup(activity, rows, tf);
        final EditText txtSearch = new EditText(activity);
        txtSearch.setHint("Search");
        txtSearch.setTypeface(tf);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current search text to the adapter's filter.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(txtSearch);
        layout.addView(listView);
        // Created before the row listener is set so that the listener can close it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(layout).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Closes the picker, then reports. A Utility must have been constructed first,
                // because the position goes to the static callback.
                dialog.dismiss();
                try {
                    dialogResponse.didDialogSelected(String.valueOf(position));
                } catch (JSONException e) {
                    Log.e("Utility", e.getMessage());
                }
            }
        });
        dialog.show();
    }

    public void showOrganizationDialog(Activity activity, View view, ArrayList<Dialog> rows, String title, Typeface tf) {
        // Instance form of showDialog: constructing this object stored the caller's callback, so
        // the pick reaches that same callback.
        showDialog(activity, view, rows, title, tf);
    }
}
