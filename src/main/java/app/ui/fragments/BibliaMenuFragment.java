/*
 * Builds the main menu for one Bible version taken from the arguments: a set of cards, a pie chart
 * of reading progress and a sync status card. Every card sends its click to onClick, which matches
 * the view id and opens the related screen with the version attached as the "BIBLIA_VERSAO" extra.
 * Some screens are started directly, while others are handed to the view handler held by
 * ViewHandlerRegistry. onCreateView reads the arguments, wires the cards and draws the chart;
 * onResume redraws the chart and refreshes the sync card. Sync listener services start only when a
 * user is signed in.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import az.plainpie.PieView;

import br.com.cysarel.biblialib.activity.AnotacoesActivity;
import br.com.cysarel.biblialib.activity.BillingActivity;
import br.com.cysarel.biblialib.activity.FavoritosActivity;
import br.com.cysarel.biblialib.activity.LivroActivity;
import br.com.cysarel.biblialib.activity.PesquisaActivity;
import br.com.cysarel.biblialib.activity.ReadBookChartsActivity;
import br.com.cysarel.biblialib.activity.TagsActivity;
import br.com.cysarel.biblialib.activity.VersiculoActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Livro;
import br.com.cysarel.biblialib.model.vo.LastReadVO;
import br.com.cysarel.biblialib.services.ListenerCapitulosLidosService;
import br.com.cysarel.biblialib.services.ListenerConfigurationsService;
import br.com.cysarel.biblialib.services.ListenerVersiculoPropertiesService;

import app.bible.dao.BookDao;
import app.bible.dao.VerseDao;
import app.analytics.AccountDeleter;
import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;
import animations.AnimationTechnique;
import animations.AnimationRunner;
import provider.ViewHandlerRegistry;

import com.jsm.b4tworld.R;

public class BibliaMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept so onResume can redraw the pie chart inside the view built by onCreateView.
     */
    private View rootView;
    /**
     * Version read from the arguments; every DAO and intent in this fragment uses it, so it must
     * be set before setupPieChart runs.
     */
    private BibliaVersao versao;
    private CardView cardLivros;
    private CardView cardUltimaLeitura;
    private CardView cardFavoritos;
    private CardView cardPesquisar;
    private CardView cardTags;
    private CardView cardAnotacoes;
    private CardView cardRemoverPropaganda;
    private PieView pieView;
    /**
     * Looked up apart from the other cards in onCreateView, and refreshed by updateSyncCard on
     * every resume.
     */
    private CardView cardSync;
    private CardView cardChart;

    public BibliaMenuFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * The version travels as a Parcelable in the arguments, so it is restored along with the
     * fragment.
     */
    public static BibliaMenuFragment newInstance(BibliaVersao biblia, String billingClass) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BIBLIA_VERSAO", biblia);
        bundle.putString("billing_class", billingClass);
        BibliaMenuFragment fragment = new BibliaMenuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            versao = bundle.getParcelable("BIBLIA_VERSAO");
            bundle.getString("billing_class");
        }
    }

    private void setupPieChart(View rootView) {
        pieView = rootView.findViewById(R.id.pieView);
        pieView.setPieInnerPadding(10);
        pieView.setMaxPercentage(100);
        // The counts come from two separate VerseDao instances, one for all verses of the version
        // and one for the verses marked read.
        int totalVersiculos = (int) new VerseDao(getActivity(), versao).countVerses();
        int totalLido = (int) new VerseDao(getActivity(), versao).countReadVerses();
        // Both counts go through float before dividing, since int division would give 0 for any
        // partial progress; the product is then truncated, so 333 read out of 1000 gives 33.3 and
        // a displayed 33.
        final int percent = (int) ((float) totalLido / totalVersiculos * 100);
        pieView.setPercentage(percent);
        // The one-second sweep runs each time the chart is set up, which is on creation and again
        // on every resume, so on first display it runs twice.
        Animation animation = new az.plainpie.animation.PieAngleAnimation(pieView);
        animation.setDuration(1000);
        pieView.startAnimation(animation);
    }

    private void setupCards(View rootView) {
        cardLivros = rootView.findViewById(R.id.cardLivros);
        cardUltimaLeitura = rootView.findViewById(R.id.cardUltimaLeitura);
        cardFavoritos = rootView.findViewById(R.id.cardFavoritos);
        cardChart = rootView.findViewById(R.id.cardChart);
        cardPesquisar = rootView.findViewById(R.id.cardPesquisar);
        cardTags = rootView.findViewById(R.id.cardTags);
        cardAnotacoes = rootView.findViewById(R.id.cardAnotacoes);
        cardRemoverPropaganda = rootView.findViewById(R.id.cardRemoverPropaganda);

        setClickListeners(cardLivros, cardUltimaLeitura, cardFavoritos, cardChart, cardPesquisar, cardTags, cardAnotacoes, cardRemoverPropaganda);
        // Cards fade in only when the animation setting is on; otherwise they just appear.
        fadeInViews(cardLivros, cardUltimaLeitura, cardFavoritos, cardChart, cardPesquisar, cardTags, cardAnotacoes, cardRemoverPropaganda);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(getString(R.string.app_name));

        // Runs after the card lookup; hiding is one-way here, since nothing in this fragment makes
        // the card visible again.
        hideRemoveAdsIfNeeded();
    }

    private void fadeInViews(View... views) {
        if (AppSettings.isAnimationEnabled(getActivity())) {
            for (View view : views) {
                // Each view gets its own FadeInUp animation run.
                AnimationRunner.forTechnique(AnimationTechnique.FadeInUp).playOn(view);
            }
        }
    }

    private void openCharts() {
        Intent intent = new Intent(getActivity(), ReadBookChartsActivity.class);
        intent.putExtra("BIBLIA_VERSAO", versao);
        startActivity(intent);
    }

    private void openRemoveAds() {
        startActivity(new Intent(getActivity(), BillingActivity.class));
    }

    private void startSyncServices() {
        // Without a signed-in user, none of the three listeners is started.
        if (FirebaseHelper.getCurrentUser() != null) {
            ListenerCapitulosLidosService.startListening(getActivity());
            ListenerConfigurationsService.startListening(getActivity());
            ListenerVersiculoPropertiesService.startListening(getActivity());
        }
    }

    private void updateSyncCard() {
        ImageView ivStatus = cardSync.findViewById(R.id.ivStatus);
        TextView tvTitle = cardSync.findViewById(R.id.tvTitle);
        TextView tvInfo = cardSync.findViewById(R.id.tvInfo);

        String contentDescription;
        // Signed out gives an orange circle, the unsync icon and a sign-in prompt; signed in gives
        // a lime circle, the sync icon and the last sync date. Content descriptions mirror the
        // visible text for screen readers.
        if (FirebaseHelper.getCurrentUser() == null) {
            ivStatus.setImageResource(R.drawable.ic_unsync);
            ivStatus.setBackgroundResource(R.drawable.background_circle_orange);
            tvTitle.setText(R.string.click_to_enable_sync);
            tvTitle.setContentDescription(getString(R.string.click_to_enable_sync));

            tvInfo.setText(R.string.login);
            contentDescription = getString(R.string.login);
        } else {
            ivStatus.setImageResource(R.drawable.ic_sync);
            ivStatus.setBackgroundResource(R.drawable.background_circle_lime);
            tvTitle.setText(R.string.sincroinizacao_ativada);
            tvTitle.setContentDescription(getString(R.string.sincroinizacao_ativada));

            String data = AppSettings.getLastSyncDate(getActivity());
            // The date text from AppSettings replaces the literal {data_hora} token in the
            // resource string, and that same text becomes both the info line and its content
            // description.
            contentDescription = getString(R.string.ultima_sincronizacao).replace("{data_hora}", data);
            tvInfo.setText(contentDescription);
        }

        tvInfo.setContentDescription(contentDescription);
    }

    private void hideRemoveAdsIfNeeded() {
        if (!AppSettings.isAdsEnabled(getActivity())) {
            cardRemoverPropaganda.setVisibility(View.GONE);
        }
    }

    /**
     * Package-private; makes this fragment the listener for each view, so every click lands in the
     * id checks of onClick.
     */
    void setClickListeners(View... views) {
        for (View v : views) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Notes, favorites, search, tags and last read go through the registered view handler instead
     * of startActivity; books, charts and remove ads are started directly.
     */
    public void openNotes() {
        Intent intent = new Intent(getActivity(), AnotacoesActivity.class);
        intent.putExtra("BIBLIA_VERSAO", versao);
        ViewHandlerRegistry.getInstance().getViewHandler().handleIntent(intent);
    }

    public void openFavorites() {
        Intent intent = new Intent(getActivity(), FavoritosActivity.class);
        intent.putExtra("BIBLIA_VERSAO", versao);
        ViewHandlerRegistry.getInstance().getViewHandler().handleIntent(intent);
    }

    public void openBooks() {
        Intent intent = new Intent(getActivity(), LivroActivity.class);
        intent.putExtra("BIBLIA_VERSAO", versao);
        startActivity(intent);
    }

    public void openSearch() {
        Intent intent = new Intent(getActivity(), PesquisaActivity.class);
        intent.putExtra("BIBLIA_VERSAO", versao);
        ViewHandlerRegistry.getInstance().getViewHandler().handleIntent(intent);
    }

    public void openTags() {
        Intent intent = new Intent(getActivity(), TagsActivity.class);
        intent.putExtra("BIBLIA_VERSAO", versao);
        ViewHandlerRegistry.getInstance().getViewHandler().handleIntent(intent);
    }

    public void openLastRead() {
        // Restores the last reading position saved for this version: the stored book key is
        // resolved to a Livro through BookDao, and the chapter and verse index travel as "CHAPTER"
        // and "INDEX_SELECTED".
        LastReadVO lastReadVO = AppSettings.getLastRead(getActivity(), versao);
        BookDao bookDao = new BookDao(getActivity(), versao);
        Livro livro = bookDao.findBook(lastReadVO.getUltimoLivroSelecionado());
        int chaptterSelected = lastReadVO.getUltimoCapituloSelecionado();
        int versiculoSelected = lastReadVO.getUltimoVersiculoSelecionado();
        Intent intent = new Intent(getActivity(), VersiculoActivity.class);
        intent.putExtra("INDEX_SELECTED", versiculoSelected);
        intent.putExtra("CHAPTER", chaptterSelected);
        intent.putExtra("BOOK", livro);
        intent.putExtra("BIBLIA_VERSAO", versao);
        ViewHandlerRegistry.getInstance().getViewHandler().handleIntent(intent);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 1000 starts the listener services, which then check for a
        // current user themselves.
        if (requestCode == 1000) {
            if (Activity.RESULT_OK == resultCode) {
                startSyncServices();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cardLivros) {
            openBooks();
        } else if (v.getId() == R.id.cardUltimaLeitura) {
            openLastRead();
        } else if (v.getId() == R.id.cardFavoritos) {
            openFavorites();
        } else if (v.getId() == R.id.cardChart) {
            openCharts();
        } else if (v.getId() == R.id.cardPesquisar) {
            openSearch();
        } else if (v.getId() == R.id.cardTags) {
            openTags();
        } else if (v.getId() == R.id.cardAnotacoes) {
            openNotes();
        } else if (v.getId() == R.id.cardRemoverPropaganda) {
            openRemoveAds();
        } else if (v.getId() == R.id.cardSync) {
            // When a user is already signed in, tapping the sync card does nothing.
            if (FirebaseHelper.getCurrentUser() == null)
                AccountDeleter.getInstance(getActivity()).startSignIn();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu_biblia, container, false);
        // readArguments must run before setupPieChart, because the verse counts need versao.
        readArguments(getArguments());
        setupCards(rootView);
        setupPieChart(rootView);

        // The sync card is only wired here; its icon and text are filled in by onResume, which the
        // lifecycle runs after onCreateView.
        cardSync = rootView.findViewById(R.id.cardSync);
        cardSync.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes progress on each return to the foreground, so verses read on another screen
        // show up in the chart.
        setupPieChart(rootView);
        updateSyncCard();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
