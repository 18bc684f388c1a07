/*
 * Robolectric UI tests of the version screens: the available list grouped by language, installing
 * by tap with storage permission granted (external storage) or refused (internal storage), opening
 * an installed version, uninstalling by long tap, and the installed list with its empty state.
 * setUp installs only the main catalogue and builds MainActivity, whose dashboard card the last
 * test uses. The helpers locate a version's row by id across all adapter groups, confirm the
 * latest alert, and simulate the storage permission answer. Downloads and screen changes are
 * awaited with StartTest.waitForNextActivity, and results are checked through the catalogue
 * repository and files on disk.
 */
package app.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import app.bible.adapters.VersionListAdapter;
import app.bible.dao.BibleVersionRepository;
import app.bible.lib.core.util.AppSettings;
import app.download.BibleDownloader;
import app.start.StartTest;
import br.com.cysarel.biblialib.activity.MainActivity;
import br.com.cysarel.biblialib.activity.MenuBibliaActivity;
import br.com.cysarel.biblialib.activity.VersoesDisponiveisActivity;
import br.com.cysarel.biblialib.activity.VersoesInstaladasActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;

import com.jsm.b4tworld.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class VersionsTest {

    private Application app;
    /**
     * Built in setUp for every test; only installedVersionsAndEmptyState uses its dashboard card.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        SampleData.reset();
        app = RuntimeEnvironment.getApplication();
        SampleData.installMain(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static VersionListAdapter adapter(Activity activity) {
        return (VersionListAdapter) ((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter();
    }

    /**
     * Scans every group and child for the version id and returns a new row view from getChildView,
     * with convertView null, so the listeners the adapter attaches are the ones clicked. The
     * catalogue has three versions in two groups, so at most three rows are checked. An unknown id
     * fails the test.
     */
    private static View row(Activity activity, long id) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        VersionListAdapter adapter = (VersionListAdapter) list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (adapter.getVersion(g, c).getId() == id) return adapter.getChildView(g, c, false, null, list);
        throw new AssertionError("no row for version " + id);
    }

    /**
     * Clicks the positive button of the most recent AlertDialog, then drains the looper so work
     * posted by the click runs before the next assertion.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap on a row that is not installed must request WRITE_EXTERNAL_STORAGE first; the answer
     * is then fed straight into onRequestPermissionsResult.
     */
    private static void tapAndAnswerStorage(Activity activity, long id, int grant) {
        row(activity, id).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Discards the next recorded started activity, so that a later waitForNextActivity returns
        // the navigation that follows the install.
        shadowOf(activity).getNextStartedActivity();
        // The shadow grant is applied only when answering granted, so a later permission check
        // agrees with the result array.
        if (grant == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(9999, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{grant});
    }

    /**
     * Reads the version afresh from the catalogue database, so the asserts see what the install or
     * uninstall wrote.
     */
    private BibliaVersao stored(long id) {
        return new BibleVersionRepository(app, app.getString(R.string.database_name)).findById(id);
    }

    private VersoesDisponiveisActivity openAvailable() {
        return Robolectric.buildActivity(VersoesDisponiveisActivity.class).setup().get();
    }

    // Available versions: grouped by language; the info item explains the long tap.
    @Test
    public void availableVersionsGroupedByLanguage() {
        VersoesDisponiveisActivity activity = openAvailable();
        VersionListAdapter adapter = adapter(activity);
        // Three versions (ids 1 to 3) in two language groups.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(3, adapter.getChildrenCount(0) + adapter.getChildrenCount(1));
        // The info item is expected to show the long-tap removal message in an alert.
        shadowOf(activity).clickMenuItem(R.id.itemInfo);
        assertEquals(app.getString(R.string.msg_para_remover_longo_click),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // A tap on a version not installed asks for storage, downloads it, marks it installed and opens its menu.
    @Test
    public void tapInstallsVersionThenOpensItsMenu() throws Exception {
        VersoesDisponiveisActivity activity = openAvailable();
        tapAndAnswerStorage(activity, 1, PackageManager.PERMISSION_GRANTED);
        // Confirms the dialog shown after permission is granted, which starts the download.
        confirm();
        Intent next = StartTest.waitForNextActivity(activity);
        assertEquals(MenuBibliaActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        BibliaVersao kjv = stored(1);
        assertEquals(1, kjv.getInstalado());
        // Location 1 goes with the external path checked below, and location 0 with the internal
        // path in the denied case.
        assertEquals(1, kjv.getLocalInstalacao());
        assertTrue(new File(BibleDownloader.getExternalPath(app, kjv.getBancoNome())).exists());

        // A newly built installed-versions screen must list only the version just installed.
        VersoesInstaladasActivity installed = Robolectric.buildActivity(VersoesInstaladasActivity.class).setup().get();
        assertEquals(1, adapter(installed).getGroupCount());
        assertEquals(1L, (long) adapter(installed).getVersion(0, 0).getId());
        // Opening the menu with the real intent must not throw.
        Robolectric.buildActivity(MenuBibliaActivity.class, next).setup();
    }

    // Storage refused: after the denial dialog the version is installed in internal storage.
    @Test
    public void deniedStorageInstallsInternally() throws Exception {
        VersoesDisponiveisActivity activity = openAvailable();
        tapAndAnswerStorage(activity, 3, PackageManager.PERMISSION_DENIED);
        // Two dialogs are confirmed in turn: the denial notice, then the one that starts the
        // download.
        confirm();
        confirm();
        assertEquals(MenuBibliaActivity.class.getName(), StartTest.waitForNextActivity(activity).getComponent().getClassName());
        BibliaVersao arc = stored(3);
        assertEquals(1, arc.getInstalado());
        assertEquals(0, arc.getLocalInstalacao());
        assertTrue(new File(BibleDownloader.getInternalPath(arc.getBancoNome(), app)).exists());
    }

    // A tap on an installed version opens its menu without a download.
    @Test
    public void tapOnInstalledOpensIt() throws Exception {
        // Installed before the list opens so that row 2 is shown as installed.
        SampleData.installVersion(app, 2);
        VersoesDisponiveisActivity activity = openAvailable();
        row(activity, 2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuBibliaActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the chosen version as the parcelable extra "BIBLIA_VERSAO".
        assertEquals(2L, (long) ((BibliaVersao) next.getParcelableExtra("BIBLIA_VERSAO")).getId());
    }

    // Long tap: an installed version is removed after confirmation; one not installed only gets an info dialog.
    @Test
    public void longTapUninstalls() throws Exception {
        BibliaVersao kjv = SampleData.installVersion(app, 1);
        // Saved as the last used version so that the uninstall has to reset it to 0.
        AppSettings.saveBibleVersion(app, 1L);
        VersoesDisponiveisActivity activity = openAvailable();
        row(activity, 1).performLongClick();
        assertEquals(app.getString(R.string.deseja_desinstalar_essa_versao), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertFalse(new File(BibleDownloader.getInternalPath(kjv.getBancoNome(), app)).exists());
        assertEquals(0, stored(1).getInstalado());
        assertEquals(0L, (long) AppSettings.getLastBibleVersionId(app));
        assertEquals(app.getString(R.string.sucesso), ShadowToast.getTextOfLatestToast());

        // The same row, built again after the uninstall, now describes a version that is not
        // installed.
        row(activity, 1).performLongClick();
        assertEquals(app.getString(R.string.essa_versao_ainda_nao_foi_instalada),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // Installed versions grouped by language; a tap opens one; removing all shows the empty state, whose button opens the available versions.
    // A storage answer that reaches a recreated screen before it resumes is dropped.
    @Test
    public void installedVersionsAndEmptyState() throws Exception {
        SampleData.installVersion(app, 1);
        SampleData.installVersion(app, 3);
        main.findViewById(R.id.cardBibliasInstaladas).performClick();
        Intent fromDashboard = shadowOf(main).getNextStartedActivity();
        VersoesInstaladasActivity installed = Robolectric.buildActivity(VersoesInstaladasActivity.class, fromDashboard).setup().get();
        // The info container stays hidden while at least one version is installed.
        assertEquals(View.GONE, installed.findViewById(R.id.containerInfo).getVisibility());
        assertEquals(2, adapter(installed).getGroupCount());
        // Versions 1 and 3 fall into different language groups, one version each.
        assertEquals(1, adapter(installed).getChildrenCount(0));
        assertEquals(1, adapter(installed).getChildrenCount(1));
        row(installed, 3).performClick();
        assertEquals(MenuBibliaActivity.class.getName(), shadowOf(installed).getNextStartedActivity().getComponent().getClassName());

        // Each row is rebuilt from the current adapter, since the first removal changes the
        // groups.
        for (long id : new long[]{1, 3}) {
            row(installed, id).performLongClick();
            confirm();
        }
        assertEquals(0, adapter(installed).getGroupCount());
        assertEquals(View.VISIBLE, installed.findViewById(R.id.containerInfo).getVisibility());
        installed.findViewById(R.id.btVersoes).performClick();
        assertEquals(VersoesDisponiveisActivity.class.getName(), shadowOf(installed).getNextStartedActivity().getComponent().getClassName());

        // The screen is only created, never started or resumed; the test only requires that
        // delivering a storage answer to it does not throw.
        Robolectric.buildActivity(VersoesInstaladasActivity.class).create().get().onRequestPermissionsResult(9999,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
