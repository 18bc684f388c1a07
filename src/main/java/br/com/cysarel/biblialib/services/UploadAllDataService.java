/*
 * Intent service that dispatches on the intent action. The read-chapters action takes a bible and
 * a list of read chapters from the extras and passes them to uploadReadChapters. The
 * verse-properties action has an empty branch. Any other action is ignored.
 */
package br.com.cysarel.biblialib.services;

import android.app.IntentService;
import android.content.Intent;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.vo.CapituloLido;
import br.com.cysarel.biblialib.model.vo.VersiculoVO;

import java.util.ArrayList;
import java.util.List;

public class UploadAllDataService extends IntentService {

    public UploadAllDataService() {
        super("UploadAllDataService");
    }

    private void uploadReadChapters(BibliaVersao biblia, ArrayList<CapituloLido> chapters) {
        List<VersiculoVO> verses = new ArrayList<>();
        List<Object> posts = new ArrayList<>();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may hand a null intent here, and it is skipped.
        if (intent != null) {
            final String action = intent.getAction();
            if ("br.com.cysarel.biblialib.services.action.UPLOAD_CAPITULOS_LIDOS".equals(action)) {
                // The bible is read from the extra key named for verse properties, so a sender
                // must put it under that key.
                final BibliaVersao biblia = intent.getParcelableExtra("br.com.cysarel.biblialib.services.extra.ARRAY_LIST_VERSICULOS_PROPERTIES");
                // Null when the extra is absent.
                final ArrayList<CapituloLido> chapters = intent.getParcelableArrayListExtra("br.com.cysarel.biblialib.services.extra.ARRAY_LIST_CAPITULOS_LIDOS");
                uploadReadChapters(biblia, chapters);
            } else if ("br.com.cysarel.biblialib.services.action.UPLOAD_VERSES_PROPERTIES".equals(action)) {
            }
        }
    }
}
