package br.com.cysarel.biblialib.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.cysarel.biblialib.model.BibliaVersao;

import com.jsm.b4tworld.R;

import app.bible.lib.core.util.AppSettings;
import app.ui.fragments.BookGridFragment;
import app.ui.fragments.BookListFragment;

/**
 * Books of the version in the "BIBLIA_VERSAO" extra, as a grid (BookGridFragment) or a list
 * (BookListFragment). The fragments switch between the two; the choice is stored in AppSettings.
 */
public class LivroActivity extends AppCompatActivity {

    private BibliaVersao versao;

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Shows the books as a list and stores that choice.
     */
    public void showBookList() {
        AppSettings.disableDisplayBookType(this);
        showFragment(BookListFragment.newInstance(versao));
    }

    /**
     * Shows the books as a grid and stores that choice.
     */
    public void showBookGrid() {
        AppSettings.enableDisplayBookType(this);
        showFragment(BookGridFragment.newInstance(versao));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livro);

        versao = getIntent().getParcelableExtra("BIBLIA_VERSAO");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showFragment(AppSettings.isDisplayBookTypeEnabled(this)
                    ? BookGridFragment.newInstance(versao) : BookListFragment.newInstance(versao));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
