/*
 * Pushes a read status for a set of chapters of one book of one Bible version to the Realtime
 * Database for the signed-in user. startSyncVersesRead packs the version, book id, chapter list
 * and status into an intent. onHandleIntent unpacks them and calls syncVersesRead. Each chapter
 * becomes a CapituloLido map keyed by its chapter number under the book's node. updateChildren
 * merges these maps in, so chapters not in the list keep their stored values. On success the app's
 * data-changed notification is sent.
 */
package br.com.cysarel.biblialib.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Capitulo;
import br.com.cysarel.biblialib.model.vo.CapituloLido;

import com.google.firebase.auth.FirebaseUser;

import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapitulosLidosService extends BaseSyncService {

    public CapitulosLidosService(){
        super("CapitulosLidosService");
    }

    /**
     * capitulos has to be an ArrayList because it is sent as a parcelable array list extra; status
     * is stored unchanged in every chapter's record.
     */
    public static void startSyncVersesRead(Context context, BibliaVersao versao, int bookId, ArrayList<Capitulo> capitulos, int status){
        Intent intent = new Intent(context, CapitulosLidosService.class);
        intent.setAction("br.com.cysarel.biblialib.services.action.SYNC_VERSES_READ");
        intent.putExtra("br.com.cysarel.biblialib.services.extra.BIBLIA_VERSAO", versao);
        intent.putExtra("br.com.cysarel.biblialib.services.extra.BOOK_ID", bookId);
        intent.putExtra("br.com.cysarel.biblialib.services.extra.ARRAY_CAPITULOS", capitulos);
        intent.putExtra("br.com.cysarel.biblialib.services.extra.STATUS", status);
        context.startService(intent);
    }

    private void syncVersesRead(ArrayList<Capitulo> extraCapitulos, BibliaVersao versao, int bookId, List<Capitulo> verses, int status) {
        FirebaseUser user = FirebaseHelper.getCurrentUser();
        if(user == null)
            return;
        try {
            // Example: version 3 and book 40 give .../biblia-3/livro-40, and chapter 5 then lands
            // at livro-40/5.
            String path = "/capitulos_lidos/{package}/{user_id}/biblia-{biblia_id}/livro-{livro_id}";
            path = path.replace("{package}", getPackageSlug());
            path = path.replace("{user_id}", user.getUid());
            path = path.replace("{biblia_id}", String.valueOf(versao.getId()));
            path = path.replace("{livro_id}", String.valueOf(bookId));

            Map<String, Object> hashMap = new HashMap<>();
            for (Capitulo v : extraCapitulos) {
                // Each record also stores the user id kept in AppSettings, read once per chapter,
                // alongside the version, book, chapter number and status.
                CapituloLido vr = new CapituloLido(versao.getId(), bookId, v.getCapituloNumero(), status, AppSettings.getSavedUserId(this));
                hashMap.put(String.valueOf(v.getCapituloNumero()), vr.toMap());
            }

            // updateChildren writes only the listed keys, so sending a chapter again overwrites
            // just that chapter's record.
            FirebaseHelper.getDatabaseRef().child(path).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Only a successful write notifies; a failure is logged with its exception.
                    if(task.isSuccessful()){
                        Log.i(getClass().getSimpleName(), "Success!");
                        AppSettings.notifyDataChanged(CapitulosLidosService.this);
                    }
                    else
                        Log.i(getClass().getSimpleName(), task.getException().getMessage(), task.getException());
                }
            });

        } catch (Exception ex) {
            Log.e(CapitulosLidosService.class.getSimpleName(), ex.getMessage(), ex);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("br.com.cysarel.biblialib.services.action.SYNC_VERSES_READ".equals(action)) {
                final BibliaVersao versao = intent.getParcelableExtra("br.com.cysarel.biblialib.services.extra.BIBLIA_VERSAO");
                // A missing book id or status falls back to 0.
                final int bookId = intent.getIntExtra("br.com.cysarel.biblialib.services.extra.BOOK_ID", 0);
                final ArrayList<Capitulo> capitulos = intent.getParcelableArrayListExtra("br.com.cysarel.biblialib.services.extra.ARRAY_CAPITULOS");
                final int status = intent.getIntExtra("br.com.cysarel.biblialib.services.extra.STATUS", 0);
                // A missing chapter list makes the loop throw inside the try, so the request is
                // only logged.
                syncVersesRead(capitulos, versao, bookId, capitulos, status);
            }
        }
    }
}
