package com.DraviZo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Helper class for loading Privacy document from a res/raw file.
 * The text document is formatted in a little custom "markdown" language: the first character
 * of each body line selects how the line is rendered.
 */
public class PrivacyDialog {

    /**
     * Tracks which list is open, so consecutive list lines share one list element.
     */
    private enum ListType {NONE, ORDERED, UNORDERED}

    private final Context context;

    int rawResId = 0;
    int titleRes = 0;
    int positiveButtonRes = 0;
    int negativeButtonRes = 0;
    DialogInterface.OnClickListener negativeListener = null;

    ArrayList<String> replaceKeys = null; // strings to replace after processing, in a defined order.
    ArrayList<String> replaceValues = null; // strings to use as replacent for the above, in the same order.

    boolean hideTitle = false; // omits the title from the footer.

    private ListType listType = ListType.NONE;
    /**
     * Rebuilt on every buildHtml call. openList and closeList write into it, so they are only
     * meaningful during a build.
     */
    private StringBuffer html = null;


    /**
     * Constructor
     */
    public PrivacyDialog(Context context, SharedPreferences prefs, int rawResId, int titleRes, int positiveButtonRes) {
        this.context = context;
        this.rawResId = rawResId;
        this.titleRes = titleRes;
        this.positiveButtonRes = positiveButtonRes;
    }


    /**
     * Constructor
     */
    public PrivacyDialog(Context context, int rawResId, int titleRes, int positiveButtonRes) {
        this(context, PreferenceManager.getDefaultSharedPreferences(context), rawResId, titleRes, positiveButtonRes);
    }


    /**
     * Emits the closing tags of the open list, including the wrapping div that openList added.
     * Does nothing when no list is open, and always leaves the state at NONE.
     */
    private void closeList() {
        if (listType == ListType.ORDERED) {
            html.append("</ol></div>\n");
        } else if (listType == ListType.UNORDERED) {
            html.append("</ul></div>\n");
        }
        listType = ListType.NONE;
    }


