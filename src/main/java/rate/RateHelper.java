/*
 * Shows a dialog with a five-star bar and, when OK is pressed, compares the chosen stars with
 * minRating to either open this app's store page or show a thank-you toast.
 */
package rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.jsm.b4tworld.R;

public class RateHelper {

    /**
     * Asks for a rating from one to five stars. At or above minRating the store page opens (the
     * market URL, or the Play Store web URL when that fails); below it the user is thanked.
     */
    public static void showRatingDialog(final Activity activity, final float minRating) {
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // A step of one keeps ratings to whole stars, so with minRating 4 a choice of 3 gives 3.0,
        // below 4, and only the toast shows.
        ratingBar.setStepSize(1);
        FrameLayout layout = new FrameLayout(activity);
        // WRAP_CONTENT with CENTER gravity keeps the bar at its natural width and centred in the
        // dialog instead of stretched across it.
        layout.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("How would you rate this app?")
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK without touching a star leaves the rating at 0, which falls
                        // below any positive minRating.
                        if (ratingBar.getRating() >= minRating) {
                            openStore(activity);
                        } else {
                            Toast.makeText(activity, "Thank you for your rating!", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create()
                .show();
    }

    private static void openStore(Activity activity) {
        try {
            // The URL is the string resource with the package name appended.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.base_url_market) + activity.getPackageName())));
        } catch (Exception e) {
            // Reached when the first start throws, for example when no activity handles that URL;
            // the same package name goes after the second base string.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.base_url_play_store) + activity.getPackageName())));
        }
    }
}
