/*
 * Checks the verse search screen, both when text is typed and when it is opened from a link. Each
 * test installs versions 1 and 2 from fresh sample data and opens the home screen once. The
 * launches queued by that setup are then drained. Afterwards, the only started activity left is
 * the one a result tap opens. A helper waits for the result list to reach an expected size and
 * lays it out. A second helper taps the first result and checks that the reader opens with the
 * expected version.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.lib.core.util.AppSettings;
import br.com.cysarel.biblialib.activity.MainActivity;
import br.com.cysarel.biblialib.activity.PesquisaActivity;
import br.com.cysarel.biblialib.activity.VersiculoActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Livro;
import com.jsm.b4tworld.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Application app;
    private BibliaVersao kjv;
    private BibliaVersao asv;

    @Before
    public void setUp() throws Exception {
        SampleData.reset();
        app = RuntimeEnvironment.getApplication();
        kjv = SampleData.installVersion(app, 1);
        asv = SampleData.installVersion(app, 2);
        // The home screen is set up once and the launches it queues are drained. Without this,
        // tapFirst could read one of those intents instead of the tap's.
        Robolectric.buildActivity(MainActivity.class).setup();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /**
     * Search results arrive asynchronously. The loop polls up to 500 times, 10 ms apart, idling
     * the main looper until the adapter holds count items. The list is then measured and laid out
     * at 480 by 800, because an unlaid RecyclerView has no child views for getChildAt.
     */
    private static RecyclerView results(PesquisaActivity activity, int count) throws InterruptedException {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 500 && rv.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /**
     * Clicks the first laid-out result. It checks that the reader is the next started activity and
     * that it carries the given version's id.
     */
    private Intent tapFirst(RecyclerView rv, BibliaVersao version) {
        rv.getChildAt(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VersiculoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(version.getId(), ((BibliaVersao) started.getParcelableExtra("BIBLIA_VERSAO")).getId());
        return started;
    }

    /** Three or more typed characters list the matching verses, fewer clear them; a tap opens the verse. */
    @Test
    public void typingSearchesTheVersion() throws Exception {
        Intent intent = new Intent(app, PesquisaActivity.class).putExtra("BIBLIA_VERSAO", kjv);
        PesquisaActivity activity = Robolectric.buildActivity(PesquisaActivity.class, intent).setup().get();
        SearchView searchView = activity.findViewById(R.id.searchView);
        // "comprehended" matches exactly one sample verse, John 1:5.
        searchView.setQuery("comprehended", false);
        RecyclerView rv = results(activity, 1);
        assertEquals("John 1:5", ((TextView) rv.getChildAt(0).findViewById(R.id.tvLivro)).getText().toString());
        assertTrue(((TextView) rv.getChildAt(0).findViewById(R.id.tvTexto)).getText().toString().startsWith("And the light shineth"));
        Intent started = tapFirst(rv, kjv);
        assertEquals(43, ((Livro) started.getParcelableExtra("BOOK")).getBookNumber());
        assertEquals(1, started.getIntExtra("CHAPTER", 0));
        // Verse 5 arrives as index 4, because the reader takes a 0-based selection.
        assertEquals(4, started.getIntExtra("INDEX_SELECTED", -1));

        // Two characters fall below the three-character threshold, so the list must empty.
        searchView.setQuery("co", false);
        results(activity, 0);
    }

    /** A b4tworld://search?q= link searches the saved version. */
    @Test
    public void linkSearchesSavedVersion() throws Exception {
        // The link carries no version, so the screen must fall back to the saved one. Saving
        // version 2 here makes tapFirst expect that id.
        AppSettings.saveBibleVersion(app, asv.getId());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("b4tworld://search?q=apprehended"));
        PesquisaActivity activity = Robolectric.buildActivity(PesquisaActivity.class, intent).setup().get();
        assertEquals("apprehended", ((SearchView) activity.findViewById(R.id.searchView)).getQuery().toString());
        tapFirst(results(activity, 1), asv);
    }
}
