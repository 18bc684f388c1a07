/*
 * Describes a language with an id, English and local names, a flag value and a language acronym.
 * It moves between components as a Parcelable and is compared by id alone, which lets
 * DadosBibliaVersao use it as a HashMap key to group versions.
 */
package br.com.cysarel.biblialib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Idioma implements Parcelable {

    private Long id;
    private String englishName;
    private String localName;
    private String flag;
    private String langSigla;

    public Idioma() {
    }

    /**
     * Mirrors writeToParcel: a marker byte (0 for a null id), then the id if present, then the
     * four strings in the same order.
     */
    protected Idioma(Parcel in) {
        //noinspection ConstantConditions
        id = in.readByte() == 0 ? null : in.readLong();
        englishName = in.readString();
        localName = in.readString();
        flag = in.readString();
        langSigla = in.readString();
    }

    public static final Creator<Idioma> CREATOR = new Creator<Idioma>() {
        @Override
        public Idioma createFromParcel(Parcel in) {
            return new Idioma(in);
        }

        @Override
        public Idioma[] newArray(int size) {
            return new Idioma[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality rests on id only, so two languages with the same id but different names count as
     * one. hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        Idioma other = (Idioma) obj;

        if (!id.equals(other.id)) {
            return false;
        }

        return true;
    }

    public String getEnglishName() {
        return englishName;
    }

    public Long getId() {
        return id;
    }

    public String getLocalName() {
        return localName;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLangSigla(String langSigla) {
        this.langSigla = langSigla;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    @Override
    public String toString() {
        return "Idioma{" +
                "id=" + id +
                ", englishName='" + englishName + '\'' +
                ", localName='" + localName + '\'' +
                ", flag='" + flag + '\'' +
                ", langSigla='" + langSigla + '\'' +
                '}';
    }

    /**
     * Writes marker byte 1 and then the long when id is set, or a lone byte 0 when it is null. The
     * strings follow in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(englishName);
        dest.writeString(localName);
        dest.writeString(flag);
        dest.writeString(langSigla);
    }
}
