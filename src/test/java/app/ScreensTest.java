/*
 * Starts each app screen under Robolectric with a sample Bible version installed, failing if one
 * stops short of RESUMED or logs at ERROR or above while starting; setUp clears static state
 * first.
 */
package app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import app.bible.dao.BookDao;
import br.com.cysarel.biblialib.activity.*;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Livro;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        // App singletons and services are static and outlive a test in the same JVM, so leftovers
        // from an earlier test could change how screens start.
        SampleData.reset();
    }

    /** Every screen opens with the extras its callers give, on a sample version, and reaches RESUMED without errors. */
    @Test
    public void everyScreenOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Id 1 installs the KJV sample, main database first, and returns the version as the
        // repository reads it after marking it installed.
        BibliaVersao kjv = SampleData.installVersion(app, 1);
        // Book 43 of that version is the BOOK extra for the verse and chapter screens.
        Livro john = new BookDao(app, kjv).findBook(43);
        Class<?>[] plain = {StartActivity.class, MainActivity.class, VersoesDisponiveisActivity.class, ConfiguracaoActivity.class,
                BillingActivity.class, NewUserActivity.class, LoginFirebaseActivity.class};
        Class<?>[] withVersion = {MenuBibliaActivity.class, LivroActivity.class, PesquisaActivity.class, TagsActivity.class,
                AnotacoesActivity.class, FavoritosActivity.class, ReadBookChartsActivity.class};
        for (Class<?> screen : plain) open(new Intent(app, screen));
        for (Class<?> screen : withVersion) open(new Intent(app, screen).putExtra("BIBLIA_VERSAO", kjv));
        open(new Intent(app, VersoesInstaladasActivity.class).putExtra("versoes_disponives_class", VersoesDisponiveisActivity.class.getName()));
        open(new Intent(app, VersiculoActivity.class).putExtra("BIBLIA_VERSAO", kjv).putExtra("BOOK", john)
                .putExtra("CHAPTER", 1).putExtra("INDEX_SELECTED", 0));
        open(new Intent(app, CapituloActivity.class).putExtra("BIBLIA_VERSAO", kjv).putExtra("BOOK", john).putExtra("CAPITULO_ATUAL", 1));
        open(new Intent(app, VersiculosPorTagActivity.class).putExtra("BIBLIA_VERSAO", kjv).putExtra("TAG", "love"));
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) throws Exception {
        // The class comes back from the intent's component, so callers pass only the intent; each
        // intent here names an Activity class.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Clearing first leaves only the logs of this screen's start to check.
        ShadowLog.clear();
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(type, intent).setup().get();
        assertEquals(type.getSimpleName(), Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
        // Only VERBOSE through WARN pass; an ERROR or ASSERT entry fails with the screen name and
        // the log text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertTrue(type.getSimpleName() + ": " + item.msg, item.type < Log.ERROR);
    }
}
