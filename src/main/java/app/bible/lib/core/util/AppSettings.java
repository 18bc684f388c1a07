package app.bible.lib.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.ads.consent.ConsentStatus;
import com.jsm.b4tworld.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.UUID;

import app.download.BibleDownloader;
import br.com.cysarel.biblialib.model.BibliaVersao;
import br.com.cysarel.biblialib.model.vo.LastReadVO;

/**
 * App settings kept in the default SharedPreferences, so the preference screen (pref_versiculos)
 * edits the same keys. Where a value has several names, the extra names are one-line aliases of
 * the same stored key.
 */
public class AppSettings {

    private static final String NIGHT_MODE = "night_mode";
    private static final String SHOW_TAGS = "show_tags";
    private static final String SHOW_NOTES = "show_notes";
    private static final String ANIMATIONS = "animations";
    private static final String FONT_SIZE = "font_size";
    private static final String FONT_NAME = "font_name";
    private static final String VERSE_LAYOUT = "verse_layout";
    private static final String SELECTED_BIBLE_ID = "selected_bible_id";
    private static final String LAST_SYNC = "last_sync";
    private static final String BIBLE_DOWNLOADED = "bible_downloaded";
    private static final String PENDING_DOWNLOAD = "pending_download";
    private static final String INSTALLED_ON = "installed_on";
    private static final String ADS_ENABLED = "ads_enabled";
    private static final String PRODUCTS_ENABLED = "products_enabled";
    private static final String CONSENT_STATUS = "consent_status";
    private static final String DISPLAY_BOOK_TYPE = "display_book_type";
    private static final String USER_ID = "user_id";
    private static final String DEVICE_ID = "device_id";
    private static final String LAST_READ = "last_read-";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // Night mode
    public static boolean isNightMode(Context context) {
        return getBoolean(context, NIGHT_MODE, false);
    }

    public static boolean isNightModeEnabled(Context context) { return isNightMode(context); }

    public static boolean isDarkTheme(Context context) { return isNightMode(context); }

    public static void setNightMode(Context context, boolean value) {
        putBoolean(context, NIGHT_MODE, value);
    }

    public static void setNightModeEnabled(Context context, boolean value) { setNightMode(context, value); }

    public static void setModoNoturno(Context context, boolean value) { setNightMode(context, value); }

    // Tags shown beside verses
    public static boolean isShowTags(Context context) {
        return getBoolean(context, SHOW_TAGS, true);
    }

    public static boolean shouldShowTags(Context context) { return isShowTags(context); }

    public static void setShowTags(Context context, boolean value) {
        putBoolean(context, SHOW_TAGS, value);
    }

    // Notes shown beside verses
    public static boolean isShowNotes(Context context) {
        return getBoolean(context, SHOW_NOTES, true);
    }

    public static boolean shouldShowNotes(Context context) { return isShowNotes(context); }

    public static void setShowNotes(Context context, boolean value) {
        putBoolean(context, SHOW_NOTES, value);
    }

    public static void setShowAnnotations(Context context, boolean value) { setShowNotes(context, value); }

    // Animations
    public static boolean isAnimationEnabled(Context context) {
        return getBoolean(context, ANIMATIONS, true);
    }

    public static boolean isAnimationsEnabled(Context context) { return isAnimationEnabled(context); }

    public static boolean isChapterAnimationEnabled(Context context) { return isAnimationEnabled(context); }

    public static void setAnimationsEnabled(Context context, boolean value) {
        putBoolean(context, ANIMATIONS, value);
    }

    public static void setEnableAnimations(Context context, boolean value) { setAnimationsEnabled(context, value); }

    // Verse text: the preference screen keeps font size and layout as strings
    public static String getFontSize(Context context) {
        return prefs(context).getString(FONT_SIZE, "18");
    }

    public static void setFonteSize(Context context, Long size) {
        putString(context, FONT_SIZE, String.valueOf(size));
    }

    public static String getFontName(Context context) {
        return prefs(context).getString(FONT_NAME, "DejaVuSans.ttf");
    }

    public static void setFontTTS(Context context, String fontName) {
        putString(context, FONT_NAME, fontName);
    }

    /**
     * 0 shows verses as cards, 1 as lines.
     */
    public static int getVerseLayout(Context context) {
        return Integer.parseInt(prefs(context).getString(VERSE_LAYOUT, "0"));
    }

    // Selected bible version; 0 means none
    public static Long getLastBibleVersionId(Context context) {
        return prefs(context).getLong(SELECTED_BIBLE_ID, 0L);
    }

    public static Long getVersionId(Context context) { return getLastBibleVersionId(context); }

