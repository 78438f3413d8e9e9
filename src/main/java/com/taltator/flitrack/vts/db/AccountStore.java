/*
 * Keeps remembered logins in a SQLite database through SQLiteOpenHelper. onCreate makes the
 * accounts table on first open, saveAccount writes a row keyed by user name, and getAccounts reads
 * all the rows back sorted by name.
 */
package com.taltator.flitrack.vts.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltator.flitrack.vts.model.Account;

import java.util.ArrayList;

/**
 * The logins remembered on this device ("remember me"), one row per user name.
 */
public class AccountStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "accounts.db";
    /**
     * onUpgrade is empty, so raising this number alone leaves the existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;

    public AccountStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // username is the primary key, which lets INSERT OR REPLACE below overwrite a row rather
        // than add a duplicate.
        db.execSQL("CREATE TABLE accounts (username TEXT PRIMARY KEY, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves the login, replacing the password kept for the same user name. */
    public void saveAccount(String username, String password) {
        // Bound arguments keep quotes in a name or password from changing the statement.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO accounts (username, password) VALUES (?, ?)",
                new Object[]{username, password});
    }

    public ArrayList<Account> getAccounts() {
        ArrayList<Account> accounts = new ArrayList<>();
        // The columns are selected in a fixed order, so getString(0) is the user name and
        // getString(1) the password.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT username, password FROM accounts ORDER BY username", null);
        try {
            while (cursor.moveToNext()) {
                accounts.add(new Account(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // Closed in finally so the cursor is released even if building an Account throws.
            cursor.close();
        }
        return accounts;
    }
}
