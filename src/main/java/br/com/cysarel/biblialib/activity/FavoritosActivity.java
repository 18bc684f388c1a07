/*
 * onCreate reads the version from the intent, builds a VerseDao for it and attaches a
 * SearchResultAdapter over the verses list. onResume fills that list through loadFavorites, which
 * also swaps between the list and the empty-state text. Taps come back through ItemCallback and
 * open VersiculoActivity at the tapped verse. The clear-all menu item asks for confirmation first,
 * then clears through the DAO and reloads.
 */
package br.com.cysarel.biblialib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Versiculo;

import com.jsm.b4tworld.R;

import app.bible.adapters.SearchResultAdapter;
import app.bible.dao.VerseDao;
import callback.ItemCallback;
import provider.ViewHandlerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the favourite verses of the version in "BIBLIA_VERSAO". A tap opens the verse; the menu
 * clears all favourites.
 */
public class FavoritosActivity extends AppCompatActivity implements ItemCallback<Versiculo> {

    private RecyclerView recyclerView;
    private SearchResultAdapter adapter;
    private TextView infoText;
    private VerseDao verseDao;
    private BibliaVersao versao;
    /**
     * Shared with the adapter and refilled in place.
     */
    private List<Versiculo> verses = new ArrayList<>();

    /**
     * Runs on every resume, so favourites changed while reading show up.
     */
    private void loadFavorites() {
        verses.clear();
        verses.addAll(verseDao.getFavoriteVerses());
        // The whole list may have changed, so every row is redrawn.
        adapter.notifyDataSetChanged();
        // With no favourites the info text takes the list's place; with one or more, the list
        // shows and the text is hidden.
        infoText.setVisibility(verses.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(verses.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showClearAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.favoritos_limpar);
        builder.setMessage(R.string.favoritos_confirmar_limpar);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reloading right after clearing brings up the empty-state text at once instead of
                // waiting for the next resume.
                verseDao.clearAllFavorites();
                loadFavorites();
            }
        });
        // Cancel has no listener, so it only dismisses the dialog and the favourites stay.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    @Override
    public void onItemClick(View view, int position, Versiculo verse) {
        Intent intent = new Intent(this, VersiculoActivity.class);
        intent.putExtra("BOOK", verse.getBook());
        intent.putExtra("CHAPTER", verse.getChapter());
        // Verse numbers start at 1 and the index at 0.
        intent.putExtra("INDEX_SELECTED", verse.getVerse() - 1);
        // The same version is passed on so the verse opens in the version this list came from.
        intent.putExtra("BIBLIA_VERSAO", versao);
        startActivity(intent);
    }

    /**
     * Long presses are ignored; the method is here only because ItemCallback declares it.
     */
    @Override
    public void onItemLongClick(View view, int position, Versiculo verse) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoritos);

        versao = getIntent().getParcelableExtra("BIBLIA_VERSAO");
        verseDao = new VerseDao(this, versao);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.favoritos);

        // The handler is used without a null check, so one must be registered before this screen
        // is created.
        ViewHandlerRegistry.getInstance().getViewHandler().createView(this, R.string.banner_favoritos);

        recyclerView = findViewById(R.id.recyclerView);
        // One column makes the grid a single vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // The activity serves as both the context and the item callback.
        adapter = new SearchResultAdapter(this, verses, this);
        recyclerView.setAdapter(adapter);
        // onResume runs after onCreate, so adapter and infoText are set before loadFavorites first
        // uses them.
        infoText = findViewById(R.id.tvInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFavorites();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favoritos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionLimparFavoritos) {
            showClearAllDialog();
        } else if (item.getItemId() == android.R.id.home) {
            // Up acts like Back, returning to the screen that opened this one.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
