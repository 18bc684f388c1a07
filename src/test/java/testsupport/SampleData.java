package testsupport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.analytics.AccountDeleter;
import app.bible.dao.BibleVersionRepository;
import app.billing.BillingManager;
import app.bible.lib.core.util.AppSettings;
import app.download.BibleDownloader;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.services.ListenerCapitulosLidosService;
import br.com.cysarel.biblialib.services.ListenerVersiculoPropertiesService;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.jsm.b4tworld.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import provider.ViewHandlerRegistry;

/**
 * Test data: builds the main database and the version databases from the SQL text that the
 * download server stand-in serves (stubs/data), and clears the static state that app classes keep
 * between tests in one JVM.
 */
public final class SampleData {

    private SampleData() {
    }

    /** Clears singletons and in-memory services; call in @Before. */
    public static void reset() throws Exception {
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        ViewHandlerRegistry.getInstance().setViewHandler(null);
        BillingManager.instance = null;
        for (Class<?> type : new Class<?>[]{AccountDeleter.class, app.analytics.AnalyticsTracker.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        for (long id = 1; id <= 3; id++) {
            BibliaVersao version = new BibliaVersao();
            version.setId(id);
            ListenerCapitulosLidosService.unmarkListened(version);
            ListenerVersiculoPropertiesService.forgetBible(version);
        }
    }

    /** The main database (catalogue), as StartActivity's first download leaves it. */
    public static void installMain(Context context) throws Exception {
        load(new File(BibleDownloader.getInternalPath(context.getString(R.string.database_name), context)), "bibles");
        AppSettings.setBibleDownloaded(context, true);
    }

    /** Installs version id (1 KJV, 2 ASV, 3 ARC) as an installed download would, main database first. */
    public static BibliaVersao installVersion(Context context, long id) throws Exception {
        installMain(context);
        BibleVersionRepository repository = new BibleVersionRepository(context, context.getString(R.string.database_name));
        BibliaVersao version = repository.findById(id);
        load(new File(BibleDownloader.getInternalPath(version.getBancoNome(), context)), version.getBancoNome().replace(".sqlite", ""));
        repository.updateInstalled(version, 1);
        return repository.findById(id);
    }

    private static void load(File file, String name) throws Exception {
        if (file.exists()) return;
        String sql = new String(Files.readAllBytes(Paths.get("stubs/data/" + name + ".sql")), StandardCharsets.UTF_8);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            for (String statement : sql.split(";\\s*\\n")) {
                if (!statement.trim().isEmpty()) db.execSQL(statement);
            }
        } finally {
            db.close();
        }
    }
}
