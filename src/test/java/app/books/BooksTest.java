/*
 * Checks the book grid and list, whole-book read marking, the read-share charts and the favourites
 * list against one installed sample version. setUp installs version 1, sets up MainActivity and
 * drains every activity it started, so that started-intent checks see only the taps made in each
 * test. Screens open with the version as the BIBLIA_VERSAO extra. The list helper measures and
 * lays out the RecyclerView so that its rows are bound before getChildAt reads them. Read and
 * favourite state is set and checked through VerseDao.
 */
package app.books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.dao.VerseDao;
import app.bible.lib.core.util.AppSettings;
import app.ui.fragments.BookGridFragment;
import app.ui.fragments.BookListFragment;
import az.plainpie.PieView;
import br.com.cysarel.biblialib.activity.*;
import br.com.cysarel.biblialib.model.*;
import com.jsm.b4tworld.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    private Application app;
    /**
     * The version installed by setUp; its id must travel in every verse-screen intent.
     */
    private BibliaVersao kjv;

    @Before
    public void setUp() throws Exception {
        SampleData.reset();
        app = RuntimeEnvironment.getApplication();
        kjv = SampleData.installVersion(app, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Builds the screen with the version extra, then idles so that loading posted during
        // creation finishes.
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("BIBLIA_VERSAO", kjv)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(LivroActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView list(Activity activity) {
        // Measures and lays out the list at exactly 480x800 so that visible rows are bound and
        // getChildAt returns them. It is called again after data changes so that rebound rows are
        // read.
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /**
     * A Livro with only its number set, which is all that the DAO calls here key on.
     */
    private static Livro book(int number) {
        Livro livro = new Livro();
        livro.setBookNumber(number);
        return livro;
    }

    /**
     * A verse keyed by book number, chapter and verse number, for the DAO's read and favourite
     * calls.
     */
    private static Versiculo verse(int book, int chapter, int number) {
        Versiculo verse = new Versiculo();
        verse.setBook(book(book));
        verse.setChapter(chapter);
        verse.setVerse(number);
        return verse;
    }

    /**
     * Checks that the next start is VersiculoActivity with the book, chapter, selected index and
     * version. The defaults 0 and -1 make a missing extra fail, since expected chapters start at 1
     * and indexes at 0.
     */
    private void assertOpened(int book, int chapter, int index) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VersiculoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(book, ((Livro) started.getParcelableExtra("BOOK")).getBookNumber());
        assertEquals(chapter, started.getIntExtra("CHAPTER", 0));
        assertEquals(index, started.getIntExtra("INDEX_SELECTED", -1));
        assertEquals(kjv.getId(), ((BibliaVersao) started.getParcelableExtra("BIBLIA_VERSAO")).getId());
    }

    private static void longPress(View view) {
        // Sends DOWN, advances the looper 200 ms past the long-press timeout so that the long
        // click fires, then sends UP at the current time.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private void pressInDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing before the click and dismissed after it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** The grid lists the books, the search filters them, a tap opens the book at chapter 1. */
    @Test
    public void gridSearchAndOpen() {
        LivroActivity activity = open(LivroActivity.class);
        assertTrue(shown(activity) instanceof BookGridFragment);
        RecyclerView rv = list(activity);
        // The sample version holds three books, with GEN as the abbreviation on the first tile.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("GEN", ((TextView) rv.getChildAt(0).findViewById(R.id.tvSigla)).getText().toString());

        Toolbar bar = activity.findViewById(R.id.action_bar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("ps", false);
        rv = list(activity);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.getChildAt(0).performClick();
        assertOpened(19, 1, 0);
    }

    /** The list-type item switches grid and list, stores the choice, and the screen reopens on it. */
    @Test
    public void listTypeIsStored() {
        LivroActivity activity = open(LivroActivity.class);
        // The toggle swaps in the list fragment and stores false in the display-book-type setting.
        // A reopened screen reads that setting and starts on the list, and toggling again stores
        // true.
        shadowOf(activity).clickMenuItem(R.id.action_list_type);
        idle();
        assertTrue(shown(activity) instanceof BookListFragment);
        assertFalse(AppSettings.isDisplayBookTypeEnabled(app));

        activity = open(LivroActivity.class);
        assertTrue(shown(activity) instanceof BookListFragment);
        assertEquals(3, list(activity).getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.action_list_type);
        idle();
        assertTrue(shown(activity) instanceof BookGridFragment);
        assertTrue(AppSettings.isDisplayBookTypeEnabled(app));
    }

    /** A long press opens the read-status dialog (and nothing else); its buttons mark the whole book. */
    @Test
    public void markWholeBookReadAndUnread() {
        LivroActivity activity = open(LivroActivity.class);
        // The long press on the third tile must start no activity, only open the dialog. Its read
        // button marks the whole book, so the read count becomes 8 and the tile's pie shows 100 %.
        longPress(list(activity).getChildAt(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        pressInDialog(R.id.btSetRead);
        assertEquals(8, new VerseDao(app, kjv).countReadVerses());
        assertEquals(100f, ((PieView) list(activity).getChildAt(2).findViewById(R.id.pieView)).getPercentage(), 0f);

        // With the display type turned off, the reopened screen is the list, where the share
        // appears as text with two decimals.
        AppSettings.disableDisplayBookType(app);
        activity = open(LivroActivity.class);
        TextView percent = list(activity).getChildAt(2).findViewById(R.id.tvPercentual);
        assertEquals("100.00 %", percent.getText().toString());
        longPress(list(activity).getChildAt(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The unread button clears the whole book, so the count drops to 0 and the rebound row
        // shows 0.00 %.
        pressInDialog(R.id.btUnsetRead);
        assertEquals(0, new VerseDao(app, kjv).countReadVerses());
        percent = list(activity).getChildAt(2).findViewById(R.id.tvPercentual);
        assertEquals("0.00 %", percent.getText().toString());
    }

    /** The charts screen shows one pie per book with its read share. */
    @Test
    public void chartsShowReadSharePerBook() {
        // One Genesis verse is read and all of John is marked read. The expected shares are 12.5
        // %, 0 % and 100 %, where 12.5 % is one read verse out of eight.
        new VerseDao(app, kjv).markVerseRead(verse(1, 1, 2), 1, 1);
        new VerseDao(app, kjv).markBookRead(book(43), 1);
        RecyclerView rv = list(open(ReadBookChartsActivity.class));
        float[] expected = {12.5f, 0f, 100f};
        String[] names = {"Genesis", "Psalms", "John"};
        assertEquals(3, rv.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) rv.getChildAt(i).findViewById(R.id.tvBookName)).getText().toString());
            assertEquals(expected[i], ((PieView) rv.getChildAt(i).findViewById(R.id.pieView)).getPercentage(), 0.001f);
        }
    }

    /** Favourites are listed, a tap opens the verse, clearing asks first and leaves the empty message. */
    @Test
    public void favoritesListOpenAndClear() {
        // Marks Genesis 2:1 and John 1:3 as favourites. Tapping the second row opens John chapter
        // 1 at index 2, because verse 3 maps to zero-based index 2.
        new VerseDao(app, kjv).toggleFavorite(verse(1, 2, 1));
        new VerseDao(app, kjv).toggleFavorite(verse(43, 1, 3));
        FavoritosActivity activity = open(FavoritosActivity.class);
        RecyclerView rv = list(activity);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvInfo).getVisibility());
        rv.getChildAt(1).performClick();
        assertOpened(43, 1, 2);

        shadowOf(activity).clickMenuItem(R.id.actionLimparFavoritos);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, new VerseDao(app, kjv).getFavoriteVerses().size());
        shadowOf(activity).clickMenuItem(R.id.actionLimparFavoritos);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, new VerseDao(app, kjv).getFavoriteVerses().size());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvInfo).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
    }
}
