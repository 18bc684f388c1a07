/*
 * Keeps each installed bible's highlighted verses in step with the remote database for the
 * signed-in user. Each start reloads the installed bibles and, if a user is signed in, runs a
 * background thread. For each bible not yet in the static set, the thread may first upload the
 * local highlighted verses once, gated by a per-bible setting, and then attaches the one shared
 * child listener to that bible's node. Incoming chapter snapshots are written back to the local
 * verse store. The static set's lock guards the set, the shared fields and the list of listened
 * nodes.
 */
package br.com.cysarel.biblialib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.bible.dao.BibleVersionRepository;
import app.bible.dao.VerseDao;
import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.vo.VersiculoVO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.jsm.b4tworld.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenerVersiculoPropertiesService extends Service {

    /**
     * Static, so the set of handled bibles outlives a single service instance. Key and value are
     * both the bible id. An entry stays until forgetBible removes it or the service is destroyed,
     * so later starts skip that bible.
     */
    private static Map<Long, Long> syncedBibles = new HashMap<>();
    /**
     * Filled by onStartCommand and read by the upload thread.
     */
    private List<BibliaVersao> bibles;
    private List<VersiculoVO> verses;
    private FirebaseAuth auth = FirebaseHelper.getAuth();
    private BibleVersionRepository bibleDatabase;
    private FirebaseUser currentUser;
    /**
     * These per-upload fields are shared by every bible in the loop and are cleared again in the
     * upload callback.
     */
    private VerseDao uploader;
    private DatabaseReference reference;
    // Every bible node this service listens to
    private List<DatabaseReference> references = new ArrayList<>();
    private Map<String, Object> pendingVerses;

    /**
     * onStartCommand never reads the action, so any start of this service runs the same work.
     */
    public static void startListening(Context context) {
        Log.i("VersiculoProperties", "Starting service " + ListenerVersiculoPropertiesService.class.getSimpleName());
        Intent intent = new Intent(context, ListenerVersiculoPropertiesService.class);
        intent.setAction("br.com.cysarel.biblialib.services.extra.ACTION_LISTEN");
        context.startService(intent);
    }

    /**
     * After removal, the next start handles this bible again: it checks the upload flag and
     * attaches a new listener.
     */
    public static void forgetBible(BibliaVersao biblia) {
        syncedBibles.remove(biblia.getId());
    }

    /**
     * One listener instance is added to every bible node, so onDestroy can detach it from each
     * stored reference.
     */
    private ChildEventListener listener = new ChildEventListener() {
        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        // Both onChildAdded and onChildChanged pass the snapshot to processSnapshot with removed set
        // to false. onChildMoved and onChildRemoved leave local data untouched.
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            processSnapshot(dataSnapshot, false);

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Only logged; the reference stays in the list and is still detached in onDestroy.
            Log.i("VersiculoProperties", "onCancelled");
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            processSnapshot(dataSnapshot, false);
        }
    };

    /**
     * The snapshot is one child of a bible node, that is, one chapter node whose children are
     * verse entries keyed by verse number. The bible is looked up once from the first verse's
     * bible id. All verses are then saved only when that bible exists, its instalado value is 1
     * and at least one verse was read. An empty chapter node leaves biblia null, so nothing is
     * saved.
     */
    private void processSnapshot(DataSnapshot snapshot, boolean removed) {
        List<VersiculoVO> verses = new ArrayList<>();
        BibliaVersao biblia = null;
        for (DataSnapshot postSnapshot : snapshot.getChildren()) {
            VersiculoVO verse = postSnapshot.getValue(VersiculoVO.class);
            // Only the first child decides the bible; later children reuse it.
            if (biblia == null)
                biblia = new BibleVersionRepository(ListenerVersiculoPropertiesService.this, getString(R.string.database_name)).findById(verse.getBibliaId());
            verses.add(verse);
        }
        if (biblia != null && biblia.getInstalado() == 1 && verses.size() > 0) {
            VerseDao dao = new VerseDao(ListenerVersiculoPropertiesService.this, biblia);
            dao.saveVerses(verses);
            // Recorded only after a local save, so snapshots for bibles that are not installed do
            // not mark a sync.
            AppSettings.markSynced(ListenerVersiculoPropertiesService.this);
        }
    }

    /**
     * Built the same way as in BaseSyncService, so this service listens on the same nodes that
     * VersiculosPropertiesService writes.
     */
    private String getPackageSlug() {
        return getPackageName().replace(".", "-");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Stops listening to every bible and forgets them all, so the next start listens again.
     */
    @Override
    public void onDestroy() {
        // Takes the same lock as the upload thread and its callback, so no reference is added
        // while the list is being walked.
        synchronized (syncedBibles) {
            for (DatabaseReference listened : references)
                listened.removeEventListener(listener);
            syncedBibles.clear();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // The user and the installed bibles are read again on every start, so bibles installed
        // since the last start are picked up.
        currentUser = auth.getCurrentUser();
        bibleDatabase = new BibleVersionRepository(this, getString(R.string.database_name));
        this.bibles = bibleDatabase.listInstalled();

        // Without a signed-in user, no thread runs and nothing is uploaded or listened to.
        if (currentUser != null)
            (new VersesUploadThread(startId)).start();

        // The base implementation's return value decides how the system restarts this service.
        return super.onStartCommand(intent, flags, startId);
    }

    private class VersesUploadThread extends Thread {

        private Context context = ListenerVersiculoPropertiesService.this;

        public VersesUploadThread(long id) {
        }

        @Override
        public void run() {
            // Checked again because the thread reads the field later, after onStartCommand has
            // returned.
            if (currentUser == null) return;

            if (bibles != null && !bibles.isEmpty()) {
                for (BibliaVersao biblia : bibles) {
                    // One bible at a time, under the lock that the upload callback and onDestroy
                    // take too: the mark below and the fields this loop fills are shared with them
                    // and with other starts.
                    synchronized (syncedBibles) {
                        // A bible already in the set was handled by an earlier start, and skipping
                        // it avoids a second listener on the same node.
                        if (syncedBibles.containsKey(biblia.getId()))
                            continue;

                        // Marked before any work, so a thread from a concurrent start skips this
                        // bible.
                        syncedBibles.put(biblia.getId(), biblia.getId());

                        // Each bible keeps its own path so the upload callback listens on the right node
                        final String path = "/versiculos/{package}/{user_id}/biblia-{biblia_id}/".replace("{package}", getPackageSlug()).replace("{user_id}", currentUser.getUid()).replace("{biblia_id}", String.valueOf(biblia.getId()));
                        // The default true makes the first start upload; with bible id 3, the key
                        // is "fazer_upload_versiculos_from_biblia-3".
                        boolean scheduled = AppSettings.getBoolean(context, "fazer_upload_versiculos_from_biblia-" + biblia.getId(), true);
                        Log.i("SUBIR? ", "s" + scheduled);
                        if (scheduled) {
                            // Cleared before the upload runs, so later starts only listen,
                            // whatever the upload's outcome.
                            AppSettings.putBoolean(context, "fazer_upload_versiculos_from_biblia-" + biblia.getId(), false);

                            verses = new ArrayList<>();
                            uploader = new VerseDao(context, biblia);
                            verses = uploader.getHighlightedVerses();
                            // The book and chapter placeholders are left in and filled per verse
                            // below.
                            String book_path = "/versiculos/{package}/{user_id}/biblia-{biblia_id}/livro-{livro_id}_capitulo-{capitulo}/".replace("{package}", getPackageSlug()).replace("{user_id}", currentUser.getUid()).replace("{biblia_id}", String.valueOf(biblia.getId()));
                            if (verses.size() > 0) {
                                pendingVerses = new HashMap<>();
                                for (VersiculoVO verse : verses) {
                                    // The template has no {verse} placeholder, so the verse number
                                    // is appended instead. Bible 3, book 1, chapter 2, verse 5
                                    // gives ".../biblia-3/livro-1_capitulo-2/5", the same node
                                    // that VersiculosPropertiesService writes.
                                    String verse_path = book_path.replace("{livro_id}", String.valueOf(verse.getLivroId())).replace("{capitulo}", String.valueOf(verse.getChapter())).replace("{verse}", String.valueOf(verse.getVerseNumber())) + verse.getVerseNumber();
                                    pendingVerses.put(verse_path, verse.toMap());
                                    Log.i("CVCD", verse.toString());
                                }
                                // All verses go in one multi-path update. The listener is attached
                                // in the completion callback whatever the outcome, so its initial
                                // onChildAdded calls see the uploaded data.
                                FirebaseHelper.getDatabase().updateChildren(pendingVerses).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        synchronized (syncedBibles) {
                                            reference = FirebaseHelper.getDatabase().child(path);
                                            reference.addChildEventListener(listener);
                                            references.add(reference);
                                            pendingVerses = null;
                                            verses = null;
                                            uploader = null;
                                        }
                                    }
                                });
                            } else {
                                // No highlighted verses: listen right away.
                                reference = FirebaseHelper.getDatabase().child(path);
                                reference.addChildEventListener(listener);
                                references.add(reference);
                            }
                        } else {
                            // Upload already done on an earlier start: only listen.
                            reference = FirebaseHelper.getDatabase().child(path);
                            reference.addChildEventListener(listener);
                            references.add(reference);
                        }
                    }
                }
            }
        }
    }
}
