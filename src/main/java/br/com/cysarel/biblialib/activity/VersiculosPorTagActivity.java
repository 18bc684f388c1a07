/*
 * Lists the verses that carry the tag from the TAG extra, for the Bible version in BIBLIA_VERSAO.
 * onCreate reads both extras and sets up the action bar before calling setupViews. setupViews
 * builds the VerseDao, the one-column list and its adapter, then starts LoadVersesTask. The task
 * shows the progress bar, queries VerseDao off the main thread and refills the verses list,
 * showing the info text when nothing is found. Tapping a verse opens VersiculoActivity at that
 * verse and closes this screen.
 */
package br.com.cysarel.biblialib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.adapters.SearchResultAdapter;
import callback.ItemCallback;
import app.bible.dao.VerseDao;
import provider.ViewHandlerRegistry;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Versiculo;

import com.jsm.b4tworld.R;

import java.util.ArrayList;
import java.util.List;

public class VersiculosPorTagActivity extends AppCompatActivity implements ItemCallback<Versiculo> {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SearchResultAdapter adapter;
    private TextView infoText;
    private ProgressBar progressBar;
    private VerseDao bibleDatabase;
    private BibliaVersao bibleVersion;
    private String tag = "";
    /**
     * Passed to the adapter in setupViews and refilled in place by LoadVersesTask, never
     * reassigned.
     */
    private List<Versiculo> verses = new ArrayList<>();

    private void setupViews() {
        // Uses bibleVersion, so onCreate must read the BIBLIA_VERSAO extra before calling this.
        bibleDatabase = new VerseDao(this, bibleVersion);
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchResultAdapter(this, verses, this);
        recyclerView.setAdapter(adapter);
        infoText = findViewById(R.id.tvInfo);
        infoText.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        // Started last because the task's callbacks touch progressBar, adapter and infoText, which
        // are all assigned above.
        new LoadVersesTask().execute(tag);
    }

    @Override
    public void onItemClick(View view, int position, Versiculo item) {
        Intent i = new Intent(this, VersiculoActivity.class);
        i.putExtra("BOOK", item.getBook());
        i.putExtra("CHAPTER", item.getChapter());
        // Sends the verse number minus one, so verse 5 arrives as INDEX_SELECTED 4.
        i.putExtra("INDEX_SELECTED", item.getVerse()-1);
        i.putExtra("BIBLIA_VERSAO", bibleVersion);
        startActivity(i);
        // finish removes this list from the back stack, so going back from the verse screen skips
        // it.
        finish();
    }

    @Override
    public void onItemLongClick(View view, int position, Versiculo item) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versiculos_por_tag);
        tag = getIntent().getStringExtra("TAG");
        bibleVersion = getIntent().getParcelableExtra("BIBLIA_VERSAO");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("Pesquisa por Tags");
        getSupportActionBar().setTitle(tag);
        ViewHandlerRegistry.getInstance().getViewHandler().createView(this, R.string.banner_versiculo_por_tag);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

    private class LoadVersesTask extends AsyncTask<String, Void, List<Versiculo>> {

        @Override
        protected List<Versiculo> doInBackground(String... params) {
            String tag = params[0];
            List<Versiculo> items;
            // A blank or whitespace-only tag skips the query and yields an empty list, which
            // leaves the info text visible.
            if (tag.trim().isEmpty()) {
                items = new ArrayList<>();
            } else {
                items = bibleDatabase.searchVerses(VerseDao.SearchScope.TAGS, tag);
            }
            return items;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<Versiculo> versos) {
            progressBar.setVisibility(View.GONE);
            // Clearing before adding makes the results replace any earlier contents rather than
            // add to them; the info text shows only when the list ends up empty.
            verses.clear();
            verses.addAll(versos);
            adapter.notifyDataSetChanged();
            infoText.setVisibility(verses.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

}
