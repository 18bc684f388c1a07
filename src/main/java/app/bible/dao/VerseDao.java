/*
 * Reads and writes per-verse user state (note, tag, highlight colours, favourite flag and read
 * flag) in a SQLite "verses" table for one Bible version, and builds verse and chapter objects
 * from it. Each public method opens a database through BaseDao, runs one query or update, and
 * closes it in a finally block, so calls keep no connection open between them. Read-status changes
 * from markBookRead and markVerseRead are also passed to CapitulosLidosService, using the stored
 * context and version. getReadChapters and getHighlightedVerses export state as value objects, and
 * saveReadChapters and saveVerses write such lists back inside a transaction. Database errors are
 * caught and logged, so callers get zero or an empty or partial list instead of an exception.
 */
package app.bible.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Capitulo;
import br.com.cysarel.biblialib.model.Livro;
import br.com.cysarel.biblialib.model.Versiculo;
import br.com.cysarel.biblialib.model.vo.CapituloLido;
import br.com.cysarel.biblialib.model.vo.VersiculoVO;
import br.com.cysarel.biblialib.services.CapitulosLidosService;

import app.bible.lib.core.util.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VerseDao extends BaseDao {

    /**
     * Kept for the sync service calls and for reading the device id in getReadChapters; BaseDao
     * receives its own copy through super.
     */
    private Context context;
    /**
     * Source of the Bible id stamped on exported CapituloLido and VersiculoVO objects, and passed
     * to the read-status sync.
     */
    private BibliaVersao bibleVersion;
    public VerseDao(Context context, BibliaVersao version) {
        super(context, version);
        this.bibleVersion = version;
        this.context = context;
    }

    /**
     * Maps each remaining cursor row to a Versiculo, starting from the cursor's current position,
     * so a fresh cursor yields every row. The caller owns the cursor and must close it. Every
     * verse shares the same book instance passed in, because the verses projection here carries no
     * book columns. Column lookups are by name, so the query must project chapter, verse, text and
     * all the verse_* columns, or getColumnIndex gives -1 and the read throws.
     */
    private List<Versiculo> cursorToVerses(Cursor cursor, Livro book) {
        List<Versiculo> verses = new ArrayList<>();
        while (cursor.moveToNext()) {

            Versiculo verse = new Versiculo();
            verse.setBook(book);
            verse.setChapter(cursor.getInt(cursor.getColumnIndex("chapter")));
            verse.setVerse(cursor.getInt(cursor.getColumnIndex("verse")));
            verse.setText(stripTags(cursor.getString(cursor.getColumnIndex("text"))));
            verse.setVerseTextBackground(cursor.getString(cursor.getColumnIndex("verse_text_background")));
            verse.setVerseTextColor(cursor.getString(cursor.getColumnIndex("verse_text_color")));
            verse.setVerseNote(cursor.getString(cursor.getColumnIndex("verse_note")));
            verse.setVerseRead(cursor.getInt(cursor.getColumnIndex("verse_read")));
            verse.setVerseFavorite(cursor.getInt(cursor.getColumnIndex("verse_favorite")));
            verse.setVerseSelected(cursor.getInt(cursor.getColumnIndex("verse_selected")));
            verse.setVerseTag(cursor.getString(cursor.getColumnIndex("verse_tag")));

            verses.add(verse);
        }

        return verses;
    }

    /**
     * Recomputes per-chapter totals with getChapters and sends the whole book to the sync service.
     * The cast holds because getChapters builds an ArrayList. getChapters opens its own
     * connection, so this must run only after the caller has closed its database.
     */
    private void updateChapterReads(Livro book, int status) {
        ArrayList<Capitulo> chapters = (ArrayList<Capitulo>) getChapters(book);
        CapitulosLidosService.startSyncVersesRead(context, bibleVersion, book.getBookNumber(), chapters, status);
    }

    /**
     * Blanks the note of the verse identified by book number, chapter and verse, and returns the
     * number of rows changed: 1 for an existing verse, 0 if none matched or the update failed.
     */
    public int clearNote(Versiculo verse){

        SQLiteDatabase db = openDatabase();
        ContentValues data = new ContentValues();

        data.put("verse_note", "");
        int result = 0;

        try{

            // All three key parts come from the verse object, so its book must be set or getBook()
            // throws before the try can catch anything useful.
            result = db.update("verses", data, "book_number = ? AND chapter = ? AND verse = ?",
                    new String[]{String.valueOf(verse.getBook().getBookNumber()),String.valueOf(verse.getChapter()),String.valueOf(verse.getVerse())});

        }catch(Exception e){
            Log.e("TAG", e.getMessage());
        }finally{
            closeDatabase(db);

        }

        return result;
    }

    /**
     * Sets verse_read to status on every verse of the book, then syncs every chapter of the book.
     * Returns the count of rows updated. The sync runs even when the update failed, so it then
     * reports whatever counts are still stored.
     */
    public long markBookRead(Livro book, int status) {

        SQLiteDatabase db = openDatabase();
        ContentValues data = new ContentValues();
        int result = 0;

        data.put("verse_read", status);

        try{
            result = db.update("verses", data, "book_number = ? "
                    , new String[]{String.valueOf(book.getBookNumber())});

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase(db);
        }

        // Placed after closeDatabase and after the update, so getChapters reads the new read
        // counts on its own connection. For example, marking a 31-verse chapter read gives total
        // 31 and read 31 in the synced chapter.
        updateChapterReads(book, status);

        return result;
    }

    /**
     * Marks one verse read or unread and syncs only its chapter. The chapter comes from the
     * chapterNumber argument, not from the verse object, and the same number is used both in the
     * update and in the Capitulo sent to the service.
     */
    public long markVerseRead(Versiculo verse, int chapterNumber, int status){

        SQLiteDatabase db = openDatabase();

        // The in-memory verse is changed before the write, so it holds the new status even if the
        // update fails.
        verse.setVerseRead(status);

        ContentValues data = new ContentValues();
        data.put("verse_read", status);
        long result = 0;

        try{
            result = db.update("verses", data, "book_number = ? AND verse = ? AND chapter = ?",
                                new String[]{String.valueOf(verse.getBook().getBookNumber())
                                            ,String.valueOf(verse.getVerse())
                                            ,String.valueOf(chapterNumber)
                });

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase(db);
        }

        // The Capitulo built here carries only its number and book, without verse totals, unlike
        // the ones getChapters produces for markBookRead.
        Capitulo c = new Capitulo();
        c.setCapituloNumero(chapterNumber);
        c.setLivro(verse.getBook());

        ArrayList<Capitulo> chapters = new ArrayList<Capitulo>();
        chapters.add(c);

        CapitulosLidosService.startSyncVersesRead(context, bibleVersion, verse.getBook().getBookNumber(), chapters, status);


        return result;
    }

    /**
     * Writes the verse's background and text colour strings to the row chosen by the verse number
     * together with the explicit book and chapter arguments; the verse's own book and chapter are
     * not used. Returns the number of rows changed.
     */
    public long updateVerseColors(Versiculo versiculo, Livro livro, int capitulo) {

            int i = 0;

            SQLiteDatabase db = openDatabase();
            ContentValues data = new ContentValues();

            data.put("verse_text_background", versiculo.getVerseTextBackground());
            data.put("verse_text_color", versiculo.getVerseTextColor());
            
            try {

                i = db.update("verses", data, "verse = ? and book_number = ? and chapter = ?",
                        
                    new String[]{String.valueOf(versiculo.getVerse()), 
                                 String.valueOf(livro.getBookNumber()),
                                 String.valueOf(capitulo)}
                                 
                                 );
                                 
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }

            return i;
        }
        
    /**
     * Returns one Capitulo per chapter of the book, with its verse count and read-verse count, in
     * the order the grouped query returns them. An unknown book gives an empty list. If reading
     * fails midway, the chapters built so far are returned.
     */
    public List<Capitulo> getChapters(Livro book){

        List<Capitulo> chapters = new ArrayList<>();

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;

        try{
            // count(v.verse) gives the verses per chapter and sum(v.verse_read) the read ones,
            // since verse_read holds 0 or 1: a chapter with 25 verses and 4 marked read yields
            // total_verses 25 and verses_read 4.
            cursor = db.rawQuery("select v.chapter, count(v.verse) as total_verses, sum(v.verse_read) as verses_read from books as b\n" +
                    "join verses as v on v.book_number = b.book_number\n" +
                    " where b.book_number = ? \n" +
                    "group by v.chapter", new String[]{String.valueOf(book.getBookNumber())});

            while(cursor.moveToNext()){

                Capitulo c = new Capitulo();
                c.setLivro(book);
                c.setCapituloNumero(cursor.getInt(cursor.getColumnIndex("chapter")));
                c.setTotalVersiculos(cursor.getInt(cursor.getColumnIndex("total_verses")));
                c.setTotalVersiculosLidos(cursor.getInt(cursor.getColumnIndex("verses_read")));

                chapters.add(c);
            }

        }catch(Exception e){
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }finally{
            closeAll(cursor, db);
        }

        return chapters;
    }

    /**
     * Searches notes, tags or verse text, depending on scope, for rows containing the query
     * anywhere. Each result gets its own Livro built from the joined book columns. Because the
     * join is LEFT, a verse whose book row is missing still comes back, with empty book fields.
     */
    public List<Versiculo> searchVerses(SearchScope scope, String query){

        List<Versiculo> verses = new ArrayList<>();
        String _query = "";
        String textQuery = "";
        String[] args = new String[]{};

        SQLiteDatabase db = openDatabase();

        _query = "SELECT v.book_number, \n" +
                        "v.chapter,\n" +
                        "v.verse,\n" +
                        "v.text, \n" +
                        "v.verse_text_background, \n" +
                        "v.verse_text_color,\n" +
                        "v.verse_note,\n" +
                        "v.verse_read,\n" +
                        "v.verse_favorite,\n" +
                        " v.verse_selected,\n" +
                        " v.verse_tag,\n" +
                        " b.book_number as id, \n" +
                        " b.book_color,\n" +
                        " b.short_name,\n" +
                        " b.long_name \n" +
                        " FROM VERSES v\n" +
                        "LEFT JOIN BOOKS b ON V.BOOK_NUMBER  = B.BOOK_NUMBER \n";

        // Each branch wraps the query in % wildcards, so "amor" becomes "%amor%" and matches any
        // position. Only the notes branch adds ordering, by note text.
        switch (scope) {
            case ANOTACOES:
                query = "%" + query + "%";
                String empty = "";
                args = new String[] {query, empty};
                // The second pattern is bound to an empty string; with no wildcard, NOT LIKE then
                // drops only notes equal to it, so blank notes are not listed.
                textQuery =  " WHERE VERSE_NOTE LIKE ? AND v.verse_note NOT LIKE ? ORDER BY v.verse_note";
                break;
            case TAGS:
                query = "%" + query + "%";
                args = new String[] {query};
                textQuery = " WHERE VERSE_TAG LIKE ? ";
                break;
            case VERSICULOS:
                query = "%" + query + "%";
                args = new String[] {query};
                textQuery = " WHERE TEXT LIKE ? ";
                break;
        }

        // The base SELECT ends with the join, so the WHERE clause chosen above is appended
        // directly after it.
        _query += textQuery;
        Cursor cursor = null;

        try{
             cursor = db.rawQuery(_query, args);
            while(cursor.moveToNext()){
                Versiculo v = new Versiculo();

                v.setChapter(cursor.getInt(cursor.getColumnIndex("chapter")));
                v.setVerse(cursor.getInt(cursor.getColumnIndex("verse")));
                v.setText(stripTags(cursor.getString(cursor.getColumnIndex("text"))));
                v.setVerseTextBackground(cursor.getString(cursor.getColumnIndex("verse_text_background")));
                v.setVerseTextColor(cursor.getString(cursor.getColumnIndex("verse_text_color")));
                v.setVerseNote(cursor.getString(cursor.getColumnIndex("verse_note")));
                v.setVerseRead(cursor.getInt(cursor.getColumnIndex("verse_read")));
                v.setVerseFavorite(cursor.getInt(cursor.getColumnIndex("verse_favorite")));
                v.setVerseSelected(cursor.getInt(cursor.getColumnIndex("verse_selected")));
                v.setVerseTag(cursor.getString(cursor.getColumnIndex("verse_tag")));

                Livro b = new Livro();
                b.setBookColor(cursor.getString(cursor.getColumnIndex("book_color")));
                // Reads book_number from the verses side of the join, so the book number is set
                // even when no book row matched; the selected alias id goes unused.
                b.setBookNumber(cursor.getInt(cursor.getColumnIndex("book_number")));
                b.setFullName(cursor.getString(cursor.getColumnIndex("long_name")));
                b.setShortName(cursor.getString(cursor.getColumnIndex("short_name")));
                v.setBook(b);

                verses.add(v);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeCursor(cursor);
            closeDatabase(db);
        }

        return verses;
    }


    /**
     * Applies a list of value objects onto existing verse rows, matched by book, chapter and verse
     * number, in one transaction. Null tags and notes are stored as empty strings; colours and the
     * favourite flag are written as given. Rows are only updated, never inserted, so entries with
     * no matching verse change nothing. The count of changed rows is logged.
     */
    public void saveVerses(List<VersiculoVO> verses) {
        SQLiteDatabase db = openDatabase();
        int totalModificado = 0;
        try {
            db.beginTransaction();
            for(VersiculoVO versiculoVO : verses) {

                ContentValues valores = new ContentValues();
                valores.put("verse_tag", versiculoVO.getVerseTag() == null ? "" : versiculoVO.getVerseTag());
                valores.put("verse_note", versiculoVO.getVerseNote() == null ? "" : versiculoVO.getVerseNote());
                valores.put("verse_text_background", versiculoVO.getVerseTextBackground());
                valores.put("verse_text_color", versiculoVO.getVerseTextColor());
                valores.put("verse_favorite", versiculoVO.getFavorito());
                // The WHERE clause is built by concatenating the three numeric fields rather than
                // binding arguments, so the last parameter is null.
                totalModificado += db.update("verses", valores, "book_number = "+versiculoVO.getLivroId()+" AND chapter = "+ versiculoVO.getChapter()+" AND verse = "+ versiculoVO.getVerseNumber(), null);
                
            }
            // Marking the transaction successful before ending it commits every update in the loop
            // together.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Error: " + ex.getMessage(),ex);
            }
        finally {
            closeDatabase(db);
        }
        Log.i("TAG ", "Total Modificado = "+totalModificado);
    }

    /**
     * Returns the highest chapter number stored for the book, or 0 when the query fails or yields
     * no row.
     */
    public int getLastChapter(Livro book){

        SQLiteDatabase db = openDatabase();

        int chapter = 0;

        Cursor cursor = null;
        try{

            cursor = db.rawQuery("select max(chapter) as chapter  from verses where book_number = ?",
                    new String[]{ String.valueOf(book.getBookNumber())});

            if(cursor.moveToFirst()){
                chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
            }

        }catch(Exception e){
            Log.e("TAG", "Erro: " + e.getMessage());
        }finally{
            closeCursor(cursor);
            closeDatabase(db);
        }

        return chapter;
    }

    /**
     * Flips the verse's favourite flag, 0 to 1 and any other value to 0, first on the object and
     * then in its row. Returns the number of rows updated. The object keeps the new value even if
     * the write fails.
     */
    public long toggleFavorite(Versiculo verseSelected) {

        SQLiteDatabase db = openDatabase();

        int toggle = verseSelected.getVerseFavorite() == 0 ? 1 : 0;

        verseSelected.setVerseFavorite(toggle);

        ContentValues data = new ContentValues();
        data.put("verse_favorite", verseSelected.getVerseFavorite());

        long result = 0;
        try{

            result = db.update("verses", data, "book_number = ? AND chapter = ? AND verse = ?",
                                               new String[]{String.valueOf(verseSelected.getBook().getBookNumber())
                                                    ,String.valueOf(verseSelected.getChapter())
                                                    ,String.valueOf(verseSelected.getVerse())
                                });
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase(db);
        }

        return result;
    }

    /**
     * Lists the chapters that have read verses, as objects ready for syncing, each stamped with
     * this device's id and the version id.
     */
    public ArrayList<CapituloLido> getReadChapters() {

        ArrayList<CapituloLido> capitulosLidos = new ArrayList<CapituloLido>();

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try{
            // DISTINCT applies to the whole selected row, not just chapter, so the result has one
            // row per book and chapter pair holding any verse with verse_read = 1, and status is
            // always 1.
            cursor = db.rawQuery("select distinct(chapter), book_number,verse_read from verses where verse_read =1;" , null);
            while(cursor.moveToNext()){
                CapituloLido c = new CapituloLido();
                c.setStatus(cursor.getInt(cursor.getColumnIndex("verse_read")));
                c.setDeviceSender(AppSettings.getDeviceId(context));
                c.setBookNumber(cursor.getInt(cursor.getColumnIndex("book_number")));
                c.setChapterNumber(cursor.getInt(cursor.getColumnIndex("chapter")));
                c.setBibliaId(bibleVersion.getId());

                capitulosLidos.add(c);
            }
        }catch(Exception e){
            Log.e(getClass().getSimpleName(), e.getMessage(),e);
        }finally{
            closeAll(cursor, db);
        }

        return capitulosLidos;
    }

    /**
     * Loads all verses of one chapter of the book, with projection Versiculo.COLUMNS, and maps
     * them through cursorToVerses. On any failure the empty list created first is returned, never
     * a partial one.
     */
    public List<Versiculo> getVerses(Livro book, int chapterNumber){

        List<Versiculo> verses = new ArrayList<>();

        SQLiteDatabase db = openDatabase();
        Cursor c = null;

        try{

            c = db.query("verses", Versiculo.COLUMNS, "book_number = ? AND chapter = ?",
                         new String[]{String.valueOf(book.getBookNumber()), String.valueOf(chapterNumber)},
                         null, null, null);

            verses = cursorToVerses(c, book);

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeCursor(c);
            closeDatabase(db);
        }

        return verses;
    }

    /**
     * Suggests individual tags that start with the query, ignoring case. The SQL LIKE only narrows
     * rows to tag fields containing the query; each field is then split into single tags in Java
     * and filtered by prefix.
     */
    public List<String> suggestTags(String query){
        List<String> tags = new ArrayList<>();
        HashMap<String, String> repeatedTagHash = new HashMap<>();
        SQLiteDatabase db = openDatabase();
        String consulta = "SELECT DISTINCT(v.verse_tag) FROM VERSES as v WHERE v.verse_tag NOT LIKE ? AND v.verse_tag NOT NULL AND v.verse_tag LIKE ? ORDER BY v.verse_tag";

        String[] args = {"", "%"+query+"%"};
        Cursor cursor = null;

        try{

            cursor = db.rawQuery(consulta, args);

            while(cursor.moveToNext()){
                // Commas and semicolons both become '#' so one split handles either separator:
                // "fé, amor;graça" becomes "fé# amor#graça", giving fé, amor and graça after
                // trimming. With query "am" only amor is added.
                String tagsExistentes = cursor.getString(cursor.getColumnIndex("verse_tag")).replaceAll(",|;", "#");
                for (String tag : tagsExistentes.split("#")){
                    // The map is keyed by the trimmed tag, so a tag found in several rows, or with
                    // different spacing, is added once; matching is case-insensitive but the key
                    // is not, so "Amor" and "amor" are both kept.
                    if(tag.trim().toUpperCase().startsWith(query.toUpperCase()) && !repeatedTagHash.containsKey(tag.trim()) && !tag.trim().isEmpty()) {
                        tags.add(tag.trim());
                        repeatedTagHash.put(tag.trim(), tag);
                    }
                }
            }

        }catch(Exception e){
            Log.e("TAG", "Erro: " + e.getMessage());
        }finally{
            closeCursor(cursor);
            closeDatabase(db);
        }

        return tags;
    }

    /**
     * Sets verse_read to each entry's status for every verse in the given chapter, all in one
     * transaction. Since setTransactionSuccessful is reached only after the whole loop, an update
     * that throws leaves the transaction unmarked and ending it rolls back every earlier update in
     * the list.
     */
    public void saveReadChapters(List<CapituloLido> capitulos){
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for(CapituloLido cap : capitulos) {
                ContentValues valores = new ContentValues();
                valores.put("verse_read",cap.getStatus());
                db.update("verses", valores, "book_number = "+cap.getBookNumber()+" AND chapter = "+ cap.getChapterNumber(), null);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            Log.e(VerseDao.class.getSimpleName(), ex.getMessage(),ex);
        }
        finally {
            // Ends the transaction when an update throws too, so the connection is not left locked.
            if (db != null && db.inTransaction())
                db.endTransaction();
            closeDatabase(db);
        }
    }
    
    /**
     * Blanks every note that is not already empty and returns the number of rows changed.
     */
    public int clearAllNotes(){

        SQLiteDatabase db = openDatabase();
        ContentValues values = new ContentValues();
        values.put("verse_note", "");

        int result = 0;

        try{

            result = db.update("verses", values, "verse_note NOT LIKE ? ", new String[]{""});

        }catch(Exception e){
            Log.e("TAG", e.getMessage());
        }finally{
            closeDatabase(db);
        }

        return result;
    }

    /**
     * Stores the verse's tag and note exactly as held on the object, so a null value is written as
     * SQL NULL rather than an empty string. Returns the number of rows updated.
     */
    public long saveNoteAndTag(Versiculo verse) {
        SQLiteDatabase db = openDatabase();
        ContentValues data = new ContentValues();
        long result = 0;

        data.put("verse_tag", verse.getVerseTag());
        data.put("verse_note", verse.getVerseNote());

        try{

            result = db.update("verses", data, "book_number = ? AND chapter = ? AND verse = ?",
                    new String[]{String.valueOf(verse.getBook().getBookNumber())
                            ,String.valueOf(verse.getChapter())
                            ,String.valueOf(verse.getVerse())
                    });

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase(db);
        }

        return result;
    }

    /**
     * Returns every verse whose favourite flag equals 1, with its book built from the joined
     * columns as in searchVerses. A verse with any other nonzero flag is not listed, although
     * toggleFavorite and getHighlightedVerses treat any nonzero value as set.
     */
    public List<Versiculo> getFavoriteVerses(){

        List<Versiculo> verseList = new ArrayList<>();

        SQLiteDatabase db = openDatabase();

        String consulta =   "SELECT v.book_number, \n" +
                            "v.chapter,\n" +
                            "v.verse,\n" +
                            "v.text,  \n" +
                            "v.verse_text_background,  \n" +
                            "v.verse_text_color,\n" +
                            "v.verse_note,\n" +
                            "v.verse_read,\n" +
                            "v.verse_favorite,\n" +
                            "v.verse_selected,\n" +
                            "v.verse_tag,\n" +
                            "b.book_number as id,  \n" +
                            "b.book_color,\n" +
                            "b.short_name,\n" +
                            "b.long_name  \n" +
                            "FROM VERSES v \n" +
                            "LEFT JOIN BOOKS b ON V.BOOK_NUMBER  = B.BOOK_NUMBER \n" +
                            "where verse_favorite = ? ";

        String[] args = new String[]{"1"};

        Cursor cursor = null;

        try{
            cursor = db.rawQuery(consulta, args);
            while(cursor.moveToNext()){

                Versiculo v = new Versiculo();

                v.setChapter(cursor.getInt(cursor.getColumnIndex("chapter")));
                v.setVerse(cursor.getInt(cursor.getColumnIndex("verse")));
                v.setText(stripTags(cursor.getString(cursor.getColumnIndex("text"))));
                v.setVerseTextBackground(cursor.getString(cursor.getColumnIndex("verse_text_background")));
                v.setVerseTextColor(cursor.getString(cursor.getColumnIndex("verse_text_color")));
                v.setVerseNote(cursor.getString(cursor.getColumnIndex("verse_note")));
                v.setVerseRead(cursor.getInt(cursor.getColumnIndex("verse_read")));
                v.setVerseFavorite(cursor.getInt(cursor.getColumnIndex("verse_favorite")));
                v.setVerseSelected(cursor.getInt(cursor.getColumnIndex("verse_selected")));
                v.setVerseTag(cursor.getString(cursor.getColumnIndex("verse_tag")));

                Livro b = new Livro();
                b.setBookColor(cursor.getString(cursor.getColumnIndex("book_color")));
                b.setBookNumber(cursor.getInt(cursor.getColumnIndex("book_number")));
                b.setFullName(cursor.getString(cursor.getColumnIndex("long_name")));
                b.setShortName(cursor.getString(cursor.getColumnIndex("short_name")));
                v.setBook(b);

                verseList.add(v);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            closeCursor(cursor);
            closeDatabase(db);
        }

        return verseList;
    }

    /**
     * Clears the favourite flag on every verse, since the update has no WHERE clause, and returns
     * the number of rows written.
     */
    public long clearAllFavorites() {
        SQLiteDatabase db = openDatabase();
        long result = 0;

        ContentValues data = new ContentValues();
        data.put("verse_favorite", 0);

        try{
            result = db.update("verses", data, null, null);
        }catch(Exception e){
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }finally{
            closeDatabase(db);
        }

        return result;
    }

    /**
     * Collects every distinct single tag across all verses, using the same separator splitting and
     * trimming as suggestTags but with no query filter. Order follows the first time each tag
     * appears in the tag fields sorted by the query.
     */
    public List<String> getAllTags(){
        HashMap<String, String> tagHash = new HashMap<>();

        List<String> tags = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        String consulta = "SELECT DISTINCT(v.verse_tag) FROM VERSES as v WHERE v.verse_tag NOT LIKE ? AND v.verse_tag NOT NULL ORDER BY v.verse_tag";

        String[] args = {""};
        Cursor cursor = null;

        try{

            cursor = db.rawQuery(consulta, args);

            while(cursor.moveToNext()){
                String tagsExistentes = cursor.getString(cursor.getColumnIndex("verse_tag")).replaceAll(",|;", "#");
                for (String tag : tagsExistentes.split("#")){
                    if(!tagHash.containsKey(tag.trim()) && !tag.trim().isEmpty()) {
                        tags.add(tag.trim());
                        tagHash.put(tag.trim(), tag);
                    }
                }
            }

        }catch(Exception e){
            Log.e("TAG", "Erro: " + e.getMessage());
        }finally{
            closeCursor(cursor);
            closeDatabase(db);
        }

        return tags;
    }

    /**
     * Counts all verse rows that have a chapter value; 0 on failure.
     */
    public long countVerses(){
        SQLiteDatabase db = openDatabase();
        long result = 0;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select count(chapter) as total_versiculos from verses", null);

            if(cursor.moveToNext()){
                result = cursor.getInt(cursor.getColumnIndex("total_versiculos"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase(db);
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Counts verses whose verse_read equals 1; used with countVerses this gives read progress, for
     * example 1000 of 31102.
     */
    public long countReadVerses(){
        SQLiteDatabase db = openDatabase();
        long result = 0;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select count(chapter) as total_lido from verses where verse_read = ?", new String[]{"1"});

            if(cursor.moveToNext()){
                result = cursor.getInt(cursor.getColumnIndex("total_lido"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase(db);
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Exports every verse carrying user state as a VersiculoVO, holding the fields that saveVerses
     * writes back plus the read flag and the version id.
     */
    public ArrayList<VersiculoVO> getHighlightedVerses(){

        ArrayList<VersiculoVO> verses = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;

        try{

            // AND binds tighter than OR, so each note or tag test is its own branch: a row matches
            // if its colours differ from the two fixed literals, it has a non-empty note, it is a
            // favourite, or it has a non-empty tag. A NULL colour makes the comparison NULL, so
            // that branch alone does not select the row.
            cursor = db.rawQuery("SELECT * FROM \n" +
                    "     VERSES V\n" +
                    "WHERE \n" +
                    "    V.VERSE_TEXT_BACKGROUND <> '#ffffffff'\n" +
                    "OR\n" +
                    "    V.VERSE_TEXT_COLOR <> '#ff1c1c1c'\n" +
                    "OR \n" +
                    "    V.VERSE_NOTE <> '' AND V.VERSE_NOTE IS NOT NULL\n" +
                    "OR \n" +
                    "    V.VERSE_FAVORITE <> 0\n" +
                    "OR \n" +
                    "    V.VERSE_TAG <> '' AND V.VERSE_TAG IS NOT NULL" , null);

            while(cursor.moveToNext()){
                VersiculoVO v = new VersiculoVO();

                v.setRead(cursor.getInt(cursor.getColumnIndex("verse_read")));
                v.setBibliaId(bibleVersion.getId());
                v.setChapter(cursor.getInt(cursor.getColumnIndex("chapter")));
                v.setFavorito(cursor.getInt(cursor.getColumnIndex("verse_favorite")));
                v.setVerseNote(cursor.getString(cursor.getColumnIndex("verse_note")));
                v.setLivroId(cursor.getInt(cursor.getColumnIndex("book_number")));
                v.setVerseNumber(cursor.getInt(cursor.getColumnIndex("verse")));
                v.setVerseTag(cursor.getString(cursor.getColumnIndex("verse_tag")));
                v.setVerseTextBackground(cursor.getString(cursor.getColumnIndex("verse_text_background")));
                v.setVerseTextColor(cursor.getString(cursor.getColumnIndex("verse_text_color")));

                verses.add(v);
            }

        }catch(Exception e){
            Log.w(getClass().getSimpleName(), e.getMessage(),e);
        }finally{
            closeAll(cursor, db);
        }

        return verses;
    }

    /**
     * Selects the column searchVerses matches against: ANOTACOES the note, TAGS the tag,
     * VERSICULOS the verse text.
     */
    public enum SearchScope {
        ANOTACOES, TAGS, VERSICULOS
    }
}
