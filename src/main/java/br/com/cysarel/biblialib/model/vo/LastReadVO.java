/*
 * Holds the last reading position for one Bible version: the most recently selected book, chapter
 * and verse numbers, keyed by a nullable version id. It is a plain mutable holder with no
 * parceling and no validation, so any int, including zero or a negative number, is stored as
 * given, and toString prints all four fields.
 */
package br.com.cysarel.biblialib.model.vo;

public class LastReadVO {
    /**
     * Boxed Long so that an unset id stays null; the no-argument constructor leaves it null and
     * all three positions at 0.
     */
    private Long bibliaId;
    private  int ultimoLivroSelecionado;
    private  int ultimoCapituloSelecionado;
    private  int ultimoVersiculoSelecionado;

    public LastReadVO() {
    }
    public LastReadVO(Long bibliaId, int ultimoLivroSelecionado, int ultimoCapituloSelecionado, int ultimoVersiculoSelecionado) {
        this.bibliaId = bibliaId;
        this.ultimoLivroSelecionado = ultimoLivroSelecionado;
        this.ultimoCapituloSelecionado = ultimoCapituloSelecionado;
        this.ultimoVersiculoSelecionado = ultimoVersiculoSelecionado;
    }

    public Long getBibliaId() {
        return bibliaId;
    }

    public int getUltimoCapituloSelecionado() {
        return ultimoCapituloSelecionado;
    }

    public int getUltimoLivroSelecionado() {
        return ultimoLivroSelecionado;
    }

    public int getUltimoVersiculoSelecionado() {
        return ultimoVersiculoSelecionado;
    }

    public void setBibliaId(Long bibliaId) {
        this.bibliaId = bibliaId;
    }

    public void setUltimoCapituloSelecionado(int ultimoCapituloSelecionado) {
        this.ultimoCapituloSelecionado = ultimoCapituloSelecionado;
    }

    public void setUltimoLivroSelecionado(int ultimoLivroSelecionado) {
        this.ultimoLivroSelecionado = ultimoLivroSelecionado;
    }

    public void setUltimoVersiculoSelecionado(int ultimoVersiculoSelecionado) {
        this.ultimoVersiculoSelecionado = ultimoVersiculoSelecionado;
    }

    @Override
    public String toString() {
        return "LastReadVO{" +
                "bibliaId=" + bibliaId +
                ", ultimoLivroSelecionado=" + ultimoLivroSelecionado +
                ", ultimoCapituloSelecionado=" + ultimoCapituloSelecionado +
                ", ultimoVersiculoSelecionado=" + ultimoVersiculoSelecionado +
                '}';
    }
}
