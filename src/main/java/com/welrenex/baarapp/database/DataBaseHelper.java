/*
 * Stores cities in one SQLite table, each row an id with an English and a French name, and looks
 * them up by name in either language. Rows are added one at a time with addCityData and cleared
 * all together with removeCityData. getCityList and getCityId both pick the name column through
 * nameColumn, so "fr" in any case reads name_fr and every other value, null included, reads name.
 * The table has no key or unique constraint, so adding the same city twice keeps both rows.
 */
package com.welrenex.baarapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrenex.baarapp.bean.CityBean;

import java.util.ArrayList;

/**
 * Local database holding the server's city list (id, English name, French name).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "baara.db";
    /**
     * Raising this number makes onUpgrade drop the table and recreate it empty, so the stored
     * cities are gone until they are added again.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CITY = "city";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_NAME_FR = "name_fr";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CITY + " (" + COLUMN_ID + " TEXT, " + COLUMN_NAME + " TEXT, " + COLUMN_NAME_FR + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
        onCreate(db);
    }

    public void addCityData(String id, String name, String nameFr) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_NAME_FR, nameFr);
        getWritableDatabase().insert(TABLE_CITY, null, values);
    }

    public void removeCityData() {
        getWritableDatabase().delete(TABLE_CITY, null, null);
    }

    /** The city names in the given language ("fr" gives the French names, anything else the English ones). */
    public ArrayList<CityBean> getCityList(String language) {
        ArrayList<CityBean> cities = new ArrayList<CityBean>();
        // Only the chosen name column is selected, so column 0 of each row is that name. Rows come
        // back in table order, with no sorting.
        Cursor cursor = getReadableDatabase().query(TABLE_CITY, new String[]{nameColumn(language)}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            CityBean bean = new CityBean();
            bean.setCityName(cursor.getString(0));
            cities.add(bean);
        }
        cursor.close();
        return cities;
    }

    /** The id of the city with this name in the given language, or "" when there is none. */
    public String getCityId(String language, String cityName) {
        String id = "";
        // The name is bound as an argument and compared with SQLite's default case-sensitive
        // equality. If several rows share the name, moveToFirst takes the first row returned.
        Cursor cursor = getReadableDatabase().query(TABLE_CITY, new String[]{COLUMN_ID},
                nameColumn(language) + " = ?", new String[]{cityName}, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getString(0);
        }
        cursor.close();
        return id;
    }

    private String nameColumn(String language) {
        return "fr".equalsIgnoreCase(language) ? COLUMN_NAME_FR : COLUMN_NAME;
    }
}
