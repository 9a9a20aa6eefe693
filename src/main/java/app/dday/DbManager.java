/*
 * Keeps one shared SQLite handle for the d-day item table and hands it to callers that insert,
 * update, delete, run raw SQL or query rows. Each public method first asks acquireReadDatabase or
 * acquireWriteDatabase for the handle. These inspect the db field inherited from DbBase, may sleep
 * in 20 ms steps while it seems busy, and then store and return the helper's database. The inner
 * DatabaseHelper opens the database file and tracks a transaction flag through listener callbacks.
 * On a version change it copies rows into temp_my_dday_item, then drops, recreates and refills
 * tb_my_dday_item.
 */
package app.dday;

import app.date.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

/**
 * Meant to be reached through getInstance; the public constructor still overwrites the shared
 * instance each time it runs.
 */
public class DbManager extends DbBase
{
	/**
	 * Set by the constructor, so the last DbManager built is the one getInstance returns.
	 */
	private static DbManager instance;
	private final DatabaseHelper dbHelper;

	/**
	 * The check maxRetries < retryCount ends a wait only after the 21st sleep, so with 20 ms
	 * sleeps a busy handle is waited on for about 420 ms before the fallback runs.
	 */
	private final int maxRetries = 20;
	/**
	 * Shared by both acquire methods across calls; every normal return path sets it back to zero,
	 * so one wait does not eat into the next one's budget.
	 */
	private int retryCount = 0;
	
	public DbManager(Context context)
	{
	    Logger.logInfo("DbManager", "DDAY", "DbManager(Context context)");
		// getInstance reads this static field back instead of using the result of new.
		instance = this;
		// Building the helper does not open the file; it is opened, created or upgraded on the
		// first getReadableDatabase or getWritableDatabase call.
		dbHelper = new DatabaseHelper(context);
	}
	
    /**
     * Opens SmartDDay.db at schema version 2 and, as a transaction listener, mirrors in
     * inTransaction whether a listened transaction is open, which the acquire methods poll.
     */
    private class DatabaseHelper extends SQLiteOpenHelper implements SQLiteTransactionListener
    {
    	/**
    	 * Changes only through the three callbacks or the setter, so it tracks a transaction only
    	 * when this helper was passed as the listener as that transaction began.
    	 */
    	private boolean inTransaction = false;
    	
		public DatabaseHelper(Context context) 
        {
 			 // Raising the version number passed here makes the next open call onUpgrade with the
 			 // stored and new versions; the null factory means the default cursor type.
 			 super(context, "SmartDDay.db", null, 2);
        }

    	public boolean getInTransaction() 
    	{ 
    		return inTransaction; 
    	}

	    public void setInTransaction(boolean inTransaction) 
	    { 
	    	this.inTransaction = inTransaction; 
	    }

	     //실제 DB 트렌젝션 작업이 시작되고 나서 호출
		@Override
	    public void onBegin()
	    {
			setInTransaction(true);
	    }
		
	    //DB 트렌젝션이 커밋되기 직전에 호출
	    @Override
		public void onCommit()
	    {
			// Cleared before the commit finishes, so a polling acquire call can resume while the
			// commit is still being written.
			setInTransaction(false);
	    }

	    //DB 트렌젝션이 롤백되기 직전에 호출
	    @Override
	    public void onRollback()
	    {
	    	setInTransaction(false);
	    }

