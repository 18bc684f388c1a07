/*
 * Holds one Bible version record: its download file and URL, database name, language, install
 * location and flags, publication year and display name. Instances move between Android components
 * as a Parcelable, and the writer and the reading constructor must keep the same field order.
 * getSingleBibleVersion builds a fixed, installed entry from string resources. Equality and hash
 * code look only at id.
 */
package br.com.cysarel.biblialib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jsm.b4tworld.R;

public class BibliaVersao implements Parcelable {

    private Long id;
    private String arquivoDownloadNome;
    private String urlDownload;
    private String bancoNome;
    private int favorita;
    private int default_;
    /**
     * Kept apart from the idioma object, and neither setter updates the other, so the two can
     * disagree.
     */
    private Long idiomaId;
    private Idioma idioma;

    private int localInstalacao;
    private String sigla;
    private int anoPublicacao;
    private String versaoNome;
    private int instalado;

    public BibliaVersao() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each nullable Long is preceded
     * by a marker byte, where 0 means null. Any change to one side must be mirrored on the other.
     */
    protected BibliaVersao(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        arquivoDownloadNome = in.readString();
        urlDownload = in.readString();
        bancoNome = in.readString();
        favorita = in.readInt();
        default_ = in.readInt();
        if (in.readByte() == 0) {
            idiomaId = null;
        } else {
            idiomaId = in.readLong();
        }
        localInstalacao = in.readInt();
        sigla = in.readString();
        anoPublicacao = in.readInt();
        versaoNome = in.readString();
        // The Idioma is read with its own class loader after versaoNome. This matches its position
        // in writeToParcel, not its declaration order.
        idioma = in.readParcelable(Idioma.class.getClassLoader());
        instalado = in.readInt();
    }

    public static final Creator<BibliaVersao> CREATOR = new Creator<BibliaVersao>() {
        @Override
        public BibliaVersao createFromParcel(Parcel in) {
            return new BibliaVersao(in);
        }

        @Override
        public BibliaVersao[] newArray(int size) {
            return new BibliaVersao[size];
        }
    };

    /**
     * Builds an entry for the database bundled with the app: install location 0, marked installed,
     * named after the app and given a fixed id. Because of that id, every entry from here equals
     * every other under equals and hashCode. Language, download URL and acronym stay null.
     */
    public static BibliaVersao getSingleBibleVersion(Context context) {
        BibliaVersao bibliaVersao = new BibliaVersao();
        bibliaVersao.setArquivoDownloadNome(context.getString(R.string.database_principal_url));
        bibliaVersao.setBancoNome(context.getString(R.string.database_name));
        bibliaVersao.setLocalInstalacao(0);
        bibliaVersao.setInstalado(1);
        bibliaVersao.setVersaoNome(context.getString(R.string.app_name));
        bibliaVersao.setId(999999999999999999L);
        return bibliaVersao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two versions are equal when their ids are equal, and every other field is ignored. This
     * matches hashCode, so a version can serve as a map key or be found in a list by id alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        BibliaVersao other = (BibliaVersao) obj;

        if (!id.equals(other.id)) {
            return false;
        }

        return true;
    }

    public int getAnoPublicacao() {
        return anoPublicacao;
    }

    public String getBancoNome() {
        return bancoNome;
    }

    public Long getId() {
        return id;
    }

    public Idioma getIdioma() {
        return idioma;
    }

    public int getInstalado() {
        return instalado;
    }

    public int getLocalInstalacao() {
        return localInstalacao;
    }

    public String getSigla() {
        return sigla;
    }

    public String getUrlDownload() {
        return urlDownload;
    }

    public String getVersaoNome() {
        return versaoNome;
    }

    /**
     * Based on id alone, consistent with equals.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public void setAnoPublicacao(int anoPublicacao) {
        this.anoPublicacao = anoPublicacao;
    }

    public void setArquivoDownloadNome(String arquivoDownloadNome) {
        this.arquivoDownloadNome = arquivoDownloadNome;
    }

    public void setBancoNome(String bancoNome) {
        this.bancoNome = bancoNome;
    }

    public void setDefault_(int default_) {
        this.default_ = default_;
    }

    public void setFavorita(int favorita) {
        this.favorita = favorita;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdioma(Idioma idioma) {
        this.idioma = idioma;
    }

    public void setIdiomaId(Long idiomaId) {
        this.idiomaId = idiomaId;
    }

    public void setInstalado(int instalado) {
        this.instalado = instalado;
    }

    public void setLocalInstalacao(int localInstalacao) {
        this.localInstalacao = localInstalacao;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public void setUrlDownload(String urlDownload) {
        this.urlDownload = urlDownload;
    }

    public void setVersaoNome(String versaoNome) {
        this.versaoNome = versaoNome;
    }

    /**
     * Lists every field except the idioma object, which appears only as idiomaId.
     */
    @Override
    public String toString() {
        return "BibliaVersao{" +
                "id=" + id +
                ", arquivoDownloadNome='" + arquivoDownloadNome + '\'' +
                ", urlDownload='" + urlDownload + '\'' +
                ", bancoNome='" + bancoNome + '\'' +
                ", favorita=" + favorita +
                ", default_=" + default_ +
                ", idiomaId=" + idiomaId +
                ", localInstalacao=" + localInstalacao +
                ", sigla='" + sigla + '\'' +
                ", anoPublicacao=" + anoPublicacao +
                ", instalado=" + instalado +
                ", versaoNome='" + versaoNome + '\'' +
                '}';
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. For id and idiomaId, a byte 1
     * comes before the value, and a lone byte 0 stands for null. For example, id 5 writes byte 1
     * and then long 5.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(arquivoDownloadNome);
        dest.writeString(urlDownload);
        dest.writeString(bancoNome);
        dest.writeInt(favorita);
        dest.writeInt(default_);
        if (idiomaId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(idiomaId);
        }
        dest.writeInt(localInstalacao);
        dest.writeString(sigla);
        dest.writeInt(anoPublicacao);
        dest.writeString(versaoNome);
        dest.writeParcelable(idioma, flag);
        dest.writeInt(instalado);
    }

}
