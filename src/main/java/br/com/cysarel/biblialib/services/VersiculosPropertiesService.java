/*
 * Uploads the properties of one chapter's verses for the signed-in user. startSync packs the
 * verses, bible, book id and chapter into an intent. onHandleIntent runs on the IntentService
 * worker thread, unpacks them and calls syncVerses. syncVerses writes every verse under the
 * chapter node in one updateChildren call and records the sync through AppSettings on success. The
 * node layout is the one ListenerVersiculoPropertiesService listens on, so its listener receives
 * these writes.
 */
package br.com.cysarel.biblialib.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.vo.VersiculoVO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VersiculosPropertiesService extends BaseSyncService {

    public VersiculosPropertiesService() {
        super("VersiculosPropertiesService");
    }

    /**
     * The verses must be an ArrayList because Intent extras carry Parcelable lists only as
     * ArrayList.
     */
    public static void startSync(Context context, ArrayList<VersiculoVO> verses, BibliaVersao biblia, int book_id, int chapter) {
        Intent intent = new Intent(context, VersiculosPropertiesService.class);
        intent.setAction("br.com.cysarel.biblialib.services.action.SYNC_VERSES");
        intent.putExtra("br.com.cysarel.biblialib.services.extra.ARRAY_LIST_VERSICULOS", verses);
        intent.putExtra("br.com.cysarel.biblialib.services.extra.BIBLIA_VERSAO", biblia);
        intent.putExtra("br.com.cysarel.biblialib.services.extra.LIVRO_ID", book_id);
        intent.putExtra("br.com.cysarel.biblialib.services.extra.CAPITULO", chapter);
        context.startService(intent);
    }

    private void syncVerses(ArrayList<VersiculoVO> verses, BibliaVersao biblia, int book_id, int chapter) {
        
        // Without a signed-in user, nothing is written and no sync is recorded.
        final FirebaseUser user = getCurrentUser();
        if (user == null)
            return;
        // Bible 3, book 1, chapter 2 gives
        // "/versiculos/<slug>/<uid>/biblia-3/livro-1_capitulo-2/".
        String path = "/versiculos/{package}/{user_id}/biblia-{biblia_id}/livro-{livro_id}_capitulo-{capitulo}/".replace("{package}", getPackageSlug()).replace("{user_id}", user.getUid()).replace("{biblia_id}", String.valueOf(biblia.getId())).replace("{livro_id}", String.valueOf(book_id)).replace("{capitulo}", String.valueOf(chapter));

        Map<String, Object> childUpdates = new HashMap<>();

        for (VersiculoVO verse : verses) {
            // Keys are verse numbers as strings, for example "5". Two verses with the same number
            // leave only the later one in the map.
            childUpdates.put("" + verse.getVerseNumber(), verse.toMap());
        }

        DatabaseReference db = FirebaseHelper.getDatabase();
        // This anonymous listener handles the result, not the base class onComplete. Inside it,
        // getClass() names the anonymous class, so that name is the log tag. On success it records
        // the sync just as onSyncComplete does.
        db.child(path).updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i(getClass().getSimpleName(), "Success!");
                    AppSettings.markSynced(VersiculosPropertiesService.this);
                } else
                    Log.i(getClass().getSimpleName(), "Error!" + task.getException().getMessage());
            }
        });

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("br.com.cysarel.biblialib.services.action.SYNC_VERSES".equals(action)) {
                final ArrayList<VersiculoVO> verses = intent.getParcelableArrayListExtra("br.com.cysarel.biblialib.services.extra.ARRAY_LIST_VERSICULOS");
                final BibliaVersao biblia = intent.getParcelableExtra("br.com.cysarel.biblialib.services.extra.BIBLIA_VERSAO");
                // A missing book id or chapter falls back to 0, and that value goes straight into
                // the path.
                final int book_id = intent.getIntExtra("br.com.cysarel.biblialib.services.extra.LIVRO_ID", 0);
                final int chapter = intent.getIntExtra("br.com.cysarel.biblialib.services.extra.CAPITULO", 0);

                syncVerses(verses, biblia, book_id, chapter);
            }
        }
    }
}
