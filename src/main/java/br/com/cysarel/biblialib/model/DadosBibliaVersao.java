/*
 * Groups a list of Bible versions by language when the object is constructed. The languages are
 * kept in the order they first appear, together with a map from each language to its versions in
 * list order.
 */
package br.com.cysarel.biblialib.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DadosBibliaVersao {

    private List<BibliaVersao> versoes;

    private List<Idioma> idiomas = new ArrayList<>();

    private Map<Idioma, List<BibliaVersao>> mapa = new HashMap<>();

    public DadosBibliaVersao(List<BibliaVersao> versoes) {
        this.versoes = versoes;
        processar();
    }

    /**
     * A version whose language equals one already seen (by Idioma id) joins that language's list.
     * For example, versions A(pt), B(en), C(pt) give languages [pt, en] and pt -> [A, C].
     */
    private DadosBibliaVersao processar() {
        for (BibliaVersao bv : versoes) {
            if (!mapa.containsKey(bv.getIdioma())) {
                List<BibliaVersao> tmp = new ArrayList<>();
                tmp.add(bv);
                idiomas.add(bv.getIdioma());
                mapa.put(bv.getIdioma(), tmp);
            } else {
                mapa.get(bv.getIdioma()).add(bv);
            }
        }
        return this;
    }

    public List<Idioma> getIdiomas() {
        return idiomas;
    }

    public Map<Idioma, List<BibliaVersao>> getMapa() {
        return mapa;
    }
}
