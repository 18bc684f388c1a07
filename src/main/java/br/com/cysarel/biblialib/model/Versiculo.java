/*
 * Holds one verse of a Bible book as a parcelable Android object: its book, chapter and verse
 * numbers, its text, and per-verse user state such as read, favorite and selected flags, tag,
 * note, colors and a set of sync counters. writeToParcel sends an instance between components, and
 * CREATOR rebuilds it through the Parcel constructor, so both must handle the same fields in the
 * same order. The text getter cleans the stored text in place, so later reads and later parceling
 * both see the cleaned value.
 */
package br.com.cysarel.biblialib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Versiculo é uma entidade de domínio que pode ser convertida em um objeto do tipo
 * {@link br.com.cysarel.biblialib.model.vo.VersiculoVO} (view object).
 */
public class Versiculo implements Parcelable {


    private Livro book;

    private int chapter;

    private int verse;

    private String text;

    /**
     * Read, favorite and selected states are kept as ints rather than booleans; read and favorite
     * are copied unchanged into VersiculoVO.
     */
    private int verseRead;

    private int verseFavorite;

    private int verseSelected;

    /**
     * The sync counters have no accessors in this class; they travel only through the parcel, so a
     * write-and-read round trip keeps their values.
     */
    private int verseSinc;

    private String verseTag;

    private String verseNote;

    private String verseTextColor;

    private String verseTextBackground;

    private int tagSync;

    private int noteSync;

    private int backgroundColorSync;

    private int textColorSync;

    private int verseFavoriteSync;

    private int chapterReadSync;

    /**
     * Eleven column names covering the book, position, text and user-state fields; none of the
     * sync counters is listed.
     */
    public static final String[] COLUMNS = new String[]{"book_number", "chapter","verse",
            "text","verse_text_background", "verse_text_color","verse_note", "verse_read","verse_favorite",
            "verse_selected","verse_tag"};

    public Versiculo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field on
     * one side only shifts every later value. The book is a nested Parcelable, which is why its
     * class loader is passed.
     */
    protected Versiculo(Parcel in) {
        book = in.readParcelable(Livro.class.getClassLoader());
        chapter = in.readInt();
        verse = in.readInt();
        text = in.readString();
        verseTextBackground = in.readString();
        verseTextColor = in.readString();
        verseNote = in.readString();
        verseRead = in.readInt();
        verseFavorite = in.readInt();
        verseSelected = in.readInt();
        verseSinc = in.readInt();
        verseTag = in.readString();
        tagSync = in.readInt();
        noteSync = in.readInt();
        backgroundColorSync = in.readInt();
        textColorSync = in.readInt();
        verseFavoriteSync = in.readInt();
        chapterReadSync = in.readInt();
    }

    public static final Creator<Versiculo> CREATOR = new Creator<Versiculo>() {
        @Override
        public Versiculo createFromParcel(Parcel in) {
            return new Versiculo(in);
        }

        @Override
        public Versiculo[] newArray(int size) {
            return new Versiculo[size];
        }
    };

    public Livro getBook() {
        return book;
    }

    public void setBook(Livro book) {
        this.book = book;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getVerse() {
        return verse;
    }

    public void setVerse(int verse) {
        this.verse = verse;
    }

    // Strips the markup from the stored text and keeps the cleaned value
    public String getText() {
        // The whole "<pb/>" tag is removed before bare '<' characters: in the reverse order
        // "a<pb/>b" would become "apb/>b" instead of "ab". Only '<' is dropped afterwards, so
        // "x<i>y" becomes "xi>y". The result is written back to the field, so a second call
        // returns the same string.
        text = text.replace("<pb/>", "");
        text = text.replace("<", "");

        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getVerseRead() {
        return verseRead;
    }

    public void setVerseRead(int verseRead) {
        this.verseRead = verseRead;
    }

    public int getVerseFavorite() {
        return verseFavorite;
    }

    public void setVerseFavorite(int verseFavorite) {
        this.verseFavorite = verseFavorite;
    }

    public int getVerseSelected() {
        return verseSelected;
    }

    public void setVerseSelected(int verseSelected) {
        this.verseSelected = verseSelected;
    }

    public String getVerseTag() {
        return verseTag;
    }

    public void setVerseTag(String verseTag) {
        this.verseTag = verseTag;
    }

    public String getVerseNote() {
        return verseNote;
    }

    public void setVerseNote(String verseNote) {
        this.verseNote = verseNote;
    }

    public String getVerseTextColor() {
        return verseTextColor;
    }

    public void setVerseTextColor(String verseTextColor) {
        this.verseTextColor = verseTextColor;
    }

    public String getVerseTextBackground() {
        return verseTextBackground;
    }

    public void setVerseTextBackground(String verseTextBackground) {
        this.verseTextBackground = verseTextBackground;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines what the Parcel constructor reads. Text is written as currently
        // stored, so it is cleaned only if getText ran first.
        dest.writeParcelable(book, flags);
        dest.writeInt(chapter);
        dest.writeInt(verse);
        dest.writeString(text);
        dest.writeString(verseTextBackground);
        dest.writeString(verseTextColor);
        dest.writeString(verseNote);
        dest.writeInt(verseRead);
        dest.writeInt(verseFavorite);
        dest.writeInt(verseSelected);
        dest.writeInt(verseSinc);
        dest.writeString(verseTag);
        dest.writeInt(tagSync);
        dest.writeInt(noteSync);
        dest.writeInt(backgroundColorSync);
        dest.writeInt(textColorSync);
        dest.writeInt(verseFavoriteSync);
        dest.writeInt(chapterReadSync);
    }

}
