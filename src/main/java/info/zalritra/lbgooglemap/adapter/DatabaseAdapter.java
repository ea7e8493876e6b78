/*
 * Stores and reads two kinds of history in the SQLite database "location_history". Table HISTORY
 * holds routes as start and end addresses plus four coordinates kept as text. Table history2 holds
 * name and time pairs. Both insert methods write a row and then trim their table back to a cap: 15
 * rows for HISTORY and 60 for history2. The list readers return rows newest first by ordering on
 * the AUTOINCREMENT _id. The nested HelperDatabase creates both tables and rebuilds them whenever
 * the schema version changes.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.zalritra.lbgooglemap.entity.History;
import info.zalritra.lbgooglemap.entity.History2;

import java.util.ArrayList;

public class DatabaseAdapter {
    /**
     * Opens the database lazily: getReadableDatabase and getWritableDatabase create or upgrade it
     * on first use through the helper's onCreate and onUpgrade.
     */
    private HelperDatabase helper;

    public DatabaseAdapter(Context context) {
        this.helper = new HelperDatabase(context);
    }

    /**
     * Counts HISTORY rows by running a full select and reading the cursor size. Any exception is
     * swallowed and reported as 0, which keeps insertHistory from trimming.
     */
    private int countItemHistories(){
        int _countItem = 0;

        try{
            SQLiteDatabase database = helper.getReadableDatabase();
            String sql = "SELECT *FROM "+HelperDatabase.TABLE_NAME+";";
            Cursor cursor = database.rawQuery(sql,null);
            if(cursor != null){
                _countItem = cursor.getCount();
                cursor.close();
            }
        }catch (Exception ex){}

        return _countItem;
    }

    /**
     * Coordinates arrive as strings and are stored as text. getHistory later parses them with
     * Double.valueOf, so they must be numeric strings for the read to succeed.
     */
    public long insertHistory(String startAddress,String endAddress,String start_latitude,String start_longtitude,String end_latitude,String end_longtitude){

        SQLiteDatabase database = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(HelperDatabase.START_ADDRESS,startAddress);
        values.put(HelperDatabase.END_ADDRESS,endAddress);
        values.put(HelperDatabase.START_LATITUDE,start_latitude);
        values.put(HelperDatabase.START_LONGITUDE,start_longtitude);
        values.put(HelperDatabase.END_LATITUDE,end_latitude);
        values.put(HelperDatabase.END_LONGITUDE,end_longtitude);

        // insert returns -1 when the row cannot be written, for example when a coordinate is null
        // and breaks its not-null column. No trimming happens in that case.
        long insertID = database.insert(HelperDatabase.TABLE_NAME,null,values);

        if(insertID > -1){
            // Trims only when the count exceeds 15. With 15 rows already stored, the next insert
            // makes 16, so deleteFirst removes one row and the table is back to 15.
            if(countItemHistories() > 15){
                deleteFirst();
            }
        }

        return insertID;
    }

    public int deleteFirst(){
        int numberItemDeleted = -1;
        SQLiteDatabase database = helper.getWritableDatabase();

        // The query has no ORDER BY, so the deleted row is whichever one the cursor returns first.
        Cursor cursor = database.query(HelperDatabase.TABLE_NAME,null,null,null,null,null,null);
        if(cursor.moveToFirst()){
            String id = cursor.getString(cursor.getColumnIndex(HelperDatabase.ID));

            // Returns the number of rows deleted, or -1 when the table is empty and moveToFirst
            // fails.
            numberItemDeleted = database.delete(HelperDatabase.TABLE_NAME,HelperDatabase.ID+"=?",new String[]{id});
        }
        cursor.close();

        return numberItemDeleted;
    }

    /**
     * Deletes the history2 row with the lowest _id, the oldest entry. When history2 is empty,
     * nothing is deleted.
     */
    public void deleteId() {
        SQLiteDatabase database = helper.getReadableDatabase();
        // Ascending order with LIMIT 1 yields at most one row, so the loop below deletes a single
        // row at most.
        Cursor cursor = database.rawQuery("SELECT * FROM history2 ORDER BY "
                + HelperDatabase.ID + " ASC LIMIT 1",null);

        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(HelperDatabase.ID));
                writableDatabase.delete("history2", HelperDatabase.ID + " = ?",
                        new String[]{String.valueOf(id)});
            }
        }catch (Exception ex){}
        cursor.close();
    }

    /**
     * Counts rows in history2.
     */
    public long getEntryCount() {
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(sqLiteDatabase, "history2");
        sqLiteDatabase.close();
        return count;
    }

    /**
     * The id is bound as a parameter. The result is the number of rows removed, which is 0 when no
     * HISTORY row has that _id.
     */
    public int deleteHistoryID(String id){
        int numberItemDeleted = -1;

        SQLiteDatabase database = helper.getWritableDatabase();

        numberItemDeleted = database.delete(HelperDatabase.TABLE_NAME,HelperDatabase.ID+"=?",new String[]{id});

        return numberItemDeleted;
    }


    /**
     * Clears only history2; HISTORY rows stay. Returns the number of rows deleted, or -1 if the
     * delete throws.
     */
    public int deleteAll(){
        SQLiteDatabase database = helper.getWritableDatabase();
        int numberItemDeleted = -1;

        try {
            numberItemDeleted = database.delete("history2", null, null);
        }catch (Exception ex){}

        return numberItemDeleted;
    }

    public ArrayList<History> getHistory(){
        ArrayList<History> histories = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            // Descending _id puts the most recently inserted route first, because AUTOINCREMENT
            // ids only grow.
            String sql = "SELECT * FROM "+HelperDatabase.TABLE_NAME+" ORDER BY " + HelperDatabase.ID + " DESC";

            cursor = database.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                History _history = new History();
                _history.set_id(cursor.getString(cursor.getColumnIndex(HelperDatabase.ID)));
                _history.setStartName(cursor.getString(cursor.getColumnIndex(HelperDatabase.START_ADDRESS)));
                _history.setEndName(cursor.getString(cursor.getColumnIndex(HelperDatabase.END_ADDRESS)));

                // Double.valueOf throws on a null or non-numeric coordinate. The catch below then
                // ends the loop, and the caller gets only the rows read before that point.
                _history.setStartLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(HelperDatabase.START_LATITUDE))));
                _history.setStartLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(HelperDatabase.START_LONGITUDE))));
                _history.setEndLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(HelperDatabase.END_LATITUDE))));
                _history.setEndLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(HelperDatabase.END_LONGITUDE))));

                histories.add(_history);
            }
        }catch (Exception ex){
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return histories;
    }

    /**
     * Inserts into history2. Above 60 entries, deleteId drops the oldest one.
     */
    public long addItem(String name, String time){
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("time", time);

        long lastId = database.insert("history2", null, values);
        if (lastId > -1){
            // With 60 rows stored, an insert makes 61, so deleteId removes one row and the count
            // returns to 60.
            if (getEntryCount() > 60){
                deleteId();
            }
        }
        return lastId;
    }

    /**
     * Reads every history2 row, newest first, into History2 objects that carry the id, name and
     * time as strings.
     */
    public ArrayList<History2> getListHistory(){
        ArrayList<History2> histories = new ArrayList<>();

        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM history2 ORDER BY " + HelperDatabase.ID + " DESC";
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor != null){
           while (cursor.moveToNext()){
               int idCol =  cursor.getColumnIndex(HelperDatabase.ID);
               int nameCol = cursor.getColumnIndex("name");
               int timeCol = cursor.getColumnIndex("time");

               String idValue = cursor.getString(idCol);
               String nameValue = cursor.getString(nameCol);
               String timeValue = cursor.getString(timeCol);

               History2 history = new History2();
               history.setId(idValue);
               history.setName(nameValue);
               history.setTime(timeValue);

               histories.add(history);
           }
           cursor.close();
        }
        return histories;
    }

    public ArrayList<History2> getListLimitHistory(){
        ArrayList<History2> histories = new ArrayList<>();

        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM history2"
                + " ORDER BY " + HelperDatabase.ID + " DESC LIMIT 7";
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor != null){
            while (cursor.moveToNext()){
                int idCol =  cursor.getColumnIndex(HelperDatabase.ID);
                int nameCol = cursor.getColumnIndex("name");
                int timeCol = cursor.getColumnIndex("time");

                String idValue = cursor.getString(idCol);
                String nameValue = cursor.getString(nameCol);
                String timeValue = cursor.getString(timeCol);

                History2 history = new History2();
                history.setId(idValue);
                history.setName(nameValue);
                history.setTime(timeValue);

                histories.add(history);
            }
            cursor.close();
        }
        return histories;
    }

    /**
     * _id is the primary key, so the list holds one entry when the id exists and is empty
     * otherwise.
     */
    public ArrayList<History2> getObjectIdHistory(String id){
        ArrayList<History2> histories = new ArrayList<>();

        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM history2 where " + HelperDatabase.ID + " = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{id});

        if (cursor != null){
            while (cursor.moveToNext()){
                int idCol =  cursor.getColumnIndex(HelperDatabase.ID);
                int nameCol = cursor.getColumnIndex("name");
                int timeCol = cursor.getColumnIndex("time");

                String idValue = cursor.getString(idCol);
                String nameValue = cursor.getString(nameCol);
                String timeValue = cursor.getString(timeCol);

                History2 history = new History2();
                history.setId(idValue);
                history.setName(nameValue);
                history.setTime(timeValue);

                histories.add(history);
            }
            cursor.close();
        }
        return histories;
    }

    /**
     * Owns the schema for both tables. SQLiteOpenHelper calls onCreate when the database file is
     * first created, and onUpgrade when VERSION_CODE is greater than the version stored in the
     * file.
     */
    class HelperDatabase extends SQLiteOpenHelper{
        private static final String ID = "_id";
        private static final String START_ADDRESS = "START_ADDRESS";
        private static final String END_ADDRESS = "END_ADDRESS";
        private static final String START_LATITUDE = "START_LATITUDE";
        private static final String START_LONGITUDE = "START_LONGITUDE";
        private static final String END_LATITUDE = "END_LATITUDE";
        private static final String END_LONGITUDE = "END_LONGITUDE";
        private static final String TABLE_NAME = "HISTORY";

        private static final String CREATE_TABLE2 = "CREATE TABLE history2 (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,time TEXT)";

        private static final String DATABASE_NAME = "location_history";
        /**
         * Raising this number makes onUpgrade drop and recreate both tables on the next open,
         * discarding every stored row.
         */
        private static final int VERSION_CODE = 4;
        private Context context;

        private final String DROP_TABLE = "DROP TABLE IF EXISTS "+TABLE_NAME;
        private final String DROP_TABLE2 = "DROP TABLE IF EXISTS history2";

        /**
         * The four coordinate columns are not null, so an insert that lacks any of them fails and
         * returns -1.
         */
        private static final String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+
                "("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                START_ADDRESS+" text,"+END_ADDRESS+" text,"+
                START_LATITUDE+" varchar(100) not null,"+
                START_LONGITUDE+" varchar(100) not null,"+
                END_LATITUDE+" varchar(100) not null,"+
                END_LONGITUDE+" varchar(100) not null"+")";

        public HelperDatabase(Context context) {
            super(context, DATABASE_NAME, null, VERSION_CODE);
            this.context = context;
        }
        @Override
        public void onCreate(SQLiteDatabase database) {
            // Both statements share one try. If creating history2 throws, HISTORY is never
            // created, and the exception does not reach the caller.
            try {
                database.execSQL(CREATE_TABLE2);
                database.execSQL(CREATE_TABLE);
            }catch (Exception ex){
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            try{
                // An upgrade from any older version drops both tables and then rebuilds them
                // through onCreate.
                database.execSQL(DROP_TABLE);
                database.execSQL(DROP_TABLE2);
                onCreate(database);
            }catch (Exception ex){
            }
        }
    }
}
