/*
 * Lists the verses that have notes, deletes one note or all of them, and filters the list from the
 * search box. onCreate reads the version, then setupViews builds a VerseDao for it, binds a
 * flex-wrapped RecyclerView to the shared verses list and starts the first load. Every load runs
 * in LoadNotesTask: the search runs in doInBackground, and onPostExecute refills the shared list
 * in place and switches between the list and the empty message. Typing, deleting one note and
 * deleting all notes each start a new task. onDestroy nulls the list, adapter and store, and the
 * task checks for this.
 */
package br.com.cysarel.biblialib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Versiculo;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.jsm.b4tworld.R;

import app.bible.adapters.VerseNotesAdapter;
import app.bible.dao.VerseDao;
import app.bible.lib.core.settings.AdsHelper;
import callback.ItemCallback;
import provider.ViewHandlerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the verses that have notes for the version passed in "BIBLIA_VERSAO". A tap opens the verse,
 * a long press asks to delete that note, and typing in the search box reloads the list filtered
 * by the text.
 */
public class AnotacoesActivity extends AppCompatActivity implements ItemCallback<Versiculo>, SearchView.OnQueryTextListener {
    private FlexboxLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private VerseNotesAdapter adapter;
    /**
     * The adapter holds this same instance, so loads clear and refill it rather than replacing it;
     * onDestroy sets it to null to tell a running load the screen is gone.
     */
    private List<Versiculo> verses = new ArrayList<>();
    /**
     * Built in setupViews from bibliaVersao, so the version must be read before setupViews runs.
     */
    private VerseDao notesStore;
    private SearchView searchView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private BibliaVersao bibliaVersao;

    private void showDeleteAllDialog() {
        // The list holds the current search results, so when the filter matches nothing no dialog
        // is shown.
        if (verses.size() == 0) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AnotacoesActivity.this);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setTitle("Delete");
        alertDialogBuilder.setMessage("Realmente deseja excluir todas as anotações?");
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The returned count decides both the reload and the toast; a count of 0 still
                // shows "0 items deleted".
                int rowsDeleted = notesStore.clearAllNotes();
                if (rowsDeleted > 0) {
                    // Reloads with an empty search text; the text in the search box is left as it
                    // was.
                    new LoadNotesTask().execute("");
                }

                Toast.makeText(AnotacoesActivity.this, rowsDeleted + " items deleted", Toast.LENGTH_LONG).show();
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        // Not cancelable, so the dialog closes only through its two buttons.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showDeleteNoteDialog(final Versiculo verse) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AnotacoesActivity.this);
        alertDialogBuilder.setIcon(R.drawable.ic_menu_camera);
        alertDialogBuilder.setTitle("Delete");
        alertDialogBuilder.setMessage("Realmente desaja excluir a anotação deste versiculo?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                long rowsDeleted = notesStore.clearNote(verse);
                // Reloads only when a row was actually removed.
                if (rowsDeleted > 0)
                    new LoadNotesTask().execute("");
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void setupViews() {
        // Items flow left to right, wrap onto new rows, start at the left edge and are centred
        // vertically in each row.
        layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setAlignItems(AlignItems.CENTER);

        notesStore = new VerseDao(this, bibliaVersao);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // This activity is passed as the ItemCallback, so taps and long presses reach onItemClick
        // and onItemLongClick.
        adapter = new VerseNotesAdapter(this, verses, this);
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.tvInfo);
        emptyView.setVisibility(View.GONE);

        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        AdsHelper.setup(AnotacoesActivity.this);
        progressBar = findViewById(R.id.progressBar);
        // The list and empty message stay as set here until the first load finishes; the progress
        // bar appears in onPreExecute.
        progressBar.setVisibility(View.GONE);

        new LoadNotesTask().execute("");
    }

    @Override
    public void onItemClick(View v, int position, Versiculo verse) {
        Intent intent = new Intent(this, VersiculoActivity.class);
        intent.putExtra("BOOK", verse.getBook());
        intent.putExtra("CHAPTER", verse.getChapter());
        // The index is zero-based while verse numbers start at 1: verse 3 gives index 2.
        intent.putExtra("INDEX_SELECTED", verse.getVerse() - 1);
        intent.putExtra("BIBLIA_VERSAO", bibliaVersao);

        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, final int position, Versiculo verse) {
        showDeleteNoteDialog(verse);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anotacoes);

        // Must run before setupViews, which builds the store from this value.
        bibliaVersao = getIntent().getParcelableExtra("BIBLIA_VERSAO");
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.pesquisar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewHandlerRegistry.getInstance().getViewHandler().createView(this, R.string.banner_anotacao);

        setupViews();
        AdsHelper.setup(AnotacoesActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anotacoes, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        adapter = null;
        verses = null;
        notesStore = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.actionDeleteAnotacoes) {
            showDeleteAllDialog();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        // The super result is returned even when the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newSearch) {
        // Each keystroke starts a task; execute() queues them on AsyncTask's serial executor, so
        // results arrive in the order the text changed and the last one wins.
        new LoadNotesTask().execute(newSearch);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView's default handling; the list is already
        // filtered by onQueryTextChange.
        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    private class LoadNotesTask extends AsyncTask<String, Void, List<Versiculo>> {
        @Override
        protected List<Versiculo> doInBackground(String... params) {
            // Callers always pass exactly one string.
            String search = params[0];
            // onDestroy clears the store; a query that starts after it finds nothing.
            VerseDao store = notesStore;
            // The field is copied to a local so the null check and the call use the same
            // reference.
            return store == null ? null : store.searchVerses(VerseDao.SearchScope.ANOTACOES, search);
        }

        @Override
        protected void onPostExecute(List<Versiculo> result) {
            // The screen was left while the query ran, so there is no list to fill.
            if (verses == null) return;
            progressBar.setVisibility(View.GONE);

            verses.clear();
            verses.addAll(result);
            adapter.notifyDataSetChanged();

            // The empty message and the list are always shown in opposite states.
            emptyView.setVisibility(verses.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(verses.size() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the query starts.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
