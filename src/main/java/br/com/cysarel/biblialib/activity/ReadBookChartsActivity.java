/*
 * Lists the books of the version passed in the BIBLIA_VERSAO extra as a two-column grid, with the
 * version name in upper case as the action bar subtitle. onCreate builds the BookDao for that
 * version, wires the adapter to the books list and loads it once. Taps on a book reach
 * onBookClick, which does nothing.
 */
package br.com.cysarel.biblialib.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Livro;

import com.jsm.b4tworld.R;

import app.bible.adapters.BookChartAdapter;
import app.bible.dao.BookDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity que exibe os livros da Bíblia em um layout de grade (gráfico).
 */
public class ReadBookChartsActivity extends AppCompatActivity implements BookChartAdapter.BookClickListener {

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private BookChartAdapter adapter;
    private List<Livro> books = new ArrayList<>();
    private BookDao repository;
    private BibliaVersao versao;


    @Override
    public void onBookClick(Livro book) {
    }

    private void loadBooks() {
        books.clear();
        // The adapter holds this same list, so it is refilled in place before the adapter is
        // notified.
        books.addAll(repository.getAllBooks(0));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_book_charts);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        versao = getIntent().getParcelableExtra("BIBLIA_VERSAO");
        getSupportActionBar().setSubtitle(versao.getVersaoNome().toUpperCase());

        repository = new BookDao(this, versao);

        layoutManager = new GridLayoutManager(this, 2);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookChartAdapter(this, books, this);
        recyclerView.setAdapter(adapter);

        // Runs on the main thread, and only after the adapter exists, because loadBooks notifies
        // it.
        loadBooks();

    }

    @Override
    protected void onDestroy() {
        // Drops the references to the DAO, the views and the list once the activity is destroyed.
        repository = null;
        recyclerView = null;
        layoutManager = null;
        books = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
