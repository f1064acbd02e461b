package miridex.kvizkerek.data.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the question database that ships in assets. The database is never created or upgraded
 * here: updateDataBase copies the asset over the app's copy when that is missing or older than
 * DB_VERSION, and must run before getReadableDatabase.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "questions.db";
    /**
     * Raise it whenever assets/questions.db changes, so installed apps copy the new file. The
     * asset's user_version holds the same number.
     */
    private static final int DB_VERSION = 1;

    private static final String DB_PREFS_NAME = "database_prefs";
    /**
     * Holds the version of the asset last copied. It reads 0 when nothing was copied yet, which
     * differs from any DB_VERSION of 1 or more.
     */
    private static final String COPIED_DB_VERSION = "copied_db_version";

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context.getApplicationContext();
    }

    public void updateDataBase() throws IOException {
        File dbFile = context.getDatabasePath(DB_NAME);
        SharedPreferences prefs = context.getSharedPreferences(DB_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing file is copied again even when the stored version is current.
        if (dbFile.exists() && prefs.getInt(COPIED_DB_VERSION, 0) == DB_VERSION) {
            return;
        }
        // An open database is closed before its file is overwritten.
        close();
        copyDataBase(dbFile);
        // The version is stored only after the copy finished. An IOException skips this line, so
        // the next call copies again.
        prefs.edit().putInt(COPIED_DB_VERSION, DB_VERSION).apply();
    }

    private void copyDataBase(File dbFile) throws IOException {
        // The databases folder may not exist yet on a fresh install.
        dbFile.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(DB_NAME);
             OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    /**
     * Empty because the schema and rows come with the copied file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
