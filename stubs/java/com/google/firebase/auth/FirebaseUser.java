package com.google.firebase.auth;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stands in for the Firebase Authentication user: an in-memory e-mail/password account with a
 * random uid. It has no display name, photo or phone number. No e-mail can be sent from here, so
 * every account counts as verified and sendEmailVerification only reports success. As with the
 * real service, deleting the account needs a sign-in of the last five minutes.
 */
public class FirebaseUser {

    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String email;
    /** When this account last signed in (SystemClock.elapsedRealtime()). */
    long signedInAt;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getPhoneNumber() {
        return null;
    }

    public String getProviderId() {
        return "firebase";
    }

    public boolean isEmailVerified() {
        return true;
    }

    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }

    /** Deletes the account and signs it out; fails when the last sign-in is older than five minutes. */
    public Task<Void> delete() {
        if (SystemClock.elapsedRealtime() - signedInAt > 5 * 60 * 1000)
            return Tasks.forException(new Exception("This operation requires a recent sign-in. Sign in again before deleting the account."));
        FirebaseAuth.getInstance().delete(this);
        return Tasks.forResult(null);
    }
}
