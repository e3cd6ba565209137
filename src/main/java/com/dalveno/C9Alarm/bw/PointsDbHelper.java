/*
 * Records which point IDs have already been credited, in two SQLite copies of one table. One copy
 * is in the app's private files and the other is in DownloadTask's storage directory. Each copy is
 * a lazily created static singleton that deletes rows older than 90 days when first opened. IDs
 * are stored Base64-encoded. savePoint refuses any ID that hasPoint finds in either copy, writes
 * the row to both copies, and succeeds if at least one write worked. Errors are logged and
 * swallowed, so callers see only boolean results.
 */
package com.dalveno.C9Alarm.bw;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalveno.C9Alarm.bw.common.AppLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class PointsDbHelper extends DatabaseHelperBase
{
	public static PointsDbHelper sdInstance = null;
	public static PointsDbHelper internalInstance = null;
	public Context context;
	public PointsDbHelper ( Context context, String path, SQLiteDatabase.CursorFactory factory, int version )
	{
		super(path, factory, version);
		this.context=context;
	}

	/**
	 * Upgrades change nothing, so an existing table keeps its schema.
	 */
	@Override
	public void onUpgrade ( SQLiteDatabase db )
	{

	}

	public static final String TABLE_NAME = "D710305596C38C0E";

	public static final String Column_PointID = "M427BD520F212C1B1";
	public static final String Column_Modified = "M4242A94C9FF83503";
	public static final String Column_Score = "DCB3BB1FAC7C159E";

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		AppLogger.debug("DataBase", "Table Created");

		// Builds a table with an integer primary key _id plus three columns: ID text, a TIMESTAMP
		// and an INTEGER score.
		StringBuilder statement = new StringBuilder( 255 );
		statement.append( "CREATE TABLE " )
				.append( TABLE_NAME )
				.append( "(_id INTEGER PRIMARY KEY , " );

		statement.append( Column_PointID )
				.append( " VARCHAR," );
		statement.append( Column_Modified )
				.append( " TIMESTAMP," );
		statement.append( Column_Score )
				.append( " INTEGER" );

		statement.append( ");" );
		db.execSQL(statement.toString());
	}

	private static PointsDbHelper getSdInstance ( Context context )
	{
		if ( sdInstance == null )
		{
			sdInstance = new PointsDbHelper(
					context,
					DownloadTask.getStorageDir()+"/"+"DF323B150B65FC85264CECF4D28DE44",
					null, 2);
			AppLogger.debug("DataBase",
					"table path:",
					DownloadTask.getStorageDir()+"/"+"DF323B150B65FC85264CECF4D28DE44"
			);
			// The purge runs once per copy per process, when the singleton is created.
			sdInstance.deleteExpired();
		}
		return sdInstance;
	}

	private static PointsDbHelper getInternalInstance ( Context context )
	{
		if ( internalInstance == null )
		{
			File fn = context.getFileStreamPath("DF323B150B65FC85264CECF4D28DE44");
			AppLogger.debug("DataBase", "table path:", fn.getPath());
			internalInstance = new PointsDbHelper(context,
					fn.getPath(), null, 2);
			internalInstance.deleteExpired();
		}
		return internalInstance;
	}

	@SuppressWarnings("boxing")
	private void deleteExpired()
	{
		try {
			SQLiteDatabase db = this.getDatabase();
			String sql = null;
			Calendar expiry = Calendar.getInstance();
			int days = 90;
			expiry.add(Calendar.DATE, -days);

			// The cutoff uses the same pattern that savePoint writes, and that format sorts in
			// time order as text. This lets the SQL '<' comparison select the older rows.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String d = sdf.format(expiry.getTime());

			sql = "delete from " + TABLE_NAME + " where " + Column_Modified + "<'" + d + "'";
			db.execSQL(sql);
		}catch(Exception e)
		{
			AppLogger.debug("DataBase",e);
		}

	}
	public static boolean hasPoint(Context context,String id)
	{
		boolean foundInApp=false;
		boolean foundInSd=false;
		try
		{
			// The ID is encoded the same way in savePoint, so lookups match stored rows byte for
			// byte.
			String encodedId=Base64Codec.encode(id.getBytes());
			Context appContext = context.getApplicationContext();
			// Errors in the internal copy are caught here, so the storage copy is still checked.
			try
			{
				PointsDbHelper dbHelper = PointsDbHelper.getInternalInstance(appContext);
				SQLiteDatabase db = dbHelper.getDatabase();
				Cursor cursor = db.query(TABLE_NAME, new String[]{Column_PointID},
						Column_PointID + " = ? ", new String[]{encodedId},
						null, null, null);
				if (cursor.getCount() > 0) {
					AppLogger.debug("DataBase","findInApp=true");
					foundInApp = true;
				}
				cursor.close();
			}catch(Exception e)
			{
				AppLogger.debug("DataBase" , e);
			}
			// The storage copy is queried only on an internal miss. An error there falls to the
			// outer catch, leaving the result as not found.
			if(!foundInApp) {
				PointsDbHelper dbHelper = PointsDbHelper.getSdInstance(appContext);
				SQLiteDatabase db = dbHelper.getDatabase();
				Cursor cursor = db.query(TABLE_NAME, new String[]{Column_PointID},
						Column_PointID + " = ? ", new String[]{encodedId},
						null, null, null);

				if(cursor.getCount()>0)
				{
					AppLogger.debug("DataBase","findInSD=true");
					foundInSd=true;
				}
				cursor.close();
			}
		}catch(Exception e)
		{
			AppLogger.debug("DataBase",e);
		}
		return  foundInApp||foundInSd;
	}
	public static boolean savePoint(Context context,String id , long  modified , int score)
	{
		boolean savedInApp=false;
		boolean savedInSd=false;
		try
		{
			// A duplicate returns false, the same result as a failed save.
			if(hasPoint(context ,id))
			{
				AppLogger.debug("DataBase","point has added before");
				return false;
			}
			// modified is epoch milliseconds, formatted in the default time zone.
			Date dt = new Date(modified);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String d = sdf.format(dt);



			String encodedId=Base64Codec.encode(id.getBytes());
			StringBuilder sql=new StringBuilder();
			sql.append("insert into ").append(TABLE_NAME).append("(").append(Column_PointID).append(",").append(Column_Modified).append(",").append(Column_Score).append(") values(?,?,?);");
			// The values are bound as arguments rather than spliced into the SQL; score is boxed
			// to Integer.
			Object[] args = new Object[]{encodedId, d, score};
			Context appContext = context.getApplicationContext();
			AppLogger.debug("DataBase",sql.toString());
			// Each copy is written in its own try, so a failure in one copy does not stop the
			// write to the other.
			try {
				PointsDbHelper dbHelper = PointsDbHelper.getInternalInstance(appContext);
				SQLiteDatabase db = dbHelper.getDatabase();
				db.execSQL(sql.toString(), args);
				savedInApp=true;
			}catch(Exception e)
			{
				AppLogger.debug("DataBase",e);
			}
			try {
				PointsDbHelper dbHelper = PointsDbHelper.getSdInstance(appContext);
				SQLiteDatabase db = dbHelper.getDatabase();
				db.execSQL(sql.toString(), args);
				savedInSd=true;
			}catch(Exception e)
			{
				AppLogger.debug("DataBase",e);
			}
		}catch(Exception e)
		{
			AppLogger.debug("DataBase",e);
		}
		return  savedInApp||savedInSd;
	}
}
