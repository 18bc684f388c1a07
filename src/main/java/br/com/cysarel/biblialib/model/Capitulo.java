/*
 * Holds one chapter of a book: the owning Livro, the chapter number, and the counts of total and
 * read verses. It is passed between components as a Parcelable. equals and hashCode combine all
 * four fields, so two chapters match only when the book and every count agree.
 */
package br.com.cysarel.biblialib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Capitulo implements Parcelable {

    private Livro livro;
    private int capituloNumero;
    private int totalVersiculos;
    private int totalVersiculosLidos;

    public Capitulo() {
    }

    /**
     * Reads in the same order writeToParcel writes: the Livro first, using Livro's class loader,
     * then the three ints.
     */
    protected Capitulo(Parcel in) {
        livro = in.readParcelable(Livro.class.getClassLoader());
        capituloNumero = in.readInt();
        totalVersiculos = in.readInt();
        totalVersiculosLidos = in.readInt();
    }

    public static final Creator<Capitulo> CREATOR = new Creator<Capitulo>() {
        @Override
        public Capitulo createFromParcel(Parcel in) {
            return new Capitulo(in);
        }

        @Override
        public Capitulo[] newArray(int size) {
            return new Capitulo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the int fields first and the book last. Livro defines no equals of its own, so the
     * book test is object identity: a chapter rebuilt from a parcel holds a new Livro and does not
     * equal its source.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Capitulo capitulo = (Capitulo) o;

        if (capituloNumero != capitulo.capituloNumero) return false;
        if (totalVersiculos != capitulo.totalVersiculos) return false;
        if (totalVersiculosLidos != capitulo.totalVersiculosLidos) return false;
        return livro.equals(capitulo.livro);
    }

    public int getCapituloNumero() {
        return capituloNumero;
    }

    public int getTotalVersiculos() {
        return totalVersiculos;
    }

    public int getTotalVersiculosLidos() {
        return totalVersiculosLidos;
    }

    /**
     * Uses the usual 31-multiplier hash over the same four fields that equals uses, starting from
     * the book's hash. For example, book hash h, chapter 2, 10 verses and 3 read give
     * ((h*31+2)*31+10)*31+3.
     */
    @Override
    public int hashCode() {
        int result = livro.hashCode();
        result = 31 * result + capituloNumero;
        result = 31 * result + totalVersiculos;
        result = 31 * result + totalVersiculosLidos;
        return result;
    }

    public void setCapituloNumero(int capituloNumero) {
        this.capituloNumero = capituloNumero;
    }

    public void setLivro(Livro livro) {
        this.livro = livro;
    }

    public void setTotalVersiculos(int totalVersiculos) {
        this.totalVersiculos = totalVersiculos;
    }

    public void setTotalVersiculosLidos(int totalVersiculosLidos) {
        this.totalVersiculosLidos = totalVersiculosLidos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeParcelable(livro, flag);
        dest.writeInt(capituloNumero);
        dest.writeInt(totalVersiculos);
        dest.writeInt(totalVersiculosLidos);
    }
}
