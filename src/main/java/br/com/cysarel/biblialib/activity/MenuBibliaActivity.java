package br.com.cysarel.biblialib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.services.ListenerCapitulosLidosService;
import br.com.cysarel.biblialib.services.ListenerConfigurationsService;
import br.com.cysarel.biblialib.services.ListenerVersiculoPropertiesService;

import com.jsm.b4tworld.R;

import app.ui.fragments.BibliaMenuFragment;
import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;
import provider.ViewHandlerRegistry;

/**
 * Activity que exibe o menu da Bíblia.
 * Gerencia a exibição do {@link BibliaMenuFragment} e inicia os listeners de sincronização.
 */
public class MenuBibliaActivity extends AppCompatActivity {

    /**
     * Version from the "BIBLIA_VERSAO" extra. onCreate assigns it before showFragment, which
     * passes it to the fragment.
     */
    private BibliaVersao versao;
    BibliaMenuFragment fragment; // Referência ao fragmento para callbacks

    /**
     * Exibe o fragmento {@link BibliaMenuFragment} na activity.
     */
    private void showFragment(){
        // Uses versao, so this must run only after onCreate has assigned the field.
        fragment = BibliaMenuFragment.newInstance(versao, "");
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.container, fragment);
        fm.commit();
    }

    /**
     * Inicia os listeners de sincronização quando há um usuário logado.
     */
    private void startListeners() {
        // Without a signed-in user none of the three listeners starts.
        if (FirebaseHelper.getCurrentUser() != null) {
            ListenerCapitulosLidosService.startListening(this);
            ListenerConfigurationsService.startListening(this);
            ListenerVersiculoPropertiesService.startListening(this);
        }
    }

    /**
     * Repassa o resultado da atividade para o fragmento.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the fragment first, whatever the request code. The listener start
        // below only adds to that.
        fragment.onActivityResult(requestCode, resultCode, data);
        // Inicia os listeners se a requisição 1000 retornou com sucesso.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            startListeners();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_biblia);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Callers must put a BibliaVersao under "BIBLIA_VERSAO". getId() is called on it below
        // without a null check.
        versao = getIntent().getParcelableExtra("BIBLIA_VERSAO");

        AppSettings.saveBibleVersion(this, versao.getId());

        ViewHandlerRegistry.getInstance().getViewHandler().createView(this, R.string.banner_menu_biblia);

        showFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back. The super call still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
