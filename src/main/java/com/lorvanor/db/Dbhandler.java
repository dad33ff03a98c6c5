/*
 * Keeps favourite category names in one SQLite table, with methods to add, list, find and delete
 * them by name. Each of the four methods opens the database, performs a single operation, then
 * closes it, so callers never handle a connection.
 */
package com.lorvanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Dbhandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_FAVOURITE = "favourite";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CAT = "cat";
    public static final String COLUMN_SUB_CAT = "subcat";
    private static final String DATABASE_NAME = "favourite.db";

    public Dbhandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    //Called when the database is created for the first time. This is where the creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase db) {

        // _id is an integer primary key that SQLite fills in on insert; cat has no uniqueness
        // constraint, so the same name can be stored more than once.
        String CREATE_FAVOURITE_TABLE = "CREATE TABLE " + TABLE_FAVOURITE +"(" + COLUMN_ID + " INTEGER PRIMARY KEY,"  + COLUMN_CAT + " Text)";
        db.execSQL(CREATE_FAVOURITE_TABLE);
    }

    //Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables, or do anything else it needs to upgrade to the new schema version.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored favourite and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        onCreate(db);
    }

    /**
     * Adds a row even when the name already exists.
     */
    public void addcats(String text) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CAT, text);

        SQLiteDatabase db = getWritableDatabase();

        db.insert(TABLE_FAVOURITE, null, values);
        db.close();

    }

    /**
     * Returns every stored name in cursor order; returns an empty list when the table has no rows.
     */
    public ArrayList<String> getcats(){

        String query= "Select * FROM " + TABLE_FAVOURITE;

        ArrayList<String>cats = new ArrayList<String>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            do {

                String title = cursor.getString(cursor.getColumnIndex("cat"));

                cats.add( title);
            } while (cursor.moveToNext());




        }
        cursor.close();
        db.close();
        return cats;


    }

    /**
     * Returns column 1 (cat) of the first matching row, which equals the searched name, or an
     * empty string when nothing matches, so callers can use it as an existence test.
     */
    public String findcat (String catname) {
        String query = "Select * FROM " + TABLE_FAVOURITE + " WHERE " + COLUMN_CAT + " = ?";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] { catname });

        String category = "";
        if (cursor.moveToFirst() ) {
            cursor.moveToFirst();
            category= cursor.getString(1) ;

        }
        cursor.close();
        db.close();
        return category ;
    }


    /**
     * Deletes only the first matching row, found by its _id. With two "Tools" rows, one call
     * removes one and returns true, and a second call removes the other. Returns false when no row
     * matches.
     */
    public boolean deletecats(String text){
        boolean result = false;

        String query = "Select * FROM " + TABLE_FAVOURITE + " WHERE " + COLUMN_CAT + " = ?";

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[] { text });
        if (cursor.moveToFirst()) {
            int id = Integer.parseInt(cursor.getString(0));
            db.delete(TABLE_FAVOURITE, COLUMN_ID +" = ?", new String[] { String.valueOf(id)});
            result = true;
        }
        cursor.close();
        db.close();
        return result  ;

    }

}
