package oz.ropeskipper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens RopeSkipperDB with one Records table. Every public method opens the database and closes it
 * before returning.
 */
public class DAL extends SQLiteOpenHelper
{
	//Define the database and table.
	private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "RopeSkipperDB";
    private static final String TABLE_RECORDS = "Records";
    //Define table column names.
    private static final String KEY_ID = "Id";         
    private static final String IS_UPDATED = "IsUpDated"; 
    private static final String DATE_CREATED = "DateCreated"; 
    private static final String DURATION = "Duration"; 
    private static final String JUMPS = "Jumps";
    private static final String CALORIES = "Calories";
	
	public DAL(Context context,String name,SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	public DAL(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Call on DB creation.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//Execute the query to create the table.
		String CREATE_RECORDS_TABLE = "CREATE TABLE " + TABLE_RECORDS + " ("+KEY_ID + " INTEGER PRIMARY KEY, "+DATE_CREATED + " NUMERIC, "
                + DURATION + " INTEGER, "+ JUMPS + " INTEGER, "+ CALORIES + " REAL, "+ IS_UPDATED + " NUMERIC);";
        db.execSQL(CREATE_RECORDS_TABLE);
	}

	/**
	 * Call on version mismatching.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Raising DATABASE_VERSION runs this, which deletes every stored record before the table
		// is rebuilt.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDS);  
        // Create tables again
        onCreate(db);
	}
	
	public Record GetLastActivity()
	{
		SQLiteDatabase db = this.getReadableDatabase();          //Get Readable DB. 
		
		// Returns null when the table is empty; the newest record is chosen by DateCreated.
		Cursor cursor = db.rawQuery("select * from Records order by DateCreated desc limit 1", null);
		Record rec=null;
		if (cursor != null && cursor.moveToFirst()) //If there are results.
		{
			rec=FillRecord(cursor);
    	}
		
		cursor.close();
		db.close(); // Closing database connection.
		return rec;
	}
	
	private Record FillRecord(Cursor cursor)
	{
		// Column indexes follow the CREATE TABLE order: Id, DateCreated, Duration, Jumps,
		// Calories, IsUpdated. Adding or reordering columns breaks this.
		return new Record(cursor.getLong(0), cursor.getLong(1), Long.parseLong(cursor.getString(2)),cursor.getLong(3),cursor.getDouble(4),cursor.getInt(5)!=0);
	}
	
	 // Get all records and return them in a list.
    public List<Record> GetAllRecords() 
    {
        List<Record> records = new ArrayList<Record>();      //List to return.
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_RECORDS +" order by DateCreated desc";

        SQLiteDatabase db = this.getWritableDatabase();          //Get Writable DB.
        Cursor cursor = db.rawQuery(selectQuery, null);          // Get  Records.

        // Looping through all found rows and adding to list.
        if (cursor.moveToFirst()) 
        {
            do 
            {
            	Record rec=FillRecord(cursor);
                // Adding record to list
                records.add(rec);
            } while (cursor.moveToNext());
        }

        // return the list of records.
        cursor.close();
        db.close(); // Close database connection.
        return records;
    }
	
	public void AddRecord(Record rec)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values= FillValues(rec);
		db.insert(TABLE_RECORDS, null, values);
		db.close();
	}
	
	private ContentValues FillValues(Record rec)
	{
		//Prepare the Insert values.
		ContentValues values = new ContentValues();
		values.put(DATE_CREATED, rec.DateCreated);
		values.put(DURATION, rec.Duration);
		values.put(JUMPS, rec.Jumps);
		values.put(CALORIES, rec.Calories);
		values.put(IS_UPDATED, rec.IsUpdated);
		return values;
	}
	
	public int UpdateRecord(Record rec)
	{
		SQLiteDatabase db = this.getWritableDatabase();          //Get Writable DB.
		
		ContentValues values=FillValues(rec);
		// update the record
		int res=db.update(TABLE_RECORDS, values, KEY_ID + " = ?", new String[] { String.valueOf(rec.Id) });
		db.close();
		return res;
	}
}
