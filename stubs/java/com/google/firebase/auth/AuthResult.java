package com.google.firebase.auth;

/**
 * Stands in for the Firebase Authentication sign-in result. The app only waits for it; the user
 * is read from FirebaseAuth.getCurrentUser().
 */
public interface AuthResult {
}
