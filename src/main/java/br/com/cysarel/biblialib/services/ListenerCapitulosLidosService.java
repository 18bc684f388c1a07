/*
 * Keeps the local read-chapter records of each installed Bible version in step with the Realtime
 * Database for the signed-in user. Each start reads the installed versions and runs a thread that
 * handles each version not yet marked in the static listenedBiblias map. For such a version it may
 * first upload the local read chapters once, guarded by a per-version preference flag, and then
 * attaches childListener to that version's node. childListener turns each book node it reports
 * into CapituloLido records, saves them locally through VerseDao and notifies that data changed.
 * onDestroy detaches the listener from every recorded reference and clears the marks.
 */
package br.com.cysarel.biblialib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.bible.dao.BibleVersionRepository;
import app.bible.dao.VerseDao;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.vo.CapituloLido;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.jsm.b4tworld.R;

import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenerCapitulosLidosService extends Service {

    // Bible versions whose read chapters are already being listened to
    private static Map<Long, Long> listenedBiblias = new HashMap<>();

    private BibleVersionRepository versaoDao;
    private FirebaseUser user;
    private List<BibliaVersao> versoes;
    private Context context;
    /**
     * Firebase auth is fetched when the service object is built; the current user is read from it
     * on each start.
     */
    private FirebaseAuth auth = FirebaseAuth.getInstance();
    private DatabaseReference reference;
    // Every node this service listens to, one per version
    private List<DatabaseReference> references = new ArrayList<>();
    /**
     * Scratch field that the loop rewrites for each version and reads under the lock.
     */
    private String path = "";

    public ListenerCapitulosLidosService() {
    }

    /**
     * A version already in listenedBiblias gets no second listener until the service is destroyed
     * or the version is unmarked.
     */
    public static void startListening(Context context) {
        Log.i(CapitulosLidosService.class.getSimpleName(), "Starting service " + ListenerCapitulosLidosService.class.getSimpleName());
        Intent intent = new Intent(context, ListenerCapitulosLidosService.class);
        intent.setAction("br.com.cysarel.biblialib.services.extra.ACTION_LISTEN");
        context.startService(intent);
    }

    /**
     * Lets the next start listen to this version again; the listener already attached to that
     * version's node is not detached.
     */
    public static void unmarkListened(BibliaVersao versao){
        if(listenedBiblias != null)
            listenedBiblias.remove(versao.getId());
    }

    /**
     * Does nothing for a null or empty list. A VerseDao is built per call for the given version,
     * and the notification follows the local save.
     */
    private void uploadCapitulos(BibliaVersao versao, List<CapituloLido> capitulos) {
        if (capitulos != null && !capitulos.isEmpty()) {
            VerseDao vr = new VerseDao(context, versao);
            vr.saveReadChapters(capitulos);
            AppSettings.notifyDataChanged(this);
        }
    }

    /**
     * Called for each book node under a version's node. The version is looked up once, from the
     * bibliaId of the first non-null record. When inicial is true, which onChildRemoved passes,
     * each record's status is reset to 0 before it is saved. synchronized makes listener callbacks
     * handle one book at a time.
     */
    private synchronized void onCapitulosChanged(DataSnapshot snapshot, boolean inicial) {
        BibliaVersao versao = null;
        List<CapituloLido> capitulos = new ArrayList<>();

        String livroId = snapshot.getKey();
        livroId = livroId.replace("livro-", "");

        for (DataSnapshot ds : snapshot.getChildren()) {
            CapituloLido cap = ds.getValue(CapituloLido.class);

            if (versao == null && cap != null){
                BibleVersionRepository versaoDao =
                        new BibleVersionRepository(this, getString(R.string.database_name));
                versao = versaoDao.findById(cap.getBibliaId());
            }
            if(cap != null) {
                if (inicial)
                    cap.setStatus(0);
                capitulos.add(cap);
            }
        }

        // Records whose version is not found locally, or whose installed flag is 0, are dropped.
        if (capitulos.size() > 0 && versao != null && versao.getInstalado() != 0) {
            try {
                uploadCapitulos(versao, capitulos);
            } catch (Exception ex) {
                Log.w(CapitulosLidosService.class.getSimpleName(), ex.getMessage(), ex);
            }
        }
    }

    private String getSanitizedPackageName(){
        // Example: package a.b.c becomes a-b-c, since Realtime Database keys cannot contain dots.
        return getPackageName().replace(".", "-");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * Stops listening to every version and clears the marks, so the next start listens again.
     */
    @Override
    public void onDestroy() {
        synchronized (listenedBiblias) {
            for (DatabaseReference listened : references)
                listened.removeEventListener(childListener);
            listenedBiblias.clear();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The user and the installed versions are read again on each start, before the thread
        // runs; with no user, no thread starts.
        user = auth.getCurrentUser();
        versaoDao = new BibleVersionRepository(this, getString(R.string.database_name));
        versoes = versaoDao.listInstalled();
        if(user != null) {
            ListenCapitulosThread t = new ListenCapitulosThread(startId);
            t.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * One listener object serves every version node, which is why onDestroy can detach it from
     * each recorded reference. Each child it reports is a whole book node, not a single chapter.
     */
    private ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            onCapitulosChanged(dataSnapshot, true);
        }

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            onCapitulosChanged(dataSnapshot, false);
        }

        // Moves and cancellations are ignored.
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            onCapitulosChanged(dataSnapshot, false);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };


    /**
     * Its fields hold the current version's upload work and are set to null once that version's
     * listener is attached.
     */
    private class ListenCapitulosThread extends Thread {

        private VerseDao capitulosDao;
        private Map<String, Object> updates = null;
        private ArrayList<CapituloLido> capitulos = null;

        public ListenCapitulosThread(int startId) {
        }

        @Override
        public void run() {

            // user is the service field set in onStartCommand, so a later start can replace it
            // while this thread runs.
            if (user == null)
                return;

            try {
                if (versoes != null && !versoes.isEmpty()) {

                    for (BibliaVersao versao : versoes) {
                        // One version at a time, under the lock that the upload callback and
                        // onDestroy take too: the mark below and the fields this loop fills are shared
                        // with them and with other starts.
                        synchronized (listenedBiblias) {
                            // The mark is set before anything is attached, so a concurrent start
                            // skips this version even if its upload fails.
                            if (!listenedBiblias.containsKey(versao.getId())){
                                listenedBiblias.put(versao.getId(), versao.getId());
                            }else {
                                continue;
                            }

                            path = "/capitulos_lidos/{package}/{user_id}/biblia-{biblia_id}/";
                            path = path.replace("{package}", getSanitizedPackageName());
                            path = path.replace("{user_id}", user.getUid());
                            path = path.replace("{biblia_id}", String.valueOf(versao.getId()));
                            // The upload callback runs after the loop has moved on, so it keeps this
                            // version's path.
                            final String versaoPath = path;

                            capitulos = new ArrayList<>();


                            capitulosDao = new VerseDao(ListenerCapitulosLidosService.this, versao);
                            capitulos = capitulosDao.getReadChapters();

                            // The preference defaults to true, so the first time a version with
                            // local reads is seen, its chapters are uploaded. The flag is set to
                            // false before the upload, so a failed upload is not repeated on later
                            // starts.
                            if (capitulos.size() > 0 && AppSettings.getBoolean(ListenerCapitulosLidosService.this, "fazer_upload_capitulos_from_biblia-" + versao.getId(), true)) {
                                AppSettings.putBoolean(ListenerCapitulosLidosService.this, "fazer_upload_capitulos_from_biblia-" + versao.getId(), false);
                                try {

                                    updates = new HashMap<>();
                                    String bookPath = "";

                                    for (CapituloLido cl : capitulos) {

                                        bookPath = "/capitulos_lidos/{package}/{user_id}/biblia-{biblia_id}/livro-{livro_id}";
                                        bookPath = bookPath.replace("{package}", getSanitizedPackageName());
                                        bookPath = bookPath.replace("{user_id}", user.getUid());
                                        bookPath = bookPath.replace("{biblia_id}", String.valueOf(versao.getId()));
                                        bookPath = bookPath.replace("{livro_id}", String.valueOf(cl.getBookNumber()));

                                        // Keys are full paths from the database root, e.g.
                                        // .../biblia-3/livro-40/5. This lets a single root
                                        // updateChildren merge every book and chapter in one
                                        // write.
                                        updates.put(bookPath + "/" + String.valueOf(cl.getChapterNumber()), cl.toMap());
                                    }
                                    FirebaseHelper.getDatabaseRef().updateChildren(updates)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        Log.i(getClass().getSimpleName(), "Success!");
                                                    } else {
                                                        Log.i(getClass().getSimpleName(), task.getException().getMessage(), task.getException());
                                                    }
                                                    // The listener is attached only after the upload
                                                    // completes, so after a successful upload the first
                                                    // onChildAdded calls already contain the uploaded
                                                    // chapters.
                                                    synchronized (listenedBiblias) {
                                                        reference = FirebaseHelper.getDatabaseRef().child(versaoPath);
                                                        reference.addChildEventListener(childListener);
                                                        references.add(reference);
                                                        updates = null;
                                                        capitulos = null;
                                                        capitulosDao = null;
                                                    }
                                                }
                                            });
                                } catch (Exception ex) {
                                    Log.w(CapitulosLidosService.class.getSimpleName(), ex.getMessage(), ex);
                                    // If building the upload throws, the listener is still
                                    // attached.
                                    reference = FirebaseHelper.getDatabaseRef().child(path);
                                    reference.addChildEventListener(childListener);
                                    references.add(reference);
                                    capitulos = null;
                                    updates = null;
                                    capitulosDao = null;
                                }
                            } else{
                                // With no local reads, or with the upload already done, the
                                // listener is attached straight away.
                                reference = FirebaseHelper.getDatabaseRef().child(path);
                                reference.addChildEventListener(childListener);
                                references.add(reference);
                                updates = null;
                                capitulosDao = null;
                                capitulos = null;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception here ends the loop for the remaining versions of this start, and
                // versions already marked stay marked.
                Log.e(CapitulosLidosService.class.getSimpleName(), ex.getMessage(), ex);
            }
        }
    }

}
