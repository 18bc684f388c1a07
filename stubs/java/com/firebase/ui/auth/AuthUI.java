package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

/**
 * Stands in for FirebaseUI's AuthUI on top of the in-memory FirebaseAuth stand-in. The sign-in
 * intent opens AuthStandInActivity (e-mail and password only); the providers, logo, terms and
 * theme given to the builder are accepted and not used. As the builder gets no Context, the
 * intent is addressed to the running application's package.
 */
public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** Deletes the signed-in account; fails when nobody is signed in. */
    public Task<Void> delete(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null)
            return Tasks.forException(new IllegalStateException("No user is signed in."));
        return user.delete();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class SignInIntentBuilder {

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public Intent build() {
            return new Intent(ActivityThread.currentApplication(), AuthStandInActivity.class);
        }
    }

    public static final class IdpConfig {

        private IdpConfig() {
        }

        public static class Builder {

            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static final class EmailBuilder extends Builder {

            public EmailBuilder setRequireName(boolean requireName) {
                return this;
            }
        }

        public static final class GoogleBuilder extends Builder {

            public GoogleBuilder setSignInOptions(GoogleSignInOptions options) {
                return this;
            }
        }

        public static final class PhoneBuilder extends Builder {
        }
    }
}
