/*
 * Every read goes through query, which runs one SELECT joining each version row to its language
 * and builds a BibliaVersao with an attached Idioma. Every write goes through update, which
 * changes the biblia_versao row matched by the version's id. The finders only append a WHERE or
 * ORDER BY clause to SELECT_VERSIONS, and the grouped DadosBibliaVersao results wrap those same
 * lists. The base class is given a BibliaVersao that names the main database, not a version's own
 * file.
 */
package app.bible.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.DadosBibliaVersao;
import br.com.cysarel.biblialib.model.Idioma;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalogue of Bible versions and their languages, kept in the main database. Like the other
 * DAOs, each method opens and closes its own database; failures are printed and give null, an
 * empty list or 0.
 */
public class BibleVersionRepository extends BaseDao {

    /**
     * The LEFT JOIN keeps versions whose idioma_id matches no language; their language columns
     * come back null. Only v.id is selected as "id", so getColumnIndex("id") in query finds the
     * version's id and not the language's.
     */
    private static final String SELECT_VERSIONS = "SELECT v.*, i.english_name, i.local_name, i.flag, i.lang_sigla"
            + " FROM biblia_versao AS v LEFT JOIN idioma AS i ON i.id = v.idioma_id";

    public BibleVersionRepository(Context context, String databaseName) {
        // The constructor argument is needed before super runs, so the static helper builds the
        // database descriptor.
        super(context, mainDatabase(databaseName));
    }

    /**
     * The descriptor only needs the file name and an install location; 0 is the internal location,
     * as updateLocalInstalacao's comment describes.
     */
    private static BibliaVersao mainDatabase(String databaseName) {
        BibliaVersao main = new BibliaVersao();
        main.setBancoNome(databaseName);
        main.setLocalInstalacao(0);
        return main;
    }

    /**
     * Returns null when no version has this id.
     */
    public BibliaVersao findById(Long id) {
        // The id is bound as text, and a null id becomes "null". Because query prints and swallows
        // errors, a failed query also ends up as a null result.
        List<BibliaVersao> versions = query(SELECT_VERSIONS + " WHERE v.id = ?", new String[]{String.valueOf(id)});
        return versions.isEmpty() ? null : versions.get(0);
    }

    public List<BibliaVersao> listInstalled() {
        // No arguments are needed because the SQL has no placeholders; ordering by id keeps the
        // list in the same order across calls.
        return query(SELECT_VERSIONS + " WHERE v.instalado = 1 ORDER BY v.id", null);
    }

    /**
     * Every version in the catalogue, grouped by language.
     */
    public DadosBibliaVersao getAvailableData() {
        return new DadosBibliaVersao(query(SELECT_VERSIONS + " ORDER BY v.id", null));
    }

    /**
     * The installed versions, grouped by language.
     */
    public DadosBibliaVersao getInstalledData() {
        return new DadosBibliaVersao(listInstalled());
    }

    /**
     * Stores where the version's file was installed (1 external, 0 internal).
     */
    public int updateLocalInstalacao(BibliaVersao versao) {
        ContentValues data = new ContentValues();
        data.put("local_instalacao", versao.getLocalInstalacao());
        return update(versao, data);
    }

    public int updateInstalled(BibliaVersao versao, int instalado) {
        ContentValues data = new ContentValues();
        // The flag is an int column: uninstall stores 0 and listInstalled selects rows where it is
        // 1.
        data.put("instalado", instalado);
        return update(versao, data);
    }

    /**
     * Marks the version as not installed and returns the number of rows changed.
     */
    public int uninstall(BibliaVersao versao) {
        return updateInstalled(versao, 0);
    }

    /**
     * Gives the number of rows changed, which is 0 when no row has the version's id and also when
     * the update throws, since the exception is only printed.
     */
    private int update(BibliaVersao versao, ContentValues data) {
        SQLiteDatabase db = openDatabase();
        int result = 0;
        try {
            result = db.update("biblia_versao", data, "id = ?", new String[]{String.valueOf(versao.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(db);
        }
        return result;
    }

    private List<BibliaVersao> query(String sql, String[] args) {
        List<BibliaVersao> versions = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        // c starts as null so the finally block can still run closeAll when rawQuery throws before
        // any cursor exists.
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            // The cursor starts before the first row, so an empty result skips the loop and the
            // empty list is returned.
            while (c.moveToNext()) {
                Idioma idioma = new Idioma();
                // Columns are looked up by name, so the column order of v.* does not matter.
                idioma.setId(c.getLong(c.getColumnIndex("idioma_id")));
                idioma.setEnglishName(c.getString(c.getColumnIndex("english_name")));
                idioma.setLocalName(c.getString(c.getColumnIndex("local_name")));
                idioma.setFlag(c.getString(c.getColumnIndex("flag")));
                idioma.setLangSigla(c.getString(c.getColumnIndex("lang_sigla")));

                BibliaVersao v = new BibliaVersao();
                v.setId(c.getLong(c.getColumnIndex("id")));
                v.setArquivoDownloadNome(c.getString(c.getColumnIndex("arquivo_download_nome")));
                v.setUrlDownload(c.getString(c.getColumnIndex("url_download")));
                v.setBancoNome(c.getString(c.getColumnIndex("banco_nome")));
                v.setFavorita(c.getInt(c.getColumnIndex("favorita")));
                v.setDefault_(c.getInt(c.getColumnIndex("default_")));
                // Copying the id from the Idioma just read keeps the version's idiomaId and its
                // Idioma in agreement.
                v.setIdiomaId(idioma.getId());
                v.setIdioma(idioma);
                v.setLocalInstalacao(c.getInt(c.getColumnIndex("local_instalacao")));
                v.setSigla(c.getString(c.getColumnIndex("sigla")));
                v.setAnoPublicacao(c.getInt(c.getColumnIndex("ano_publicacao")));
                v.setVersaoNome(c.getString(c.getColumnIndex("versao_nome")));
                v.setInstalado(c.getInt(c.getColumnIndex("instalado")));
                versions.add(v);
            }
        } catch (Exception ex) {
            // A failure partway through leaves the rows already read in the list, and that partial
            // list is still returned.
            ex.printStackTrace();
        } finally {
            closeAll(c, db);
        }
        return versions;
    }
}
