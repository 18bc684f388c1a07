/*
 * Drives the verse reader screen end to end under Robolectric and checks what each action leaves
 * behind. It covers the on-screen list, the stored last-read position, the local verse database
 * and the synced remote tree. Private helpers open the reader, lay out and read rows, click
 * through list dialogs, drain started services and read single remote values. Each test starts
 * from freshly reset sample data with version 1 installed. The speech tests swap in the Engine
 * shadow so a test can decide when speech counts as running. Those tests then poll the menu title
 * until the screen catches up.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jsm.b4tworld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.bible.dao.BookDao;
import app.bible.dao.VerseDao;
import app.bible.lib.core.util.AppSettings;
import br.com.cysarel.biblialib.activity.CapituloActivity;
import br.com.cysarel.biblialib.activity.ConfiguracaoActivity;
import br.com.cysarel.biblialib.activity.VersiculoActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Versiculo;
import br.com.cysarel.biblialib.model.vo.LastReadVO;
import br.com.cysarel.biblialib.services.VerseListen;
import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Expected text of the first verse of John 1, compared against both the list row and the line
     * layout.
     */
    private static final String JOHN_1_1 = "In the beginning was the Word, and the Word was with God, and the Word was God.";
    private Application app;
    private BibliaVersao kjv;

    /** A speech engine that speaks from the moment a test says so until it is stopped. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        /**
         * Static, so every shadowed TextToSpeech instance reads the same flag. Volatile, so a
         * write from the test thread is seen by any other thread that calls isSpeaking. It stays
         * set until stop() or the next setUp clears it.
         */
        static volatile boolean speaking;

        @Implementation
        protected boolean isSpeaking() {
            return speaking;
        }

        @Implementation
        protected int stop() {
            // Clearing the flag here lets a stop issued by the screen or service end the speaking
            // state without the test touching it.
            speaking = false;
            return super.stop();
        }
    }

    @Before
    public void setUp() throws Exception {
        SampleData.reset();
        // The static flag outlives a test in the same JVM, so it is cleared here to keep one
        // test's speech from leaking into the next.
        Engine.speaking = false;
        app = RuntimeEnvironment.getApplication();
        kjv = SampleData.installVersion(app, 1);
    }

    /**
     * Builds the reader with the extras it reads: the version, the book looked up by number, the
     * chapter and the 0-based verse index to select. setup() carries the activity through create,
     * start and resume, so the list and the stored position are ready on return.
     */
    private VersiculoActivity open(int book, int chapter, int index) {
        Intent intent = new Intent(app, VersiculoActivity.class).putExtra("BIBLIA_VERSAO", kjv)
                .putExtra("BOOK", new BookDao(app, kjv).findBook(book)).putExtra("CHAPTER", chapter).putExtra("INDEX_SELECTED", index);
        return Robolectric.buildActivity(VersiculoActivity.class, intent).setup().get();
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The row may be off screen, and findViewByPosition returns null for a position that has
        // not been laid out. Scrolling and then idling the main looper lets the layout pass create
        // the view first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tvVerse)).getText().toString();
    }

    /**
     * Joins the action bar title and subtitle with a space; John 1 gives "John" and "Capítulo 1",
     * so the result is "John Capítulo 1".
     */
    private static String title(VersiculoActivity activity) {
        return activity.getSupportActionBar().getTitle() + " " + activity.getSupportActionBar().getSubtitle();
    }

    /**
     * Formats the stored position as "book chapter:index". Opening John 1 at index 2 gives "43
     * 1:2".
     */
    private String lastRead() {
        LastReadVO last = AppSettings.getLastRead(app, kjv);
        return last.getUltimoLivroSelecionado() + " " + last.getUltimoCapituloSelecionado() + ":" + last.getUltimoVersiculoSelecionado();
    }

    /**
     * Clicks the entry at position which in the newest dialog's list, then idles so any follow-up
     * dialog opens. It returns the newest dialog after the click, which may be a new one, as with
     * the note editor.
     */
    private static AlertDialog pick(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Creates the account, then signs in with it. The returned uid is the key under which synced
     * data is filed.
     */
    private static String signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@example.org", "secret");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("reader@example.org", "secret");
        return FirebaseAuth.getInstance().getUid();
    }

    /** Runs the IntentServices the screen started, as the system would; returns VerseListen's intent. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Intent runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class type = intent.getComponent() == null ? Object.class : Class.forName(intent.getComponent().getClassName());
            if (type == VerseListen.class) return intent;
            if (IntentService.class.isAssignableFrom(type)) Robolectric.buildIntentService(type, intent).create().handleIntent();
        }
        return null;
    }

    /** The value at path in the Firebase stand-in, as a listener of its parent receives it. */
    private Object remote(String path) {
        final Object[] value = {null};
        final String key = path.substring(path.lastIndexOf('/') + 1);
        path = path.substring(0, path.lastIndexOf('/')).replace("{package}", app.getPackageName().replace(".", "-"));
        DatabaseReference parent = FirebaseDatabase.getInstance().getReference().child(path);
        ChildEventListener listener = new ChildEventListener() {
            public void onChildAdded(DataSnapshot s, String previous) { if (s.getKey().equals(key)) value[0] = s.getValue(); }
            public void onChildChanged(DataSnapshot s, String previous) { }
            public void onChildRemoved(DataSnapshot s) { }
            public void onChildMoved(DataSnapshot s, String previous) { }
            public void onCancelled(DatabaseError error) { }
        };
        parent.addChildEventListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        parent.removeEventListener(listener);
        return value[0];
    }

    /** Opening a chapter shows its verses and stores the position; a tap moves it. */
    @Test
    public void openingChapterShowsVersesAndStoresLastRead() {
        // Index 2 goes in as the selection and is stored as is. A later tap on row 3 overwrites it
        // with index 3.
        VersiculoActivity activity = open(43, 1, 2);
        assertEquals("John Capítulo 1", title(activity));
        assertEquals(JOHN_1_1, text(activity, 0));
        assertEquals("43 1:2", lastRead());
        row(activity, 3).performClick();
        assertEquals("43 1:3", lastRead());
    }

    /** Previous and next chapter cross book boundaries. */
    @Test
    public void nextAndPreviousCrossBooks() {
        VersiculoActivity activity = open(43, 1, 0);
        // In the installed sample, the chapter before John 1 is Psalms 2, so Previous crosses back
        // into book 19. The stored position follows it with index 0.
        shadowOf(activity).clickMenuItem(R.id.actionPrevious);
        assertEquals("Psalms Capítulo 2", title(activity));
        assertTrue(text(activity, 0).startsWith("Why do the heathen rage"));
        assertEquals("19 2:0", lastRead());

        activity = open(1, 2, 0);
        // Next from the last sample chapter of book 1 lands on Psalms 1.
        shadowOf(activity).clickMenuItem(R.id.actionNext);
        assertEquals("Psalms Capítulo 1", title(activity));
        assertTrue(text(activity, 0).startsWith("Blessed is the man"));
    }

    /** The chapter picker returns the tapped chapter and the reader opens it. */
    @Test
    public void chapterPickerOpensChapter() {
        VersiculoActivity activity = open(43, 1, 0);
        shadowOf(activity).clickMenuItem(R.id.actionChapters);
        // The picker is started for a result. The test builds it from that very intent, and
        // clicking grid position 1 chooses chapter 2.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CapituloActivity picker = Robolectric.buildActivity(CapituloActivity.class, started.intent).setup().get();
        ((GridView) picker.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        // The picker's result code and intent are handed back to the reader by hand, as the system
        // would deliver them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("John Capítulo 2", title(activity));
        assertTrue(text(activity, 0).startsWith("And the third day"));
    }

    /** Favourite, colour, note and tag, and read status land in the database and in the sync. */
    @Test
    public void verseActionsAreStoredAndSynced() throws Exception {
        // Sign-in comes first so that the sync services started by each action have a user to file
        // data under.
        String uid = signIn();
        VersiculoActivity activity = open(43, 1, 0);
        // Row 0 is long-pressed and the first action is chosen, making verse index 0 a favourite.
        row(activity, 0).performLongClick();
        pick(0);
        // Rows 1 and 2 are tapped before row 1 is long-pressed. The colour is then picked through
        // two list dialogs in turn. The later asserts find it on index 1 locally and under key 3,
        // which is index 2, remotely.
        row(activity, 1).performClick();
        row(activity, 2).performClick();
        row(activity, 1).performLongClick();
        pick(1);
        pick(2);
        row(activity, 3).performLongClick();
        // The third action on row 3 opens the note editor. Its positive button saves the note and
        // tags, and the idle lets the save finish.
        AlertDialog note = pick(2);
        ((EditText) note.findViewById(R.id.etNote)).setText("grace");
        ((EditText) note.findViewById(R.id.etTag)).setText("light; life");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, 4).performLongClick();
        pick(3);

        // The verses are read back from the local database, where list order matches verse index.
        List<Versiculo> verses = new VerseDao(app, kjv).getVerses(new BookDao(app, kjv).findBook(43), 1);
        assertEquals(1, verses.get(0).getVerseFavorite());
        assertEquals("#ffa5d6a7", verses.get(1).getVerseTextBackground());
        assertEquals("grace light; life", verses.get(3).getVerseNote() + " " + verses.get(3).getVerseTag());
        assertEquals(1, verses.get(4).getVerseRead());

        // Runs the queued sync services so their writes reach the remote tree before it is read.
        runServices();
        // Remote keys under the chapter are 1-based verse numbers, index plus one. Row 0's
        // favourite sits under "1", row 3's note under "4" and row 4's read flag under "5".
        String synced = "/versiculos/{package}/" + uid + "/biblia-1/livro-43_capitulo-1/";
        assertEquals(1L, remote(synced + "1/favorito"));
        assertEquals("#ffa5d6a7", remote(synced + "3/verseTextBackground"));
        assertEquals("grace", remote(synced + "4/verseNote"));
        assertEquals("light; life", remote(synced + "4/verseTag"));
        assertEquals(1L, remote(synced + "5/read"));
        // Marking a verse read also records the chapter as read, under the book node keyed by
        // chapter number.
        assertEquals(1L, remote("/capitulos_lidos/{package}/" + uid + "/biblia-1/livro-43/1/status"));
    }

    /** A long press on a card opens the actions without a tap selecting the verse on release. */
    @Test
    public void longPressIsNotFollowedByTap() {
        VersiculoActivity activity = open(43, 1, 0);
        View card = row(activity, 0);
        // Both events share one down time, so the view treats them as a single gesture.
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper clock by a second passes the long-press timeout, so the
        // long-press handler runs before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(0xFFC8C8CE, ((CardView) row(activity, 0)).getCardBackgroundColor().getDefaultColor());
    }

    /** The chosen font is stored and synced. */
    @Test
    public void fontIsStoredAndSynced() throws Exception {
        String uid = signIn();
        VersiculoActivity activity = open(43, 1, 0);
        shadowOf(activity).clickMenuItem(R.id.actionFont);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The font list is the first child of the dialog's custom view container. Only rows
        // already laid out are searched for the wanted name.
        RecyclerView fonts = (RecyclerView) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0);
        for (int i = 0; i < fonts.getChildCount(); i++) {
            if (((TextView) fonts.getChildAt(i).findViewById(R.id.tvFontNome)).getText().toString().equals("DejaVuSerif"))
                fonts.getChildAt(i).performClick();
        }
        // Picking a font closes the dialog. The setting stores the file name, so the name
        // "DejaVuSerif" becomes "DejaVuSerif.ttf".
        assertFalse(dialog.isShowing());
        assertEquals("DejaVuSerif.ttf", AppSettings.getFontName(app));
        runServices();
        assertEquals("DejaVuSerif.ttf", remote("/configurations/{package}/" + uid + "/values/fontTTS"));
    }

    /** Choosing lines in the verse settings redraws the list as lines. */
    @Test
    public void verseSettingsRedrawList() {
        VersiculoActivity activity = open(43, 1, 0);
        shadowOf(activity).clickMenuItem(R.id.actionVerseSettings);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
        ((ListPreference) settings.findPreference("verse_layout")).setValue("1");
        // Back closes the settings pane and returns to the list, which must then be drawn with the
        // new layout.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.settingsContainer).getVisibility());
        TextView line = row(activity, 0).findViewById(R.id.tvVerseText);
        // A line row shows the verse number, three spaces and the verse text.
        assertEquals("1   " + JOHN_1_1, line.getText().toString());
    }

    /** The settings switches store night mode, tags and notes, and the reader's cards follow them. */
    @Test
    public void settingsSwitchesDriveTheReader() {
        // A note is saved on verse index 0 before any reader opens, so the notes block has content
        // to show or hide.
        Versiculo verse = new VerseDao(app, kjv).getVerses(new BookDao(app, kjv).findBook(43), 1).get(0);
        verse.setVerseNote("grace");
        new VerseDao(app, kjv).saveNoteAndTag(verse);
        ConfiguracaoActivity settings = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        Switch night = settings.findViewById(R.id.switchNigthMode);
        Switch tags = settings.findViewById(R.id.switchShowTags);
        Switch notes = settings.findViewById(R.id.switchShowAnotations);
        // Checks the defaults from a clean start: night mode off, tags and notes shown.
        assertTrue(!night.isChecked() && tags.isChecked() && notes.isChecked());
        View card = row(open(43, 1, 0), 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.llNotes).getVisibility());

        // Each click flips one switch and stores it at once. The asserts that follow read the
        // stored values, not the switches.
        notes.performClick();
        night.performClick();
        tags.performClick();
        assertTrue(!AppSettings.isShowNotes(app) && !AppSettings.isShowTags(app) && AppSettings.isNightMode(app));
        // A fresh reader is opened so that its cards pick up the changed settings.
        card = row(open(43, 1, 0), 0);
        assertEquals(View.GONE, card.findViewById(R.id.llNotes).getVisibility());
        assertEquals(app.getColor(R.color.colorBlackTheme), ((CardView) card).getCardBackgroundColor().getDefaultColor());
    }

    /**
     * Taps the listen item, takes the VerseListen intent the screen queued, and starts that
     * service with start id 1. Callers reuse the returned controller to deliver later starts.
     */
    private ServiceController<VerseListen> listen(VersiculoActivity reader) throws Exception {
        shadowOf(reader).clickMenuItem(R.id.actionListen);
        return Robolectric.buildService(VerseListen.class, runServices()).create().startCommand(0, 1);
    }

    private static void awaitListenTitle(VersiculoActivity reader, int title) throws InterruptedException {
        // Polls up to 200 times, sleeping 50 ms and idling the main looper each time, which gives
        // the screen about 10 seconds to post its menu update. The assert afterwards reports the
        // last title if it never matched.
        for (int i = 0; i < 200 && !shadowOf(reader).getOptionsMenu().findItem(R.id.actionListen).getTitle().equals(reader.getString(title)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(reader.getString(title), shadowOf(reader).getOptionsMenu().findItem(R.id.actionListen).getTitle());
    }

    /** The listen item speaks the chapter, title first, with a notification; pause stops it; a play while speaking ends the service and its engine. */
    @Test
    @Config(shadows = Engine.class)
    public void listenSpeaksChapterAndPauseStops() throws Exception {
        VersiculoActivity reader = open(43, 1, 0);
        ServiceController<VerseListen> service = listen(reader);
        // Five utterances are queued for the sample chapter. The first joins the spoken title, a
        // period and the first verse.
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        assertEquals(5, spoken.size());
        assertEquals("John Capítulo 1." + JOHN_1_1, spoken.get(0));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
        // Only after this does isSpeaking report true, so the menu can switch to the stop title.
        Engine.speaking = true;
        awaitListenTitle(reader, R.string.parar);

        shadowOf(reader).clickMenuItem(R.id.actionListen);
        // The second tap queues another start, delivered as start id 2. It must stop the engine
        // and remove the notification.
        service.withIntent(runServices()).startCommand(0, 2);
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        assertEquals(0, shadowOf(notifications).size());
        awaitListenTitle(reader, R.string.versiculo_ouvir);

        Engine.speaking = true;
        // Calls the service's static play entry directly while the flag still says speaking,
        // passing the chapter and a callback that ignores updates. Start id 3 must then make the
        // service stop itself.
        VerseListen.play(app, new ArrayList<>(new VerseDao(app, kjv).getVerses(new BookDao(app, kjv).findBook(43), 1)), speaking -> { });
        service.withIntent(runServices()).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** When the chapter has been spoken to its end, the reader offers listening again; speech that never begins is given up. */
    @Test
    @Config(shadows = Engine.class)
    public void endOfSpeechIsReported() throws Exception {
        VersiculoActivity reader = open(43, 1, 0);
        listen(reader);
        // Raising and then lowering the flag acts as speech that starts and then runs to the end.
        // The menu must offer listening again.
        Engine.speaking = true;
        awaitListenTitle(reader, R.string.parar);
        Engine.speaking = false;
        awaitListenTitle(reader, R.string.versiculo_ouvir);

        // This time the flag stays false, so speech never appears to begin. The notification must
        // go within 160 polls of 50 ms, about 8 seconds.
        listen(reader);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
        for (int i = 0; i < 160 && shadowOf(notifications).size() > 0; i++) Thread.sleep(50);
        assertEquals(0, shadowOf(notifications).size());
    }
}
