/*
 * Wraps one SQLite database, campusdb, which holds a participant table of registrations. Callers
 * construct it, call open() to set the shared mDb handle, then insert, fetch or delete, and
 * finally call close(). mDb is null until open() runs. The inner DbHelper creates the table the
 * first time the file is opened, and ParticipantsMetaData supplies the table and column names.
 */
package zenroto.org.campuslife;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CampusLifeDatabase {
    SQLiteDatabase mDb;
    Context mContext;
    DbHelper mDbHelper;

    private static final String DB_NAME = "campusdb";
    private static final int DB_VERSION = 1;
    /**
     * activityid has no declared type, so SQLite gives it no type affinity and stores values as
     * passed. Every other column except _id is declared not null.
     */
    private static final String PARTICIPANTS_TABLE_CREATE= "CREATE TABLE IF NOT EXISTS participant (_id integer primary key autoincrement, name text not null, lastname text not null,phone text not null, email text not null,itccode text not null,activityid)";


    public CampusLifeDatabase(Context ctx){
        mContext = ctx;
        // No cursor factory is passed, so SQLiteOpenHelper uses its default, and the database file
        // is not opened until open() calls getWritableDatabase.
        mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);

    }


    public void open(){
        // The first call creates the file and runs DbHelper.onCreate, and later calls open the
        // existing file.
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close(){
        mDb.close();
    }


    /**
     * The returned ContentValues reflect only the input: the row id, or the -1 that insert gives
     * on failure, is not passed back to the caller.
     */
    public ContentValues insertParticipant(String name, String lastname, String phone,String email,String itccode,String activityid){
        ContentValues cv = new ContentValues();
        cv.put(ParticipantsMetaData.PARTICIPANT_NAME_KEY, name);
        cv.put(ParticipantsMetaData.PARTICIPANT_LASTNAME_KEY, lastname);
        cv.put(ParticipantsMetaData.PARTICIPANT_PHONE_KEY, phone);
        cv.put(ParticipantsMetaData.PARTICIPANT_EMAIL_KEY,email);
        cv.put(ParticipantsMetaData.PARTICIPANT_ITCCODE_KEY,itccode);
        cv.put(ParticipantsMetaData.PARTICIPANT_ACTIVITYID_KEY,activityid);
        mDb.insert(ParticipantsMetaData.PARTICIPANTS_TABLE, null, cv);
        return cv;
    }

    public Cursor fetchParticipants(){
        // Returns all columns and all rows in no set order, and the caller owns the returned
        // cursor.
        return mDb.query(ParticipantsMetaData.PARTICIPANTS_TABLE,null, null, null, null, null, null);
    }

    public int deleteAll(){
        // With a null where-clause, every participant row is deleted.
        return mDb.delete(ParticipantsMetaData.PARTICIPANTS_TABLE,null,null);
    }

    private class DbHelper extends SQLiteOpenHelper{
        public DbHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }


        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(PARTICIPANTS_TABLE_CREATE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
        }
    }

    /**
     * These names must match the CREATE statement above, since ContentValues keys are used as
     * column names.
     */
    static class ParticipantsMetaData{
        static final String PARTICIPANTS_TABLE = "participant";
        static final String ID = "_id";
        static final String PARTICIPANT_NAME_KEY = "name";
        static final String PARTICIPANT_LASTNAME_KEY = "lastname";
        static final String PARTICIPANT_PHONE_KEY = "phone";
        static final String PARTICIPANT_EMAIL_KEY = "email";
        static final String PARTICIPANT_ITCCODE_KEY = "itccode";
        static final String PARTICIPANT_ACTIVITYID_KEY = "activityid";
    }
}
