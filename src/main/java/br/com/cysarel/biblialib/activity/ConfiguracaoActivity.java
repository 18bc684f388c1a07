/*
 * Shows three switches for night mode, tags and notes, each bound to an AppSettings flag. onCreate
 * registers this activity as listener on each switch, then loadSwitchStates sets them from the
 * stored values; every later toggle writes the new value straight back through onCheckedChanged.
 * Because listeners are set first, a stored value that changes a switch fires the listener, which
 * writes back the value just read.
 */
package br.com.cysarel.biblialib.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.jsm.b4tworld.R;

import app.bible.lib.core.util.AppSettings;

public class ConfiguracaoActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch nightModeSwitch;
    private Switch showTagsSwitch;
    private Switch showNotesSwitch;

    private void loadSwitchStates() {
        boolean nightMode = AppSettings.isNightMode(this);
        nightModeSwitch.setChecked(nightMode);

        boolean showTags = AppSettings.isShowTags(this);
        showTagsSwitch.setChecked(showTags);

        boolean showNotes = AppSettings.isShowNotes(this);
        showNotesSwitch.setChecked(showNotes);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The switch is picked by view id; ids other than the three switches are ignored.
        switch (buttonView.getId()) {
            case R.id.switchNigthMode:
                AppSettings.setNightMode(this, isChecked);
                break;
            case R.id.switchShowTags:
                AppSettings.setShowTags(this, isChecked);
                break;
            case R.id.switchShowAnotations:
                AppSettings.setShowNotes(this, isChecked);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracao);
        getSupportActionBar().setTitle(R.string.action_settings);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nightModeSwitch = findViewById(R.id.switchNigthMode);
        nightModeSwitch.setOnCheckedChangeListener(this);

        showTagsSwitch = findViewById(R.id.switchShowTags);
        showTagsSwitch.setOnCheckedChangeListener(this);

        showNotesSwitch = findViewById(R.id.switchShowAnotations);
        showNotesSwitch.setOnCheckedChangeListener(this);

        loadSwitchStates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
