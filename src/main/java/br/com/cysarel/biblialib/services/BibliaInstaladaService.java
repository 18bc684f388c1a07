/*
 * Records on the Firebase Realtime Database whether a Bible version is installed for the signed-in
 * user. Callers use the static start methods, which put the version into an intent for this
 * service. onHandleIntent reads the action back and hands the version to a new SalvarBibliaThread.
 * That thread builds a path from the package slug, the user id and the version id, and writes the
 * whole version object there. For a removal it first sets the installed flag to 0, so the node
 * stays and carries that flag. The write's completion is passed to the base class's onComplete.
 */
package br.com.cysarel.biblialib.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.cysarel.biblialib.model.BibliaVersao;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import app.bible.lib.core.util.FirebaseHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class BibliaInstaladaService extends BaseSyncService {

    public BibliaInstaladaService(){
        super("BibliaInstaladaService");
    }

    /**
     * The version travels as a parcelable extra under the same key the remove action uses, and
     * onHandleIntent reads it back by that key.
     */
    public static void startSalvarBiblia(Context context, BibliaVersao versao){
        Intent intent = new Intent(context, BibliaInstaladaService.class);
        intent.setAction("br.com.cysarel.biblialib.services.action.SALVAR_BIBLIA_INSTALADA");
        intent.putExtra("br.com.cysarel.biblialib.services.extra.PARAM1", versao);
        context.startService(intent);
    }

    /**
     * Returns at once and the write happens on a new thread, one per intent, so two quick requests
     * for one version are not ordered against each other.
     */
    private void salvarBiblia(BibliaVersao versao){
        SalvarBibliaThread t = new SalvarBibliaThread(versao, true);
        t.start();
    }

    public static void startRemoverBiblia(Context context, BibliaVersao versao){
        Intent intent = new Intent(context, BibliaInstaladaService.class);
        intent.setAction("br.com.cysarel.biblialib.services.action.REMOVER_BIBLIA_INSTALADA");
        intent.putExtra("br.com.cysarel.biblialib.services.extra.PARAM1", versao);
        context.startService(intent);
    }

    private void removerBiblia(BibliaVersao versao) {
        SalvarBibliaThread t = new SalvarBibliaThread(versao, false);
        t.start();
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("br.com.cysarel.biblialib.services.action.SALVAR_BIBLIA_INSTALADA".equals(action)) {
                final BibliaVersao versao = intent.getParcelableExtra("br.com.cysarel.biblialib.services.extra.PARAM1");
                salvarBiblia(versao);
            } else if ("br.com.cysarel.biblialib.services.action.REMOVER_BIBLIA_INSTALADA".equals(action)) {
                final BibliaVersao versao = intent.getParcelableExtra("br.com.cysarel.biblialib.services.extra.PARAM1");
                removerBiblia(versao);
            }
        }
    }

    /**
     * Carries one save or remove request; instalar picks which one.
     */
    private class SalvarBibliaThread extends Thread {

        private BibliaVersao versao;
        private boolean instalar;
        private FirebaseUser currentUser;

        public SalvarBibliaThread(BibliaVersao versao, boolean instalar) {
            this.versao = versao;
            this.instalar = instalar;
            // The user is read when the thread is built, on the intent handler's thread, and kept
            // in this thread's field.
            currentUser = FirebaseHelper.getCurrentUser();
        }

        @Override
        public void run() {
            // With no signed-in user nothing is written and nothing is logged.
            if (currentUser == null)
                return;

            DatabaseReference reference;
            try {
                String path = "/versoes_instaladas/{package}/{user_id}/{biblia_id}/";
                path = path.replace("{package}", getPackageSlug());
                path = path.replace("{user_id}", currentUser.getUid());
                path = path.replace("{biblia_id}", String.valueOf(versao.getId()));

                // A removal reuses the save path: the record is overwritten with installed set to
                // 0 rather than deleted, e.g. version 7 stays at .../7/ with installed 0.
                if(!instalar)
                    versao.setInstalado(0);

                reference = FirebaseHelper.getDatabaseRef().child(path);
                reference.setValue(versao).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        BibliaInstaladaService.this.onComplete(task);
                    }
                });
            } catch (Exception ex) {
                // Failures before the write starts, such as a null version read from the intent,
                // are only logged as warnings.
                Log.w(BibliaInstaladaService.class.getSimpleName(), ex.getMessage(), ex);
            }
        }

    }
}
