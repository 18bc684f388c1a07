/*
 * Shows every Bible version the repository reports as available in an expandable list and reacts
 * to taps through the VersionListener callbacks. A tap on an installed version opens
 * MenuBibliaActivity. A tap on any other version leads to a confirmation dialog that hands the
 * version to BibleDownloader; on Android 6.0 and later a storage permission request comes first.
 * The permission answer can arrive later in onRequestPermissionsResult, so the tapped version is
 * kept in selectedVersao between the two calls. A long tap offers uninstall, and a successful
 * delete reloads the list from the repository.
 */
package app.ui.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.cysarel.biblialib.activity.MenuBibliaActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.DadosBibliaVersao;

import com.jsm.b4tworld.R;

import app.bible.adapters.VersionListAdapter;
import app.bible.dao.BibleVersionRepository;
import app.download.BibleDownloader;
import permission.PermissionUtil;

/**
 * Lists the versions returned by getAvailableData. A click installs or opens a version, and a long
 * click offers uninstall.
 */
public class AvailableVersionsFragment extends Fragment implements VersionListAdapter.VersionListener {
    /**
     * Database name from the fragment arguments, passed to the repository and to every
     * BibleDownloader created here.
     */
    private String databaseName;
    /**
     * Latest snapshot from getAvailableData, replaced on each loadVersions call.
     */
    private DadosBibliaVersao dadosVersoes;
    private VersionListAdapter adapter;
    private ExpandableListView versionsList;
    /**
     * Version of the last tap, kept so the permission callback and the denial dialog act on the
     * same version that started the request.
     */
    private BibliaVersao selectedVersao;
    /**
     * Storage permission asked for before an install on API 23 and later, requested with code
     * 9999, the code onRequestPermissionsResult checks.
     */
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private BibleVersionRepository versionRepository;

    public AvailableVersionsFragment() {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    private void readArguments(Bundle bundle) {
        // With no arguments, databaseName stays null and is passed on as null.
        if (bundle != null) {
            databaseName = bundle.getString("database_name");
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void loadVersions() {
        // Builds a new adapter on every call rather than updating the old one, so after an
        // uninstall the list matches the repository's current state.
        dadosVersoes = versionRepository.getAvailableData();
        adapter = new VersionListAdapter(getActivity(), dadosVersoes, this);
        versionsList.setAdapter(adapter);
    }

    /**
     * Shown when the storage permission was denied; choosing Yes still offers the install, marked
     * with setLocalInstalacao(0) instead of the 1 used after a grant.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Android Permissions")
                .setMessage(R.string.permisao_negada_deseja_instalar_no_dispositivo)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedVersao.setLocalInstalacao(0);
                        showInstallDialog(selectedVersao);
                    }
                })
                .create().show();
    }

    private void openMenu(BibliaVersao versao) {
        Intent intent = new Intent(getActivity(), MenuBibliaActivity.class);
        intent.putExtra("BIBLIA_VERSAO", versao);
        startActivity(intent);
    }

    /**
     * Nothing is handed to the downloader until the user confirms; Cancel just closes the dialog.
     */
    private void showInstallDialog(final BibliaVersao versao) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_file_download)
                .setTitle("Download")
                .setMessage(R.string.deseja_instalar_esta_versao)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent for the version menu is built here and passed to
                        // BibleDownloader along with the version and database name; this method
                        // never starts it itself.
                        Intent intent = new Intent(getActivity(), MenuBibliaActivity.class);
                        intent.putExtra("BIBLIA_VERSAO", versao);
                        new BibleDownloader(getActivity(), versao, intent, databaseName).startDownload();
                    }
                })
                .create().show();
    }

    /**
     * databaseName reaches the fragment through its arguments Bundle, which the framework keeps
     * when it recreates the fragment, unlike a field set by hand.
     */
    public static AvailableVersionsFragment newInstance(String databaseName) {
        Bundle bundle = new Bundle();
        bundle.putString("database_name", databaseName);
        AvailableVersionsFragment fragment = new AvailableVersionsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onVersionClick(final BibliaVersao versao) {
        selectedVersao = versao;
        // From Android 6.0 storage access is granted at run time, so the install path first asks
        // PermissionUtil; older releases skip the request and go straight to the dialog with value
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int instalado = versao.getInstalado();
            if (instalado == 1) {
                openMenu(versao);
            } else {
                // When this returns false nothing more happens in this method; the install dialog
                // can then only come from onRequestPermissionsResult for request code 9999.
                boolean hasPermission = PermissionUtil.requestMissingPermissions(getActivity(), storagePermissions, 9999);
                if (hasPermission) {
                    versao.setLocalInstalacao(1);
                    showInstallDialog(versao);
                }
            }
        } else {
            if (versao.getInstalado() == 1) {
                openMenu(versao);
            } else {
                versao.setLocalInstalacao(0);
                showInstallDialog(versao);
            }
        }

    }

    @Override
    public void onVersionLongClick(final BibliaVersao versao) {
        // Both dialogs built here are non-cancelable, so a back press or an outside touch does not
        // close them; only a button does.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (versao.getInstalado() == 1) {
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.unistall)
                    .setMessage(R.string.deseja_desinstalar_essa_versao)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BibleDownloader bibleDownloader = new BibleDownloader(getActivity(), versao, null, databaseName);
                            // deleteInstalledFiles returns a count; only a positive count is
                            // treated as success and triggers a reload, while zero or less leaves
                            // the list as it was and shows the error toast.
                            if (bibleDownloader.deleteInstalledFiles() > 0) {
                                loadVersions();
                                showToast(getString(R.string.sucesso));
                            } else {
                                showToast(getString(R.string.erro_ao_desinstalar_tente_novamente));
                            }
                        }
                    })
                    .setCancelable(false);
        } else {
            builder.setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(R.string.essa_versao_ainda_nao_foi_instalada);
        }
        builder.create().show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_versoes_disponiveis, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: versionsList must be found before loadVersions sets its adapter, and
        // readArguments must run before the repository is built so it receives databaseName.
        View view = inflater.inflate(R.layout.fragment_versoes_disponiveis, container, false);
        versionsList = view.findViewById(R.id.expandableListView);
        versionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        readArguments(getArguments());
        versionRepository = new BibleVersionRepository(getActivity(), databaseName);
        loadVersions();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info item only shows a hint about long taps; every item, this one included, is still
        // passed on to the superclass.
        if (item.getItemId() == R.id.itemInfo) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_info_white)
                    .setMessage(R.string.msg_para_remover_longo_click)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first denied result shows the denial dialog and stops the loop, so only all-granted
        // results reach the install dialog.
        if (requestCode == 9999) {
            // An empty grantResults array skips the loop and leaves this true, so that case also
            // offers the install with value 1.
            boolean isGranted = true;
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_DENIED) {
                    isGranted = false;
                    showPermissionDeniedDialog();
                    break;
                }
            }

            if (isGranted) {
                selectedVersao.setLocalInstalacao(1);
                showInstallDialog(selectedVersao);
            }
        }
    }


}