	    /**
	     * Runs inside the helper's open transaction when the file has no schema yet, and again
	     * from onUpgrade to rebuild the table; each step has its own try, so a failure is logged
	     * and the next step still runs.
	     */
	    @Override
	    public void onCreate(SQLiteDatabase db)
	    {
    		Logger.logInfo("DbManager", "DDAY", "DataBaseManager onCreate()");

   			try
    		{
   				db.execSQL(getCreateTableQuery("tb_my_dday_item"));

   				Logger.logInfo("DbManager", "DDAY", "CREATE tb_my_dday_item completed");
	        }
    		catch (Exception e)
	        {
    			Logger.logError("DbManager", "DDAY", e);
	        }

   			
   			try
    		{
     			// Copies back the rows that onUpgrade saved. On a first install temp_my_dday_item
     			// does not exist, so this statement fails, the error is only logged, and
     			// tb_my_dday_item stays empty.
     			db.execSQL("insert into tb_my_dday_item ( TYPE_CODE" +
																",DDAY_TITLE" +
																",DDAY_DATE" +
																",DDAY_TIME" +
																",DDAY_DISPLAY" +
																",DDAY_MEMO" +
																",IS_NOTIFICATION" +
																",IS_WIDGET" +
																",IS_LOCK_SCREEN" +
																",ICON_CODE" +
																",IMAGE_SRC" +
																",IS_ALERT" +
																",PRE_ALERT_TIME" +
																",REG_DATE" +
																",UPDATE_DATE" +
																",STR_01" +
																",STR_02" +
																",STR_03" +
																",INT_01" +
																",INT_02" +
																",INT_03" +
																",IS_USE" +
																" ) " +
																" select TYPE_CODE" +
																",DDAY_TITLE" +
																",DDAY_DATE" +
																",DDAY_TIME" +
																",DDAY_DISPLAY" +
																",DDAY_MEMO" +
																",IS_NOTIFICATION" +
																",IS_WIDGET" +
																",IS_LOCK_SCREEN" +
																",ICON_CODE" +
																",IMAGE_SRC" +
																",IS_ALERT" +
																",PRE_ALERT_TIME" +
																",REG_DATE" +
																",UPDATE_DATE" +
																",STR_01" +
																",STR_02" +
																",STR_03" +
																",INT_01" +
																",INT_02" +
																",INT_03" +
																",IS_USE" +
																" from temp_my_dday_item;");

   				Logger.logInfo("DbManager", "DDAY", "insert into tb_my_dday_item select from temp_my_dday_item");

	        }
    		catch (Exception e)
	        {
    			Logger.logError("DbManager", "DDAY", e);
	        }
	
	    }

