/*
 * Shows the stored tags of a Bible version as wrapping chips in a flexbox layout and lets the user
 * narrow them with a search field. setupViews builds the list and a VerseDao for the version from
 * the BIBLIA_VERSAO extra, then starts an initial load of every tag. Each later change of the
 * query text starts another TagLoadTask. Results refill the list the adapter shares, and an info
 * text replaces the list when nothing is found. Tapping a tag opens VersiculosPorTagActivity for
 * that tag and version.
 */
package br.com.cysarel.biblialib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cysarel.biblialib.model.BibliaVersao;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.jsm.b4tworld.R;

import app.bible.adapters.TagAdapter;
import app.bible.dao.VerseDao;
import app.bible.lib.core.util.SpacingItemDecoration;
import callback.ItemCallback;
import provider.ViewHandlerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity que exibe as tags (marcadores).
 * Permite ao usuário buscar e filtrar as tags existentes.
 */
public class TagsActivity extends AppCompatActivity implements ItemCallback<String>, SearchView.OnQueryTextListener {

    private FlexboxLayoutManager layoutManager;
    private RecyclerView tagsRecyclerView;
    private TagAdapter adapter;
    /**
     * Shared with the adapter and refilled in place by TagLoadTask.
     */
    private List<String> tags = new ArrayList<>();
    private VerseDao database;
    private ProgressBar progressBar;
    private TextView infoText;
    private SearchView searchView;
    private BibliaVersao versao;

    /**
     * AsyncTask para carregar ou buscar as tags do banco de dados em background.
     */
    private class TagLoadTask extends AsyncTask<String, Void, List<String> > {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<String> doInBackground(String... params) {
            String query = params[0];

            // A query that is empty or only spaces returns all tags. Otherwise suggestTags gets
            // the query as typed, without the trim used for this test.
            List<String> tags = query.trim().isEmpty() ?
                    database.getAllTags() : database.suggestTags(query);

            return tags;
        }

        @Override
        protected void onPostExecute(List<String> list) {

            progressBar.setVisibility(View.GONE);

            tags.clear();
            tags.addAll(list);
            adapter.notifyDataSetChanged();

            // Exactly one of the two views is visible. With zero tags the info text shows and the
            // list hides; otherwise it is the reverse.
            infoText.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
            tagsRecyclerView.setVisibility(tags.size() > 0 ? View.VISIBLE : View.GONE);

        }
    }

    private void setupViews() {
        layoutManager = new FlexboxLayoutManager(this);
        // Chips flow in rows that wrap onto new lines, with space around each chip and centered
        // within each line.
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.SPACE_AROUND);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setAlignItems(AlignItems.CENTER);
        tagsRecyclerView = findViewById(R.id.recyclerView);
        tagsRecyclerView.addItemDecoration(new SpacingItemDecoration(5));
        tagsRecyclerView.setLayoutManager(layoutManager);
        adapter = new TagAdapter(this, tags, this);
        tagsRecyclerView.setAdapter(adapter);

        // Depends on versao, so onCreate must read the extra before it calls setupViews.
        database = new VerseDao(this, this.versao);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        infoText = findViewById(R.id.tvInfo);
        infoText.setVisibility(View.GONE);

        searchView = findViewById(R.id.searchView);
        // Opens the search field expanded instead of as an icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);

        // Runs last, once progressBar, infoText and the adapter exist, because the task touches
        // all of them.
        loadTags();

    }

    private void loadTags() {
        // The empty query makes the task return every tag.
        new TagLoadTask().execute("");
    }

    @Override
    public void onItemLongClick(View view, int position, String object) {

    }

    @Override
    public void onItemClick(View view, int position, String object) {

        Intent intent = new Intent(this, VersiculosPorTagActivity.class);
        intent.putExtra("TAG", object);
        intent.putExtra("BIBLIA_VERSAO", versao);
        startActivity(intent);

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        new TagLoadTask().execute(s);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);

        this.versao = getIntent().getParcelableExtra("BIBLIA_VERSAO");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.tags);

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
            // The action bar's up arrow behaves like Back, and super still receives the item.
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
