/*
 * Keeps the app's SQLite file with four tables: code-and-name masters for plants, work centres and
 * organizations, and OSSPMaster with the persons added to the audit being entered. Every insert
 * goes through replace, which writes with conflict replacement, so a row whose primary key already
 * exists is overwritten instead of failing. The master readers share getDialogs, which turns each
 * row's first two columns into a Dialog of code and text; work centres are read for one plant code
 * at a time. onCreate makes the tables the first time the file is opened, which createDataBase
 * forces.
 */
package com.example.v8475008.smat.misc.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.v8475008.smat.model.Dialog;
import com.example.v8475008.smat.model.LocationMaster;
import com.example.v8475008.smat.model.OSSPDetails;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The local database: the plant, work centre and organization masters that the service sends, and
 * the persons observed in the audit being entered. A master row sent again replaces its old one.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name under the app's database folder; the 1 passed to super is the schema version.
     */
    private static final String DB_NAME = "miniSMAT.sqlite";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE PlantMaster (PlantCode TEXT PRIMARY KEY, Plant TEXT)");
        // The key is the pair, so one work centre code can exist under several plants, and
        // resending a pair overwrites only that row.
        db.execSQL("CREATE TABLE WorkCenterMaster (PlantCode TEXT, WorkCenterCode TEXT, WorkCenter TEXT, PRIMARY KEY (PlantCode, WorkCenterCode))");
        db.execSQL("CREATE TABLE OrganizationMaster (OrganizationCode TEXT PRIMARY KEY, Organization TEXT)");
        // Empno is the key, so adding the same employee number twice keeps one row, holding the
        // later name and organization.
        db.execSQL("CREATE TABLE OSSPMaster (Empno TEXT PRIMARY KEY, Empname TEXT, OrganizationCode TEXT, OrganizationName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*Makes the database and its tables when they are missing*/
    public void createDataBase() throws IOException {
        getWritableDatabase();
    }

    public int getPlantMasterCount() {
        // COUNT(*) yields exactly one row, so moveToFirst succeeds and an empty table gives 0.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM PlantMaster", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public void insertPlantMaster(ArrayList<LocationMaster> plants) {
        // Rows are written one at a time, each by its code with its name.
        for (LocationMaster plant : plants)
            replace("PlantMaster", "PlantCode", plant.getPlantCode(), "Plant", plant.getPlant());
    }

    public void insertWorkCenterMaster(ArrayList<LocationMaster> workCenters) {
        for (LocationMaster workCenter : workCenters)
            replace("WorkCenterMaster", "PlantCode", workCenter.getPlantCode(), "WorkCenterCode", workCenter.getWorkCenterCode(),
                    "WorkCenter", workCenter.getWorkCenter());
    }

    public void insertOrganizationMaster(ArrayList<LocationMaster> organizations) {
        for (LocationMaster organization : organizations)
            replace("OrganizationMaster", "OrganizationCode", organization.getOrganizationCode(), "Organization", organization.getOrganization());
    }

    public void insertOSSPMaster(String empNo, String empName, String orgCode, String orgName) {
        // Writing the same number again replaces that person's earlier row rather than adding a
        // second one.
        replace("OSSPMaster", "Empno", empNo, "Empname", empName, "OrganizationCode", orgCode, "OrganizationName", orgName);
    }

    public ArrayList<Dialog> getPlantMaster() {
        return getDialogs("SELECT PlantCode, Plant FROM PlantMaster");
    }

    public ArrayList<Dialog> getWorkCenterMaster(String plantCode) {
        // The plant code is bound as an argument rather than joined into the SQL text.
        return getDialogs("SELECT WorkCenterCode, WorkCenter FROM WorkCenterMaster WHERE PlantCode = ?", plantCode);
    }

    public ArrayList<Dialog> getOrganizationMaster() {
        return getDialogs("SELECT OrganizationCode, Organization FROM OrganizationMaster");
    }

    public ArrayList<OSSPDetails> getOSSPDetails() {
        ArrayList<OSSPDetails> persons = new ArrayList<>();
        // No ORDER BY is given, so rows come back in the order SQLite returns them.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Empno, Empname, OrganizationCode, OrganizationName FROM OSSPMaster", null);
        while (cursor.moveToNext()) {
            OSSPDetails person = new OSSPDetails();
            person.setEmpno(cursor.getString(0));
            person.setEmpname(cursor.getString(1));
            person.setOrgCode(cursor.getString(2));
            person.setOrgName(cursor.getString(3));
            persons.add(person);
        }
        cursor.close();
        return persons;
    }

    public void deleteOSSPDetails() {
        // Removes every observed person; the overload below removes only the row with that number,
        // and a number not stored removes nothing.
        getWritableDatabase().delete("OSSPMaster", null, null);
    }

    public void deleteOSSPDetails(String empNo) {
        getWritableDatabase().delete("OSSPMaster", "Empno = ?", new String[]{empNo});
    }

    /*Code and text of each row, in the order the query gives them*/
    private ArrayList<Dialog> getDialogs(String sql, String... args) {
        ArrayList<Dialog> dialogs = new ArrayList<>();
        // With no args, an empty varargs array is passed, which suits the queries without
        // placeholders.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Dialog dialog = new Dialog();
            dialog.setCode(cursor.getString(0));
            dialog.setText(cursor.getString(1));
            dialogs.add(dialog);
        }
        cursor.close();
        return dialogs;
    }

    /*Column and value in turn; a row with the same key is replaced*/
    private void replace(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments are read two at a time, so their count must be even. For
        // replace("PlantMaster", "PlantCode", "P2", "Plant", "South Plant") the loop runs for i =
        // 0 and 2 and puts two values.
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        // CONFLICT_REPLACE removes the row with the same primary key before inserting, which is
        // how a resent master row overwrites its old one.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
