/*
 * Saves one user setting to the Realtime Database for the signed-in user. The three start methods
 * differ only in the value type they put in the intent; all three use the same action and keys.
 * onHandleIntent reads the value back as a Serializable, so an Integer, String or Boolean reaches
 * syncConfig with its type kept. syncConfig merges that single field into the user's values node
 * and leaves other settings in place. On success it sends the data-changed notification.
 * ListenerConfigurationsService listens under the same /configurations layout and applies such
 * values locally.
 */
package br.com.cysarel.biblialib.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.auth.FirebaseUser;

import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationsService extends BaseSyncService {

    public ConfigurationsService() {
        super("ConfigurationsService");
    }

    /**
     * A null Integer goes in as a null extra, and updateChildren then treats the field as a
     * delete.
     */
    public static void startSyncConfigInteger(Context context, String field, Integer value) {
        Intent intent = new Intent(context, ConfigurationsService.class);
        intent.setAction("br.com.cysarel.biblialib.services.action.SYNC_CONFIG");
        intent.putExtra("br.com.cysarel.biblialib.services.extra.FIELD", field);
        intent.putExtra("br.com.cysarel.biblialib.services.extra.VALUE", value);
        context.startService(intent);
    }

    public static void startSyncConfigString(Context context, String field, String value) {
        Intent intent = new Intent(context, ConfigurationsService.class);
        intent.setAction("br.com.cysarel.biblialib.services.action.SYNC_CONFIG");
        intent.putExtra("br.com.cysarel.biblialib.services.extra.FIELD", field);
        intent.putExtra("br.com.cysarel.biblialib.services.extra.VALUE", value);
        context.startService(intent);
    }

    public static void startSyncConfigBoolean(Context context, String field, boolean value) {
        // Logs the requested value before the intent is sent.
        Log.i("startSync", "" + value);
        Intent intent = new Intent(context, ConfigurationsService.class);
        intent.setAction("br.com.cysarel.biblialib.services.action.SYNC_CONFIG");
        intent.putExtra("br.com.cysarel.biblialib.services.extra.FIELD", field);
        intent.putExtra("br.com.cysarel.biblialib.services.extra.VALUE", value);
        context.startService(intent);
    }


    /**
     * Example: field modoNoturno with value true updates only values/modoNoturno, and the user's
     * other settings are left as they are.
     */
    private void syncConfig(String field, Object value) {
        FirebaseUser user = getCurrentUser();
        if(user == null)
            return;

        try {
            String path = "/configurations/{package}/{user_id}/values/";
            path = path.replace("{user_id}", user.getUid());
            path = path.replace("{package}", getPackageSlug());

            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put(field, value);

            FirebaseHelper.getDatabaseRef().child(path).updateChildren(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Failures are not logged here, and only a successful write sends the
                    // notification.
                    if(task.isSuccessful()) {
                        Log.i(getClass().getSimpleName(), "Property saved!");
                        AppSettings.notifyDataChanged(ConfigurationsService.this);
                    }
                }
            });

        } catch (Exception ex) {
            Log.e(ConfigurationsService.class.getSimpleName(), ex.getMessage(), ex);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("br.com.cysarel.biblialib.services.action.SYNC_CONFIG".equals(action)) {
                String field = intent.getStringExtra("br.com.cysarel.biblialib.services.extra.FIELD");
                // The extra is read as a Serializable because any of the three start methods may
                // have sent it.
                Object value = intent.getSerializableExtra("br.com.cysarel.biblialib.services.extra.VALUE");
                syncConfig(field, value);
            }
        }
    }
}
