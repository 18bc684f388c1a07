package app.bible.lib.core.util;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import br.com.cysarel.biblialib.model.Usuario;

/**
 * Access to the signed-in user and to the root of the remote database.
 */
public class FirebaseHelper {

    private static FirebaseHelper instance;

    public static FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    public static FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    /**
     * Null when nobody is signed in.
     */
    public static FirebaseUser getCurrentUser() {
        return getAuth().getCurrentUser();
    }

    public static DatabaseReference getDatabase() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public static DatabaseReference getDatabaseRef() {
        return getDatabase();
    }

    /**
     * Writes the signed-in user's profile at user/<uid>, where Usuario.createUserOnFirebase keeps
     * it. Does nothing when nobody is signed in.
     */
    public void syncUserData() {
        FirebaseUser user = getCurrentUser();
        if (user != null) {
            Usuario usuario = new Usuario().fromFirebaseUser(user);
            getDatabase().child("user").child(usuario.getObjectId()).setValue(usuario);
        }
    }
}
