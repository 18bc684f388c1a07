/*
 * Carries a verse's user state, meaning the read and favorite flags, tag, note and colors, keyed
 * by Bible version id, book, chapter and verse number, without the verse text. The two-argument
 * constructor builds it from a Versiculo and the BibliaVersao it belongs to. toMap flattens it
 * into a string-keyed map, while writeToParcel and the Parcel constructor pass it between Android
 * components through CREATOR, so both must keep one field order.
 */
package br.com.cysarel.biblialib.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Versiculo;

import java.util.HashMap;
import java.util.Map;

public class VersiculoVO implements Parcelable {
    private int livroId;
    private int chapter;
    private int verseNumber;
    private int read = 0;
    private int favorito = 0;
    /**
     * Tag and note start as empty strings here, but the Versiculo-based constructor turns empty
     * values into null, so readers must handle both "" and null.
     */
    private String verseTag = "";
    private String verseNote = "";
    /**
     * The default colors are #AARRGGBB hex strings: opaque white for the background and near-black
     * for the text. Only the no-argument constructor keeps them; the Versiculo-based constructor
     * overwrites both, even with null.
     */
    private String verseTextBackground = "#ffffffff";
    private String verseTextColor = "#ff1c1c1c";

    //------------------Id da versão da Bíblia
    private Long bibliaId;

    public VersiculoVO() {
    }


    protected VersiculoVO(Parcel in) {
        livroId = in.readInt();
        chapter = in.readInt();
        verseNumber = in.readInt();
        read = in.readInt();
        favorito = in.readInt();
        verseTag = in.readString();
        verseNote = in.readString();
        verseTextBackground = in.readString();
        verseTextColor = in.readString();
        // bibliaId must be non-null when parceled, because writeToParcel unboxes it for writeLong;
        // the value read back here is therefore never null.
        bibliaId = in.readLong();
    }


    public static final Creator<VersiculoVO> CREATOR = new Creator<VersiculoVO>() {
        @Override
        public VersiculoVO createFromParcel(Parcel in) {
            return new VersiculoVO(in);
        }

        @Override
        public VersiculoVO[] newArray(int size) {
            return new VersiculoVO[size];
        }
    };

    /**
     * Requires verseModel, its book, its tag and its note to be non-null, since each is
     * dereferenced. Book number, chapter, verse, read and favorite are copied as ints. For
     * example, a tag of "" becomes null, while "joy" is kept as is.
     */
    public VersiculoVO(BibliaVersao biblia, Versiculo verseModel) {
        this.livroId = verseModel.getBook().getBookNumber();
        this.chapter = verseModel.getChapter();
        this.verseNumber = verseModel.getVerse();
        this.read = verseModel.getVerseRead();
        this.favorito = verseModel.getVerseFavorite();
        this.verseTag = verseModel.getVerseTag().isEmpty() ? null : verseModel.getVerseTag();
        this.verseNote = verseModel.getVerseNote().isEmpty() ? null : verseModel.getVerseNote();
        this.verseTextBackground = verseModel.getVerseTextBackground();
        this.verseTextColor = verseModel.getVerseTextColor();
        // The version id comes from the BibliaVersao argument rather than from the verse, so the
        // caller decides which version the verse state is keyed to.
        this.bibliaId = biblia.getId();
    }

    public Long getBibliaId() {
        return this.bibliaId;
    }

    public int getChapter() {
        return this.chapter;
    }

    public int getFavorito() {
        return this.favorito;
    }

    public int getLivroId() {
        return this.livroId;
    }

    public String getVerseNote() {
        return verseNote;
    }

    public int getVerseNumber() {
        return verseNumber;
    }

    public String getVerseTag() {
        return verseTag;
    }

    public String getVerseTextBackground() {
        return verseTextBackground;
    }

    public String getVerseTextColor() {
        return verseTextColor;
    }

    public void setBibliaId(Long bibliaId) {
        this.bibliaId = bibliaId;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setFavorito(int favorito) {
        this.favorito = favorito;
    }

    public void setLivroId(int livroId) {
        this.livroId = livroId;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setVerseNote(String verseNote) {
        this.verseNote = verseNote;
    }

    public void setVerseNumber(int verseNumber) {
        this.verseNumber = verseNumber;
    }

    public void setVerseTag(String verseTag) {
        this.verseTag = verseTag;
    }

    public void setVerseTextBackground(String verseTextBackground) {
        this.verseTextBackground = verseTextBackground;
    }

    public void setVerseTextColor(String verseTextColor) {
        this.verseTextColor = verseTextColor;
    }

    /**
     * All ten fields go in under their own field names; ints are boxed, and a null tag, note,
     * color or id is stored as a null value.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("livroId", livroId);
        result.put("chapter", chapter);
        result.put("verseNumber", verseNumber);
        result.put("read", read);
        result.put("favorito", favorito);
        result.put("verseTag", verseTag);
        result.put("verseNote", verseNote);
        result.put("verseTextBackground", verseTextBackground);
        result.put("verseTextColor", verseTextColor);
        result.put("bibliaId", bibliaId);
        return result;
    }

    @Override
    public String toString() {
        return "VersiculoVO{" +
                "livroId=" + livroId +
                ", chapter=" + chapter +
                ", verseNumber=" + verseNumber +
                ", read=" + read +
                ", favorito=" + favorito +
                ", verseTag='" + verseTag + '\'' +
                ", verseNote='" + verseNote + '\'' +
                ", verseTextBackground='" + verseTextBackground + '\'' +
                ", verseTextColor='" + verseTextColor + '\'' +
                ", bibliaId=" + bibliaId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly, with the id written last.
        dest.writeInt(livroId);
        dest.writeInt(chapter);
        dest.writeInt(verseNumber);
        dest.writeInt(read);
        dest.writeInt(favorito);
        dest.writeString(verseTag);
        dest.writeString(verseNote);
        dest.writeString(verseTextBackground);
        dest.writeString(verseTextColor);
        dest.writeLong(bibliaId);
    }
}