    /**
     * Primitive, so callers comparing it with == against a Long compare values.
     */
    public static long getSelectedBibleId(Context context) { return getLastBibleVersionId(context); }

    public static void setSelectedBibleId(Context context, Long id) {
        prefs(context).edit().putLong(SELECTED_BIBLE_ID, id).apply();
    }

    public static void saveBibleVersion(Context context, Long id) { setSelectedBibleId(context, id); }

    // Last sync: the current date-time is stored whenever synced data changes
    public static void markSynced(Context context) {
        prefs(context).edit().putLong(LAST_SYNC, System.currentTimeMillis()).apply();
    }

    public static void notifyDataChanged(Context context) { markSynced(context); }

    /**
     * The last sync date-time as text, or "" when never synced.
     */
    public static String getLastSyncDate(Context context) {
        long time = prefs(context).getLong(LAST_SYNC, 0L);
        return time == 0L ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
    }

    /**
     * Short text for the dashboard, or "" when never synced.
     */
    public static String getSyncInfo(Context context) {
        String date = getLastSyncDate(context);
        return date.isEmpty() ? "" : context.getString(R.string.ultima_sincronizacao).replace("{data_hora}", date);
    }

    // Main database
    public static void setBibleDownloaded(Context context, boolean value) {
        putBoolean(context, BIBLE_DOWNLOADED, value);
    }

    /**
     * True when the main database was downloaded and its file is still where the download put it.
     */
    public static boolean hasLocalDatabase(Context context) {
        return getBoolean(context, BIBLE_DOWNLOADED, false)
                && new File(BibleDownloader.getInternalPath(context.getString(R.string.database_name), context)).exists();
    }

    public static boolean hasPendingDownload(Context context) {
        return getBoolean(context, PENDING_DOWNLOAD, false);
    }

    /**
     * "*" until updateInstalledOn stores the install date.
     */
    public static String getInstalledOn(Context context) {
        return prefs(context).getString(INSTALLED_ON, "*");
    }

    public static void updateInstalledOn(Context context) {
        putString(context, INSTALLED_ON, DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()));
    }

    // Ads stay on until a purchase is seen
    public static boolean isAdsEnabled(Context context) {
        return getBoolean(context, ADS_ENABLED, true);
    }

    public static void setAdsEnabled(Context context, boolean value) {
        putBoolean(context, ADS_ENABLED, value);
    }

    public static boolean isProductsEnabled(Context context) {
        return getBoolean(context, PRODUCTS_ENABLED, true);
    }

    /**
     * A ConsentStatus ordinal; UNKNOWN until a consent form stores the user's choice.
     */
    public static int getConsentStatus(Context context) {
        return prefs(context).getInt(CONSENT_STATUS, ConsentStatus.UNKNOWN.ordinal());
    }

    public static void setConsentStatus(Context context, int status) {
        prefs(context).edit().putInt(CONSENT_STATUS, status).apply();
    }

    // Books shown as a grid (enabled, the default) or as a list (disabled)
    public static boolean isDisplayBookTypeEnabled(Context context) {
        return getBoolean(context, DISPLAY_BOOK_TYPE, true);
    }

    public static void enableDisplayBookType(Context context) {
        putBoolean(context, DISPLAY_BOOK_TYPE, true);
    }

    public static void disableDisplayBookType(Context context) {
        putBoolean(context, DISPLAY_BOOK_TYPE, false);
    }

    /**
     * Last read position of one version; book 1, chapter 1, verse index 0 when none is stored.
     */
    public static LastReadVO getLastRead(Context context, BibliaVersao versao) {
        SharedPreferences p = prefs(context);
        String key = LAST_READ + versao.getId();
        return new LastReadVO(versao.getId(), p.getInt(key + "-book", 1), p.getInt(key + "-chapter", 1), p.getInt(key + "-verse", 0));
    }

    public static void setLastRead(Context context, LastReadVO lastRead) {
        String key = LAST_READ + lastRead.getBibliaId();
        prefs(context).edit()
                .putInt(key + "-book", lastRead.getUltimoLivroSelecionado())
                .putInt(key + "-chapter", lastRead.getUltimoCapituloSelecionado())
                .putInt(key + "-verse", lastRead.getUltimoVersiculoSelecionado())
                .apply();
    }

    // Signed-in user and this device
    public static void putUserId(Context context, String userId) {
        putString(context, USER_ID, userId);
    }

    public static String getSavedUserId(Context context) {
        return prefs(context).getString(USER_ID, null);
    }

    /**
     * Generated once and kept, so it stays the same for this installation.
     */
    public static String getDeviceId(Context context) {
        String id = prefs(context).getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            putString(context, DEVICE_ID, id);
        }
        return id;
    }
}
