/*
 * Hosts an AvailableVersionsFragment, created with the database_name string, in the container
 * view, and shows a banner through ViewHandlerRegistry. The fragment is placed once, in onCreate.
 * Permission results with request code 9999 are passed on to it; other codes go only to super.
 */
package br.com.cysarel.biblialib.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.fragments.AvailableVersionsFragment;
import provider.ViewHandlerRegistry;

import com.jsm.b4tworld.R;

public class VersoesDisponiveisActivity extends AppCompatActivity {

    private AvailableVersionsFragment versionsFragment;

    private void setupFragment() {
        versionsFragment = AvailableVersionsFragment
                .newInstance(getString(R.string.database_name));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, versionsFragment);
        // replace removes whatever fragment the container holds, so a recreated activity ends up
        // with only the new instance.
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versoes_disponiveis);
        getSupportActionBar().setTitle(R.string.versoes_disponíveis);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupFragment();
        ViewHandlerRegistry.getInstance().getViewHandler().createView(this, R.string.banner_versoes_disponives);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like back, and the item is still passed to super, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9999) {
            versionsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
