/*
 * Each public call opens a new SQLiteOpenHelper and closes it before returning, so no connection
 * is kept between calls. The first open creates both tables and fills the markers table from the
 * asset file within the same onCreate. Contacts are then added, looked up and deleted by phone
 * number. Markers are read either by bounding box, with id and position only, or singly by id with
 * every column.
 */
package com.torralia.android.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.maps.android.clustering.ClusterItem;
import com.torralia.android.app.model.Contact;
import com.torralia.android.app.model.MarkerItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: saved SOS contacts and the State Game Lands markers. The markers are
 * loaded from assets/state_game_lands.txt when the database is created.
 */
public final class DatabaseManager {

    private static final String DATABASE_NAME = "torralia.db";
    private static final int DATABASE_VERSION = 1;

    private static final String MARKERS_FILE = "state_game_lands.txt";

    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_MARKERS = "markers";

    /**
     * Marker columns, in the order of the data file's fields.
     */
    private static final String[] MARKER_COLUMNS = { "id", "sgl_number", "latitude", "longitude",
            "coordinate_type", "county", "wmu", "acres", "tracts", "topography",
            "primary_cover_types", "game_species", "furbearer_species" };

    private DatabaseManager() {
    }

    /**
     * Built on the application context, so a helper never holds a reference to an activity.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
            // Kept so loadMarkers can open the asset, since it runs inside onCreate.
            mContext = context.getApplicationContext();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // phone is UNIQUE, so inserting a number that is already stored fails and addContact
            // returns false.
            db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT, phone TEXT UNIQUE, email TEXT, photo_uri TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_MARKERS + " (id INTEGER PRIMARY KEY, sgl_number INTEGER, "
                    + "latitude REAL, longitude REAL, coordinate_type TEXT, county TEXT, wmu TEXT, "
                    + "acres REAL, tracts INTEGER, topography TEXT, primary_cover_types TEXT, "
                    + "game_species TEXT, furbearer_species TEXT)");
            // SQLiteOpenHelper runs onCreate inside a transaction, so if loading the asset throws,
            // the tables are rolled back and the next open tries again.
            loadMarkers(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * One row per line after the header; fields are separated by '|'.
         */
        private void loadMarkers(SQLiteDatabase db) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(mContext.getAssets().open(MARKERS_FILE), "UTF-8"))) {
                // Discards the first line; on an empty file this returns null and the loop inserts
                // nothing.
                reader.readLine();
                String line;
                while ((line = reader.readLine()) != null) {
                    // A limit of -1 keeps trailing empty fields, so a line ending in '|' still
                    // yields all thirteen fields, with an empty furbearer_species. A line with
                    // fewer fields makes the loop below throw ArrayIndexOutOfBoundsException.
                    String[] fields = line.split("\\|", -1);
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < MARKER_COLUMNS.length; i++) {
                        // Every value is stored as text; SQLite's column affinity turns numeric
                        // strings into numbers for the INTEGER and REAL columns.
                        values.put(MARKER_COLUMNS[i], fields[i]);
                    }
                    // A line whose id repeats one already inserted is rejected by the primary key;
                    // insert returns -1 and the loop carries on.
                    db.insert(TABLE_MARKERS, null, values);
                }
            } catch (IOException e) {
                // Wrapped in an unchecked exception because onCreate cannot declare IOException.
                throw new IllegalStateException("Unable to load " + MARKERS_FILE, e);
            }
        }
    }

    public static boolean isContactStored(Context context, String phone) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // Matches the phone as exact text, so the same number written another way counts as a
            // different contact.
            Cursor cursor = helper.getReadableDatabase().query(TABLE_CONTACTS, new String[] { "_id" },
                    "phone = ?", new String[] { phone }, null, null, null);
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        } finally {
            // Closing in finally releases the database even when the query throws.
            helper.close();
        }
    }

    public static boolean addContact(Context context, Contact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("phone", contact.getPhoneNumber());
        values.put("email", contact.getEmail());
        values.put("photo_uri", contact.getPhotoUri());

        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // insert returns -1 on failure, which includes a phone number already stored.
            return helper.getWritableDatabase().insert(TABLE_CONTACTS, null, values) != -1;
        } finally {
            helper.close();
        }
    }

    public static boolean deleteContact(Context context, String phone) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // Because phone is UNIQUE, at most one row matches, so this is true only when that row
            // existed.
            return helper.getWritableDatabase().delete(TABLE_CONTACTS, "phone = ?", new String[] { phone }) > 0;
        } finally {
            helper.close();
        }
    }

    /**
     * All saved contacts, oldest first.
     */
    public static List<Contact> getContacts(Context context) {
        List<Contact> contacts = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            Cursor cursor = helper.getReadableDatabase().query(TABLE_CONTACTS,
                    new String[] { "name", "phone", "email", "photo_uri" }, null, null, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection above: name, phone, email, photo_uri.
                    contacts.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3)));
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return contacts;
    }

    /**
     * Markers inside the box from the south-west to the north-east corner, with id and position
     * only.
     */
    public static List<ClusterItem> getMarkers(Context context, double swLat, double neLat, double swLng,
                                               double neLng) {
        List<ClusterItem> markers = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // The bounds are bound as strings, but latitude and longitude are REAL columns, so
            // SQLite compares them as numbers. Both ranges are inclusive: sw (40.0, -80.0) and ne
            // (41.0, -79.0) select 40.0 ≤ latitude ≤ 41.0 and -80.0 ≤ longitude ≤ -79.0. If a
            // lower bound exceeds its upper bound, nothing matches.
            Cursor cursor = helper.getReadableDatabase().query(TABLE_MARKERS,
                    new String[] { "id", "latitude", "longitude" },
                    "latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?",
                    new String[] { String.valueOf(swLat), String.valueOf(neLat), String.valueOf(swLng),
                            String.valueOf(neLng) }, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    // Only id and position are read here; the remaining fields are filled only by
                    // getSingleMarker.
                    markers.add(new MarkerItem(cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2)));
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return markers;
    }

    /**
     * The marker with all its fields, or null when no marker has that id.
     */
    public static MarkerItem getSingleMarker(Context context, int id) {
        MarkerItem marker = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // MARKER_COLUMNS is selected in its declared order, so the indexes below follow it: 0
            // is id, 1 sgl_number, 2 and 3 the position, and 4 to 12 the remaining fields.
            Cursor cursor = helper.getReadableDatabase().query(TABLE_MARKERS, MARKER_COLUMNS, "id = ?",
                    new String[] { String.valueOf(id) }, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    // The position comes from indexes 2 and 3, because index 1 holds sgl_number.
                    marker = new MarkerItem(cursor.getInt(0), cursor.getDouble(2), cursor.getDouble(3));
                    marker.setSglNumber(cursor.getInt(1));
                    marker.setCoordinateType(cursor.getString(4));
                    marker.setCounty(cursor.getString(5));
                    marker.setWmu(cursor.getString(6));
                    marker.setAcres(cursor.getDouble(7));
                    marker.setNumberOfTracts(cursor.getInt(8));
                    marker.setTopography(cursor.getString(9));
                    marker.setPrimaryCoverTypes(cursor.getString(10));
                    marker.setGameSpecies(cursor.getString(11));
                    marker.setFurbearerSpecies(cursor.getString(12));
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return marker;
    }
}
