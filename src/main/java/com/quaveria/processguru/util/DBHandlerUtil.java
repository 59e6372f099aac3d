/*
 * Stores two lists of package names in SQLite, tracked applications and excluded applications,
 * each in a single-column table. Every method opens the database, runs one statement or query, and
 * closes it before returning, so no connection is held between calls. getAllPackageInfo and
 * getAllExcludedPackageInfo turn the stored names into PackageManager records. The first also
 * deletes rows whose package is no longer installed, while the second only skips them.
 */
package com.quaveria.processguru.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quaveria.processguru.App;
import com.quaveria.processguru.entity.Applications;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerUtil extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "applicationsListManager";
    private static final String TABLE_APPLICATIONS = "applications";
    private static final String TABLE_EXCLUDED_APPLICATIONS = "excludedApplications";
    private static final String KEY_PACKAGE = "applicationPackageName";
    private static final String KEY_EXCLUDED_PACKAGE = "excludedApplicationPackageName";
    /**
     * Neither table has a key or UNIQUE constraint, so the INSERT OR REPLACE in the add methods
     * never finds a conflict and the same package name can be stored more than once.
     */
    private static final String CREATE_TABLE_APPLICATIONS = "CREATE TABLE "
            + TABLE_APPLICATIONS + "(" + KEY_PACKAGE + " TEXT" + ")";
    private static final String CREATE_TABLE_EXCLUDED_APPLICATIONS = "CREATE TABLE "
            + TABLE_EXCLUDED_APPLICATIONS + "(" + KEY_EXCLUDED_PACKAGE + " TEXT" + ")";

    public DBHandlerUtil(Context context) {
        // Version 4: raising this number makes onUpgrade run, which discards every stored row in
        // both tables.
        super(context, DATABASE_NAME, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_APPLICATIONS);
        db.execSQL(CREATE_TABLE_EXCLUDED_APPLICATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades do not migrate data: both tables are dropped and recreated empty, whatever
        // oldVersion is.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXCLUDED_APPLICATIONS);
        onCreate(db);
    }


    public void addApplication(Applications applications) {
        SQLiteDatabase db = getWritableDatabase();
        // beginTransactionNonExclusive starts an immediate rather than exclusive transaction, and
        // the insert only commits if setTransactionSuccessful is reached before endTransaction.
        db.beginTransactionNonExclusive();
        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO " + TABLE_APPLICATIONS +
                " VALUES (?)");
        // bindString rejects a null package name with IllegalArgumentException. The statement,
        // the transaction and the database are closed whatever happens.
        try {
            stmt.bindString(1, applications.getApplicationPackageName());
            stmt.execute();
            stmt.clearBindings();

            db.setTransactionSuccessful();
        } finally {
            stmt.close();
            db.endTransaction();
            db.close();
        }
    }

    public void addExcludedApplication(Applications applications) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransactionNonExclusive();
        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO " + TABLE_EXCLUDED_APPLICATIONS +
                " VALUES (?)");
        // Same steps as addApplication, against the excluded table; a null package name again
        // makes bindString throw, and nothing is committed.
        try {
            stmt.bindString(1, applications.getApplicationPackageName());
            stmt.execute();
            stmt.clearBindings();

            db.setTransactionSuccessful();
        } finally {
            stmt.close();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns one Applications object per row, duplicates included; an empty table gives an empty
     * list, not null.
     */
    public List<Applications> getAllApplications() {
        LogUtil.logHelper("DBUtil", "AllApps");
        List<Applications> applicationsList = new ArrayList<>();
        String selectTableApplications = "SELECT  * FROM " + TABLE_APPLICATIONS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectTableApplications, null);

        // moveToFirst returns false on an empty result, which skips the do-while; without this
        // check, getString on an empty cursor would throw.
        if (cursor.moveToFirst()) {
            do {
                Applications applications = new Applications();
                // Column 0 is the table's only column, the package name.
                applications.setApplicationPackageName(cursor.getString(0));
                applicationsList.add(applications);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return applicationsList;
    }

    public List<Applications> getAllExcludedApplications() {
        List<Applications> applicationsList = new ArrayList<>();
        String selectTableApplications = "SELECT  * FROM " + TABLE_EXCLUDED_APPLICATIONS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectTableApplications, null);

        if (cursor.moveToFirst()) {
            do {
                Applications applications = new Applications();
                applications.setApplicationPackageName(cursor.getString(0));
                applicationsList.add(applications);
                // Logs each excluded name as it is read, whereas getAllApplications logs once per
                // call.
                LogUtil.logHelper("ExcludedApps", cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return applicationsList;
    }

    public List<PackageInfo> getAllPackageInfo() {

        // getAllApplications has already closed its database before the loop starts, so
        // removeApplication can open and close its own handle for each stale name.
        List<Applications> applicationsList = this.getAllApplications();
        final PackageManager pm = App.getInstance().getPackageManager();
        List<PackageInfo> packageInfos = new ArrayList<>();
        for (Applications application : applicationsList) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(application.getApplicationPackageName(), 0);
                packageInfos.add(packageInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is no longer installed is deleted from the tracked table and left
                // out of the result, so the list can be shorter than the stored rows. The delete
                // removes every duplicate row for that name.
                this.removeApplication(application.getApplicationPackageName());
                e.printStackTrace();
            }
        }
        return packageInfos;
    }

    public List<PackageInfo> getAllExcludedPackageInfo() {
        List<Applications> applicationsList = this.getAllExcludedApplications();
        final PackageManager pm = App.getInstance().getPackageManager();
        List<PackageInfo> packageInfos = new ArrayList<>();
        for (Applications application : applicationsList) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(application.getApplicationPackageName(), 0);
                packageInfos.add(packageInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // Unlike getAllPackageInfo, a missing package stays in the excluded table and is
                // only left out of the returned list.
                e.printStackTrace();
            }
        }

        return packageInfos;
    }

    public int getApplicationsCount() {
        // Counts by loading every row and reading the cursor's row count, so each duplicate name
        // counts separately.
        String countQuery = "SELECT  * FROM " + TABLE_APPLICATIONS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public int getExcludedApplicationsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_EXCLUDED_APPLICATIONS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Called when a tracked package turns out to be uninstalled; it removes every row whose name
     * equals packageName.
     */
    private void removeApplication(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_APPLICATIONS, KEY_PACKAGE + " = ?", new String[]{packageName});
        db.close();
    }

    /**
     * Deletes every matching row, so a name stored twice goes in one call; an unknown name deletes
     * nothing and does not fail.
     */
    public void removeApplications(Applications applications) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_APPLICATIONS, KEY_PACKAGE + " = ?", new String[]{applications.getApplicationPackageName()});
        db.close();
    }

    public void removeExcludedApplications(Applications applications) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_EXCLUDED_APPLICATIONS, KEY_EXCLUDED_PACKAGE + " = ?", new String[]{applications.getApplicationPackageName()});
        db.close();
    }
}
