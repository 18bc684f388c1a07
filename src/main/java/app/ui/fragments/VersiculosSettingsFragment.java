/*
 * Loads the verse settings screen from the pref_versiculos XML resource and, as a
 * shared-preference listener, shows a long toast naming the changed key.
 */
package app.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;

import com.jsm.b4tworld.R;

public class VersiculosSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public VersiculosSettingsFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_versiculos, rootKey);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Joining with an empty string lets a null key show as the text null.
        Toast.makeText(getActivity(), "" + key, Toast.LENGTH_LONG).show();
    }

}
