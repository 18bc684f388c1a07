/*
 * Applies settings stored in the Realtime Database for the signed-in user to the local
 * AppSettings. Each start runs a thread that attaches one ChildEventListener to the user's values
 * node. Every child reported there, whether added, changed, moved or removed, is passed to
 * applyConfig with its key and snapshot value. applyConfig maps a known key to the matching
 * AppSettings setter and then sends the data-changed notification. onDestroy detaches the listener
 * and stores false in AppSettings under this class's simple name.
 */
package br.com.cysarel.biblialib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

public class ListenerConfigurationsService extends Service {

    private Context context;
    private DatabaseReference reference;

    public ListenerConfigurationsService() {
    }

    private String getSanitizedPackageName(){
        return getPackageName().replace(".", "-");
    }

    public static void startListening(Context context) {
        Log.i(ConfigurationsService.class.getSimpleName(), "Starting service " + ListenerConfigurationsService.class.getSimpleName());
        Intent intent = new Intent(context, ListenerConfigurationsService.class);
        intent.setAction("br.com.cysarel.biblialib.services.extra.ACTION_LISTEN");
        context.startService(intent);
    }

    /**
     * The Realtime Database returns whole numbers as Long, which is why fonteSize and
     * displayBookType are cast to Long or long, while booleans arrive as Boolean. An unknown key
     * changes nothing but still sends the notification.
     */
    private void applyConfig(String key, Object value) {

        if (key != null && !key.isEmpty()) {

            switch (key){
                case "showAnnotations" :
                    AppSettings.setShowAnnotations(context, (boolean) value);
                    break;
                case "showTags" :
                    AppSettings.setShowTags(context, (boolean) value);
                    break;
                case "modoNoturno" :
                    AppSettings.setModoNoturno(context, (boolean) value);
                    break;
                case "enableAnimations" :
                    AppSettings.setEnableAnimations(context, (boolean) value);
                    break;
                case "fonteSize" :
                    AppSettings.setFonteSize(context, (Long) value);
                    break;
                case "fontTTS" :
                    AppSettings.setFontTTS(context, (String) value);
                    break;
                case "displayBookType" :
                    try {
                        // Example: a value of 0 disables the book type display and 2 enables it; a
                        // null or non-numeric value makes the cast throw, and the catch disables
                        // it.
                        if((long) value == 0)
                            AppSettings.disableDisplayBookType(this);
                        else
                            AppSettings.enableDisplayBookType(this);
                    }catch (Exception ex){
                        AppSettings.disableDisplayBookType(this);
                    }
                    break;
            }

            AppSettings.notifyDataChanged(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public void onDestroy() {
        // reference is null until a thread has attached the listener, so a destroy before that
        // point detaches nothing.
        if(reference != null && listener != null)
            reference.removeEventListener(listener);

        AppSettings.putBoolean(this, ListenerConfigurationsService.class.getSimpleName(), false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start runs a new thread, so the database attach happens off the thread that called
        // onStartCommand.
        ListenConfigurationsThread t = new ListenConfigurationsThread(startId);
        t.start();
        return super.onStartCommand(intent, flags, startId);
    }


    private ChildEventListener listener = new ChildEventListener() {
        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            applyConfig(dataSnapshot.getKey(), dataSnapshot.getValue());
        }

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            applyConfig(dataSnapshot.getKey(), dataSnapshot.getValue());
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            applyConfig(dataSnapshot.getKey(), dataSnapshot.getValue());
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            applyConfig(dataSnapshot.getKey(), dataSnapshot.getValue());
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };


    private class ListenConfigurationsThread extends Thread {

        /**
         * The user is read when the thread object is created, on the thread that calls
         * onStartCommand.
         */
        private FirebaseUser user = FirebaseHelper.getCurrentUser();

        public ListenConfigurationsThread(int startId) {

        }

        @Override
        public void run() {

            if (user == null)
                return;

            // Example: user id u1 gives /configurations/<sanitized package>/u1/values/, and each
            // child of that node is one setting.
            String path = "/configurations/{package}/{user_id}/values/";
            path = path.replace("{package}", getSanitizedPackageName());
            path = path.replace("{user_id}", user.getUid());

            try {
                reference = FirebaseHelper.getDatabaseRef().child(path);
                reference.addChildEventListener(listener);
            } catch (Exception ex) {
                Log.w(ConfigurationsService.class.getSimpleName(), ex.getMessage(), ex);
            }
        }
    }

}
