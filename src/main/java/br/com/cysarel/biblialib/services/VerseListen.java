/*
 * The static play and requestPause methods send start commands, and onStartCommand routes PLAY to
 * speakVerses and PAUSE to pauseSpeaking. onCreate creates the engine, which is set to the default
 * locale once it initializes. speakVerses queues the verses, posts notification 1 and starts a
 * watcher thread; the watcher reports the speaking state and clears the notification when speech
 * ends. onDestroy shuts the engine down and clears both static fields.
 */
package br.com.cysarel.biblialib.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.bible.util.InterstitialHelper;

import br.com.cysarel.biblialib.model.Livro;
import br.com.cysarel.biblialib.model.Versiculo;

import com.jsm.b4tworld.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a list of verses aloud through one static TextToSpeech. It shows an ongoing notification
 * with a stop button and reports the start and the end of speech to a static listener.
 */
public class VerseListen extends Service {

    /**
     * Static because play sets it before the service instance receives the intent; onDestroy
     * clears it.
     */
    private static VerseListen.PlaybackListener playbackListener;
    /**
     * Static so that the static isSpeaking can read it without a service instance.
     */
    private static TextToSpeech tts;
    private List<Versiculo> verses;
    private RemoteViews notificationViews;

    public VerseListen() {
        initialize();
    }

    public static void requestPause(Context context) {
        Intent intent = new Intent(context, VerseListen.class);
        intent.setAction("br.com.cysarel.biblialib.services.action.VerseListen.PAUSE");
        context.startService(intent);
    }

    /**
     * The listener is stored before the start command, so it is in place when the watcher reports.
     * The cast requires an ArrayList; any other List type throws ClassCastException.
     */
    public static void play(Context context, List<Versiculo> verses, VerseListen.PlaybackListener listener) {
        playbackListener = listener;
        Intent intent = new Intent(context, VerseListen.class);
        intent.setAction("br.com.cysarel.biblialib.services.action.VerseListen.PLAY");
        intent.putExtra("br.com.cysarel.biblialib.services.action.VerseListen.VERSES", (ArrayList<Versiculo>) verses);
        context.startService(intent);
    }

    /**
     * With book "Genesis" and chapter 3, desc becomes "Genesis " + the capitulo string + "
     * 3.\n\n". The stop button sends the PAUSE action through request code 1, and the notification
     * uses id 1, which cancelNotification removes.
     */
    private void showNotification(Livro book, int chapter) {
        String desc = "";
        desc += book.getFullName() + " " + getString(R.string.capitulo) + " " + chapter + ".\n\n";
        notificationViews = new RemoteViews(getPackageName(), R.layout.nofification_play_verses);
        Intent actionIntent = new Intent(this, VerseListen.class);
        actionIntent.setAction("br.com.cysarel.biblialib.services.action.VerseListen.PAUSE");
        actionIntent.putExtra("br.com.cysarel.biblialib.services.action.VerseListen.ACTION", "br.com.cysarel.biblialib.services.action.VerseListen.PAUSE");
        PendingIntent pIntent = PendingIntent.getService(this, 1, actionIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.btStop, pIntent);
        notificationViews.setTextViewText(R.id.tvText, desc);
        notificationViews.setTextViewText(R.id.tvTitle, getString(R.string.app_name));
        String NOTIFICATION_CHANNEL_NAME = getString(R.string.app_name);

        // Notification channels exist only from API 26, so the channel is created only there.
        // Older versions use the compat builder, where the channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("VERSE_PLAY",
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);

            NotificationManager myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            Notification notification = new Notification.Builder(this, "VERSE_PLAY")
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(desc)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(notificationViews)
                    .setOngoing(true)
                    .setChannelId("VERSE_PLAY")
                    .build();

            // Created before notify, so the channel exists when the notification is posted;
            // creating it again with the same values does nothing.
            myNotificationManager.createNotificationChannel(notificationChannel);

            myNotificationManager.notify(1, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(VerseListen.this, "VERSE_PLAY");
            builder.setContentTitle((getResources().getString(R.string.app_name)));
            builder.setSmallIcon(R.mipmap.ic_launcher); // notification icon
            builder.setContent(notificationViews);
            builder.setOngoing(true);

            builder.setChannelId("VERSE_PLAY");

            Notification notification = builder.build();

            // show notification
            NotificationManagerCompat.from(VerseListen.this).notify(1, notification);
        }

        // Runs every time playback starts.
        InterstitialHelper.show(this);

