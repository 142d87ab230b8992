/*
 * Keeps a local SQLite table of rewarded install offers and moves each row through a state
 * sequence. ChargeInsertItems stores offers from a server list, ChargeClicked marks a row clicked,
 * ChargeCheckInstalled advances clicked rows whose package is now installed, and
 * ChargeCheckCompleted advances those rows again and sums their points. Every static helper opens
 * its own ChargeDatabase, works through the private update methods, and closes it in a finally
 * block. msTestMode and msPlatform pick the database file, so set them before any instance is
 * created.
 */
package com.evvolia.door;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChargeDatabase 
{
    private final static String TAG	= "EvvoliaChargeDatabase";
    //테스트로 사용할 db를 설정
    public static boolean msTestMode		= false;
    //테스트로 사용할 platform을 설정
    public static int msPlatform = 0;
	
    /**
     * The file name is this base name (or the test one) with msPlatform appended; for example,
     * msPlatform 2 in normal mode opens "_mb_cga.dat2", so each platform value gets its own file.
     */
    private static final String DATABASE_NAME = "_mb_cga.dat";
	private static final String DATABASE_NAME_TEST = "_mb_cga_t.dat";
    private static final int    DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "t_charge";
    public static final String _COL_ID			= "_id";
    public static final String _COL_PLATFORM	= "f_platform";
    public static final String _COL_AGELIMIT	= "f_agelimit";
    public static final String _COL_ENABLE		= "f_enable";
    public static final String _COL_ADSKIND		= "f_adskind";
    public static final String _COL_COMMAND		= "f_command";
    public static final String _COL_TITLE		= "f_title";
    public static final String _COL_INFO		= "f_info";
    public static final String _COL_POINT		= "f_point";
    public static final String _COL_PACKAGE		= "f_package";
    public static final String _COL_IMAGEFILE	= "f_imagefile";
    public static final String _COL_STATE		= "f_state";
    /**
     * Rows normally move NONE, then CLICKED, CHECKED and COMPLETE; PREINSTALL is set only at
     * insert time for packages already on the device, and no shown helper advances it.
     */
    public static final int STATE_NONE			= 0;
    public static final int STATE_CLICKED		= 1;
    public static final int STATE_CHECKED		= 2;
    public static final int STATE_COMPLETE		= 3;
    public static final int STATE_PREINSTALL	= 4;
    /**
     * Sorts by state ascending, then points descending, then id; with rows (id 5, state 0, 10
     * pts), (id 3, state 0, 50 pts) and (id 1, state 1), the order is 3, 5, 1.
     */
    private static final String ORDER_BY		= "f_state, f_point DESC , _id";
    /**
     * Both queries use this projection, so callers can read every column by name through
     * getColumnIndex.
     */
    private static final String[] CHARGE_COLUMNS = { 
        _COL_ID,
        _COL_PLATFORM,
        _COL_AGELIMIT,
        _COL_ENABLE,
        _COL_ADSKIND,
        _COL_COMMAND,
        _COL_TITLE,
        _COL_INFO,
        _COL_POINT,
        _COL_PACKAGE,
        _COL_IMAGEFILE,
        _COL_STATE,
    };

    /**
     * Only close() releases the helper, and with it mDb, so each instance must be closed after
     * use.
     */
    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDb;
    
    /**
     * Opening the database here creates the table through onCreate the first time the file is
     * opened.
     */
    public ChargeDatabase(Context context, boolean bReadOnly) 
    {
        mDatabaseHelper = new DatabaseHelper(context);
        if (bReadOnly)
        	mDb = mDatabaseHelper.getReadableDatabase();
        else
        	mDb = mDatabaseHelper.getWritableDatabase();
    }
    
    /**
     * Closing the helper also closes mDb; the instance cannot be used again afterwards.
     */
    public void close() {
        mDatabaseHelper.close();
    }
    
    private class DatabaseHelper extends SQLiteOpenHelper 
    {
        public DatabaseHelper(Context context) 
        {
            // msTestMode and msPlatform are read here, so changing them later does not affect an
            // already open instance.
            super(context, (msTestMode?DATABASE_NAME_TEST:DATABASE_NAME)+msPlatform, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            createChargeTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            // Drops and recreates the table, losing all row states, only when the target version
            // is not 1.
            if (newVersion != 1)
            {
                Log.w(TAG, "Database upgrade from old: " + oldVersion + " to: " + newVersion);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                createChargeTable(db);
            }
        }
        
		private void createChargeTable(SQLiteDatabase db)
		{
			// State defaults to 0 (STATE_NONE), so an insert without a state column starts the row
			// at the first state.
			db.execSQL("CREATE TABLE " + TABLE_NAME + "("
					+ _COL_ID	+ " INTEGER PRIMARY KEY, "
	                + _COL_PLATFORM	+ " INTEGER, "
	                + _COL_AGELIMIT	+ " INTEGER, "
	                + _COL_ENABLE	+ " INTEGER, "
	                + _COL_ADSKIND	+ " INTEGER, "
	                + _COL_COMMAND	+ " TEXT, "
	                + _COL_TITLE	+ " TEXT, "
	                + _COL_INFO		+ " TEXT, "
	                + _COL_POINT	+ " INTEGER, "
	                + _COL_PACKAGE	+ " TEXT, "
	                + _COL_IMAGEFILE	+ " TEXT, "
	                + _COL_STATE	+ " INTEGER DEFAULT 0 "
					+ ")");				
		}
    }
    
    
    /**
     * getApplicationInfo throws when the package is unknown; the catch turns that, and any other
     * failure, into false.
     */
    public static boolean ChargeIsInstalled(Context context, String packagename)
    {
    	try {
    		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packagename, 0);
    		if (ai!=null)
    			return true;
    	}
    	catch(Exception ex) {
    	}
    	return false;
    }
    
    
    /**
     * The web-service call runs first, so if it throws, the local row is not marked clicked; when
     * update is false, only the remote call is made.
     */
    public static int ChargeClicked(final Context context, final int id, final int kind, final String command, final boolean update)
    {
		ChargeDatabase charges = null;
    	int ret = 0;
    	try {
    		WSEvvoliaDoor.ChargeClicked(context, id, kind, command);
			if (update) {
    			charges = new ChargeDatabase(context, false);
    			charges.updateClicked(id);
			}
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	finally {
    		if (charges!=null)
    			charges.close();
    	}
    	return ret;
    }
    
    /**
     * Advances each CHECKED row whose package is still installed to COMPLETE and returns the sum
     * of those rows' points; for example, two such rows worth 30 and 20 points give 50.
     */
    public static int ChargeCheckCompleted(Context context)
    {
    	int ret = 0;
		ChargeDatabase charges = null;
		Cursor cs = null;
    	try {
    		charges = new ChargeDatabase(context, false);
    		cs = charges.queryAllChargeItems();
			final int colPACKAGE = cs.getColumnIndex(ChargeDatabase._COL_PACKAGE);
			final int colPOINT = cs.getColumnIndex(ChargeDatabase._COL_POINT);
			final int colSTATE = cs.getColumnIndex(ChargeDatabase._COL_STATE);
			final int colID = cs.getColumnIndex(ChargeDatabase._COL_ID);
			while(cs.moveToNext()) {
				// Rows in other states, including PREINSTALL and COMPLETE, are skipped, so a row
				// is counted at most once here.
				if (cs.getInt(colSTATE)==ChargeDatabase.STATE_CHECKED) {
					if (ChargeIsInstalled(context, cs.getString(colPACKAGE))) {
						ret+=cs.getInt(colPOINT);
						final int id = cs.getInt(colID);
						// The update is by id on the same table while the cursor is still open;
						// the row has already been read, so its points are in ret.
						charges.updateComplete(id);
					}
				}
			}
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	finally {
			if (cs!=null)
				cs.close();
    		if (charges!=null)
    			charges.close();
    	}
    	return ret;
    }
    
    
    /**
     * Advances each CLICKED row whose package is now installed to CHECKED, adds its points to the
     * result, and reports its id on a background thread.
     */
    public static int ChargeCheckInstalled(Context context)
    {
    	int ret = 0;
		ChargeDatabase charges = null;
		Cursor cs = null;
    	try {
    		charges = new ChargeDatabase(context, false);
    		cs = charges.queryAllChargeItems();
			final int colPACKAGE = cs.getColumnIndex(ChargeDatabase._COL_PACKAGE);
			final int colPOINT = cs.getColumnIndex(ChargeDatabase._COL_POINT);
			final int colSTATE = cs.getColumnIndex(ChargeDatabase._COL_STATE);
			final int colID = cs.getColumnIndex(ChargeDatabase._COL_ID);
			while(cs.moveToNext()) {
				if (cs.getInt(colSTATE)==ChargeDatabase.STATE_CLICKED) {
					if (ChargeIsInstalled(context, cs.getString(colPACKAGE))) {
						ret += cs.getInt(colPOINT);
						final int id = cs.getInt(colID);
						charges.updateInstalled(id);
						// The log call runs on its own thread so a slow network call does not
						// delay the loop; the local state change above happens whether or not it
						// succeeds.
						new Thread(new Runnable() {
							public void run() 
							{
								WSEvvoliaDoor.EvvoliaChargeReceiveLog(id);
							}
						}).start();
					}
				}
			}
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	finally {
			if (cs!=null)
				cs.close();
    		if (charges!=null)
    			charges.close();
    	}
    	return ret;
    }
    
	/**
	 * chargeList must be non-null, since its field is read; a null chargeList throws inside the
	 * try and is caught and printed.
	 */
	public static void ChargeInsertItems(Context context, WSEvvoliaDoor.MX_CHARGELIST chargeList)
	{
		ChargeDatabase charges = null;
		try {
			charges = new ChargeDatabase(context, false);
			charges.insertItems(context, chargeList.CHARGELIST);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (charges!=null)
				charges.close();
		}
	}  

    /**
     * The id is concatenated into the WHERE clause; an id with no row updates nothing.
     */
    private void updateClicked(int nID)
    {
		ContentValues args = new ContentValues();
		args.put(_COL_STATE, STATE_CLICKED);
		mDb.update(TABLE_NAME, args, _COL_ID+" = "+nID, null);
    }

    /**
     * Despite the name, sets STATE_CHECKED, which is the state ChargeCheckCompleted looks for.
     */
    private void updateInstalled(int nID)
    {
		ContentValues args = new ContentValues();
		args.put(_COL_STATE, STATE_CHECKED);
		mDb.update(TABLE_NAME, args, _COL_ID+" = "+nID, null);
    }

    private void updateComplete(int nID)
    {
		ContentValues args = new ContentValues();
		args.put(_COL_STATE, STATE_COMPLETE);
		mDb.update(TABLE_NAME, args, _COL_ID+" = "+nID, null);
    }

    /**
     * A null list leaves the table untouched, so existing rows are kept when the server returns
     * nothing.
     */
    private void insertItems(Context context, WSEvvoliaDoor.MX_CHARGE[] list)
    {
    	if (list!=null)
    	{
			try
			{
				// Only rows never clicked are removed; rows that have progressed survive a refresh
				// and keep their state.
				mDb.delete(TABLE_NAME, _COL_STATE+" = "+STATE_NONE, null);
				for (WSEvvoliaDoor.MX_CHARGE item : list) 
				{
					// 충전형 광고(ADSKIND 3)만 저장
					if (item.ADSKIND == WSEvvoliaDoor.ADSKIND_ITEM )
					{
						// Ids still in the table after the delete are not reinserted, so their
						// state and stored fields stay as they were.
						if (queryHasItem(item.ID)==false)
						{
							ContentValues args = new ContentValues();
							args.put(_COL_ID, item.ID);
							args.put(_COL_PLATFORM, item.PLATFORM);
							args.put(_COL_AGELIMIT, item.AGELIMIT);
							args.put(_COL_ENABLE, item.ENABLE);
							args.put(_COL_ADSKIND, item.ADSKIND);
							args.put(_COL_COMMAND, item.COMMAND);
							args.put(_COL_TITLE, item.TITLE);
							args.put(_COL_INFO, item.INFO);
							args.put(_COL_POINT, item.POINT);
							args.put(_COL_PACKAGE, item.PACKAGE);
							args.put(_COL_IMAGEFILE, item.IMAGEFILE);
							
							// Without this, the row gets the column default STATE_NONE.
							if (ChargeIsInstalled(context, item.PACKAGE)) {
								//설치되어있으면 설치된것으로 상태를 변경한다.
								args.put(_COL_STATE, STATE_PREINSTALL);
							}
							// replace inserts, or overwrites any row with the same _id; given the
							// check above it acts as an insert.
							mDb.replace(TABLE_NAME, null, args);
						}
					}
					// Runs for every item in the list, including kinds that are not stored in the
					// table.
					WSEvvoliaDoor.ChargeGetImage(item.ID, item.IMAGEFILE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryAllChargeItems() 
    {
        return mDb.query(TABLE_NAME, CHARGE_COLUMNS, null, null, null, null, ORDER_BY);
    }
    
    /**
     * Returns true only if a row with this _id exists; a query failure is also reported as false.
     */
    public  boolean queryHasItem(long id) 
    {
    	Cursor cs = null;
    	try
    	{
	    	
	        // The ORDER_BY is redundant for an existence check but harmless; only the first move
	        // matters.
	        cs = mDb.query(TABLE_NAME, CHARGE_COLUMNS, _COL_ID+" = "+id, null, null, null, ORDER_BY);
	        if ( cs.moveToNext() )
	        {
	        	return true;
	        }
	        return false;
    	}
    	catch(Exception ex)
    	{
    	}
    	finally
    	{
    		if (cs!=null)
    			cs.close();
    	}
    	// Reached only after an exception, because both branches in the try return.
    	return false;
    }
}
