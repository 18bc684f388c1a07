/*
 * Shows Bible verses whose text matches what the user types in a SearchView, in a one-column list.
 * Each change of the query text starts a SearchVersesTask, which queries VerseDao off the main
 * thread and then refills the shared verses list the adapter was built with. The version and DAO
 * come from the BIBLIA_VERSAO extra. When the activity is opened with a data URI,
 * handleSearchIntent replaces them with the version saved in AppSettings and puts the q parameter
 * into the search field, which triggers the same search. Tapping a result opens VersiculoActivity
 * at that verse.
 */
package br.com.cysarel.biblialib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Versiculo;

import com.jsm.b4tworld.R;

import app.bible.adapters.SearchResultAdapter;
import app.bible.dao.BibleVersionRepository;
import app.bible.dao.VerseDao;
import app.bible.lib.core.util.AppSettings;
import callback.ItemCallback;
import provider.ViewHandlerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity para exibir o resultado de uma pesquisa textual na Bíblia.
 * É capaz de receber uma query de pesquisa de uma SearchView e também de um Intent,
 * permitindo que a pesquisa seja iniciada a partir de outras partes do app.
 */
public class PesquisaActivity extends AppCompatActivity implements ItemCallback<Versiculo>, SearchView.OnQueryTextListener {

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView resultsRecyclerView;
    private SearchResultAdapter adapter;
    /**
     * The adapter receives this same list instance, so it is changed in place and never
     * reassigned.
     */
    private List<Versiculo> verses = new ArrayList<>();
    private ProgressBar progressBar;
    private VerseDao searchRepository;
    private BibliaVersao versao;
    private SearchView searchView;

    /**
     * Realiza a pesquisa de versículos no banco de dados de forma assíncrona.
     */
    private class SearchVersesTask extends AsyncTask<String, Void, List<Versiculo>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Versiculo> doInBackground(String... params) {
            String query = params[0];
            List<Versiculo>  verses = new ArrayList<>();
            // Queries shorter than three characters return an empty list. Clearing the field or
            // typing ab therefore empties the results without a search, while abc runs the search.
            if (!query.isEmpty() && query.length() >= 3) {
                verses = searchRepository.searchVerses(VerseDao.SearchScope.VERSICULOS, query);
            }
            return verses;
        }

        @Override
        protected void onPostExecute(List<Versiculo> result) {

            progressBar.setVisibility(View.GONE);

            // Atualiza lista de resultados e notifica o adapter.
            verses.clear();
            // This refers to the activity field, not the local list from doInBackground, so the
            // list the adapter holds is the one that changes.
            verses.addAll(result);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Lida com o intent caso a Activity tenha sido aberta por um link de pesquisa (deep link).
     */
    private void handleSearchIntent(){

        Intent intent = getIntent();

        Uri data = intent.getData();

        // Without a data URI, the activity keeps the version and DAO set in onCreate.
        if (data == null) return;

        String uri = data.toString();

        try {

            // Configura o repositório de dados
            Long versionId = AppSettings.getVersionId(this);
            BibleVersionRepository libraryRepository = new BibleVersionRepository(this, getString(R.string.database_name));
            BibliaVersao version = libraryRepository.findById(versionId);
            // Both the version used when opening a verse and the DAO are replaced, so results and
            // taps follow the saved version rather than the intent extra.
            versao = version;
            searchRepository = new VerseDao(this, version);

            String query = data.getQueryParameter("q");
            // setQuery with submit set to true fills the field, which fires onQueryTextChange and
            // starts a search. onQueryTextSubmit returns false, so the SearchView keeps its
            // default submit handling.
            if (uri != null && !uri.isEmpty()) searchView.setQuery(query, true);

        } catch (Exception e) {
            // Any failure while loading the version or setting the query is only logged. The
            // screen keeps the version and DAO from onCreate.
            Log.e(PesquisaActivity.class.getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Configura as views da Activity.
     */
    private void setupViews() {

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        searchView = findViewById(R.id.searchView);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);

        // A grid with a single span behaves as a one-column list.
        layoutManager = new GridLayoutManager(this, 1);
        resultsRecyclerView = findViewById(R.id.recyclerView);
        resultsRecyclerView.setHasFixedSize(true);
        resultsRecyclerView.setLayoutManager(layoutManager);
        adapter = new SearchResultAdapter(this, verses, this);
        resultsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemLongClick(View view, int position, Versiculo object) {
    }

    @Override
    public void onItemClick(View view, int position, Versiculo object) {

        Intent intent = new Intent(this, VersiculoActivity.class);
        intent.putExtra("BOOK", object.getBook());
        intent.putExtra("CHAPTER", object.getChapter());
        // INDEX_SELECTED is zero-based, so verse 5 is sent as index 4.
        intent.putExtra("INDEX_SELECTED", object.getVerse() - 1);
        intent.putExtra("BIBLIA_VERSAO", versao);

        startActivity(intent);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        new SearchVersesTask().execute(query);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesquisa);

        versao = getIntent().getParcelableExtra("BIBLIA_VERSAO");
        searchRepository = new VerseDao(this, versao);

        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.pesquisar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewHandlerRegistry.getInstance().getViewHandler().createView(this, R.string.banner_versiculos_pesquisa);

        setupViews();
        // Must run after setupViews, because it uses searchView.
        handleSearchIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like Back, and super still receives the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
