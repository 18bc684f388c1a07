/*
 * Robolectric tests of the Firebase sync services, covering writers that store settings, read
 * chapters, verse properties and installed versions under per-user paths, and listeners that
 * upload local data and apply remote changes to AppSettings or the version databases. setUp
 * installs version 1 with the main database, signs up a fresh Firebase user, builds the user path
 * segment and clears the record of started services. Writer services are started through their
 * static helpers and then run synchronously with runStarted. Listener services are kept alive with
 * listen, remote data is read back with node, and asynchronous effects are waited for with await.
 */
package app.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import app.bible.dao.*;
import app.bible.lib.core.util.AppSettings;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Versiculo;
import br.com.cysarel.biblialib.model.vo.CapituloLido;
import br.com.cysarel.biblialib.model.vo.VersiculoVO;
import br.com.cysarel.biblialib.services.*;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;
import java.util.*;
import java.util.concurrent.Callable;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Application app;
    /**
     * Version 1 as stored after installation; every verse lookup and remote path in these tests
     * uses it.
     */
    private BibliaVersao kjv;
    /**
     * Path segment placed under each root node: the package name with dots turned into hyphens,
     * then a slash and the user's uid, so a package "a.b" yields "a-b/<uid>".
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        SampleData.reset();
        app = RuntimeEnvironment.getApplication();
        kjv = SampleData.installVersion(app, 1);
        // The email is built from System.nanoTime(), so each test signs up a new account and
        // starts from empty remote data.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(System.nanoTime() + "@sync.te", "secret1");
        // Firebase keys may not contain '.', which is why the dots are replaced.
        user = app.getPackageName().replace('.', '-') + "/" + FirebaseAuth.getInstance().getUid();
        // Ensures that runStarted and listen read only services started later by the test body.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Reads the direct children of a remote path by attaching a ChildEventListener, draining the
     * main looper so onChildAdded is delivered for each existing child, then detaching. The result
     * maps each key to its value as getValue returns it, with nested maps for nodes and Long for
     * integers, hence the 1L and 2L in the asserts. A missing path gives an empty map.
     */
    public static Map<String, Object> node(String path) {
        final Map<String, Object> children = new HashMap<>();
        ChildEventListener listener = new ChildEventListener() {
            public void onChildAdded(DataSnapshot s, String p) { children.put(s.getKey(), s.getValue()); }
            public void onChildChanged(DataSnapshot s, String p) { }
            public void onChildRemoved(DataSnapshot s) { }
            public void onChildMoved(DataSnapshot s, String p) { }
            public void onCancelled(DatabaseError e) { }
        };
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(path);
        ref.addChildEventListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        ref.removeEventListener(listener);
        return children;
    }

    /**
     * Polls the condition up to 200 times, draining the main looper before each check and sleeping
     * 50 ms after a failed one, about 10 s in all. An exception thrown by the condition propagates
     * at once.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Takes the next recorded started-service intent, asserts that it targets the expected class,
     * then runs onHandleIntent synchronously on the test thread and drains the looper so callbacks
     * the service posted also run. Calls must match the order in which services were started.
     */
    private <T extends IntentService> void runStarted(Class<T> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the listener from the next started intent and delivers onStartCommand without
     * destroying it, so it keeps listening. The returned controller lets a test destroy it later.
     */
    private <T extends Service> ServiceController<T> listen(Class<T> service) {
        return Robolectric.buildService(service, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Reads the verse afresh from the version database on each call. The index is zero-based
     * within the chapter, so verse(43, 1, 0) is the first verse of chapter 1.
     */
    private Versiculo verse(int book, int chapter, int index) {
        return new VerseDao(app, kjv).getVerses(new BookDao(app, kjv).findBook(book), chapter).get(index);
    }

    /** A setting, read chapters, verse properties and the installed version land under the user's paths. */
    @Test
    public void writersStoreUnderUserPaths() throws Exception {
        ConfigurationsService.startSyncConfigBoolean(app, "modoNoturno", true);
        runStarted(ConfigurationsService.class);
        assertEquals(true, node("configurations/" + user + "/values").get("modoNoturno"));

        // markBookRead also starts CapitulosLidosService, which runStarted then executes.
        new VerseDao(app, kjv).markBookRead(new BookDao(app, kjv).findBook(43), 1);
        runStarted(CapitulosLidosService.class);
        // Chapters are keyed by their number as a string under livro-<book>.
        Map<?, ?> chapter2 = (Map<?, ?>) node("capitulos_lidos/" + user + "/biblia-1/livro-43").get("2");
        assertEquals(1L, chapter2.get("status"));
        assertEquals(2L, chapter2.get("chapterNumber"));

        Versiculo john11 = verse(43, 1, 0);
        john11.setVerseNote("a note");
        ArrayList<VersiculoVO> changed = new ArrayList<>();
        changed.add(new VersiculoVO(kjv, john11));
        // Only the changed verses are sent, together with the version, book and chapter that form
        // the path livro-43_capitulo-1.
        VersiculosPropertiesService.startSync(app, changed, kjv, 43, 1);
        runStarted(VersiculosPropertiesService.class);
        assertEquals("a note", ((Map<?, ?>) node("versiculos/" + user + "/biblia-1/livro-43_capitulo-1").get("1")).get("verseNote"));

        BibliaInstaladaService.startSalvarBiblia(app, kjv);
        runStarted(BibliaInstaladaService.class);
        // The installed-version entry is not readable after a single looper drain, so it is polled
        // for.
        await(() -> node("versoes_instaladas/" + user).containsKey("1"));
        assertEquals("kjv.sqlite", ((Map<?, ?>) node("versoes_instaladas/" + user).get("1")).get("bancoNome"));
    }

    /** Round trip: settings written by ConfigurationsService reach AppSettings through the listener. */
    @Test
    public void settingsListenerAppliesRemoteValues() throws Exception {
        // The listener is started before the writes so that it receives each of them as a remote
        // change.
        ListenerConfigurationsService.startListening(app);
        listen(ListenerConfigurationsService.class);
        ConfigurationsService.startSyncConfigBoolean(app, "modoNoturno", true);
        runStarted(ConfigurationsService.class);
        // The value 0 is expected to leave the book type display disabled, as the await below
        // checks.
        ConfigurationsService.startSyncConfigInteger(app, "displayBookType", 0);
        runStarted(ConfigurationsService.class);
        ConfigurationsService.startSyncConfigString(app, "fontTTS", "DejaVuSerif.ttf");
        runStarted(ConfigurationsService.class);
        await(() -> AppSettings.isNightMode(app) && !AppSettings.isDisplayBookTypeEnabled(app)
                && "DejaVuSerif.ttf".equals(AppSettings.getFontName(app)));
    }

    /** Local read chapters are uploaded; remote read chapters reach the database of their version (of two), also after a restart. */
    @Test
    public void chaptersListenerUploadsAndApplies() throws Exception {
        // A second installed version lets the test confirm that a remote chapter reaches only the
        // database of version 1.
        SampleData.installVersion(app, 2);
        new VerseDao(app, kjv).markBookRead(new BookDao(app, kjv).findBook(19), 1);
        // Drops the service started by markBookRead, so listen picks up the listener and not
        // CapitulosLidosService.
        shadowOf(app).clearStartedServices();
        ListenerCapitulosLidosService.startListening(app);
        ServiceController<ListenerCapitulosLidosService> service = listen(ListenerCapitulosLidosService.class);
        // The listener uploads the chapters marked read locally; two chapters are expected under
        // book 19.
        await(() -> node("capitulos_lidos/" + user + "/biblia-1/livro-19").size() == 2);

        FirebaseDatabase.getInstance().getReference().child("capitulos_lidos/" + user + "/biblia-1/livro-1/2")
                .setValue(new CapituloLido(1L, 1, 2, 1, "other device").toMap());
        await(() -> verse(1, 2, 0).getVerseRead() == 1);
        // Only chapter 2 was written remotely, so the first verse of chapter 1 must still be
        // unread.
        assertEquals(0, verse(1, 1, 0).getVerseRead());

        // After a destroy and a fresh start, the new instance must apply remote changes again.
        // SampleData.reset clears the per-version listened marks only between tests.
        service.destroy();
        ListenerCapitulosLidosService.startListening(app);
        listen(ListenerCapitulosLidosService.class);
        FirebaseDatabase.getInstance().getReference().child("capitulos_lidos/" + user + "/biblia-1/livro-1/1")
                .setValue(new CapituloLido(1L, 1, 1, 1, "other device").toMap());
        await(() -> verse(1, 1, 0).getVerseRead() == 1);
    }

    /** Highlighted verses are uploaded; remote verse properties are saved into the version database, also after a restart. */
    @Test
    public void versesListenerUploadsAndApplies() throws Exception {
        // A local favourite is the change the listener is expected to upload as verse 1 of John 1.
        new VerseDao(app, kjv).toggleFavorite(verse(43, 1, 0));
        ListenerVersiculoPropertiesService.startListening(app);
        ServiceController<ListenerVersiculoPropertiesService> service = listen(ListenerVersiculoPropertiesService.class);
        await(() -> node("versiculos/" + user + "/biblia-1/livro-43_capitulo-1").containsKey("1"));

        Versiculo genesis11 = verse(1, 1, 0);
        // The tag is set only on this in-memory copy; it reaches the database solely through the
        // remote write below.
        genesis11.setVerseTag("creation");
        FirebaseDatabase.getInstance().getReference().child("versiculos/" + user + "/biblia-1/livro-1_capitulo-1/1")
                .setValue(new VersiculoVO(kjv, genesis11).toMap());
        await(() -> "creation".equals(verse(1, 1, 0).getVerseTag()));

        service.destroy();
        ListenerVersiculoPropertiesService.startListening(app);
        listen(ListenerVersiculoPropertiesService.class);
        // Reuses the same object with a new tag, so the restarted listener must apply an update to
        // an existing remote child.
        genesis11.setVerseTag("light");
        FirebaseDatabase.getInstance().getReference().child("versiculos/" + user + "/biblia-1/livro-1_capitulo-1/1")
                .setValue(new VersiculoVO(kjv, genesis11).toMap());
        await(() -> "light".equals(verse(1, 1, 0).getVerseTag()));
    }
}
