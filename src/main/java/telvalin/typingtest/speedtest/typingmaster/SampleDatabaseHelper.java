package telvalin.typingtest.speedtest.typingmaster;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt SQLite file from assets, copied once into the app's databases folder. Version
 * 1 with empty onCreate/onUpgrade, so the schema is whatever the file holds.
 */
public class SampleDatabaseHelper extends SQLiteOpenHelper 
{
	//The Android's default system path of your application database.
		private static String dbPath = "";		
		private static String dbName = "sampleData4.db";
		private final Context context;
		public SampleDatabaseHelper(Context context) {
			super(context, dbName, null, 1);
		    this.context = context; 
		    // dbPath is static and set here, so an instance must be constructed before any path is
		    // used.
		    dbPath=context.getDatabasePath(dbName).getParent()+"/";
		}	

		/**
		 * Creates a empty database on the system and rewrites it with your own database.
		 * */
		public void prepareDatabase() throws IOException
		{
			boolean dbExist = databaseExists();			
	        if(!dbExist){
	        	//By calling this method an empty database will be created into the default system path
	        	//of your application so we are gonna be able to overwrite that database with our database.
	        	this.getReadableDatabase();
	            try {
					copyDatabaseFromAssets();
				} catch (Exception e) {
					// copyDatabaseFromAssets handles IOException itself, so only unchecked
					// exceptions reach here. They become an Error that propagates to the caller.
					throw new Error("Error copying database");
				}
	        }	
		}
		/**
		 * Check if the database already exist to avoid re-copying the file each time you open the application.
		 * @return true if it exists, false if it doesn't
		 */
		private boolean databaseExists() 
		{
			// Any SQLiteException, such as a missing file, counts as absent and leads to a fresh
			// copy.
			SQLiteDatabase checkDB = null;
			try{
				String myPath = dbPath + dbName;
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			}catch(SQLiteException e){
				e.toString();
			}
			if(checkDB != null){
				checkDB.close();
			}
			return  checkDB != null;			
		}		
		
		/**
		 * Copies your database from your local assets-folder to the just created empty database in the
		 * system folder, from where it can be accessed and handled.
		 * This is done by transferring byte stream.
		 * */
		private void copyDatabaseFromAssets() 
		{			
			// Copies in 1 KB chunks until read returns -1.
			byte[] buffer = new byte[1024];
	    	try {
				InputStream myInput = context.getAssets().open(dbName);   	 
		    	//Open the empty db as the output stream
		    	OutputStream myOutput =  new FileOutputStream(dbPath + dbName);		    	
		    	int length;
			    while ((length = myInput.read(buffer)) > 0){
			    	myOutput.write(buffer,0,length);
			    }			    
			    //Close the streams
				myOutput.close();
				myOutput.flush();
				myInput.close();			    
		    	} catch (IOException e) {
					e.printStackTrace();
		    	}			   
		}		
		
		/**
		 * Never throws: the handle is closed again at once and any exception is swallowed.
		 */
		public void openExistingDatabase() {			
			try {				
				String myPath = dbPath + dbName;				
				SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY).close();
			} catch (Exception e) 
			  {}
		}
		
	 @Override
	    public void onCreate(SQLiteDatabase db)
	    {
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	    {
	    }

	    @Override
	    public void onOpen(SQLiteDatabase db)
	    {
	        super.onOpen(db);
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) db.disableWriteAheadLogging(); //Disables write-ahead logging for the database.
	    }
	    
	    /**
	     * Values are bound as parameters. Returns true whenever execSQL does not throw.
	     */
	    public boolean insertRecord(String correctWord, String wrongWord,String typingSpeed,String accuracy, 
	    String name, String date,String originalData,String enteredData,String testDuration,String testMode)
	    {
	        SQLiteDatabase db = this.getWritableDatabase();
db.execSQL("insert into testRecords"+
	    		 "(correctWord,wrongWord,typingSpeed,accuracy,name,date,originalData,enteredData,testDuration,testMode) values(?,?,?,?,?,?,?,?,?,?)",
	    		 new Object[]{correctWord,wrongWord,typingSpeed,accuracy,name,date,originalData,
	    		 enteredData,testDuration,testMode});
	        return true;
	    }
	    
	    public boolean deleteRecord(String recordID)
	    {
	    	SQLiteDatabase db = this.getWritableDatabase();	    	
	    	db.execSQL("delete from `testRecords` where recordID="+recordID);
	    	return true;
	    }
	    
	    
	    /**
	     * The caller owns the returned cursor and must close it. Rows are ordered by the date
	     * column, newest first.
	     */
	    public Cursor getAllRecords()
	    {
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	Cursor c = db.rawQuery("SELECT * FROM `testRecords` order by date desc",null);
	    	return c;
	    }
	    
	    
	    
	    /**
	     * Returns an empty string when no row has this serial. The database is closed after
	     * reading, and the next getReadableDatabase reopens it. The other getters follow the same
	     * rule.
	     */
	    public String getWord(int serialNumberID){
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor cursor = db.rawQuery("select wordStr" + " from sampleData where serialNo = " + serialNumberID, null);
	    	String Question = new String();	    			    	
	    	if (cursor.moveToFirst()) {
	    	    Question = cursor.getString(cursor.getColumnIndex("wordStr")); 
	    	}
	    	cursor.close();
	    	db.close();
	    	return Question;
	    }
	    
	    public String getCharStr(int serialNumberID){
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor cursor = db.rawQuery("select charStr" + " from sampleData where serialNo = " + serialNumberID, null);
	    	String Question = new String();	    			    	
	    	if (cursor.moveToFirst()) {
	    	    Question = cursor.getString(cursor.getColumnIndex("charStr")); 
	    	}
	    	cursor.close();
	    	db.close();
	    	return Question;
	    }
	    
	    public String getEasyParagraph(int serialNumberID){
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor cursor = db.rawQuery("select paraStrEasy" + " from sampleData where serialNo = " + serialNumberID, null);
	    	String Question = new String();	    			    	
	    	if (cursor.moveToFirst()) {
	    	    Question = cursor.getString(cursor.getColumnIndex("paraStrEasy")); 
	    	}
	    	cursor.close();
	    	db.close();
	    	return Question;
	    }
	    
	    public String getMediumParagraph(int serialNumberID){
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor cursor = db.rawQuery("select paraStrMedium" + " from sampleData where serialNo = " + serialNumberID, null);
	    	String Question = new String();	    			    	
	    	if (cursor.moveToFirst()) {
	    	    Question = cursor.getString(cursor.getColumnIndex("paraStrMedium")); 
	    	}
	    	cursor.close();
	    	db.close();
	    	return Question;
	    }
	    
	    
public String getHardParagraph(int serialNumberID){
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor cursor = db.rawQuery("select paraStrHard" + " from sampleData where serialNo = " + serialNumberID, null);
	    	String Question = new String();	    			    	
	    	if (cursor.moveToFirst()) {
	    	    Question = cursor.getString(cursor.getColumnIndex("paraStrHard")); 
	    	}
	    	cursor.close();
	    	db.close();
	    	return Question;
	    }
}
