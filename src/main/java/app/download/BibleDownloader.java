/*
 * Downloads one bible version's database file over HTTP, stores it in internal or external
 * storage, records the install and opens the next screen; it can also remove an installed version.
 * startDownload checks connectivity and then runs DownloadTask. That task copies the file to the
 * path fixed in the constructor, updates AppSettings and, when a repository exists, the version's
 * install flags, then starts the sync services. onPostExecute starts or hands off openActivity and
 * finishes the calling Activity. deleteInstalledFiles undoes the install for both storage
 * locations.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import app.bible.dao.BibleVersionRepository;
import app.database.BibleDatabaseHelper;
import br.com.cysarel.biblialib.activity.StartActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.services.BibliaInstaladaService;
import br.com.cysarel.biblialib.services.ListenerCapitulosLidosService;
import br.com.cysarel.biblialib.services.ListenerVersiculoPropertiesService;

import com.jsm.b4tworld.R;

import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.NetworkChecker;
import provider.ViewHandlerRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BibleDownloader {

	private BibliaVersao bibliaNode;

	private String databaseName;

	private boolean localInstalacao;
	private Context ctx;
	private long totalSize;

	private Intent openActivity;

	private String urlDownload;

	private boolean overwrite;

	private String destinationPath;

	private BibleVersionRepository repository;

	public BibleDownloader(Context context, BibliaVersao bibliaNode, Intent openActivity) {

		this.bibliaNode = bibliaNode;
		this.databaseName = bibliaNode.getBancoNome();
		this.urlDownload = bibliaNode.getUrlDownload();
		this.ctx = context;
		// A getLocalInstalacao() of 1 means external storage; any other value means internal.
		this.localInstalacao = bibliaNode.getLocalInstalacao() == 1;
		this.openActivity = openActivity;
		this.overwrite = false;

		// Fixed here; DownloadTask writes to this path rather than to the name it receives as a
		// parameter.
		destinationPath = this.localInstalacao ? getExternalPath(ctx, this.databaseName) : getInternalPath(this.databaseName, ctx);

	}


	/**
	 * Creates the directory as a side effect, even when the path is only wanted for deleting.
	 * Every "sqlite" in the name is replaced by "bsf", so nvi.sqlite becomes nvi.bsf in a bible
	 * folder under the public directory named after the package.
	 */
	public static String getExternalPath(Context context, String databaseName) {
		String path = Environment.getExternalStoragePublicDirectory(context.getPackageName()) + "/bible/9e665f6e-11b8-11e9-ab14-d663bd873d93";
		
		File pathFile = new File(path);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		return path + "/" + databaseName.replace("sqlite", "bsf");
	}

	/**
	 * Keeps the database name unchanged, e.g. nvi.sqlite in the app's files directory.
	 */
	public static String getInternalPath(String databaseName, Context context) {
		return context.getFilesDir() + "/" + databaseName;
	}

	private void showNoConnectionDialog() {
		new AlertDialog.Builder(ctx)
		.setIcon(R.drawable.ic_error_outline)
		.setTitle(R.string.sem_conexao)
		.setPositiveButton(android.R.string.ok, null)
		.create()
		.show();

	}

	/**
	 * Only this constructor sets repository. Without it, the download skips the install flags, and
	 * deleteInstalledFiles removes the files and resets the flags but counts no uninstalled rows.
	 */
	public BibleDownloader(Context context, BibliaVersao bibliaNode, Intent openActivity, String mainDatabaseName) {

		this.bibliaNode = bibliaNode;
		this.databaseName = bibliaNode.getBancoNome();
		this.urlDownload = bibliaNode.getUrlDownload();
		this.ctx = context;
		this.localInstalacao = bibliaNode.getLocalInstalacao() == 1;
		this.openActivity = openActivity;
		this.overwrite = false;

		destinationPath = this.localInstalacao ? getExternalPath(ctx, this.databaseName) : getInternalPath(this.databaseName, ctx);
		repository = new BibleVersionRepository(context, mainDatabaseName);

	}

	/**
	 * An inner class, so it reads the outer fields; pd is created in onPreExecute and used by
	 * every later callback.
	 */
	class DownloadTask extends AsyncTask<String, Long, Integer> {

		private ProgressDialog pd;

		/*
		 * doInBackground recebe e devolve um numero inteiro, esse mesmo numero
		 * devolvido é repassado ao onPostExecute, quando concluir o download
		 * retornar 1 senão 0
		 */
		@Override
		protected Integer doInBackground(String... params) {

			Integer result = 0;
			String urlDownload = params[0];
			String databaseName = params[1];
			String exterInternal = params[2];
			String overwrite = params[3];
			boolean _overwrite = overwrite.equals("1");

			Log.i("DownloadBible", "Iniciando download....");
			try {
				URL url = new URL(urlDownload);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setDoInput(true);

				InputStream is = urlConnection.getInputStream();

				OutputStream os = new FileOutputStream(destinationPath);
				Log.i("DownloadBible", "Destino: " + destinationPath);

				byte[] b = new byte[1024];
				int len;
				long downloaded = 0;

				// The response's Content-Length, or -1 when the server does not send it;
				// onProgressUpdate uses it as the bar maximum.
				totalSize = urlConnection.getContentLength();

				Log.i("DownloadBible", "Copiando Inputstream....");
				// Copies in 1024-byte chunks until read returns -1, reporting the running total
				// after each chunk.
				while ((len = is.read(b)) > 0) {
					os.write(b, 0, len);
					downloaded += len;
					publishProgress(downloaded);
				}

				is.close();
				os.flush();
				os.close();

				AppSettings.setBibleDownloaded(ctx, true);
				// The install date is written only while the stored value is still "*".
				if (AppSettings.getInstalledOn(ctx).equals("*")) {
					AppSettings.updateInstalledOn(ctx);
				}

				if (bibliaNode != null) {
					// Besides needing a repository, the install flags are set only when the
					// version name is non-empty.
					if (repository != null && bibliaNode.getVersaoNome() != null && !bibliaNode.getVersaoNome().isEmpty()){
						repository.updateLocalInstalacao(bibliaNode);
						repository.updateInstalled(bibliaNode, 1);
						bibliaNode.setInstalado(1);
					}
				}

				new BibleDatabaseHelper(ctx, bibliaNode);

				result = 1;

				// The sync services start only after a successful copy.
				ListenerCapitulosLidosService.startListening(ctx);
				ListenerVersiculoPropertiesService.startListening(ctx);
				
				BibliaInstaladaService.startSalvarBiblia(ctx, bibliaNode);

				pd.dismiss();

			} catch (Exception e) {
				if (pd != null) {
					pd.dismiss();
				}
				Log.e("DownloadBible", e.getMessage(), e);
				return result;
			}

			result = 1;
			return result;
		}

		/*
		 * onPostExecute recebe o resultado do doInBackground() e processa a
		 * resposta como a ação final
		 */
		@Override
		protected void onPostExecute(Integer result) {

			// On 0 nothing more happens here; the dialog was already dismissed and the error
			// logged.
			if (result == 1) {

				// A StartActivity always starts openActivity itself. Other callers hand the intent
				// to a registered view handler when there is one, or else start it, and are then
				// finished, so ctx must be an Activity here.
				if (ctx instanceof StartActivity) {
					ctx.startActivity(openActivity);
					((StartActivity) ctx).finish();
				} else {
					if (ViewHandlerRegistry.getInstance().getViewHandler() != null) {
						if (openActivity != null) {
							ViewHandlerRegistry.getInstance().getViewHandler().handleIntent(openActivity);
						}
					} else {
						ctx.startActivity(openActivity);
					}

					((Activity) ctx).finish();

				}
			}

		}

		/**
		 * Runs on the UI thread for each chunk, and the dialog becomes determinate at the first
		 * update. The message uses integer division, so 1500 bytes shows "1 KB".
		 */
		@Override
		protected void onProgressUpdate(Long... values) {
			pd.setIndeterminate(false);
			pd.setMax((int) totalSize);

			int t = Integer.parseInt(String.valueOf(values[0]));
			pd.setProgress(t);
			message = (values[0] / 1024) + " KB";

			pd.setMessage(message);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		private String message;

		/*
		 * onPreExecute configura um ProgressDialog para ser mostrado enquanto a
		 * doInBackground estiver em execução
		 */
		@Override
		protected void onPreExecute() {

			// Indeterminate until the first chunk arrives.
			message = ctx.getString(R.string.aguarde);
			pd = ProgressDialog.show(ctx, "Download", message, true);
			pd.setIcon(R.drawable.ic_file_download);

		}

	}

	/**
	 * Without a connection only the dialog is shown and no task starts. The flags go as strings:
	 * location is 1 for external and 0 for internal, and overwrite stays "0" because both
	 * constructors set it to false.
	 */
	public void startDownload() {
		NetworkChecker networkChecker = NetworkChecker.getInstance();
		if (!networkChecker.isConnected(ctx)) {
			showNoConnectionDialog();
			return;
		}
		DownloadTask task = new DownloadTask();
		String localInstalacao = this.localInstalacao ? "1" : "0"; // 1 = Externo, 0 = interno
		String overwrite = !this.overwrite ? "0" : "1"; // 1 = Sim, 0 = Nao
		task.execute(this.urlDownload, this.databaseName, localInstalacao, overwrite);
	}

	/**
	 * Checks both storage paths whatever getLocalInstalacao() says, deleting each file it finds.
	 * With a repository, uninstall runs once per file found, so copies in both places add two
	 * results. Returns that sum, or 0 after a logged exception. It also clears the selected bible
	 * when it is this one and flags its chapters and verses for upload, e.g. keys ending in -7 for
	 * id 7.
	 */
	public int deleteInstalledFiles() {
		int removeResult = 0;
		try {
			int removed = 0;
			File externalBible = new File(getExternalPath(ctx, bibliaNode.getBancoNome()));
			File internalBible = new File(getInternalPath(bibliaNode.getBancoNome(), ctx));

			for (File bible : new File[] { externalBible, internalBible }) {
				if (bible.exists()) {
					bible.delete();
					if (repository != null)
						removed += repository.uninstall(bibliaNode);
				}
			}

			bibliaNode.setInstalado(0);
			if (AppSettings.getSelectedBibleId(ctx) == bibliaNode.getId()) {
				AppSettings.setSelectedBibleId(ctx, 0L);
			}

			AppSettings.putBoolean(ctx, "fazer_upload_capitulos_from_biblia-" + bibliaNode.getId(), true);
			AppSettings.putBoolean(ctx, "fazer_upload_versiculos_from_biblia-" + bibliaNode.getId(), true);

			ListenerCapitulosLidosService.unmarkListened(bibliaNode);
			ListenerVersiculoPropertiesService.forgetBible(bibliaNode);
			BibliaInstaladaService.startRemoverBiblia(ctx, bibliaNode);

			return removed;

		} catch (Exception e) {
			Log.e("DownloadBible", e.getMessage(), e);
		}
		return removeResult;
	}

}
