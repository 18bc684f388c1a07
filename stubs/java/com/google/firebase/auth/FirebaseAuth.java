package com.google.firebase.auth;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Firebase Authentication: e-mail/password accounts kept in memory for the life of
 * the process, and the signed-in user. Calls answer with completed Tasks, whose listeners run on
 * the main looper.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The signed-in user's uid, or null. */
    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** Creates the account and signs it in; fails if the address is taken or a field is empty. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (isEmpty(email) || isEmpty(password))
            return Tasks.forException(new IllegalArgumentException("E-mail and password must not be empty."));
        if (users.containsKey(email))
            return Tasks.forException(new Exception("The e-mail address is already in use by another account."));
        FirebaseUser user = new FirebaseUser(email);
        users.put(email, user);
        passwords.put(email, password);
        return signedIn(user);
    }

    /** Fails for an empty field, an unknown address or a wrong password. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (isEmpty(email) || isEmpty(password))
            return Tasks.forException(new IllegalArgumentException("E-mail and password must not be empty."));
        if (!users.containsKey(email))
            return Tasks.forException(new Exception("There is no user record for this e-mail address."));
        if (!passwords.get(email).equals(password))
            return Tasks.forException(new Exception("The password is invalid."));
        return signedIn(users.get(email));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized void delete(FirebaseUser user) {
        users.remove(user.getEmail());
        passwords.remove(user.getEmail());
        if (currentUser == user)
            currentUser = null;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        user.signedInAt = SystemClock.elapsedRealtime();
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
