/*
 * Shows the books of one Bible version as a grid, opens a tapped book at its first chapter, lets a
 * long tap mark a whole book read or unread, and filters the books as the user types in the search
 * box. The version arrives as a parcelable argument through newInstance and is read back in
 * onCreateView, where it is also used to build the BookDao. onResume then loads the books and
 * builds a new adapter, and the search and status-dialog code both use that adapter. The menu's
 * list-type item asks the host activity to show the list view instead and stores 0 under
 * "displayBookType".
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.adapters.BookGridAdapter;
import app.bible.dao.BookDao;
import app.bible.dao.VerseDao;
import callback.ItemCallback;
import provider.ViewHandlerRegistry;

import br.com.cysarel.biblialib.activity.LivroActivity;
import br.com.cysarel.biblialib.activity.VersiculoActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Livro;
import br.com.cysarel.biblialib.services.ConfigurationsService;

import com.jsm.b4tworld.R;

import java.util.ArrayList;
import java.util.List;

public class BookGridFragment extends Fragment implements ItemCallback<Livro>,
        SearchView.OnQueryTextListener {

    /**
     * Read from the "BIBLIA_VERSAO" argument; it stays null when the fragment has no arguments,
     * and it is passed on to the DAOs and to the chapter intent.
     */
    private BibliaVersao bibliaVersao;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private BookGridAdapter bookAdapter;
    private BookDao bookRepository;
    /**
     * Replaced with a fresh list on every loadBooks; search then clears and refills this same list
     * object in place.
     */
    private List<Livro> books = new ArrayList<Livro>();
    /**
     * Holds the most recently shown status dialog so the button listener can close it after
     * marking.
     */
    private AlertDialog statusDialog;


    /**
     * Requesting the options menu here makes onCreateOptionsMenu and onOptionsItemSelected run for
     * this fragment; onActivityCreated requests it again.
     */
    public BookGridFragment() {
        setHasOptionsMenu(true);
    }

    private void restoreArguments(final Bundle bundle) {
        if (null != bundle) {
            bibliaVersao = bundle.getParcelable("BIBLIA_VERSAO");
        }
    }

    /**
     * Both buttons share one listener that branches on the clicked view's id. markBookRead gets
     * flag 0 for unread or 1 for read. The in-memory Livro and its grid cell change only when the
     * returned count equals the book's total verse count. The dialog is dismissed in either case.
     */
    private void showReadStatusDialog(final Livro livro, final int position) {

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long readLastVersicles = 0;
                VerseDao verseDao = null;

                switch (view.getId()) {
                    case R.id.btUnsetRead:
                        verseDao = new VerseDao(getActivity(), bibliaVersao);
                        // Worked example: for a 50-verse book, a return of 50 sets the read count
                        // to 0 and redraws the cell at position; a return of 48 leaves the Livro
                        // and the cell unchanged.
                        readLastVersicles = verseDao.markBookRead(livro, 0);
                        if (readLastVersicles == livro.getTotalVersiculos()) {
                            livro.setTotalVersiculosLido(0);
                            bookAdapter.notifyItemChanged(position);
                        }

                        if (null != statusDialog && statusDialog.isShowing()) {
                            statusDialog.dismiss();
                        }
                        break;

                    case R.id.btSetRead:
                        verseDao = new VerseDao(getActivity(), bibliaVersao);
                        readLastVersicles = verseDao.markBookRead(livro, 1);
                        if (readLastVersicles == livro.getTotalVersiculos()) {
                            // Here the returned count equals the book's total, so the cell's read
                            // count becomes the full total.
                            livro.setTotalVersiculosLido((int) readLastVersicles);
                            bookAdapter.notifyItemChanged(position);
                        }

                        if (null != statusDialog && statusDialog.isShowing()) {
                            statusDialog.dismiss();
                        }
                        break;
                }
            }
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.view_mudar_status_livro, null);

        Button btnSetRead = view.findViewById(R.id.btSetRead);
        btnSetRead.setOnClickListener(listener);

        Button btnUnsetRead = view.findViewById(R.id.btUnsetRead);
        btnUnsetRead.setOnClickListener(listener);

        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getActivity().getResources().getString(R.string.modificar_status));
        // The Cancel button has no listener and simply closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(view);


        // The dialog is kept in the field before show so that the listener created above can
        // dismiss it.
        statusDialog = builder.create();
        statusDialog.show();
    }


    /**
     * Runs on every resume, so read progress changed on other screens shows up when the user comes
     * back. The argument 0 is the same value the search passes.
     */
    private void loadBooks() {
        books = bookRepository.getAllBooks(0);

        //GridView//
        bookAdapter = new BookGridAdapter(getActivity(), books, this);
        recyclerView.setAdapter(bookAdapter);
        bookAdapter.notifyDataSetChanged();
    }


    /**
     * Stores the version under "BIBLIA_VERSAO", the key restoreArguments reads; a fragment built
     * with the bare constructor gets no version.
     */
    public static BookGridFragment newInstance(final BibliaVersao bibliaVersao) {
        final Bundle args = new Bundle();
        args.putParcelable("BIBLIA_VERSAO", bibliaVersao);

        final BookGridFragment fragment = new BookGridFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Opens chapter 1 of the tapped book with selected index 0. The intent goes to the registry's
     * view handler instead of to startActivity.
     */
    @Override
    public void onItemClick(View view, int position, Livro book) {
        Intent it = new Intent(getActivity(), VersiculoActivity.class);
        it.putExtra("BOOK", book);
        it.putExtra("CHAPTER", 1);
        it.putExtra("INDEX_SELECTED", 0);
        it.putExtra("BIBLIA_VERSAO", bibliaVersao);

        ViewHandlerRegistry.getInstance().getViewHandler().handleIntent(it);
    }

    @Override
    public void onItemLongClick(View view, int position, Livro book) {
        showReadStatusDialog(book, position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true); //permite que o fragment modifique o menu
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.livros, menu);

        // The search item's action view is cast to SearchView, and this fragment receives every
        // query change from it.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);

        final MenuItem item = menu.findItem(R.id.action_list_type);
        // The list icon is shown because tapping this item switches to the list view.
        item.setIcon(R.drawable.ic_list_white);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.fragment_livros, container, false);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.livros);

        // Column count is the screen width in dp divided by 90 and truncated. For example, 1080 px
        // at density 2.625 is about 411 dp, and 411 / 90 = 4.57, which gives 4 columns.
        int columnCount = (int) ((getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density) / 90);
        layoutManager = new GridLayoutManager(getActivity(), columnCount);

        this.recyclerView = v.findViewById(R.id.recyclerView);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(layoutManager);

        // The arguments must be restored before the BookDao is built so that it receives the
        // version; onResume runs later, so loadBooks finds bookRepository already set.
        restoreArguments(getArguments());
        bookRepository = new BookDao(getActivity(), bibliaVersao);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast requires the host to be a LivroActivity; 0 is saved under "displayBookType"
        // when switching to the list.
        if (item.getItemId() == R.id.action_list_type) {
            LivroActivity activity = (LivroActivity) getActivity();
            activity.showBookList();

            ConfigurationsService.startSyncConfigInteger(
                    getActivity(), "displayBookType", 0);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit is consumed without further action because filtering already happens on each text
        // change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Replaces the contents of the list in place and notifies the adapter; this relies on
        // onResume having already created bookAdapter.
        books.clear();
        books.addAll(bookRepository.searchBooks(newText, 0));
        bookAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBooks();
    }

}
