/*
 * Reads book rows from the BOOKS table of one Bible version into Livro objects. It supports lookup
 * by number, the first and last book, the next and previous book with wrap-around, and lists that
 * carry verse counts aggregated from VERSES. Each method opens its own database, runs one query
 * and closes the cursor and database in finally. A failure is only printed, and the method returns
 * null or whatever list it had built so far. The neighbour methods fall back to getFirstBook or
 * getLastBook, which open a second database while their own is still open.
 */
package app.bible.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Livro;

import java.util.ArrayList;
import java.util.List;

public class BookDao extends BaseDao {

    private BibliaVersao version;

    public BookDao(Context context, BibliaVersao version) {
        super(context, version);
        this.version = version;
    }

    /**
     * Returns the book with the given number, or null when no row matches or the query fails.
     */
    public Livro findBook(int bookNumber) {
        SQLiteDatabase db = openDatabase();
        Livro b = null;
        Cursor c = null;

        try {
            c = db.rawQuery("SELECT * FROM BOOKS WHERE BOOK_NUMBER = ?", new String[]{String.valueOf(bookNumber)});

            if (c.moveToNext()) {
                b = new Livro();
                b.setBookColor(c.getString(c.getColumnIndex("book_color")));
                b.setBookNumber(c.getInt(c.getColumnIndex("book_number")));
                b.setFullName(c.getString(c.getColumnIndex("long_name")));
                b.setShortName(c.getString(c.getColumnIndex("short_name")));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(c, db);
        }

        return b;
    }

    /**
     * Takes the lowest number above the current one, so with current book 5 it returns 6, or 7 if
     * 6 is absent. Past the highest number it returns the first book.
     */
    public Livro getNextBook(Livro currentBook) {
        SQLiteDatabase db = openDatabase();
        Livro b = null;
        Cursor c = null;

        try {
            c = db.rawQuery("SELECT * FROM BOOKS WHERE BOOK_NUMBER > ? ORDER BY BOOK_NUMBER LIMIT 1", new String[]{String.valueOf(currentBook.getBookNumber())});

            while (c.moveToNext()) {
                b = new Livro();
                b.setBookColor(c.getString(c.getColumnIndex("book_color")));
                b.setBookNumber(c.getInt(c.getColumnIndex("book_number")));
                b.setFullName(c.getString(c.getColumnIndex("long_name")));
                b.setShortName(c.getString(c.getColumnIndex("short_name")));
                // The return still runs the finally block, so the cursor and database are closed.
                // LIMIT 1 means the loop body runs at most once.
                return b;
            }

            // No following book: wrap around to the first one
            b = getFirstBook();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(c, db);
        }

        return b;
    }

    /**
     * Matches name as a prefix of the short or long name. A null name becomes the pattern null%,
     * and an empty one matches every book. The inner join drops books that have no verse rows.
     */
    public List<Livro> searchBooks(String name, int testament) {
        List<Livro> livros = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Livro b;
        Cursor c = null;
        try {

            // Per book, count(verse_read) counts its verses with a non-null verse_read and sum
            // adds their values. For example, 10 verses of which 3 are 1 and 7 are 0 give totals
            // 10 and 3.
            c = db.rawQuery("SELECT B.book_color,b.book_number,b.short_name,b.long_name,count(v.verse_read) as total_verses, sum(v.verse_read) as lido_verses FROM BOOKS AS B\n" +
                    " JOIN VERSES  AS V ON V.book_number = B.book_number\n" +
                    " WHERE b.short_name LIKE ? OR b.long_name LIKE ? GROUP BY B.BOOK_NUMBER", new String[]{name + "%", name + "%"});

            while (c.moveToNext()) {
                b = new Livro();
                b.setBookColor(c.getString(c.getColumnIndex("book_color")));
                b.setBookNumber(c.getInt(c.getColumnIndex("book_number")));
                b.setFullName(c.getString(c.getColumnIndex("long_name")));
                b.setShortName(c.getString(c.getColumnIndex("short_name")));
                b.setTotalVersiculos(c.getInt(c.getColumnIndex("total_verses")));
                b.setTotalVersiculosLido(c.getInt(c.getColumnIndex("lido_verses")));
                livros.add(b);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(c, db);
        }
        return livros;
    }

    /**
     * Returns the lowest-numbered book, or null when the table is empty or the query fails. It is
     * also the wrap-around target of getNextBook.
     */
    public Livro getFirstBook() {
        SQLiteDatabase db = openDatabase();
        Livro b = null;
        Cursor c = null;

        try {
            c = db.rawQuery("SELECT * FROM BOOKS ORDER BY BOOK_NUMBER LIMIT 1", null);

            // With ORDER BY and LIMIT 1 the loop sees at most one row. On an empty table b stays
            // null.
            while (c.moveToNext()) {
                b = new Livro();
                b.setBookColor(c.getString(c.getColumnIndex("book_color")));
                b.setBookNumber(c.getInt(c.getColumnIndex("book_number")));
                b.setFullName(c.getString(c.getColumnIndex("long_name")));
                b.setShortName(c.getString(c.getColumnIndex("short_name")));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(c, db);
        }

        return b;
    }

    /**
     * Mirror of getNextBook: with current book 6 it returns 5, and below the lowest number it
     * wraps to getLastBook.
     */
    public Livro getPreviousBook(Livro currentBook) {
        SQLiteDatabase db = openDatabase();
        Livro b = null;
        Cursor c = null;

        try {
            c = db.rawQuery("SELECT * FROM BOOKS WHERE BOOK_NUMBER  < ? ORDER BY BOOK_NUMBER DESC LIMIT 1", new String[]{String.valueOf(currentBook.getBookNumber())});

            while (c.moveToNext()) {
                b = new Livro();
                b.setBookColor(c.getString(c.getColumnIndex("book_color")));
                b.setBookNumber(c.getInt(c.getColumnIndex("book_number")));
                b.setFullName(c.getString(c.getColumnIndex("long_name")));
                b.setShortName(c.getString(c.getColumnIndex("short_name")));
                return b;
            }

            // No preceding book: wrap around to the last one
            b = getLastBook();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(c, db);
        }

        return b;
    }

    /**
     * Uses the same per-book verse totals as searchBooks without the name filter, giving one Livro
     * for each book that has at least one verse row.
     */
    public List<Livro> getAllBooks(int testament) {
        List<Livro> livros = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Livro b;
        Cursor c = null;

        try {

            c = db.rawQuery("SELECT B.book_color,b.book_number,b.short_name,b.long_name,count(v.verse_read) as total_verses, sum(v.verse_read) as lido_verses FROM BOOKS AS B\n" +
                    " JOIN VERSES  AS V ON V.book_number = B.book_number\n" +
                    " GROUP BY B.BOOK_NUMBER", null);

            while (c.moveToNext()) {
                b = new Livro();
                b.setBookColor(c.getString(c.getColumnIndex("book_color")));
                b.setBookNumber(c.getInt(c.getColumnIndex("book_number")));
                b.setFullName(c.getString(c.getColumnIndex("long_name")));
                b.setShortName(c.getString(c.getColumnIndex("short_name")));
                b.setTotalVersiculos(c.getInt(c.getColumnIndex("total_verses")));
                b.setTotalVersiculosLido(c.getInt(c.getColumnIndex("lido_verses")));
                livros.add(b);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(c, db);
        }
        return livros;
    }

    /**
     * Returns the highest-numbered book, or null when the table is empty or the query fails. It is
     * also the wrap-around target of getPreviousBook.
     */
    public Livro getLastBook() {
        SQLiteDatabase db = openDatabase();
        Livro b = null;
        Cursor c = null;

        try {

            c = db.rawQuery("SELECT * FROM BOOKS ORDER BY BOOK_NUMBER DESC LIMIT 1", null);

            while (c.moveToNext()) {
                b = new Livro();
                b.setBookColor(c.getString(c.getColumnIndex("book_color")));
                b.setBookNumber(c.getInt(c.getColumnIndex("book_number")));
                b.setFullName(c.getString(c.getColumnIndex("long_name")));
                b.setShortName(c.getString(c.getColumnIndex("short_name")));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeAll(c, db);
        }

        return b;
    }

}
