/*
 * onCreate binds the two inputs and routes both buttons to onClick. The login button trims both
 * fields and checks them with validateForm. Only when both are filled does it call signIn, whose
 * completion callback does four things in order: writes the user's profile through FirebaseHelper,
 * starts the three listener services, sets RESULT_OK and finishes. The new-user button opens
 * NewUserActivity and closes this screen.
 */
package br.com.cysarel.biblialib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.cysarel.biblialib.services.ListenerCapitulosLidosService;
import br.com.cysarel.biblialib.services.ListenerConfigurationsService;
import br.com.cysarel.biblialib.services.ListenerVersiculoPropertiesService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.jsm.b4tworld.R;

import app.bible.lib.core.util.FirebaseHelper;

/**
 * Sign-in screen with e-mail and password. On success it syncs the user, starts the sync listeners
 * and finishes with RESULT_OK; on failure the form stays open with the error on the password field.
 */
public class LoginFirebaseActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;

    private void signIn(String email, String password) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // syncUserData does nothing when nobody is signed in, so it has to come after
                    // the sign-in succeeds.
                    FirebaseHelper.getInstance().syncUserData();
                    ListenerCapitulosLidosService.startListening(LoginFirebaseActivity.this);
                    ListenerConfigurationsService.startListening(LoginFirebaseActivity.this);
                    ListenerVersiculoPropertiesService.startListening(LoginFirebaseActivity.this);
                    // The result is set before finish so the calling screen receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Only the password field shows the failure, with the exception's message; the
                    // e-mail field gets no error.
                    passwordInput.setError("Error: " + task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Empty fields are listed in one numbered error dialog, as NewUserActivity does.
     */
    private boolean validateForm(String email, String password) {
        // The counter numbers the errors. With both fields empty the lines read "1 - " for the
        // e-mail and "2 - " for the password; with only the password empty, its line starts at 1.
        int item = 1;
        StringBuilder errors = new StringBuilder();
        if (email.isEmpty()) {
            errors.append(item++).append(" - ").append(getString(R.string.email_e_obrigatorio)).append("\n");
        }
        if (password.isEmpty()) {
            errors.append(item).append(" - ").append(getString(R.string.login_senha_obrigatoria)).append("\n");
        }
        // An empty message means both fields have text, so no dialog is shown.
        if (errors.length() == 0) return true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Error");
        builder.setMessage(errors.toString());
        builder.setPositiveButton(android.R.string.ok, null);
        // Not cancelable, so the dialog closes only through OK.
        builder.setCancelable(false);
        builder.create().show();
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btLogin) {
            // Because the input is trimmed, a field holding only spaces counts as empty.
            String email = emailInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (validateForm(email, password)) {
                signIn(email, password);
            }
        } else if (v.getId() == R.id.btNewUser) {
            startActivity(new Intent(this, NewUserActivity.class));
            // Sign-up opens a new login screen when it is done, so this one closes.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_firebase);
        emailInput = findViewById(R.id.tvEmail);
        passwordInput = findViewById(R.id.tvPassword);
        findViewById(R.id.btLogin).setOnClickListener(this);
        findViewById(R.id.btNewUser).setOnClickListener(this);
    }
}
