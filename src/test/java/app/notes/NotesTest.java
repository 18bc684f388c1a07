/*
 * Checks the tags and notes screens against one installed version whose verses get notes and tags
 * through VerseDao before the screens open. These screens load in the background and show a
 * progress bar while they do. shown() polls until the bar is gone, idling the main looper each
 * time, and then reads the text of the visible rows. search() sets the screen's query without
 * submitting it, and the test then waits on shown() for the filtered result.
 */
package app.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jsm.b4tworld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.bible.dao.BookDao;
import app.bible.dao.VerseDao;
import app.bible.lib.core.settings.AdsHelper;
import br.com.cysarel.biblialib.activity.AnotacoesActivity;
import br.com.cysarel.biblialib.activity.TagsActivity;
import br.com.cysarel.biblialib.activity.VersiculosPorTagActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Versiculo;
import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private Application app;
    private BibliaVersao kjv;
    private VerseDao verses;

    @Before
    public void setUp() throws Exception {
        SampleData.reset();
        app = RuntimeEnvironment.getApplication();
        kjv = SampleData.installVersion(app, 1);
        verses = new VerseDao(app, kjv);
        // AdsHelper is set up with a bare Activity before any screen under test is built.
        AdsHelper.setup(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private void set(int book, int chapter, int verse, String note, String tag) {
        // Verse numbers are 1-based and the list is 0-based, so set(1, 1, 3, …) writes Genesis 1:3
        // at index 2, the row the notes test later reads back with get(2).
        Versiculo v = verses.getVerses(new BookDao(app, kjv).findBook(book), chapter).get(verse - 1);
        v.setVerseNote(note);
        v.setVerseTag(tag);
        verses.saveNoteAndTag(v);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type).putExtra("BIBLIA_VERSAO", kjv)).setup().get();
    }

    /** Waits for the screen's background load, then lists the rows' texts. */
    private static List<String> shown(Activity activity, int textId) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about five seconds), idling each time so that the
        // load's result is delivered. It then idles once more so that rows bound after the bar
        // hides are present.
        for (int i = 0; i < 500 && activity.findViewById(R.id.progressBar).getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        // Reads no rows while the list is not VISIBLE, so a hidden list comes back as an empty
        // list.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    private static void search(Activity activity, String text) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(text, false);
    }

    /** Tags are listed split on ',' and ';', filtered by prefix; a tap lists the tag's verses, a blank tag none. */
    @Test
    public void tagsListedFilteredAndOpened() throws Exception {
        set(43, 1, 1, "", "light, life");
        set(43, 1, 4, "", "Life;word");
        set(1, 1, 3, "", "light");
        // Tags are split on ',' and ';' and trimmed, so "light, life" gives light and life.
        // "light" is tagged twice but listed once, and case is kept, so Life and life are separate
        // entries.
        TagsActivity tags = open(TagsActivity.class, new Intent());
        assertEquals(List.of("Life", "word", "light", "life"), shown(tags, R.id.tvTag));
        // The prefix "li" keeps Life, light and life regardless of case. "zz" matches nothing and
        // shows the info text.
        search(tags, "li");
        assertEquals(List.of("Life", "light", "life"), shown(tags, R.id.tvTag));
        search(tags, "zz");
        assertEquals(List.of(), shown(tags, R.id.tvTag));
        assertEquals(View.VISIBLE, tags.findViewById(R.id.tvInfo).getVisibility());
        search(tags, "");
        // The query is cleared and the reload waited for, so that the third row is light again
        // before it is tapped.
        shown(tags, R.id.tvTag);

        ((RecyclerView) tags.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        Intent next = shadowOf(tags).getNextStartedActivity();
        // The tap starts the tagged-verses screen with light in the TAG extra. That screen lists
        // both verses tagged light, one of them Genesis 1:3.
        assertEquals("light", next.getStringExtra("TAG"));
        VersiculosPorTagActivity tagged = open(VersiculosPorTagActivity.class, next);
        List<String> found = shown(tagged, R.id.tvTexto);
        assertEquals(2, found.size());
        assertTrue(found.contains("And God said, Let there be light: and there was light."));
        assertEquals(View.GONE, tagged.findViewById(R.id.tvInfo).getVisibility());

        // A tag of only a space lists nothing and shows the info text.
        tagged = open(VersiculosPorTagActivity.class, new Intent().putExtra("TAG", " "));
        assertEquals(List.of(), shown(tagged, R.id.tvTexto));
        assertEquals(View.VISIBLE, tagged.findViewById(R.id.tvInfo).getVisibility());
    }

    /** Notes are listed and filtered; one is deleted by a long press, then all through the menu; a search left running is dropped. */
    @Test
    public void notesListedFilteredAndDeleted() throws Exception {
        set(43, 1, 1, "grace and truth", "");
        set(1, 1, 3, "light first", "");
        set(19, 1, 1, "blessed man", "");
        AnotacoesActivity notes = open(AnotacoesActivity.class, new Intent());
        assertEquals(List.of("blessed man", "grace and truth", "light first"), shown(notes, R.id.tvConteudo));
        // Each row title is the book name, chapter and verse with two leading spaces.
        assertEquals("  Psalms 1 : 1", shown(notes, R.id.tvTitle).get(0));
        search(notes, "light");
        assertEquals(List.of("light first"), shown(notes, R.id.tvConteudo));

        ((RecyclerView) notes.findViewById(R.id.recyclerView)).getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The long press on the single filtered row, then confirming, erases that note. Genesis
        // 1:3 is left with an empty note and the other two notes remain.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("blessed man", "grace and truth"), shown(notes, R.id.tvConteudo));
        assertEquals("", verses.getVerses(new BookDao(app, kjv).findBook(1), 1).get(2).getVerseNote());

        shadowOf(notes).clickMenuItem(R.id.actionDeleteAnotacoes);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting through the menu reports the count removed in a toast. The list empties, the
        // info text shows and a notes search for "" finds nothing.
        assertEquals("2 items deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), shown(notes, R.id.tvConteudo));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.tvInfo).getVisibility());
        assertTrue(verses.searchVerses(VerseDao.SearchScope.ANOTACOES, "").isEmpty());

        // AsyncTasks now run inline on the calling thread. The screen is destroyed right after its
        // search starts, and the final idle must then complete without error.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<AnotacoesActivity> left = Robolectric.buildActivity(AnotacoesActivity.class,
                new Intent(app, AnotacoesActivity.class).putExtra("BIBLIA_VERSAO", kjv)).setup();
        search(left.get(), "light");
        left.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
