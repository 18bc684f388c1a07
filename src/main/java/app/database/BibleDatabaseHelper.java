/*
 * Points an SQLiteOpenHelper at a downloaded bible file at schema version 5, using the external
 * path when getLocalInstalacao() is 1 and the internal one otherwise.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.download.BibleDownloader;
import br.com.cysarel.biblialib.model.BibliaVersao;

public class BibleDatabaseHelper extends SQLiteOpenHelper {

	public BibleDatabaseHelper(Context context, BibliaVersao bibliaNode) {
		super(context, 
				(bibliaNode.getLocalInstalacao() == 1 ? BibleDownloader.getExternalPath(context, bibliaNode.getBancoNome()) 
						: BibleDownloader.getInternalPath(bibliaNode.getBancoNome(), context)), 
				null, 5);

	}

	/**
	 * Empty because the file arrives ready-made, so no tables are created or migrated.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
