/*
 * Lazily opens one SQLite database per helper and brings its schema up to the requested version.
 * Subclasses supply onCreate for a fresh file and onUpgrade for an older one.
 */
package com.dalveno.C9Alarm.bw;

import android.database.sqlite.SQLiteDatabase;

/** Opens a database file at an absolute path, which SQLiteOpenHelper does not take. */
abstract class DatabaseHelperBase
{
    private final String path;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private SQLiteDatabase database;

    DatabaseHelperBase ( String path, SQLiteDatabase.CursorFactory factory, int version )
    {
        this.path = path;
        this.factory = factory;
        this.version = version;
    }

    public abstract void onCreate ( SQLiteDatabase db );

    public abstract void onUpgrade ( SQLiteDatabase db );

    /**
     * Synchronized, so concurrent first callers share a single handle. A stored version of 0 marks
     * a new file. For example, stored 1 with version 2 runs onUpgrade, and stored 2 or higher runs
     * neither. The new version is written only after the callback returns.
     */
    public synchronized SQLiteDatabase getDatabase ( )
    {
        if ( database == null )
        {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, factory);
            int stored = db.getVersion();
            if ( stored < version )
            {
                if ( stored == 0 )
                {
                    onCreate(db);
                }
                else
                {
                    onUpgrade(db);
                }
                db.setVersion(version);
            }
            database = db;
        }
        return database;
    }
}
