package br.com.cysarel.biblialib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.cysarel.biblialib.model.BibliaVersao;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jsm.b4tworld.R;

import app.billing.BillingManager;
import app.download.BibleDownloader;
import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;
import app.bible.lib.core.util.NetworkChecker;

import java.util.List;

/**
 * Activity de splash screen / inicialização.
 * Sua responsabilidade é:
 * 1. Verificar se há conexão com a internet.
 * 2. Verificar se um banco de dados local existe.
 * 3. Consultar o BillingManager para carregar as compras.
 * 4. Iniciar o download do banco de dados principal, se necessário.
 * 5. Direcionar o usuário para a MainActivity.
 */
public class StartActivity extends AppCompatActivity implements BillingManager.PurchaseListener{

    private Button startButton; // "Tentar Novamente"
    private TextView noInternetText; // "Sem conexão com a internet"

    /**
     * Inicia o download do banco de dados principal.
     */
    private void startDownload() {

        String databaseName = getString(R.string.database_name);
        String databaseUrl = getString(R.string.database_principal_url);

        // The MainActivity intent is handed to the downloader together with the version to fetch.
        Intent intent = new Intent(this, MainActivity.class);
        BibliaVersao bibliaVersao = new BibliaVersao();
        bibliaVersao.setBancoNome(databaseName);
        bibliaVersao.setUrlDownload(databaseUrl);
        bibliaVersao.setLocalInstalacao(0);

        BibleDownloader downloader = new BibleDownloader(this, bibliaVersao, intent);
        downloader.startDownload();
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Lógica principal de inicialização. Verifica o estado do aplicativo e decide o próximo passo.
     */
    private void checkAndStart() {

        // Both are hidden at the start of every check, including retries from the button. Only the
        // offline branch shows them again.
        startButton.setVisibility(View.GONE);
        noInternetText.setVisibility(View.GONE);

        // Caso o banco de dados local não exista e não haja download pendente...
        if (!AppSettings.hasLocalDatabase(this) && !AppSettings.hasPendingDownload(this)) {

            // Verifica conexão com a internet.
            if (NetworkChecker.getInstance().isConnected(this)) {

                // Se o usuário já está logado, sincroniza os dados antes de prosseguir.
                if (FirebaseHelper.getCurrentUser() != null) {
                    FirebaseHelper.getInstance().syncUserData();
                }

                // Se todas as verificações passaram, inicia o download.
                try {
                    startDownload();
                } catch (Exception e) {
                    startDownload();
                }

            } else { // Não há conexão com a internet
                startButton.setVisibility(View.VISIBLE);
                noInternetText.setVisibility(View.VISIBLE);
                showNoInternetDialog();
            }

        } else { // Banco de dados já existe ou há download pendente

            // Se houver conexão, consulta as compras antes de prosseguir.
            if (NetworkChecker.getInstance().isConnected(this)) {

                // Navigation waits for this query. onPurchasesLoaded is what opens the main
                // screen.
                BillingManager.getInstance(this).connectAndQueryPurchases(this);

            } else { // Sem conexão, mas os dados locais podem ser usados
                goToMain();
            }
        }
    }

    /**
     * Only informs the user. Retrying is done with the button made visible beside it.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Network");
        builder.setMessage(R.string.sem_conexao);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList) {

    }

    @Override
    public void onPurchasesLoaded(List<Purchase> purchases) {
        // The purchase list is not read here. Its arrival only signals that startup can continue.
        goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        getSupportActionBar().hide();
        noInternetText = findViewById(R.id.tvAvisoSemInternet);
        noInternetText.setVisibility(View.GONE);

        // Botão "Tentar Novamente" que chama checkAndStart para ver se a conexão voltou.
        startButton = findViewById(R.id.btTentarNovamente);
        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndStart();
            }
        });

        // Com conexão, inicia o BillingManager sem listener.
        if (NetworkChecker.getInstance().isConnected(this)) {
            // No listener is passed here, so this call never navigates. Navigation is driven by
            // checkAndStart.
            BillingManager.getInstance(this).connectAndQueryPurchases(null);
        }

        if (FirebaseHelper.getCurrentUser() != null && FirebaseHelper.getCurrentUser().isEmailVerified()) {
            FirebaseHelper.getCurrentUser().reload();
            FirebaseHelper.getInstance().syncUserData();
        }

        // Runs last, after both views are bound, because it toggles their visibility.
        checkAndStart();
    }
}