        /**
         * Saves every row into a fresh temp_my_dday_item, drops the main table, then lets onCreate
         * recreate it and copy the rows back, so data survives if both tables take the listed
         * columns. Example: a version 1 file opened here runs this with oldVersion 1 and
         * newVersion 2; the versions are only logged and do not pick the steps.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        	String upgradeMessage = "DatabaseHelper onUpgrade() Upgrading database from version " + oldVersion + " to " + newVersion +
                    ", which will destroy all old data";
 			
        	Logger.logInfo("DbManager", "DDAY", upgradeMessage);

   			// Dropping first keeps the CREATE below from failing on a temp table left by an
   			// earlier upgrade.
   			db.execSQL("DROP TABLE IF EXISTS temp_my_dday_item");
        		
   			Logger.logInfo("DbManager", "DDAY", "DROP TABLE IF EXISTS temp_my_dday_item");

   			try
    		{
	    		// Unlike the copy, a failure here is only logged; the copy that follows then fails
	    		// and throws.
	    		db.execSQL(getCreateTableQuery("temp_my_dday_item"));

	    		Logger.logInfo("DbManager", "DDAY", "CREATE temp_my_dday_item completed");
	        }
    		catch (Exception e)
	        {
    			Logger.logError("DbManager", "DDAY", e);
	        }

   			
   			// The column list must match the old table's columns. If this copy fails, the error is
   			// logged and thrown before tb_my_dday_item is dropped, and the upgrade is rolled back.
   			try
    		{
	    		db.execSQL("insert into temp_my_dday_item ( TYPE_CODE" +
	    							",DDAY_TITLE" +
																",DDAY_DATE" +
																",DDAY_TIME" +
																",DDAY_DISPLAY" +
																",DDAY_MEMO" +
																",IS_NOTIFICATION" +
																",IS_WIDGET" +
																",IS_LOCK_SCREEN" +
																",ICON_CODE" +
																",IMAGE_SRC" +
																",IS_ALERT" +
																",PRE_ALERT_TIME" +
																",REG_DATE" +
																",UPDATE_DATE" +
																",STR_01" +
																",STR_02" +
																",STR_03" +
																",INT_01" +
																",INT_02" +
																",INT_03" +
																",IS_USE" +
																" ) " +
																" select TYPE_CODE" +
																",DDAY_TITLE" +
																",DDAY_DATE" +
																",DDAY_TIME" +
																",DDAY_DISPLAY" +
																",DDAY_MEMO" +
																",IS_NOTIFICATION" +
																",IS_WIDGET" +
																",IS_LOCK_SCREEN" +
																",ICON_CODE" +
																",IMAGE_SRC" +
																",IS_ALERT" +
																",PRE_ALERT_TIME" +
																",REG_DATE" +
																",UPDATE_DATE" +
																",STR_01" +
																",STR_02" +
																",STR_03" +
																",INT_01" +
																",INT_02" +
																",INT_03" +
																",IS_USE" +
																" from tb_my_dday_item;");

   				Logger.logInfo("DbManager", "DDAY", "insert into temp_my_dday_item select from tb_my_dday_item");

	        }
    		catch (Exception e)
	        {
    			Logger.logError("DbManager", "DDAY", e);
    			throw e;
	        }
   			
   			// Reached only after the copy succeeded, since a failed copy rethrows above.
   			db.execSQL("DROP TABLE IF EXISTS tb_my_dday_item");
   			
   			Logger.logInfo("DbManager", "DDAY", "DROP TABLE IF EXISTS tb_my_dday_item");
   			
	        // Recreates the table and copies the saved rows back from temp_my_dday_item.
	        onCreate(db);
        }

    }

    // Waits while the database is busy; once the retries run out it is force-closed and reopened.
    private SQLiteDatabase acquireReadDatabase(String tableName)
    {
    	// Picks a branch from the handle's state in this order: no handle yet, open with the
    	// transaction flag set, open and locked by this thread, open and idle, or closed;
    	// tableName only labels the log lines.
    	if(db == null)
    	{
    		Logger.logInfo("DbManager", "DDAY", "getGoodReadDatabase() 2 : " + tableName);
    		retryCount = 0;
    		db = dbHelper.getReadableDatabase();
    	}
    	else if(db.isOpen() 
    		&& dbHelper.getInTransaction())
    	{
    		// Polls the flag every 20 ms. If it clears, the handle is fetched again below; if the
    		// 21st sleep passes first, the pending transaction is marked successful and ended, so
    		// its changes are committed, then the handle is closed and reopened.
    		do
    		{
    			try 
    			{
    				// An interrupt skips the increment for that pass, so repeated interrupts
    				// stretch the wait past 21 sleeps.
    				Thread.sleep(20);
    				retryCount++;
    			}
    			catch (Exception e)
    			{
    				Logger.logError("DbManager", "DDAY", e);
    			}
    			finally
    			{
    				if(maxRetries < retryCount)
    				{
    					db.setTransactionSuccessful();
    					db.endTransaction();
    					db.close();
    					retryCount = 0;
    					Logger.logInfo("DbManager", "DDAY", "getGoodReadDatabase() 4-1 : " + tableName);
    					db = dbHelper.getReadableDatabase();
    					return db;
    				}
    			}
    		}while(dbHelper.getInTransaction());

    		retryCount = 0;
    		Logger.logInfo("DbManager", "DDAY", "getGoodReadDatabase() 4-2 : " + tableName); 
    		db = dbHelper.getReadableDatabase();
    	}
    	else if(db.isOpen()
    			&& db.isDbLockedByCurrentThread())
    	{
    		// Only this thread can release a lock it holds, and it is sleeping here, so the loop
    		// ends through the retry limit after about 420 ms by closing and reopening the handle.
    		do
    		{
    			try 
    			{
    				Thread.sleep(20);
    				retryCount++;
    			}
    			catch (Exception e)
    			{
    				Logger.logError("DbManager", "DDAY", e);
    			}
    			finally
    			{
    				if(maxRetries < retryCount)
    				{
    					db.close();
    					retryCount = 0;
    					Logger.logInfo("DbManager", "DDAY", "getGoodReadDatabase() 5-1 : " + tableName); 
    					db = dbHelper.getReadableDatabase();
    					return db;
    				}
    			}
    		}while(db.isDbLockedByCurrentThread());

    		retryCount = 0;
    		Logger.logInfo("DbManager", "DDAY", "getGoodReadDatabase() 5-2 : " + tableName); 
    		db = dbHelper.getReadableDatabase();
    	}
    	else if(db.isOpen())
    	{
    		// An open, idle handle is also waited on until something else closes it; otherwise,
    		// once the retries run out, it is used as it is (closing it would end the cursors that
    		// earlier fetches returned), so this branch costs about 420 ms per call.
    		do
    		{
    			try 
    			{
    				Thread.sleep(20);
    				retryCount++;
    			}
    			catch (Exception e)
    			{
    				Logger.logError("DbManager", "DDAY", e);
    			}
    			finally
    			{
    				if(maxRetries < retryCount)
    				{
    					retryCount = 0;
    					Logger.logInfo("DbManager", "DDAY", "getGoodReadDatabase() 6-1 : " + tableName); 
    					db = dbHelper.getReadableDatabase();
    					return db;
    				}
    			}
    		}while(db.isOpen());

    		retryCount = 0;
    		Logger.logInfo("DbManager", "DDAY", "getGoodReadDatabase() 6-2 : " + tableName);
    		db = dbHelper.getReadableDatabase();
    	}
    	else
    	{
    		// A closed handle is replaced at once with no wait.
    		Logger.logInfo("DbManager", "DDAY", "getGoodReadDatabase() 7 : " + tableName);
    		retryCount = 0;
    		db = dbHelper.getReadableDatabase();
    	}

    	// The result is also kept in the field, so the next call inspects this same handle.
    	return db;
    }
    
    // Waits while the database is busy; once the retries run out it is force-closed and reopened.
    private SQLiteDatabase acquireWriteDatabase(String tableName)
    {
    	
    	// Follows acquireReadDatabase branch for branch with the same 420 ms waits, but fetches
    	// through getWritableDatabase, which can create or upgrade the file.
    	if(db == null)
    	{
    		Logger.logInfo("DbManager", "DDAY", "getGoodWriteDatabase() 2 : " + tableName);
    		retryCount = 0;
    		db = dbHelper.getWritableDatabase();
    	}
    	else if(db.isOpen() 
    		&& dbHelper.getInTransaction())
    	{
    		do
    		{
    			try 
    			{
    				Thread.sleep(20);
    				retryCount++;
    			}
    			catch (Exception e)
    			{
    				Logger.logError("DbManager", "DDAY", e);
    			}
    			finally
    			{
    				if(maxRetries < retryCount)
    				{
    					// Commits whatever transaction is pending on this handle before closing
    					// it, so a stalled writer's work is kept rather than rolled back.
    					db.setTransactionSuccessful();
    					db.endTransaction();
    					db.close();
    					retryCount = 0;
    					Logger.logInfo("DbManager", "DDAY", "getGoodWriteDatabase() 4-1 : " + tableName);
    					db = dbHelper.getWritableDatabase();
    					return db;
    				}
    			}
    		}while(dbHelper.getInTransaction());

    		retryCount = 0;
    		Logger.logInfo("DbManager", "DDAY", "getGoodWriteDatabase() 4-2 : " + tableName);
    		db = dbHelper.getWritableDatabase();
    	}
    	else if(db.isOpen()
    			&& db.isDbLockedByCurrentThread())
    	{
    		do
    		{
    			try 
    			{
    				Thread.sleep(20);
    				retryCount++;
    			}
    			catch (Exception e)
    			{
    				Logger.logError("DbManager", "DDAY", e);
    			}
    			finally
    			{
    				if(maxRetries < retryCount)
    				{
    					db.close();
    					retryCount = 0;
    					Logger.logInfo("DbManager", "DDAY", "getGoodWriteDatabase() 5-1 : " + tableName); 
    					db = dbHelper.getWritableDatabase();
    					return db;
    				}
    			}
    		}while(db.isDbLockedByCurrentThread());

    		retryCount = 0;
    		Logger.logInfo("DbManager", "DDAY", "getGoodWriteDatabase() 5-2 : " + tableName); 
    		db = dbHelper.getWritableDatabase();
    	}
    	else if(db.isOpen())
    	{
    		// As in the read path, an idle open handle holds the caller for the full wait unless
    		// another thread closes it meanwhile.
    		do
    		{
    			try 
    			{
    				Thread.sleep(20);
    				retryCount++;
    			}
    			catch (Exception e)
    			{
    				Logger.logError("DbManager", "DDAY", e);
    			}
    			finally
    			{
    				if(maxRetries < retryCount)
    				{
    					retryCount = 0;
    					Logger.logInfo("DbManager", "DDAY", "getGoodWriteDatabase() 6-1 : " + tableName);
    					db = dbHelper.getWritableDatabase();
    					return db;
    				}
    			}
    		}while(db.isOpen());

    		retryCount = 0;
    		Logger.logInfo("DbManager", "DDAY", "getGoodWriteDatabase() 6-2 : " + tableName);
    		db = dbHelper.getWritableDatabase();
    	}
    	else
    	{
    		Logger.logInfo("DbManager", "DDAY", "getGoodWriteDatabase() 7 : " + tableName);
    		retryCount = 0;
    		db = dbHelper.getWritableDatabase();
    	}

    	return db;
    }
    
    /**
     * Synchronized so two threads calling at once cannot both see null and build two managers; the
     * context passed on later calls is ignored.
     */
    public static synchronized DbManager getInstance(Context context) 
    {
		 if(instance == null)
		 {
			Logger.logInfo("DbManager", "DDAY", "getInstance() 1");
	        new DbManager(context);
	        return instance;
		 }
		 else
		 {
			Logger.logInfo("DbManager", "DDAY", "getInstance() 2");
			return instance;
		 }
    }
    
