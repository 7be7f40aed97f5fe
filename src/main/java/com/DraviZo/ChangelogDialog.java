package com.DraviZo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

/**
 * The change log dialog. The raw text uses PrivacyDialog's line markers, and each version's
 * section starts with a line "$ <versionName>", shown as a subtitle. The first view shows only
 * the section of the installed version, with a button that opens the whole log.
 */
public class ChangelogDialog {

    private final Activity activity;
    private final int rawRes;
    private final int fullTitleRes;
    private final int titleRes;
    private final int okRes;
    private final int showFullRes;

    public ChangelogDialog(Activity activity, int rawRes, int fullTitleRes, int titleRes, int okRes, int showFullRes) {
        this.activity = activity;
        this.rawRes = rawRes;
        this.fullTitleRes = fullTitleRes;
        this.titleRes = titleRes;
        this.okRes = okRes;
        this.showFullRes = showFullRes;
    }

    public Dialog create() {
        final String fullLog = readLog(null);
        PrivacyDialog dialog = textDialog(readLog(installedVersion()), titleRes);
        dialog.setNegativeOption(showFullRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                textDialog(fullLog, fullTitleRes).createDialog().show();
            }
        });
        return dialog.createDialog();
    }

    private String installedVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The log with each "$ <version>" line turned into a subtitle line. With a version, the body
     * keeps only that version's section; the lines after the body are kept in any case.
     */
    private String readLog(String version) {
        StringBuilder text = new StringBuilder();
        boolean keep = true;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(rawRes)));
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.startsWith("$")) {
                    String section = trimmed.substring(1).trim();
                    keep = version == null || section.equals(version);
                    line = "_ " + section;
                } else if (trimmed.equals(PrivacyDialog.TAG_END_BODY)) {
                    keep = true;
                }
                if (keep)
                    text.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /** A PrivacyDialog that renders the given text in place of its raw resource. */
    private PrivacyDialog textDialog(final String text, int title) {
        return new PrivacyDialog(activity, rawRes, title, okRes) {
            @Override
            BufferedReader openDocument() {
                return new BufferedReader(new StringReader(text));
            }
        };
    }
}