    /**
     * Creates a new WebView and rebuilds the HTML on each call, so each dialog reflects the
     * current replacement lists and hideTitle.
     */
    private AlertDialog buildDialog() {
        final WebView webView = new WebView(context);

        webView.setBackgroundColor(0xFF404040);
        // The document is passed as data with a null base URL, encoded as UTF-8.
        webView.loadDataWithBaseURL(null, buildHtml(), "text/html", "UTF-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(titleRes))
                .setView(webView)
                .setCancelable(true)

                //
                // Set positive button
                .setPositiveButton(context.getResources().getString(positiveButtonRes), new DialogInterface.OnClickListener() {
                    // Nothing to do here; AlertDialog dismisses itself when a button is clicked.
                    @Override
                    public void onClick(DialogInterface dlgInterface, int which) {
                    }
                });

        // Optional
        if (negativeButtonRes != 0 && negativeListener != null) {
            // The button appears only when both the resource and the listener are set; setting
            // only one has no effect.
            builder.setNegativeButton(negativeButtonRes, negativeListener);
        }

        return builder.create();
    }


    /*
     * Builds the HTML document
     */
    private String buildHtml() {
        // A fresh buffer per call, so building twice does not duplicate content.
        html = new StringBuffer();
        try {
            BufferedReader dataIO = openDocument();
            String line = null;
            boolean readingBody = false;  // lines outside the body are copied unchanged

            String postTitle = "";
            if (DeviceUtils.isRegionalLanguage()) {
                postTitle = "<BR><a href='http://www.examplestudio.example/privacy_es.html'>Leer pol\u00edtica de privacidad y t\u00e9rminos de servicio<BR>";
            } else {
                postTitle = "<BR><a href='http://www.examplestudio.example/privacy_en.html'>Read privacy policies and terms of service<BR>";
            }

            //
            // Read file line by line
            while ((line = dataIO.readLine()) != null) {
                // Lines are trimmed, so a marker must be the first non-blank character and
                // indentation is dropped. Tag matching is exact and case-sensitive.
                line = line.trim();
                // The body tag line is copied as is; only the lines after it are interpreted.
                if (line.equals(TAG_BODY)) {
                    html.append(line + "\n");
                    readingBody = true;
                    continue;

                } else if (line.equals(TAG_END_BODY)) {
                    // Any open list is closed first so the footer does not end up inside the list.
                    closeList();
                    // The footer goes just before the closing body tag; with hideTitle the bold
                    // title is left empty.
                    html.append("<div class='freetext'><b>" + (hideTitle ? "" : context.getResources().getString(titleRes)) + "</b><BR>Example Studio \u00a9 2011-2021<BR>Email: <i>hola@examplestudio.example</i><BR>Twitter: <i>@examplestudio</i><BR>" + postTitle + "</div>\n");
                    html.append(line + "\n");
                    readingBody = false;
                    continue;
                }

                if (!readingBody) {
                    html.append(line + "\n"); // just copy non-body elements
                    continue;
                }

                // An empty line keeps c as '\0' and falls to the default branch. There it only
                // adds a line break and does not close an open list, so a list continues across
                // blank lines.
                char c = '\0';
                if (line.length() > 0)
                    c = line.charAt(0);
                switch (c) {
                    case '_':  // Subtitle
                        //------------------------------
                        closeList();
                        // substring(1) drops the marker, then trim removes the gap, e.g. "_
                        // Rules" becomes "Rules".
                        html.append("<div class='subtitle'>" + line.substring(1).trim() + "</div>\n");
                        break;

                    case '#':  // numbered list
                        //------------------------------
                        openList(ListType.ORDERED);
                        // Consecutive '#' lines share one <ol>; a following '*' line closes it and
                        // opens a <ul>.
                        html.append("<li>" + line.substring(1).trim() + "</li>\n");
                        break;

                    case '*':  // unordered list
                        //------------------------------
                        openList(ListType.UNORDERED);
                        html.append("<li>" + line.substring(1).trim() + "</li>\n");
                        break;

                    case '%':  // Title
                        //------------------------------
                        closeList();
                        html.append("<div class='title'>" + line.substring(1).trim() + "</div>\n");
                        break;

                    case '!':  // Free text, marker removed
                        //------------------------------
                        closeList();
                        html.append("<div class='freetext'>" + line.substring(1).trim() + "</div>\n");
                        break;

                    default:
                        if (c == '\0') {
                            //------------------------------
                            html.append("<BR>");
                        } else {
                            //------------------------------
                            closeList();
                            // Lines with no known marker are free text and keep their first
                            // character.
                            html.append("<div class='freetext'>" + line.trim() + "</div>\n");
                        }
                        break;
                }
            }

            // Closes a list still open when the input has no closing body tag.
            closeList();
            dataIO.close();

        } catch (IOException e) {
            // On a read error the HTML built so far is still returned, with replacements applied.
            e.printStackTrace();
        }

        //
        // Global replacement of strings, if requested
        //
        if (this.replaceKeys != null && this.replaceValues != null && this.replaceKeys.size() > 0 &&
                this.replaceKeys.size() == this.replaceValues.size()) {

            // Replace in the given sequence; text inserted by an earlier pair may be matched by a later key.
            for(int i = 0; i < this.replaceKeys.size(); i ++) {
                // Runs only when both lists are set, non-empty and of equal size; otherwise
                // nothing is replaced.
                String key = this.replaceKeys.get(i);
                String value = this.replaceValues.get(i);
                // A pair with a null or empty key or a null value is skipped without affecting the
                // others.
                if (key == null || key.length() == 0 || value == null)
                    continue;
                int keyPos = 0;
                // Every occurrence is replaced and each search goes on after the inserted value, so
                // a value holding its key is not replaced again, e.g. key "A" with value "AB"
                // turns "AA" into "ABAB".
                while ((keyPos = html.indexOf(key, keyPos)) >= 0) {
                    html.replace(keyPos, keyPos + key.length(), value);
                    keyPos += value.length();
                }
            }
        }

        return html.toString();
    }


    /**
     * The document's lines, read from the raw resource. ChangelogDialog hands in a prepared text
     * instead.
     */
    BufferedReader openDocument() {
        InputStream is = context.getResources().openRawResource(rawResId);
        // No charset is given, so the platform default is used; on Android that is UTF-8.
        return new BufferedReader(new InputStreamReader(is));
    }


    /*
     * Open a new list in the HTML document
     */
    private void openList(ListType listType) {
        // A new list is opened only when the type changes; the same type keeps appending items.
        if (this.listType != listType) {
            closeList();
            if (listType == ListType.ORDERED) {
                html.append("<div class='list'><ol>\n");
            } else if (listType == ListType.UNORDERED) {
                html.append("<div class='list'><ul>\n");
            }
            this.listType = listType;
        }
    }


    /**
     * Both values are needed for the negative button to be shown.
     */
    public void setNegativeOption(int nRes, DialogInterface.OnClickListener listener) {
        negativeButtonRes = nRes;
        negativeListener = listener;
    }


    public AlertDialog createDialog() {
        return buildDialog();
    }


    /**
     * Matched against whole trimmed lines, lowercase only.
     */
    static final String TAG_BODY = "<body>";
    static final String TAG_END_BODY = "</body>";
}