    public boolean deleteAll(String tc, String tableName)
    {
    	// A null where clause removes every row; the result is true only when at least one row was
    	// deleted, so an already empty table gives false.
    	Logger.logInfo("DbManager", "DDAY", "deleteAll() table : " + tableName);
    	// tc is only joined with the table name to label the acquire log lines.
    	SQLiteDatabase db = acquireWriteDatabase(tc + " > " + tableName);
        return db.delete(tableName, null, null) > 0;
    }
    /**
     * The returned cursor reads from the shared handle, so the caller must close it, and it stops
     * working if an acquire call later closes that handle.
     */
    public Cursor fetchRawQuery(String tc, String query, String[] selectionArgs)
    {
    	Logger.logInfo("DbManager", "DDAY", "fetchRawQuery() sql : " + query);
    	SQLiteDatabase db = acquireReadDatabase(tc + " > " + query);
        return db.rawQuery(query, selectionArgs);
    }
    /**
     * Arguments go straight to SQLiteDatabase.query; null columns returns every column and a null
     * selection returns every row.
     */
    public Cursor fetchRows(String tc, String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,String orderBy)
    {
    	Logger.logInfo("DbManager", "DDAY", "fetchRowsFromParams1() table : " + tableName);
    	SQLiteDatabase db = acquireReadDatabase(tc + " > " + tableName);
    	return db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    /**
     * Returns the new row id, or -1 when the insert fails, since SQLiteDatabase.insert logs SQL
     * errors instead of throwing them.
     */
    public long insertRow(String tc, String tableName, ContentValues contentValues) 
    {
    	Logger.logInfo("DbManager", "DDAY", "insertRowFromCV() table : " + tableName);
    	SQLiteDatabase db = acquireWriteDatabase(tc + " > " + tableName);
        return db.insert(tableName, null, contentValues);
    }
    /**
     * For statements that return no rows; execSQL throws on a SQL error instead of returning a
     * status, and the query text also serves as the log label.
     */
    public void runRawQuery(String tc, String query)
    {
    	Logger.logInfo("DbManager", "DDAY", "runRawQuery() sql : " + query);
    	SQLiteDatabase db = acquireWriteDatabase(tc + " > " + query);
    	db.execSQL(query);

    }
    /**
     * No where arguments are passed, so any values must be written into the where string itself; a
     * null where updates every row, and the result is the count of rows changed.
     */
    public long updateRow(String tc, String tableName, ContentValues contentValues, String where) 
    {
    	Logger.logInfo("DbManager", "DDAY", "updateRowFromCV() table : " + tableName);
    	SQLiteDatabase db = acquireWriteDatabase(tc + " > " + tableName);
        return db.update(tableName, contentValues, where, null);
    }
    
}
