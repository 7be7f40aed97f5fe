/*
 * Helpers to loosen StrictMode and request the write-external-storage permission, each swallowing
 * any exception.
 */
package com.DraviZo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.StrictMode;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
	public static void relaxVmPolicy(){
		try {
			// A builder with no detections set yields a VM policy that flags nothing.
			StrictMode.setVmPolicy(
					new StrictMode.VmPolicy.Builder().build());
		}catch(Exception ex){}
	}
	public static void requestStoragePermission(Activity activity){
		try{
			// Asks for the permission only when it is not yet granted, using request code 1.
			if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
			}
		}catch(Exception ex){}
	}
}
