/*
 * Holds one book as shown to the reader: its color, number, short and full names, verse totals and
 * two read markers. The naming setters return the object so calls can be chained, while the verse
 * setters return nothing. It is sent between components as a Parcelable whose writer and reader
 * share one field order.
 */
package br.com.cysarel.biblialib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Livro implements Parcelable {

    private String bookColor;
    private int bookNumber;
    private String shortName;
    private String fullName;
    private int totalVersiculos;
    private int totalVersiculosLido;
    /**
     * bookRead and bookReadSync have no getters or setters in this class; they only travel through
     * the parcel and toString.
     */
    private int bookRead;
    private int bookReadSync;

    public Livro() {
    }

    /**
     * Reads the eight fields in the same order writeToParcel writes them. Reordering either side
     * would shift every later value.
     */
    protected Livro(Parcel in) {
        bookColor = in.readString();
        bookNumber = in.readInt();
        shortName = in.readString();
        fullName = in.readString();
        totalVersiculos = in.readInt();
        totalVersiculosLido = in.readInt();
        bookRead = in.readInt();
        bookReadSync = in.readInt();
    }

    public static final Creator<Livro> CREATOR = new Creator<Livro>() {
        @Override
        public Livro createFromParcel(Parcel in) {
            return new Livro(in);
        }

        @Override
        public Livro[] newArray(int size) {
            return new Livro[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBookColor() {
        return bookColor;
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public int getTotalVersiculos() {
        return totalVersiculos;
    }

    public int getTotalVersiculosLido() {
        return totalVersiculosLido;
    }

    /**
     * Returns this so calls can chain, e.g. new Livro().setBookNumber(1).setShortName(s).
     */
    public Livro setBookColor(String bookColor) {
        this.bookColor = bookColor;
        return this;
    }

    public Livro setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
        return this;
    }

    public Livro setFullName(String fullName) {
        this.fullName = fullName;
        return this;
    }

    public Livro setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public void setTotalVersiculos(int totalVersiculos) {
        this.totalVersiculos = totalVersiculos;
    }

    public void setTotalVersiculosLido(int totalVersiculosLido) {
        this.totalVersiculosLido = totalVersiculosLido;
    }

    /**
     * Includes every field, including the two read markers that have no accessors.
     */
    @Override
    public String toString() {
        return "BookVO{" +
                "bookColor='" + bookColor + '\'' +
                ", bookNumber=" + bookNumber +
                ", shortName='" + shortName + '\'' +
                ", fullName='" + fullName + '\'' +
                ", totalVersiculos=" + totalVersiculos +
                ", totalVersiculosLido=" + totalVersiculosLido +
                ", bookRead=" + bookRead +
                ", bookReadSync=" + bookReadSync +
                '}';
    }

    /**
     * Writes strings and ints in the order the Parcel constructor reads them. No marker bytes are
     * used; the strings go through writeString, which accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(bookColor);
        dest.writeInt(bookNumber);
        dest.writeString(shortName);
        dest.writeString(fullName);
        dest.writeInt(totalVersiculos);
        dest.writeInt(totalVersiculosLido);
        dest.writeInt(bookRead);
        dest.writeInt(bookReadSync);
    }
}
