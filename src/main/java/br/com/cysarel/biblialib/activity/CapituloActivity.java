/*
 * Lets the user pick a chapter of the book passed in "BOOK" and returns it to the caller. onCreate
 * reads the version, book and current chapter, builds a VerseDao for that version, and
 * loadChapters fills the grid and scrolls it. A tap puts the chapter number in "CAPITULO" with
 * RESULT_OK and finishes; leaving by Back or Up sets no result, so the caller gets Android's
 * default RESULT_CANCELED. Every finish goes through the override, which adds a slide animation
 * when animations are enabled.
 */
package br.com.cysarel.biblialib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Capitulo;
import br.com.cysarel.biblialib.model.Livro;

import com.jsm.b4tworld.R;

import app.bible.adapters.ChapterAdapter;
import app.bible.dao.VerseDao;
import app.bible.lib.core.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class CapituloActivity extends AppCompatActivity {
    private GridView gridView;
    private VerseDao chapterRepository;
    private int currentChapter;
    private BibliaVersao bibliaVersao;
    private Livro book;
    private List<Capitulo> chapters = new ArrayList<>();
    private ChapterAdapter chapterAdapter;

    /**
     * Selects position currentChapter - 1 when that is above 0, else position 0. Chapter 5 selects
     * position 4, chapter 1 position 0.
     */
    private void loadChapters() {
        // The subtitle is set only for a non-null list; the adapter receives the list as returned.
        chapters = chapterRepository.getChapters(book);
        chapterAdapter = new ChapterAdapter(this, chapters, book, currentChapter);
        gridView.setAdapter(chapterAdapter);
        if (chapters != null) {
            getSupportActionBar().setSubtitle(getResources().getString(R.string.este_livro_tem) + " " + chapters.size() + " " + getResources().getString(R.string.capitulos));
        }
        // Scroll so the chapter before the current one is at the top
        gridView.setSelection(currentChapter - 1 > 0 ? currentChapter - 1 : 0);
    }

    @Override
    public void finish() {
        // The slide is applied only when the animation setting is on; otherwise the default
        // transition is used.
        if (AppSettings.isAnimationEnabled(CapituloActivity.this)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capitulo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bibliaVersao = getIntent().getParcelableExtra("BIBLIA_VERSAO");
        book = getIntent().getParcelableExtra("BOOK");
        // Defaults to chapter 1 when the extra is missing, which scrolls to position 0.
        currentChapter = getIntent().getIntExtra("CAPITULO_ATUAL", 1);
        chapterRepository = new VerseDao(this, bibliaVersao);

        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The number comes from the Capitulo item, not from the grid position.
                int chapterNumber = ((Capitulo) parent.getItemAtPosition(position)).getCapituloNumero();
                Intent data = new Intent();
                data.putExtra("CAPITULO", chapterNumber);
                setResult(Activity.RESULT_OK, data);
                // Calls the overridden finish, so the slide animation applies here as well.
                CapituloActivity.this.finish();
            }
        });

        loadChapters();
    }

    @Override
    protected void onDestroy() {
        chapterAdapter = null;
        chapters = null;
        chapterRepository = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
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
