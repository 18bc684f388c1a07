/*
 * Deletes the signed-in user's account through a fixed chain of asynchronous steps, and offers
 * sign-in and sign-out through FirebaseUI. After the user confirms a dialog, each step starts the
 * next one from its completion listener. The Realtime Database steps remove configuration values,
 * verses, verse settings, chapters read and the user node, then write a DELETED record. The chain
 * ends by deleting the auth account and calling the caller's callback. All steps share one static
 * progress dialog, and because the chain reads the static context, an instance must already have
 * been created.
 */
package app.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import br.com.cysarel.biblialib.model.Usuario;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseUser;
import com.jsm.b4tworld.R;

import app.bible.lib.core.util.FirebaseHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountDeleter {

	/**
	 * Request code for the sign-in screen; the Activity's onActivityResult has to check for 1000
	 * to pick up the result.
	 */
	private static final int RC_SIGN_IN = 1000;

	private static AccountDeleter instance;
	/**
	 * Static so the static delete steps can reach it; each construction replaces it, so it belongs
	 * to the last Activity that built an instance.
	 */
	private static Context context;
	private Activity activity;
	/**
	 * One dialog shared by all steps; showProgress creates it once and reuses it after that.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * The context must be an Activity, or the cast below throws ClassCastException; startSignIn
	 * launches from that Activity.
	 */
	public AccountDeleter(Context context) {
		AccountDeleter.context = context;
		activity = (Activity) context;

	}

	/**
	 * Kept while the same Activity calls; another Activity gets a new instance, so the sign-in
	 * result returns to the screen that asked for it.
	 */
	public static AccountDeleter getInstance(Activity context) {
		if (instance == null || instance.activity != context) {
			instance = new AccountDeleter(context);
		}
		return instance;
	}

	/**
	 * Firebase database keys may not contain '.', so the package name becomes a path segment:
	 * a.b.c gives a-b-c.
	 */
	private static final String getAppIdentifier(Context context) {
		return context.getPackageName().replace(".", "-");
	}

	public interface DeleteCallback {
		void onFinished();
	}
	
	public interface SignOutCallback {
		void onResult(boolean success);
	}

	/**
	 * callback may be null. A failed sign-out task reaches the callback as false; only exceptions
	 * thrown while starting the sign-out reach the toast.
	 */
	public static void signOut(Activity activity, final SignOutCallback callback) {
		try {
			AuthUI.getInstance().signOut(activity).addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					if (callback != null) {
						callback.onResult(task.isSuccessful());
					}
				}
			});

		} catch (Exception e) {
			Toast.makeText(activity, "Error: " + e, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the dialog once, with the context of the first call, and afterwards only changes its
	 * message, so each step shows the same dialog with its own text.
	 */
	private static void showProgress(Context context, String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setTitle("Wait....");
		} else {
			progressDialog.setMessage(message);
		}
		// Each step dismisses the dialog before the next one calls here, so this shows it again; a
		// dialog that is still visible is left as it is.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Final step. callback must not be null; it runs once the account is deleted. A failed delete
	 * (e.g. the sign-in is not recent) is shown instead, and the account stays.
	 */
	private static void deleteFirebaseUser(final Context context, final DeleteCallback callback) {

		showProgress(context, "Deleting user...");

		final Usuario usuario = new Usuario();
		usuario.fromFirebaseUser(FirebaseHelper.getCurrentUser());

		if (FirebaseHelper.getCurrentUser() != null) {
			usuario.setStatus(Usuario.Status.DELETED);
		}

		// Runs last in the chain, so every database step before it runs while the user is still
		// signed in and the current user can still be read.
		AuthUI.getInstance().delete(context).addOnCompleteListener(new OnCompleteListener<Void>() {

			@Override
			public void onComplete(Task<Void> task) {
				dismissProgress();
				if (task.isSuccessful()) {
					callback.onFinished();
				} else {
					Toast.makeText(context, task.getException().getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Sets the status on the snapshot taken in deleteUserNode and writes it. For package a.b and
	 * uid u1 the path is /user_deleted/a-b/u1, and the value goes under its child u1. Deleting the
	 * auth account follows whether or not the write succeeded.
	 */
	private static void markUserDeleted(Usuario usuario, final DeleteCallback callback, String id) {

		usuario.setStatus(Usuario.Status.DELETED);

		String path = "/user_deleted/" + getAppIdentifier(context) + "/" + id;

		FirebaseHelper.getDatabase().child(path).child(id).setValue(usuario).addOnCompleteListener(new OnCompleteListener<Void>() {

			@Override
			public void onComplete(Task<Void> task) {
				deleteFirebaseUser(context, callback);
			}
		});

	}

	/**
	 * Package-visible wrapper around hideProgressDialog.
	 */
	static void dismissProgress() {
		hideProgressDialog();
	}

	/**
	 * Does nothing when no user is signed in. The uid is captured when the dialog opens and is
	 * passed down the whole chain. The dialog is not cancelable, so only its buttons close it:
	 * cancel does nothing, and yes starts the chain.
	 */
	public static void confirmDeleteAccount(final Context context, final DeleteCallback callback) {

		final FirebaseUser user = FirebaseHelper.getCurrentUser();

		if (user == null) {
			return;
		}

		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the context kept by the instance, not the dialog's context
				deleteConfigurations(AccountDeleter.context, callback, user.getUid());

			}
		};

		new AlertDialog.Builder(context)
		.setIcon(R.drawable.ic_delete)
		.setTitle(R.string.delete_account)
		.setMessage(R.string.msg_deseja_excluir_conta)
		.setCancelable(false)
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(android.R.string.yes, confirmListener)
		.create()
		.show();
	}

	/**
	 * Only hides the dialog; the object is kept so showProgress can reuse it.
	 */
	private static void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Third step, after verses; it is followed by chapters read.
	 */
	private static void deleteVerseSettings(final Context context, final DeleteCallback callback, final String userId) {

		String path = "/versoes_instaladas/" + getAppIdentifier(context) + "/" + userId;

		showProgress(context, "Deleting verses configurations....");

		FirebaseHelper.getDatabase().child(path).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {

			@Override
			public void onComplete(Task<Void> task) {
				dismissProgress();
				deleteChapterRead(context, callback, userId);
			}
		});

	}

	/**
	 * Fourth step; it is followed by removing the user node.
	 */
	private static void deleteChapterRead(final Context context, final DeleteCallback callback, final String userId) {
		showProgress(context, "Deleting chapter read ....");

		String path = "/capitulos_lidos/" + getAppIdentifier(context) + "/" + userId;

		FirebaseHelper.getDatabase().child(path).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {

			@Override
			public void onComplete(Task<Void> task) {
				dismissProgress();
				deleteUserNode(context, callback, userId);
			}
		});

	}

	/**
	 * First step of the chain. Only the values child is removed, e.g.
	 * /configurations/a-b/u1/values for package a.b and uid u1. Like every database step here, it
	 * starts the next step from onComplete without checking success, so a failed removal does not
	 * stop the chain.
	 */
	private static void deleteConfigurations(final Context context, final DeleteCallback callback, final String userId) {
		showProgress(context, "Deleting configurations....");

		String path = "/configurations/" + getAppIdentifier(context) + "/" + userId + "/values";

		FirebaseHelper.getDatabase().child(path).getRef().removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {

			@Override
			public void onComplete(Task<Void> task) {

				dismissProgress();

				deleteVerses(context, callback, userId);
			}

		});

	}

	/**
	 * Builds the Usuario from the auth user before removing /user/<uid>. The auth account still
	 * exists at this point, because it is deleted only at the end.
	 */
	private static void deleteUserNode(final Context context, final DeleteCallback callback, final String userId) {
		showProgress(context, "Deleting Finishing....");

		final Usuario usuario = new Usuario();
		usuario.fromFirebaseUser(FirebaseHelper.getCurrentUser());

		String path = "/user/" + userId;

		FirebaseHelper.getDatabase().child(path).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {

			@Override
			public void onComplete(Task<Void> task) {
				dismissProgress();
				markUserDeleted(usuario, callback, userId);
			}

		});

	}

	/**
	 * Second step, after configurations; it is followed by verse settings.
	 */
	private static void deleteVerses(final Context context, final DeleteCallback callback, final String userId) {
		String path = "/versiculos/" + getAppIdentifier(context) + "/" + userId;

		showProgress(context, "Deleting verses configurations....");

		FirebaseHelper.getDatabase().child(path).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {

			@Override
			public void onComplete(Task<Void> task) {
				dismissProgress();

				deleteVerseSettings(context, callback, userId);
			}
		});

	}

	/**
	 * Launches the FirebaseUI sign-in screen from the Activity given at construction. It offers
	 * three providers: email with a required name, Google asking for email, id and profile, and
	 * phone. The same privacy URL serves as both terms and privacy policy. Any exception while
	 * building or launching is shown in an alert.
	 */
	public void startSignIn() {

		try {
			List<String> fbPermissions = new ArrayList<>();
			fbPermissions.add("email");
			fbPermissions.add("public_profile");

			List<String> googlePermissions = new ArrayList<>();
			googlePermissions.add("email");
			googlePermissions.add("user");

			GoogleSignInOptions.Builder googleSignOptionsBuilder = new GoogleSignInOptions.Builder();
			googleSignOptionsBuilder.requestEmail();
			googleSignOptionsBuilder.requestId();
			googleSignOptionsBuilder.requestProfile();

			GoogleSignInOptions googleOptions = googleSignOptionsBuilder.build();

			// Choose authentication providers
			List<AuthUI.IdpConfig> providers = Arrays.asList(

			new AuthUI.IdpConfig.EmailBuilder().setRequireName(true).build(),

			new AuthUI.IdpConfig.GoogleBuilder().setSignInOptions(googleOptions).build(),

			new AuthUI.IdpConfig.PhoneBuilder().build());

			String baseUrl = context.getString(R.string.url_privacidade);

			Intent authUiIntent = AuthUI.getInstance().createSignInIntentBuilder().setLogo(R.mipmap.ic_launcher).setTosAndPrivacyPolicyUrls(baseUrl, baseUrl).setAvailableProviders(providers).setTheme(R.style.AppTheme).build();

			activity.startActivityForResult(authUiIntent, RC_SIGN_IN);

		} catch (Exception e) {
			new AlertDialog.Builder(context).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setMessage(e.getMessage()).create().show();
		}
	}

}
