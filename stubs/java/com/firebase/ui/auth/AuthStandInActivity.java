package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Stands in for FirebaseUI's sign-in screen: an e-mail field, a password field and a sign-in
 * button, built in code. It creates the account in the in-memory FirebaseAuth, or signs in when
 * the account already exists, and then finishes with RESULT_OK. A failure is shown as a toast and
 * the screen stays open; back finishes with RESULT_CANCELED.
 */
public class AuthStandInActivity extends Activity {

    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(email);
        layout.addView(password);
        layout.addView(signIn);
        setContentView(layout);
    }

    private void signIn() {
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final String e = email.getText().toString().trim();
        final String p = password.getText().toString();
        auth.createUserWithEmailAndPassword(e, p).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> created) {
                // Any failed creation, including one with empty fields, falls through to sign-in,
                // so the toast always shows the sign-in error; FirebaseUI shows its errors on the
                // fields instead.
                if (created.isSuccessful())
                    done();
                else
                    auth.signInWithEmailAndPassword(e, p).addOnCompleteListener(AuthStandInActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> signedIn) {
                            if (signedIn.isSuccessful())
                                done();
                            else
                                Toast.makeText(AuthStandInActivity.this, signedIn.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
            }
        });
    }

    private void done() {
        // This finishes with RESULT_OK and no data intent. FirebaseUI instead returns its
        // IdpResponse in the result, so here the caller has to read the user from FirebaseAuth.
        setResult(RESULT_OK);
        finish();
    }
}
