/*
 * Builds a plain-text share intent whose subject is the titleRes string and whose body is the
 * textRes string followed by the store page link for packageName, then shows it through a chooser
 * titled by chooserTitleRes.
 */
package com.DraviZo;

import android.content.Context;
import android.content.Intent;

public class ShareHelper {

    //
    // Static method
    //    
    public static void shareApp(Context ctx, int titleRes, int textRes, int chooserTitleRes, String packageName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getResources().getString(titleRes));
        String extra = ctx.getResources().getString(textRes);
        extra += "\n";
        extra += "https://play.google.com/store/apps/details?id=" + packageName + "\n"; 
        sendIntent.putExtra(Intent.EXTRA_TEXT, extra);
        ctx.startActivity(Intent.createChooser(sendIntent, ctx.getResources().getString(chooserTitleRes))); 
    }
    
} // End static helper
