package com.jalnoria.eber.driver.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the location points that the server has not acknowledged yet, in a database so that they
 * outlive the service. Each point is stored under the unique id of the batch it belongs to, and is
 * read back as the [latitude, longitude, time in ms] triples the location update sends.
 */
public class LocationStorage {

    private static final String TABLE = "location";

    private final SQLiteOpenHelper database;

    public LocationStorage(Context context) {
        database = new SQLiteOpenHelper(context, "location_storage.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The AUTOINCREMENT id grows with every insert. Ordering by it keeps the insertion
                // order even if the clock changes.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " latitude REAL NOT NULL, longitude REAL NOT NULL, time INTEGER NOT NULL,"
                        + " unique_id INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void save(String latitude, String longitude, int uniqueId) {
        ContentValues values = new ContentValues();
        // A latitude or longitude that is not a number throws here, and nothing is saved.
        values.put("latitude", Double.parseDouble(latitude));
        values.put("longitude", Double.parseDouble(longitude));
        // This is the time of saving, not the fix's own time.
        values.put("time", System.currentTimeMillis());
        values.put("unique_id", uniqueId);
        database.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Every stored point, oldest first.
     */
    public JSONArray getLocation() {
        return query(null, null);
    }

    /**
     * The points of one batch, oldest first.
     */
    public JSONArray getLocation(int uniqueId) {
        return query("unique_id = ?", new String[]{String.valueOf(uniqueId)});
    }

    public void clear() {
        database.getWritableDatabase().delete(TABLE, null, null);
    }

    public void clear(int uniqueId) {
        // Points of other batches stay stored.
        database.getWritableDatabase().delete(TABLE, "unique_id = ?", new String[]{String.valueOf(uniqueId)});
    }

    private JSONArray query(String selection, String[] selectionArgs) {
        JSONArray points = new JSONArray();
        try (Cursor cursor = database.getReadableDatabase().query(TABLE,
                new String[]{"latitude", "longitude", "time"}, selection, selectionArgs,
                null, null, "id")) {
            while (cursor.moveToNext()) {
                JSONArray point = new JSONArray();
                // The column indexes follow the order of the projection above: latitude,
                // longitude, time.
                point.put(cursor.getDouble(0));
                point.put(cursor.getDouble(1));
                point.put(cursor.getLong(2));
                points.put(point);
            }
        } catch (JSONException e) {
            // Thrown only for a coordinate that is not a finite number, which no fix has.
        }
        return points;
    }
}