        // Each call starts its own watcher, which holds the current engine and listener.
        new VerseListen.PlaybackWatcher().start();
    }

    /**
     * Book and chapter are taken from the first verse, so the list should hold a single chapter
     * and must not be empty. This acts as a toggle: if speech is already running, it stops and
     * shuts the engine down instead of queueing more, and the service ends with its engine, so the
     * next play starts a new one.
     */
    private void speakVerses(List<Versiculo> verses) {
        Livro book = verses.get(0).getBook();
        int chapter = verses.get(0).getChapter();
        try {


            if (tts == null)
                initialize();

            if (tts.isSpeaking()) {
                tts.stop();
                tts.shutdown();
                cancelNotification();
                stopSelf();
            } else {
                for (Versiculo versiculo : verses) {
                    // The first verse of a chapter is spoken with a title first, for example
                    // "Genesis " + the capitulo string + " 1." followed by the verse text.
                    if (versiculo.getVerse() == 1) {
                        String title = book.getFullName() + " " + getString(R.string.capitulo) + " " + chapter + ".";
                        // QUEUE_ADD appends, so verses are spoken in list order after anything
                        // already queued.
                        tts.speak(title + versiculo.getText(), TextToSpeech.QUEUE_ADD, null);
                    } else {
                        tts.speak(versiculo.getText(), TextToSpeech.QUEUE_ADD, null);
                    }
                }

                showNotification(book, chapter);
            }
        } catch (Exception ex) {
            Log.i("LOG", "Erro" + ex.getCause());
            Toast.makeText(this, "Not supported.", Toast.LENGTH_LONG).show();
        }
    }

    private void initialize() {
    }

    /**
     * False when no engine exists, for example after onDestroy.
     */
    public static boolean isSpeaking() {
        if (tts == null) return false;
        return tts.isSpeaking();
    }

    /**
     * Cancels id 1, the id that showNotification posts.
     */
    private void cancelNotification() {
        try {
            int id = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                notificationManager.cancel(id);
            } else {
                // Get the notification manager:
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

                // Cancel the notification:
                notificationManager.cancel(id);
            }

        } catch (Exception ex) {
            Log.e(VerseListen.class.getSimpleName(), ex.getMessage(), ex);
        }
    }

    /**
     * Stops speech without shutting the engine down or stopping the service, so a later PLAY
     * reuses the same engine. The listener gets the engine's state right after stop.
     */
    private void pauseSpeaking() {
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
            playbackListener.onSpeakingChanged(tts.isSpeaking());
            cancelNotification();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // onInit runs later, so the language is set only after the constructor has returned
            // and assigned the field, and only when the status is not ERROR.
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        tts.setLanguage(Locale.getDefault());
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(VerseListen.class.getSimpleName(), ex.getMessage(), ex);
        }
    }

    @Override
    public void onDestroy() {
        // Shutting down and clearing the field means the next play needs a new engine from a new
        // onCreate.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        playbackListener = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            try {
                // A null action throws from the switch and is logged by the catch below.
                switch (action) {
                    case "br.com.cysarel.biblialib.services.action.VerseListen.PLAY":
                        this.verses = intent.getParcelableArrayListExtra("br.com.cysarel.biblialib.services.action.VerseListen.VERSES");
                        // Null or empty lists are ignored, because speakVerses reads the first
                        // element.
                        if (this.verses != null && !this.verses.isEmpty())
                            speakVerses(this.verses);
                        break;
                    case "br.com.cysarel.biblialib.services.action.VerseListen.PAUSE":
                        pauseSpeaking();
                        break;
                }
            } catch (Exception ex) {
                Log.e(VerseListen.class.getSimpleName(), ex.getMessage(), ex);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called from the watcher thread, not the main thread: true when speech is seen starting,
     * false when it ends, and also by pauseSpeaking.
     */
    public interface PlaybackListener {
        void onSpeakingChanged(boolean isSpeaking);
    }

    /**
     * Polls once per second, first until speech starts (five seconds at most: the engine may not be
     * ready, or speech stopped before it was seen) and then until it ends. After that it reports
     * the end and removes the notification.
     */
    private class PlaybackWatcher extends Thread {

        // The engine and listener of the play that started this watcher: onDestroy clears the
        // static fields while it may still poll.
        private final TextToSpeech tts = VerseListen.tts;
        private final VerseListen.PlaybackListener playbackListener = VerseListen.playbackListener;

        @Override
        public void run() {

            if (tts != null) {

                // If speech never starts, this sleeps five times, about five seconds, and the
                // report below sends false.
                for (int waited = 0; waited < 5 && !tts.isSpeaking(); waited++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Log.e(VerseListen.PlaybackWatcher.class.getSimpleName(), ex.getMessage(), ex);
                    }
                }

                // Runs once, when speech is first seen; the end is reported after the loop below.
                playbackListener.onSpeakingChanged(tts.isSpeaking());

                // Speech may be stopped by pause or by the PLAY toggle, and either ends this loop.
                while (tts.isSpeaking()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Log.e(VerseListen.PlaybackWatcher.class.getSimpleName(), ex.getMessage(), ex);
                    }
                }

                // Reports the end and removes notification 1, even when the reason is that a pause
                // already removed it.
                playbackListener.onSpeakingChanged(tts.isSpeaking());
                cancelNotification();

            }

        }

    }
}
