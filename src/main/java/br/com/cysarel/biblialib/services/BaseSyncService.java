/*
 * Base class for intent services that push data to the remote database for the signed-in user.
 * Subclasses build node paths from the package slug and the current user. A subclass can register
 * this class as the completion listener of a write task: success records the sync through
 * AppSettings, and failure logs the task's exception under the subclass's simple name.
 */
package br.com.cysarel.biblialib.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

public abstract class BaseSyncService extends IntentService implements OnCompleteListener<Void> {

    public BaseSyncService(String name) {
        super(name);
    }

    protected String getPackageSlug() {
        // Dots become hyphens, so a package "a.b.c" yields "a-b-c" as a path segment.
        return getPackageName().replace(".", "-");
    }

    protected FirebaseUser getCurrentUser() {
        return FirebaseHelper.getCurrentUser();
    }

    protected void onSyncComplete() {
        AppSettings.markSynced(this);
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful())
            onSyncComplete();
        else {
            Log.e(getClass().getSimpleName(), task.getException().getMessage(), task.getException());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Subclasses must override this; reaching the base version throws.
        throw new AbstractMethodError();
    }
}
