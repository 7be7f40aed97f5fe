package com.DraviZo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/*
 * Helper class showing a dialog asking to the user to rate a game or app.
 * The dialog is offered once the score reaches the threshold, and only if the stored
 * state allows asking again.
 */
public class RateDialog {

    //
    // Member fields.
    //
    private boolean debugLogging = false; // enables debug logging.
    private String logTag = ""; // Log tag for debug logging.
    private int threshold = 5; // score needed before the offer is shown.
    private boolean showAtEnd = false; // set at start from preferences. No file i/o must occur while game is running.
    private int goodBadScore = 0; // reset at start, increased by incrementScore().



    /**
     * Constructor.
     *
     * @param defaultThreshold score needed before the offer is shown
     */
    public RateDialog(int defaultThreshold) {
        // Replaces the default of 5.
        threshold = defaultThreshold;
    }


    /*
     * Saves the action taken by the user; for "ask later" the current hour is saved too.
     */
    private void saveAction(Activity act, int action) {

        // The same preferences file and keys are read in loadState; names must match.
        SharedPreferences preferences = act.getSharedPreferences("gameofferrate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 1 rated, 2 never ask, 3 ask later, as chosen in the dialog.
        editor.putInt("last_action", action);

        // The time is stored only for "ask later"; loadState compares against it.
        if (action == 3) {
            int nowHours = currentHours();
            editor.putInt("last_hours", nowHours);
        }
        // commit writes synchronously on the calling thread.
        editor.commit(); // generally will be fine.
    }


    /*
     * Builds and shows the rate dialog.
     */
    private void showRateDialog(final Activity act,
                                int title,
                                int icon,
                                int text,
                                int askButtonPositiveText,
                                int askButtonNegativeText,
                                int askButtonNeutralText) {

        // Detect click on discrete buttons
        DialogInterface.OnClickListener reaction = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //
                // Process which button was clicked.
                //
                switch (which) {

                    // I will rate the app
                    //
                    case DialogInterface.BUTTON_POSITIVE:
                        //
                        saveAction(act, 1); // rated, don't ask again

                        // Open the market app; fall back to the web page if it is missing.
                        final String app_package = act.getPackageName();
                        try {
                            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package)));
                        } catch (ActivityNotFoundException anfe) {
                            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app_package)));
                        }
                        break;

                    // Ask again later
                    case DialogInterface.BUTTON_NEUTRAL:
                        saveAction(act, 3); // ask again after some hours
                        // Neutral and negative close the activity; positive leaves it open for the
                        // store page.
                        act.finish();
                        break;

                    // Don't ask again
                    case DialogInterface.BUTTON_NEGATIVE:
                        saveAction(act, 2); // never ask again
                        act.finish();
                        break;
                }
            }
        };

        // build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title)
                .setIcon(icon)
                .setMessage(text)
                .setPositiveButton(askButtonPositiveText, reaction)
                .setNegativeButton(askButtonNegativeText, reaction)
                .setNeutralButton(askButtonNeutralText, reaction)
                .show();
    }


    /**
     * Returns current time but not as milliseconds, but as hours.
     *
     */
    private int currentHours() {
        // Whole hours since the epoch, e.g. 7,200,000 ms gives 2.
        return (int)(System.currentTimeMillis() / (3600 * 1000));
    }


    /**
     * Call this to increase the score compared with the threshold.
     */
    public void incrementScore() {
        // No upper limit; only reaching the threshold matters.
        goodBadScore++;
    }


    /**
     * Shows the rate dialog if allowed and the score reached the threshold.
     *
     * @return true if the dialog was shown
     */
    public boolean showIfNeeded(Activity act,
                                int title,
                                int icon,
                                int text,
                                int askButtonPositiveText,
                                int askButtonNegativeText,
                                int askButtonNeutralText) {

        if (debugLogging)
            Log.d(logTag, "OFFER_RATE. show_at_end=" + showAtEnd + " ,status_good_bad=" + (goodBadScore));
        // showAtEnd is cleared, so the offer appears at most once per loadState.
        if (showAtEnd && goodBadScore >= threshold) {
            showAtEnd = false;
            //
            showRateDialog(act,
                    title,
                    icon,
                    text,
                    askButtonPositiveText,
                    askButtonNegativeText,
                    askButtonNeutralText);
            return true;
        }
        return false;
    }


    /**
     * Loads current state and sets flag to ask for ratings or not.
     *
     * @param act activity *context*
     */
    public void loadState(Activity act) {
        showAtEnd = false; // common, first attempt.
        goodBadScore = 0;

        SharedPreferences prefs = act.getSharedPreferences("gameofferrate", Context.MODE_PRIVATE);
        // 0 is the default when nothing was saved, meaning the user has never answered.
        int lastAction = prefs.getInt("last_action", 0);

        // Actions 1 and 2 leave showAtEnd false, so the dialog is never offered again.
        if (lastAction == 0 /* first run of ask dialog */) {
            showAtEnd = true;

        } else if (lastAction == 3 /* ask another day */) {

            int lastHours = prefs.getInt("last_hours", 0);
            int nowHours = currentHours();

            // ask again once more than 120 hours have passed
            if (nowHours - lastHours > 120) {
                // e.g. saved at hour 1000: hour 1121 shows the offer, hour 1120 does not.
                showAtEnd = true;
            }
        }
    }
}
