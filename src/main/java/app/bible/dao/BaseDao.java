/*
 * Base for the DAOs. Each query opens a fresh database for the configured Bible version through
 * the helper, and subclasses close the cursor and the database together in a finally block using
 * the null-tolerant close helpers. It also strips markup from verse text.
 */
package app.bible.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BibleDatabaseHelper;
import br.com.cysarel.biblialib.model.BibliaVersao;

public class BaseDao {

    private Context context;
    private BibliaVersao version;

    public BaseDao(Context context, BibliaVersao version) {
        this.context = context;
        this.version = version;
    }

    /**
     * Builds a new helper on every call. On any exception it prints the trace and returns null, so
     * the caller's next call on the result fails.
     */
    protected SQLiteDatabase openDatabase() {
        try {
            BibleDatabaseHelper database = new BibleDatabaseHelper(this.context, this.version);
            return database.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    // Removes note contents, markup tags, digits and square brackets from verse text
    public String stripTags(String text) {
        // Note bodies must be removed first, while the <n> tags that the lookbehind and lookahead
        // anchor on are still present.
        return text.replaceAll("(?<=<[n]>).*?(?=</[n]>)", "")
                .replaceAll("<pb/>|<t>|</t>|<J>|</J>|<i>|</i>|<n>|</n>|<[a-z|A-Z]>|</[a-z|A-Z]>", "")
                .replaceAll("<f>|</f>", "")
                .replaceAll("[[0-9]]", "").replaceAll("\\[|\\]", "");
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    protected void closeAll(Cursor cursor, SQLiteDatabase db) {
        closeCursor(cursor);
        closeDatabase(db);
    }

    protected void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }
}
