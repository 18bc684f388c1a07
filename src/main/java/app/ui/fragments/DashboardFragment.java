/*
 * Dashboard of clickable cards for installed versions, available versions, the last-opened Bible,
 * sign-in for sync, and settings, with one onClick that dispatches on view id. onCreateView wires
 * up the cards, opens BibleVersionRepository and takes the FirebaseAuth instance. Each onResume
 * refreshes the last-Bible card from the id stored in AppSettings and redraws the sync indicator
 * according to whether a Firebase user is signed in.
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.analytics.AccountDeleter;
import app.bible.dao.BibleVersionRepository;
import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

import br.com.cysarel.biblialib.activity.ConfiguracaoActivity;
import br.com.cysarel.biblialib.activity.MenuBibliaActivity;
import br.com.cysarel.biblialib.activity.VersoesDisponiveisActivity;
import br.com.cysarel.biblialib.activity.VersoesInstaladasActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;

import com.google.firebase.auth.FirebaseAuth;
import com.jsm.b4tworld.R;

public class DashboardFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Built in onCreateView with the database-name string; refreshLastBible and openLastBible use
     * it to look up a version by id.
     */
    private BibleVersionRepository database;
    private CardView cardInstalledBibles;
    private CardView cardAvailableVersions;
    private CardView cardLastBible;
    private CardView cardEnableSync;
    private CardView cardTools;
    private TextView syncInfoText;
    private TextView loginStatusText;
    private ImageView syncStatusIcon;
    /**
     * Assigned in onCreateView; updateSyncStatus falls back to FirebaseHelper.getAuth when it is
     * still null.
     */
    private FirebaseAuth auth;

    /**
     * Sign-in starts only when auth.getCurrentUser() returns null; otherwise a tap on the sync card does
     * nothing.
     */
    private void startSignIn() {
        if (null == auth.getCurrentUser()) AccountDeleter.getInstance(getActivity()).startSignIn();
    }

    private void openSettings() {
        startActivity(new Intent(getActivity(), ConfiguracaoActivity.class));
    }

    /**
     * A stored id above 0 makes the card visible and, when the lookup succeeds, labels it with the
     * upper-cased sigla and the year, so sigla "abc" with year 2000 shows "ABC - 2000". If the
     * lookup returns null, the card stays visible with its previous text. Otherwise the card is
     * hidden and reset to "...". onResume ignores the returned version.
     */
    private BibliaVersao refreshLastBible() {
        final Long bibleVersionId = AppSettings.getLastBibleVersionId(getActivity());
        final TextView tvLastBibleName = cardLastBible.findViewById(R.id.tvNomeBiblia);

        BibliaVersao bibliaVersao = null;
        if (bibleVersionId > 0) {
            cardLastBible.setVisibility(View.VISIBLE);
            bibliaVersao = database.findById(bibleVersionId);
            if (null != bibliaVersao) {
                tvLastBibleName.setText(bibliaVersao.getSigla().toUpperCase() + " - " + bibliaVersao.getAnoPublicacao());
            }
        } else {
            cardLastBible.setVisibility(View.GONE);
            tvLastBibleName.setText("...");
        }

        return bibliaVersao;
    }

    /**
     * A signed-in user gets the lime sync icon and the connected text, plus the stored sync info
     * or, when that is empty, the sync-enabled text. Any other case shows the red unsynced icon
     * and the prompt to enable sync.
     */
    private void updateSyncStatus() {
        if (null == auth) {
            auth = FirebaseHelper.getAuth();
        }

        if (null != auth && null != auth.getCurrentUser()) {
            syncStatusIcon.setImageResource(R.drawable.ic_sync);
            syncStatusIcon.setBackgroundResource(R.drawable.background_circle_lime);
            loginStatusText.setText(R.string.conectado);

            String syncInfo = AppSettings.getSyncInfo(getActivity());
            if (!syncInfo.isEmpty()) {
                syncInfoText.setText(syncInfo);
            } else {
                syncInfoText.setText(R.string.sincroinizacao_ativada);
            }

        } else {
            syncStatusIcon.setImageResource(R.drawable.ic_unsync);
            syncStatusIcon.setBackgroundResource(R.drawable.background_circle_red);
            syncInfoText.setText(getString(R.string.ativar_sincronizacao));
            loginStatusText.setText(R.string.desconectado);
        }
    }

    public void openInstalledVersions() {
        Intent it = new Intent(getActivity(), VersoesInstaladasActivity.class);
        // The available-versions activity class name is passed as a string extra under this key.
        it.putExtra("versoes_disponives_class", VersoesDisponiveisActivity.class.getName());
        startActivity(it);
    }

    /**
     * Repeats the id check from refreshLastBible. If the id is not found, the intent carries a
     * null version.
     */
    public void openLastBible() {
        final Long bibleVersionId = AppSettings.getLastBibleVersionId(getActivity());

        if (bibleVersionId > 0) {
            final BibliaVersao bibliaVersao = database.findById(bibleVersionId);
            Intent it = new Intent(getActivity(), MenuBibliaActivity.class);
            it.putExtra("BIBLIA_VERSAO", bibliaVersao);
            startActivity(it);
        }
    }

    public void openAvailableVersions() {
        startActivity(new Intent(getActivity(), VersoesDisponiveisActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the superclass; this fragment adds no result handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one card id registered in onCreateView; any other id does nothing.
        switch (v.getId()) {
            case R.id.cardBibliasInstaladas:
                openInstalledVersions();
                break;
            case R.id.cardVersoesDisponiveis:
                openAvailableVersions();
                break;
            case R.id.cardUltimaBiblia:
                openLastBible();
                break;
            case R.id.cardViewEnableSync:
                startSignIn();
                break;
            case R.id.cardTools:
                openSettings();
                break;
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // The auth instance is fetched again whenever the view is recreated, before onResume calls
        // updateSyncStatus.
        auth = FirebaseAuth.getInstance();

        this.cardInstalledBibles = v.findViewById(R.id.cardBibliasInstaladas);
        this.cardInstalledBibles.setOnClickListener(this);

        this.cardAvailableVersions = v.findViewById(R.id.cardVersoesDisponiveis);
        this.cardAvailableVersions.setOnClickListener(this);

        this.cardLastBible = v.findViewById(R.id.cardUltimaBiblia);
        this.cardLastBible.setOnClickListener(this);

        this.cardEnableSync = v.findViewById(R.id.cardViewEnableSync);
        this.cardEnableSync.setOnClickListener(this);

        this.cardTools = v.findViewById(R.id.cardTools);
        this.cardTools.setOnClickListener(this);

        this.syncInfoText = v.findViewById(R.id.tvSincInfo);
        // Default text until onResume runs updateSyncStatus and replaces it based on the sign-in
        // state.
        this.syncInfoText.setText(R.string.ativar_sincronizacao);

        this.syncStatusIcon = v.findViewById(R.id.ivStatuSinc);
        this.loginStatusText = v.findViewById(R.id.tvLoginStatus);

        this.database = new BibleVersionRepository(getActivity(), getString(R.string.database_name));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both run on every resume so that a newly opened Bible or a finished sign-in appears when
        // the user comes back.
        refreshLastBible();
        updateSyncStatus();
    }
}
