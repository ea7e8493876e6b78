/*
 * Keeps map points as rows of latitude and longitude text in one SQLite table and returns them as
 * Point objects. The nested SQLiteOpenHelper subclass creates the table when the database file is
 * first opened, and each public method gets its database from that one helper. addItem inserts a
 * row, asks getPointCount for the total and, above 60, calls deleteId to drop the lowest-id row,
 * so the table acts as a rolling history. Reads order on the autoincrement id, newest first.
 */
package info.zalritra.lbgooglemap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.zalritra.lbgooglemap.entity.Point;

import java.util.ArrayList;

/**
 * The database file is opened lazily, on the first getReadableDatabase or getWritableDatabase
 * call, not in the constructor.
 */
public class DBAdapter {
    /**
     * Database
     */
    private DatabaseHelper databaseHelper;

    public DBAdapter(Context contex) {
        databaseHelper = new DatabaseHelper(this, contex);
    }

    /**
     * Holds the schema constants every outer query is built from; onCreate runs only for a new
     * file, so renaming a column here does not change a table that already exists.
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        // Declaration Variables
        DBAdapter dbAdapter;
        private Context context;

        /**
         * Global
         */
        private static final String DATABASE_NAME = "db_points.sqlite";
        private static final int DATABASE_VERSION = 1;

        DatabaseHelper(DBAdapter dbAdapter, Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.dbAdapter = dbAdapter;
            this.context = context;
        }

        /**
         * Table point
         */

        private static final String TABLE_POINTS = "points";
        public static final String ID_POINT = "_id";
        public static final String LATITUDE_POINT = "latitude";
        public static final String LONGITUDE_POINT = "longitude";

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT stops ids from being reused after deletes, so ascending id order is
            // insertion order, which deleteId and the DESC reads rely on. Coordinates are TEXT, so
            // they come back as the exact strings stored.
            String sqlBuilder = "CREATE TABLE "
                    + TABLE_POINTS + " ("
                    + ID_POINT + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + LATITUDE_POINT + " TEXT,"
                    + LONGITUDE_POINT + " TEXT"
                    + ")";

            // Execute SQL
            db.execSQL(sqlBuilder);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public long addItem(String latitude, String longitude){
        long result = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(databaseHelper.LATITUDE_POINT, latitude);
        contentValues.put(databaseHelper.LONGITUDE_POINT, longitude);
        // insert returns the new row id, or -1 on failure; only a successful insert leads to the
        // size check below.
        result = db.insert(databaseHelper.TABLE_POINTS, null,contentValues);

        //Nếu thêm thành công thì ta sẽ kiểm tra dữ liệu đã lớn hơn 60 chưa nếu hơn chúng ta xóa vị trí cũ nhất
        if(result>-1 && getPointCount()>60){
            deleteId();
        }

        return result;
    }

    /**
     * Returns how many rows were removed, or -1 if the delete throws; new ids keep counting up
     * afterward because of AUTOINCREMENT.
     */
    public int deleteAll() {
        int result = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            result = db.delete(databaseHelper.TABLE_POINTS, null, null);
            return result;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Returns the number of rows removed, 0 when no row has that id, or -1 on an exception; the id
     * is bound as a parameter rather than joined into the SQL text.
     */
    public int deleteAtId(String id) {
        int result = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            result = db.delete(databaseHelper.TABLE_POINTS, DatabaseHelper.ID_POINT + " = ?",
                    new String[]{String.valueOf(id)});
            return result;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Removes the row with the smallest id, the oldest one; LIMIT 1 makes the loop run at most
     * once, and on an empty table nothing happens. Exceptions from the delete are swallowed and
     * the cursor is closed after the catch.
     */
    public void deleteId() {
        SQLiteDatabase dbSelect = databaseHelper.getReadableDatabase();
        Cursor query = dbSelect.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_POINTS + " ORDER BY " + DatabaseHelper.ID_POINT + " ASC LIMIT 1", null);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            while (query.moveToNext()) {
                int idIndex = query.getColumnIndex(DatabaseHelper.ID_POINT);
                String id = query.getString(idIndex);

                db.delete(databaseHelper.TABLE_POINTS, DatabaseHelper.ID_POINT + " = ?",
                        new String[]{String.valueOf(id)});
            }
        } catch (Exception ex) {
        }
        query.close();
    }

    /**
     * Returns up to the four newest points, newest first; fewer when the table holds fewer, and an
     * empty list when it holds none.
     */
    public ArrayList<Point> getListLimitPoints() {
        ArrayList<Point> listResult = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_POINTS + " ORDER BY " + DatabaseHelper.ID_POINT + " DESC LIMIT 4", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex(DatabaseHelper.ID_POINT);
                int latitudeIndex = cursor.getColumnIndex(DatabaseHelper.LATITUDE_POINT);
                int longitudeIndex = cursor.getColumnIndex(DatabaseHelper.LONGITUDE_POINT);
                String id = cursor.getString(idIndex);
                String latitude = cursor.getString(latitudeIndex);
                String longitude = cursor.getString(longitudeIndex);

                Point point = new Point();
                point.setId(id);
                point.setLatitude(latitude);
                point.setLongitude(longitude);

                listResult.add(point);
            }
            cursor.close();
        }
        return listResult;
    }

    /**
     * Same row mapping as getListLimitPoints but without a limit, so every row comes back, newest
     * first.
     */
    public ArrayList<Point> getListPoints() {
        ArrayList<Point> listResult = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_POINTS + " ORDER BY " + DatabaseHelper.ID_POINT + " DESC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex(DatabaseHelper.ID_POINT);
                int latitudeIndex = cursor.getColumnIndex(DatabaseHelper.LATITUDE_POINT);
                int longitudeIndex = cursor.getColumnIndex(DatabaseHelper.LONGITUDE_POINT);
                String id = cursor.getString(idIndex);
                String latitude = cursor.getString(latitudeIndex);
                String longitude = cursor.getString(longitudeIndex);

                Point point = new Point();
                point.setId(id);
                point.setLatitude(latitude);
                point.setLongitude(longitude);

                listResult.add(point);
            }
            cursor.close();
        }
        return listResult;
    }

    /**
     * Because _id is the primary key, the list holds one Point when the id exists and is empty
     * otherwise.
     */
    public ArrayList<Point> getObjectIdPoints(String id) {
        ArrayList<Point> listResult = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_POINTS + " where " + DatabaseHelper.ID_POINT + " = ?",
                new String[]{String.valueOf(id)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex(DatabaseHelper.ID_POINT);
                int latitudeIndex = cursor.getColumnIndex(DatabaseHelper.LATITUDE_POINT);
                int longitudeIndex = cursor.getColumnIndex(DatabaseHelper.LONGITUDE_POINT);
                String ids = cursor.getString(idIndex);
                String latitude = cursor.getString(latitudeIndex);
                String longitude = cursor.getString(longitudeIndex);

                Point point = new Point();
                point.setId(ids);
                point.setLatitude(latitude);
                point.setLongitude(longitude);

                listResult.add(point);
            }
            cursor.close();
        }
        return listResult;
    }

    /**
     * Counts rows with DatabaseUtils.queryNumEntries, then closes the database it got from the
     * helper; the next get...Database call opens it again.
     */
    public long getPointCount() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, DatabaseHelper.TABLE_POINTS);
        db.close();
        return count;
    }
}
