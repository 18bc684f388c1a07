/*
 * Registers a new account with Firebase email/password authentication from a sign-up form. A tap
 * on the sign-up button runs validateForm. If it passes, confirmEmail asks the user to check the
 * address, and only that dialog's OK calls registerUser, which builds a Usuario from the fields
 * and passes it to createUser. On success, createUser fills in the account ids, saves the profile,
 * sends a verification email and shows a dialog whose OK opens LoginFirebaseActivity. On failure
 * it shows the exception message in a toast. One lazily created progress dialog covers the
 * asynchronous call and is dismissed again in onStop.
 */
package br.com.cysarel.biblialib.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.cysarel.biblialib.model.Usuario;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jsm.b4tworld.R;

public class NewUserActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set in onCreate. createUser reads it to start the request and, inside the callback, to read
     * the new user's uid and send the verification email.
     */
    private FirebaseAuth auth;
    /**
     * Created on the first showProgress call and reused after that. It stays null until then,
     * which hideProgress checks before dismissing.
     */
    public ProgressDialog progressDialog;

    private TextInputEditText nameInput;
    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    private TextInputEditText confirmPasswordInput;

    private Button signupButton;

    private void createUser(final Usuario usuario) {
        showProgress();
        // The request completes asynchronously, and the listener below is the only place the
        // progress dialog is hidden for it, in both the success and the failure branch.
        auth.createUserWithEmailAndPassword(usuario.getEmail(), usuario.getPassoword()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    FirebaseUser user = auth.getCurrentUser();
                    // The password is cleared on the object before createUserOnFirebase receives
                    // it. The object id and provider id come from the account that was just
                    // created.
                    usuario.setPassoword(null);
                    usuario.setObjectId(auth.getUid());
                    usuario.setProviderId(user.getProviderId());
                    usuario.createUserOnFirebase(NewUserActivity.this);

                    // The verification email goes to the newly signed-in account. The confirmation
                    // dialog then tells the user which address it was sent to.
                    auth.getCurrentUser().sendEmailVerification();

                    auth.getCurrentUser().reload();

                    hideProgress();
                    showConfirmationDialog(usuario);

                } else {
                    hideProgress();
                    // The toast text is whatever message the failed task's exception carries.
                    Toast.makeText(NewUserActivity.this, "Error: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showErrorDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewUserActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Error");
        builder.setMessage(text);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(false);
        builder.create().show();
    }

    private void showConfirmationDialog(final Usuario usuario) {

        AlertDialog.Builder builder = new AlertDialog.Builder(NewUserActivity.this);
        String message = getString(R.string.um_email_de_confirmacao_foi_enviado_para);
        // The {email} token in the string resource is replaced with the address. If the resource
        // has no such token, the message is shown unchanged.
        message = message.replace("{email}", usuario.getEmail());
        builder.setIcon(R.drawable.ic_email_black);
        builder.setMessage(message);
        // Not cancelable, so OK is the only way out. It opens the login screen and finishes this
        // activity, so Back does not return to the filled form.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(NewUserActivity.this, LoginFirebaseActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();

    }

    private void registerUser() {
        Usuario usr = new Usuario();

        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // Sem nome informado, usa a parte do e-mail antes do "@" (ou o e-mail inteiro).
        int atIndex = email.indexOf("@");
        if (name.isEmpty()) name = atIndex >= 0 ? email.substring(0, atIndex) : email;

        usr.setEmail(emailInput.getText().toString().trim());
        usr.setDisplayName(name);
        // Stores the registration moment, in milliseconds since the epoch, as the last access
        // time.
        usr.setUltimoAcesso(System.currentTimeMillis());
        usr.setPassoword(password);

        createUser(usr);
    }

    private void bindViews() {
        nameInput =  findViewById(R.id.tvNome);
        emailInput =  findViewById(R.id.tvEmail);
        confirmPasswordInput =  findViewById(R.id.tvConfirmPassword);
        passwordInput =  findViewById(R.id.tvPassword);
        signupButton =  findViewById(R.id.btSignup);
        signupButton.setOnClickListener(this);
    }

    /**
     * Collects every failing rule into one numbered message instead of stopping at the first. For
     * example, a filled email with both password fields empty yields two lines: 1 - the
     * empty-password text, and 2 - the length text, because an empty password also fails the
     * six-character check. Both fields are equal, so there is no third line.
     */
    private boolean validateForm() {
        boolean valid = true;
        int item = 1;
        StringBuilder errors = new StringBuilder();

        String email = emailInput.getText().toString().trim();
        if (email.isEmpty()) {
            errors.append(item).append(" - ").append(getString(R.string.email_e_obrigatorio)).append("\n");
            valid = false;
            ++item;
        }

        String password = passwordInput.getText().toString().trim();
        String password2 = confirmPasswordInput.getText().toString().trim();
        if (password.isEmpty() || password2.isEmpty()) {
            errors.append(item).append(" - ").append(getString(R.string.senha_is_empty)).append("\n");
            valid = false;
            ++item;
        }

        // Length is measured after trim, so leading and trailing spaces do not count toward the
        // six characters.
        if (password.length() < 6){
            errors.append(item).append(" - ").append(getString(R.string.tamanho_de_senha_invalido)).append("\n");
            valid = false;
            ++item;
        }

        // This is the last rule, so item is not incremented after it.
        if (!password.equals(password2)){
            errors.append(item).append(" - ").append(getString(R.string.senha_um_diferente_da_dois)).append("\n");
            valid = false;
        }

        if (!valid) showErrorDialog(errors.toString());
        return valid;
    }

    /**
     * Shown only after validation passes. Cancel leaves the form as it is, while OK is the only
     * path to registerUser.
     */
    private void confirmEmail() {

        AlertDialog.Builder builder = new AlertDialog.Builder(NewUserActivity.this);
        String message = getString(R.string.verifique_se_o_email_esta_correto);
        message = message.replace("{email}", emailInput.getText().toString().trim());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registerUser();
            }
        });
        builder.setCancelable(false);
        builder.create().show();

    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress(){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    /**
     * Esconde o teclado na tela, se visivel.
     *
     * @param view A view para determinar o WindowToken.
     */
    public void hideKeyboard(final View view) {
        // The view only supplies the window token. If the input method service is unavailable,
        // nothing happens.
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btSignup) {
            if (validateForm()) {
                confirmEmail();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        auth = FirebaseAuth.getInstance();
        bindViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses a progress dialog that is still showing when the activity leaves the screen,
        // for example if the user navigates away before account creation finishes.
        hideProgress();
    }

}
