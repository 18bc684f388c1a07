/*
 * Checks the per-version menu screen: its read-share pie, the screen each card opens, and the sync
 * card signed out and signed in. setUp installs version 1, builds MainActivity and drains the
 * activities it started, so that tap() sees only the start made by the card. tap clicks a card,
 * idles and returns the next started intent, which is null if nothing started. assertOpens then
 * checks that intent's target class and version id.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.bible.dao.VerseDao;
import app.bible.lib.core.util.AppSettings;
import az.plainpie.PieView;
import br.com.cysarel.biblialib.activity.*;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.Livro;
import br.com.cysarel.biblialib.model.vo.LastReadVO;
import com.firebase.ui.auth.AuthStandInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.jsm.b4tworld.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class BibliaMenuTest {

    private Application app;
    private BibliaVersao kjv;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        SampleData.reset();
        app = RuntimeEnvironment.getApplication();
        kjv = SampleData.installVersion(app, 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    private MenuBibliaActivity open() {
        Intent intent = new Intent(app, MenuBibliaActivity.class).putExtra("BIBLIA_VERSAO", kjv);
        return Robolectric.buildActivity(MenuBibliaActivity.class, intent).setup().get();
    }

    private Intent tap(Activity activity, int card) {
        activity.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpens(Intent started, Class<?> screen) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Every card except remove-ads must carry the same version it was opened with.
        assertEquals(kjv.getId(), ((BibliaVersao) started.getParcelableExtra("BIBLIA_VERSAO")).getId());
    }

    /** The pie shows the read share; each card opens its screen with the version. */
    @Test
    public void pieAndCards() {
        Livro john = new Livro();
        john.setBookNumber(43);
        // Marking John read must give the pie 36 %. Marking Psalms too and refreshing through
        // pause and resume must give 63 %.
        new VerseDao(app, kjv).markBookRead(john, 1);
        // The last read points at book 19, chapter 2, index 1, which is checked against the
        // last-reading card's intent at the end.
        AppSettings.setLastRead(app, new LastReadVO(kjv.getId(), 19, 2, 1));
        Intent intent = new Intent(app, MenuBibliaActivity.class).putExtra("BIBLIA_VERSAO", kjv);
        ActivityController<MenuBibliaActivity> controller = Robolectric.buildActivity(MenuBibliaActivity.class, intent).setup();
        MenuBibliaActivity menu = controller.get();
        assertEquals(36f, ((PieView) menu.findViewById(R.id.pieView)).getPercentage(), 0f);
        john.setBookNumber(19);
        new VerseDao(app, kjv).markBookRead(john, 1);
        controller.pause().resume();
        assertEquals(63f, ((PieView) menu.findViewById(R.id.pieView)).getPercentage(), 0f);
        // Opening the menu stores its version as the selected Bible id.
        assertEquals(kjv.getId(), (Long) AppSettings.getSelectedBibleId(app));
        assertOpens(tap(menu, R.id.cardLivros), LivroActivity.class);
        assertOpens(tap(menu, R.id.cardFavoritos), FavoritosActivity.class);
        assertOpens(tap(menu, R.id.cardChart), ReadBookChartsActivity.class);
        assertOpens(tap(menu, R.id.cardPesquisar), PesquisaActivity.class);
        assertOpens(tap(menu, R.id.cardTags), TagsActivity.class);
        assertOpens(tap(menu, R.id.cardAnotacoes), AnotacoesActivity.class);
        // The remove-ads card opens the billing screen; its version extra is not checked.
        assertEquals(BillingActivity.class.getName(), tap(menu, R.id.cardRemoverPropaganda).getComponent().getClassName());
        Intent last = tap(menu, R.id.cardUltimaLeitura);
        assertOpens(last, VersiculoActivity.class);
        assertEquals(19, ((Livro) last.getParcelableExtra("BOOK")).getBookNumber());
        assertEquals(2, last.getIntExtra("CHAPTER", 0));
        assertEquals(1, last.getIntExtra("INDEX_SELECTED", -1));
    }

    /** Signed out, the sync card starts sign-in (request 1000); signed in, it shows the last sync; no ads, no remove-ads card. */
    @Test
    public void syncCard() {
        MenuBibliaActivity menu = open();
        TextView info = menu.findViewById(R.id.tvInfo);
        // Signed out, the card shows the login text and the remove-ads card is visible.
        assertEquals(app.getString(R.string.login), info.getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cardRemoverPropaganda).getVisibility());
        menu.findViewById(R.id.cardSync).performClick();
        // The sync card starts sign-in for a result with request code 1000.
        ShadowActivity.IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertEquals(1000, signIn.requestCode);
        assertEquals(AuthStandInActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // Creates and signs in a user, marks a sync and turns ads off, then drains recorded
        // services so that only the start made by the result counts.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("menu@test.tb", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        AppSettings.markSynced(app);
        AppSettings.setAdsEnabled(app, false);
        while (shadowOf(app).getNextStartedService() != null) ;
        // Delivering RESULT_OK for the sign-in request must start a service.
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(shadowOf(app).getNextStartedService());
        // The reopened menu shows the sync-enabled title and hides the remove-ads card. Its info
        // text is the last-sync string with {data_hora} replaced by the stored sync date.
        menu = open();
        info = menu.findViewById(R.id.tvTitle);
        assertEquals(app.getString(R.string.sincroinizacao_ativada), info.getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.cardRemoverPropaganda).getVisibility());
        info = menu.findViewById(R.id.tvInfo);
        assertEquals(app.getString(R.string.ultima_sincronizacao).replace("{data_hora}", AppSettings.getLastSyncDate(app)),
                info.getText().toString());
    }
}
