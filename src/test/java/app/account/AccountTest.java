/*
 * Drives account sign-up, sign-in, form checks, account deletion and sign-out through the real
 * screens under Robolectric. Each test first calls SampleData.reset() and installs the main sample
 * data. Helpers fill EditText fields, read or confirm the latest dialog and idle the paused main
 * looper, because work queued by clicks has not run until the looper is idled. Results are read
 * back from FirebaseAuth, from database nodes through SyncTest.node, and from each screen's status
 * text, started intents, result code and finishing state.
 */
package app.account;

import static org.junit.Assert.*;
import static app.sync.SyncTest.node;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;
import br.com.cysarel.biblialib.activity.*;
import br.com.cysarel.biblialib.services.*;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.jsm.b4tworld.R;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application app;
    /**
     * One FirebaseAuth instance, taken when the test object is built; every test reads and changes
     * sign-in state through it.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private String email;

    @Before
    public void setUp() throws Exception {
        SampleData.reset();
        app = RuntimeEnvironment.getApplication();
        SampleData.installMain(app);
        // The nanosecond prefix gives each test its own address, so a create call never meets an
        // account made by an earlier test.
        email = System.nanoTime() + "@account.te";
    }

    /**
     * Runs every task queued on the main looper. Without it, callbacks posted by clicks or by auth
     * and database calls would not have run before the assertions read state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the message text of the most recently shown dialog, so it is only valid after a
     * dialog has appeared.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String loginStatus(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvLoginStatus)).getText().toString();
    }

    /**
     * Clicks the latest dialog's positive button, android.R.id.button1, then idles so the work
     * queued by that click completes.
     */
    private static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Sign-up creates the account and its user record and opens one login screen, where the account signs in. */
    @Test
    public void signUpThenSignIn() {
        // Tapping the new-user button must finish the login screen, and the intent it started is
        // used to build the sign-up screen.
        LoginFirebaseActivity first = Robolectric.buildActivity(LoginFirebaseActivity.class).setup().get();
        first.findViewById(R.id.btNewUser).performClick();
        assertTrue(first.isFinishing());
        NewUserActivity signUp = Robolectric.buildActivity(NewUserActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        fill(signUp, R.id.tvNome, "Ann");
        fill(signUp, R.id.tvEmail, email);
        fill(signUp, R.id.tvPassword, "secret1");
        fill(signUp, R.id.tvConfirmPassword, "secret1");
        signUp.findViewById(R.id.btSignup).performClick();
        // Once the first dialog is confirmed, the new account is signed in. Its uid keys the
        // record under the user node, which must hold the entered email and display name.
        pressOk();
        String uid = auth.getUid();
        Map<?, ?> record = (Map<?, ?>) node("user").get(uid);
        assertEquals(email, record.get("email"));
        assertEquals("Ann", record.get("displayName"));
        // The next dialog names the email. Confirming it finishes sign-up, and the intent it
        // started opens the login screen below.
        assertTrue(dialogMessage().contains(email));
        pressOk();
        assertTrue(signUp.isFinishing());

        // Signing out and clearing the recorded service starts means every service counted below
        // comes from this login alone.
        auth.signOut();
        shadowOf(app).clearStartedServices();
        LoginFirebaseActivity login = Robolectric.buildActivity(LoginFirebaseActivity.class, shadowOf(signUp).getNextStartedActivity()).setup().get();
        fill(login, R.id.tvEmail, email);
        fill(login, R.id.tvPassword, "secret1");
        login.findViewById(R.id.btLogin).performClick();
        idle();
        assertEquals(uid, auth.getUid());
        Set<String> started = new HashSet<>();
        // Drains every service start recorded since the clear into a set of class names. All three
        // listener services must be among them, in any order.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        for (Class<?> listener : new Class<?>[]{ListenerCapitulosLidosService.class, ListenerConfigurationsService.class, ListenerVersiculoPropertiesService.class})
            assertTrue(started.contains(listener.getName()));
        // A successful login returns RESULT_OK to its caller and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    /** A bad sign-up form lists its faults and creates nothing; a wrong password keeps the login open. */
    @Test
    public void badFormsAreRefused() {
        // With every field left empty, the dialog lists three numbered faults in this order, each
        // line ending in a newline.
        NewUserActivity signUp = Robolectric.buildActivity(NewUserActivity.class).setup().get();
        signUp.findViewById(R.id.btSignup).performClick();
        assertEquals("1 - " + app.getString(R.string.email_e_obrigatorio) + "\n2 - " + app.getString(R.string.senha_is_empty)
                + "\n3 - " + app.getString(R.string.tamanho_de_senha_invalido) + "\n", dialogMessage());
        fill(signUp, R.id.tvEmail, email);
        fill(signUp, R.id.tvPassword, "secret1");
        // Only the confirmation differs here, so the dialog lists the mismatch as the single
        // fault.
        fill(signUp, R.id.tvConfirmPassword, "secret2");
        signUp.findViewById(R.id.btSignup).performClick();
        assertEquals("1 - " + app.getString(R.string.senha_um_diferente_da_dois) + "\n", dialogMessage());
        // Idling first lets any queued sign-up work run, so a null current user proves the refused
        // forms created no account.
        idle();
        assertNull(auth.getCurrentUser());

        // The account is created and then signed out, so it exists but has no session. The wrong
        // password must put an error on the password field, keep the screen open and leave no user
        // signed in.
        auth.createUserWithEmailAndPassword(email, "secret1");
        auth.signOut();
        LoginFirebaseActivity login = Robolectric.buildActivity(LoginFirebaseActivity.class).setup().get();
        fill(login, R.id.tvEmail, email);
        fill(login, R.id.tvPassword, "wrong12");
        login.findViewById(R.id.btLogin).performClick();
        idle();
        assertNotNull(((EditText) login.findViewById(R.id.tvPassword)).getError());
        assertFalse(login.isFinishing());
        assertNull(auth.getCurrentUser());
    }

    /** Deleting the account removes the user's nodes, marks the user deleted and removes the account (not on a stale sign-in); sign-out. */
    @Test
    public void deleteAccountAndSignOut() {
        auth.createUserWithEmailAndPassword(email, "secret1");
        // The slug is the package name with dots turned into dashes, for example a.b.c becomes
        // a-b-c. The per-user paths below are built from it and the uid.
        String uid = auth.getUid(), slug = app.getPackageName().replace('.', '-');
        String[] paths = {"configurations/" + slug + "/" + uid + "/values", "versiculos/" + slug + "/" + uid,
                "versoes_instaladas/" + slug + "/" + uid, "capitulos_lidos/" + slug + "/" + uid, "user/" + uid};
        // Writes a child x under each per-user path so that each one holds data; after the delete,
        // every one of them must be empty.
        for (String path : paths) FirebaseDatabase.getInstance().getReference().child(path + "/x").setValue(1);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(app.getString(R.string.conectado), loginStatus(main));
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_delete_account).isVisible());
        // Moving the looper clock six minutes makes the sign-in stale. The first delete is then
        // refused with a toast about recent sign-in, and the same uid stays signed in.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.MINUTES);
        main.onNavigationItemSelected(drawer.findItem(R.id.nav_delete_account));
        pressOk();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("recent sign-in"));
        assertEquals(uid, auth.getUid());
        // A fresh sign-in allows the second delete. It empties every seeded path, writes a DELETED
        // status under user_deleted/slug/uid keyed again by uid, and signs out. The password stops
        // working, the drawer hides the delete item and the status shows disconnected.
        assertTrue(auth.signInWithEmailAndPassword(email, "secret1").isSuccessful());
        main.onNavigationItemSelected(drawer.findItem(R.id.nav_delete_account));
        pressOk();
        for (String path : paths) assertTrue(path, node(path).isEmpty());
        assertEquals("DELETED", ((Map<?, ?>) node("user_deleted/" + slug + "/" + uid).get(uid)).get("status"));
        assertNull(auth.getCurrentUser());
        assertFalse(auth.signInWithEmailAndPassword(email, "secret1").isSuccessful());
        assertFalse(drawer.findItem(R.id.nav_delete_account).isVisible());
        assertEquals(app.getString(R.string.desconectado), loginStatus(main));

        // Pausing and resuming makes the screen show the newly created user as connected. Choosing
        // the sign-in/sign-out item then signs out, shows disconnected and retitles the item to
        // the login string.
        auth.createUserWithEmailAndPassword(email, "secret1");
        controller.pause().resume();
        assertEquals(app.getString(R.string.conectado), loginStatus(main));
        main.onNavigationItemSelected(drawer.findItem(R.id.nav_signInSignOut));
        idle();
        assertEquals(app.getString(R.string.desconectado), loginStatus(main));
        assertNull(auth.getCurrentUser());
        assertEquals(app.getString(R.string.login), drawer.findItem(R.id.nav_signInSignOut).getTitle().toString());
    }
}
