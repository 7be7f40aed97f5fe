/*
 * Static helpers for an Android app: screen size and tablet checks, locale and device identity,
 * tagged-string parsing, reversible character encodings, yyyymmdd date integers, resource-array
 * lookups and toasts. The encoding helpers chain together: encrypt/decrypt use
 * encodeChars/decodeChars, and addChecksum/removeChecksum wrap the result with checksum.
 * storeTodayValue and readStoredValue use that whole chain to persist today's date, bound to the
 * device ID and package name, in shared preferences. Only tabletFlag holds state; it caches the
 * first isTablet answer for the life of the process.
 */
package com.DraviZo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class DeviceUtils
{
	/**
	 * On API 13 and later the size comes from Display.getSize; older versions fall back to the
	 * deprecated getHeight.
	 */
	public static int getScreenHeight(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int height = 0;
		Display display = wm.getDefaultDisplay();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
		    Point size = new Point();
		    display.getSize(size);
		    height = size.y;
		}
		else
		{
		    height = display.getHeight();
		}
		return height;
	}
	public static int getScreenWidth(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = 0;
		Display display = wm.getDefaultDisplay();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		}
		else
		{
		    width = display.getWidth();
		}
		return width;
	}
	/**
	 * The context must be an Activity, because the cast below is reached whenever the layout size
	 * is large or xlarge.
	 */
	private static boolean isLargeScreen(Context context)
	{
	    int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    boolean isLarge =(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
	                     (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    if (isLarge)
	    {
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics); 

	    	int density = metrics.densityDpi;
	    	// ldpi = 120
	    	// mdpi = 160
	    	// hdpi = 240
	    	// xhdpi = 320
	    	// xxhdpi = 480
	    	// xxxhdpi = 640
	    	if ((density == DisplayMetrics.DENSITY_MEDIUM)
	    		|| (density == DisplayMetrics.DENSITY_HIGH)
	    		|| (density == DisplayMetrics.DENSITY_TV)
	    		|| (density == DisplayMetrics.DENSITY_XHIGH))
	    		return true;
	    }
	    return false;
	}
	/**
	 * The sum starts at 13 and adds each printable ASCII character (32–126) twice: once by its
	 * code and once by a value picked from code mod 3. For "AB": 13+65+66=144, then A (65%3=2)
	 * adds 3 and B (66%3=0) adds 66%77=66, giving 213; the result is reduced mod 99999.
	 */
	public static int checksum(String data)
	{
		char chr;
		long cs = 13;
		if (TextUtils.isEmpty(data))
			return 0;
		int l = data.length();
		int n=0;
		for (int x=0; x<l; x++)
		{
			chr = data.charAt(x);
			if ((chr>=32) && (chr<127))
			{
				n = chr;
				cs+=n;
			}
		}
		for (int x=0; x<l; x++)
		{
			chr = data.charAt(x);
			if ((chr>=32) && (chr<127))
			{
				n=0;
				if (chr%3==0)
					n = chr%77;
				else if (chr%3==1)
					n = chr%29;
				else
					n=3;
				cs+=n;
			}
		}
		return (int)(cs%99999);
	}
	/**
	 * Reads the integer right after the first occurrence of tag and up to the next ';', or the
	 * next '|' only if no ';' follows. For "x=5;y=7" with tag "y=" it returns 7; a missing tag or
	 * unparsable text gives 0.
	 */
	public static int extractIntAfter(String data, String tag)
	{
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(tag))
			return 0;
		int x = data.indexOf(tag);
		int v = 0;
		if (x>=0)
		{
			x+=tag.length();
			int xend;
			xend = data.indexOf(";", x);
			if (xend<0)
				xend = data.indexOf("|", x);
			String s;
			if (xend>=0)
				s = data.substring(x, xend);
			else
				s = data.substring(x);
			try
			{
				v = Integer.parseInt(s);
			}
			catch(Exception e)
			{
				
			}
		}
		return v;
	}
	public static String extractStringAfter(String data, String tag)
	{
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(tag))
			return "";
		int x = data.indexOf(tag);
		if (x<0)
			return "";
		// Returns everything after the first occurrence of tag, not just up to a separator.
		String v = data.substring(x+tag.length());
		if (v==null) v = "";
		return v;
	}
	/**
	 * Each dot-separated item of one character is taken literally, and items of two or more
	 * characters are parsed as a char code. So "a.46.b" becomes "a.b". An item that fails to parse
	 * stays '?', and empty items give char 0, which is dropped.
	 */
	public static String decodeDottedString(String data)
	{
		if ((data==null) || (data.length()==0))
			return "";
		StringBuffer sb = new StringBuffer();
		try
		{
			String[] items = data.split("\\.");
			for (int i=0; i<items.length; i++)
			{
				String s = items[i];
				char c = '?';
				try
				{
					if (s.length()==1)
						c = s.charAt(0);
					else if (s.length()>=2)
						c = (char)Integer.parseInt(s);
					else
						c = (char)0;
				}
				catch(Exception e)
				{
				}
				if (c==0) continue;
				sb.append(c);
			}
		}
		catch(Exception e)
		{
			
		}
		return sb.toString();
	}
	/**
	 * Letters and digits are kept as they are, and every other char becomes its decimal code, with
	 * items joined by dots. "a.b" becomes "a.46.b", which decodeDottedString turns back into the
	 * input.
	 */
	public static String encodeDottedString(String data)
	{
		if ((data==null) || (data.length()==0))
			return "";
		StringBuffer sb = new StringBuffer();

		try
		{
			char c;
			for (int i=0; i<data.length(); i++)
			{
				if (i>0)
					sb.append(".");
				c = data.charAt(i);
				if (((c>='0') && (c<='9')) 
					|| ((c>='a') && (c<='z'))
					|| ((c>='A') && (c<='Z')))
					sb.append(c);
				else
					sb.append(((int)c)+"");
			}
		}
		catch(Exception e)
		{
			
		}
		return sb.toString();
	}
	public static String getTimeUntilMidnight()
	{
		Time t = new Time(Time.getCurrentTimezone());
		t.setToNow();
		int h = t.hour;
		int m = t.minute;
		int s = t.second;
		// Seconds left in the local day; at 23:30:15 this is 86400-84615=1785, formatted as
		// "00:29:45". At exactly midnight it gives "24:00:00".
		int total = 60*60*24; // secs
		total-=(h*60*60+m*60+s);
		int timeLeft = total;

		int seconds = timeLeft % 60;
		int minutes = (timeLeft / 60) % 60;
		int hours = timeLeft / 3600;

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
	/**
	 * With a key, the result comes from decodeChars applied to the raw input s, so the
	 * Base64-decoded text is dropped. Without a key, the result is plain Base64 decoding.
	 */
	public static String decrypt(String s, String key)
	{
	    if (TextUtils.isEmpty(s)) {
			return "";
		}
	    String r = s;
	    if (Build.VERSION.SDK_INT>=8)
	    	r = new String(Base64.decode(s, Base64.DEFAULT));
	    
	    if (!TextUtils.isEmpty(key))
	    {
	    	StringBuilder sb2 = new StringBuilder();
	    	decodeChars(s, r, key, sb2);
	    	r = sb2.toString();
	    }
		return r;
	}
	/**
	 * Likewise, with a key the output is encodeChars of the original text and the Base64 form is
	 * discarded.
	 */
	public static String encrypt(String s, String key)
	{
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		
		String r = s;
		if (Build.VERSION.SDK_INT>=8)
			r = Base64.encodeToString(r.getBytes(), Base64.DEFAULT);

		if (!TextUtils.isEmpty(key))
		{
			StringBuilder sb2 = new StringBuilder();
			encodeChars(s, r, key, sb2);
			r = sb2.toString();
		}
		return r;
	}

	public static void showToastFromResource(final Activity activity, int id)
	{
		String s = activity.getResources().getString(id);
		showToast(activity, s);
	}
	/**
	 * Posting to the UI thread lets callers on any thread show the toast.
	 */
	public static void showToast(final Activity activity, final String s)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Maps the default locale language to 1–7 (en, es, pt, ca, eu, gl, tr) and anything else to 0.
	 */
	public static int getLanguageIndex()
	{
		int language = 0;
		String lang = DeviceUtils.getLanguage2();
		if (lang.equalsIgnoreCase("en"))
			language = 1;
		else if (lang.equalsIgnoreCase("es"))
			language = 2;
		else if (lang.equalsIgnoreCase("pt"))
			language = 3;
		else if (lang.equalsIgnoreCase("ca"))
			language = 4;
		else if (lang.equalsIgnoreCase("eu"))
			language = 5;
		else if (lang.equalsIgnoreCase("gl"))
			language = 6;
		else if (lang.equalsIgnoreCase("tr"))
			language = 7;
		return language;
	}
	public static String getLanguage2()
	{
		return Locale.getDefault().getLanguage();
	}
	/**
	 * The prefix is "13" followed by seven digits, each the length mod 10 of a Build string, so a
	 * MODEL of length 12 contributes 2. The UUID's two halves are the hash of that prefix and the
	 * hash of a Build field's value.
	 */
	public static String getDeviceId()
	{
		String formatedDeviceId = "13"
			+ (Build.CPU_ABI.length()%10)
			+ (Build.BOARD.length()%10)
			+ (Build.BRAND.length()%10)
			+ (Build.DEVICE.length()%10)
			+ (Build.MANUFACTURER.length()%10)
			+ (Build.MODEL.length()%10)
			+ (Build.PRODUCT.length()%10);
		try
		{
			// The Build field name is formed by dropping the dots and lowering each remaining
			// character code by one, then read by reflection.
			String field = "T.F.S.J.B.M";
			String rf = "";
			for (int i=0; i<field.length(); i++)
			{
				char cf = field.charAt(i);
				if (cf=='.')
					continue;
				else
					cf-=1;
				rf+=""+cf;
			}
			Field field0 = Build.class.getField(rf);
			String fval = field0.get(null).toString();
			UUID deviceUuid = new UUID(formatedDeviceId.hashCode(), fval.hashCode());
			return deviceUuid.toString();
		}
		catch(Exception ex) {
		}

		// If the reflective lookup fails, the second half is built from the current time. The ID
		// then differs on every call, and readStoredValue's device match fails.
		return new UUID((""+formatedDeviceId).hashCode(), ("kkkk"+System.currentTimeMillis()).hashCode()).toString();
	}
	/**
	 * True for language indexes 2, 4, 5 and 6 (es, ca, eu, gl).
	 */
	public static boolean isRegionalLanguage()
	{
		int lang = DeviceUtils.getLanguageIndex();
		return ((lang==2) || (lang==4)
			|| (lang==5) || (lang==6));		
	}
	/**
	 * Holds -1 until the first isTablet call, then 1 or 0; later calls reuse it even if the
	 * configuration changes.
	 */
	private static int tabletFlag = -1;
	public static boolean isTablet(Activity act)
	{
		boolean tablet = false;
		if (tabletFlag==-1)
		{
			if (isLargeScreen(act))
			{
				DisplayMetrics metrics = new DisplayMetrics();
				act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// Diagonal in inches from pixels over dpi per axis. For example, 1600×1000 px at
				// 200 dpi is 8×5 in, and sqrt(64+25)≈9.43 > 5.5, so it counts as a tablet.
				double x = Math.pow(metrics.widthPixels/metrics.xdpi, 2);
				double y = Math.pow(metrics.heightPixels/metrics.ydpi, 2);
				double screenInches = Math.sqrt(x+y);  // inches
				if (screenInches>5.5)
					tablet = true;
			}
			tabletFlag = tablet ? 1 : 0;
		}
		else
			tablet = (tabletFlag==1);
		return tablet;
	}
	/**
	 * Returns the stored yyyymmdd int only when the checksum verifies and the decrypted record has
	 * exactly three '|' fields that match this device ID and package. Any mismatch or exception
	 * gives 0.
	 */
	public static int readStoredValue(Activity mainActivity)
	{
		int lastShown = 0;
		try{
			SharedPreferences sp = mainActivity.getSharedPreferences("qzlib1", 0);
			String sval = sp.getString("qzq190508", "");
			if (!TextUtils.isEmpty(sval))
			{
				sval = removeChecksum(sval);
				sval = DeviceUtils.decrypt(sval, AdsManager.keyPrefs);
				String[] values = sval.split("\\|");
				if ((values.length==3)
					&& values[0].equals(DeviceUtils.getDeviceId())
					&& values[1].equals(mainActivity.getPackageName()))
				{
					lastShown = Integer.parseInt(values[2]);
				}
			}
		}catch(Exception ex)
		{
			lastShown = 0;
		}
		return lastShown;
	}
	/**
	 * Writes checksum + "." + encrypt("deviceId|package|yyyymmdd") under the same preference name
	 * and key that readStoredValue reads. Failures are swallowed.
	 */
	public static void storeTodayValue(Activity mainActivity)
	{
		try{
			int today = DeviceUtils.getTodayDateInt();
			String sval = DeviceUtils.getDeviceId() + "|" + mainActivity.getPackageName()
				+ "|" + today;
			sval = DeviceUtils.encrypt(sval, AdsManager.keyPrefs);
			sval = DeviceUtils.addChecksum(sval);
	
			SharedPreferences sp = mainActivity.getSharedPreferences("qzlib1", 0);
			SharedPreferences.Editor spe = sp.edit();
			spe.putString("qzq190508", sval);
			spe.commit();
		}catch(Throwable ex)
		{

		}
	}
	public static String trimChars(String s, String charList)
	{
		if (TextUtils.isEmpty(s))
			return "";
		String r = new String(s);
		// strip leading and trailing chars that are listed or outside 32..1000
		while ((r.length()>0) && ((charList.indexOf(r.charAt(0))>=0)
			|| (r.charAt(0)<32) || (r.charAt(0)>1000)))
			r = r.substring(1);
		// Trailing characters are stripped by the same rule as leading ones, so a string made only
		// of such characters becomes "".
		while ((r.length()>0) && ((charList.indexOf(r.charAt(r.length()-1))>=0)
			|| (r.charAt(r.length()-1)<32) || (r.charAt(r.length()-1)>1000)))
			r = r.substring(0, r.length()-1);
		return r;
	}
	/**
	 * Parses the entry at idx as an int; an out-of-range idx gives 0, and a non-numeric entry
	 * throws.
	 */
	public static int getIntFromArray(Context ctx, int idx, int resArray)
	{
		CharSequence[] cs = ctx.getResources().getTextArray(resArray);
		int r = 0;
		if ((idx>=0) && (idx<cs.length))
			r = Integer.parseInt(cs[idx].toString());
		return r;
	}
	/**
	 * Treats the two arrays as parallel: it returns the text at the first index whose parsed value
	 * equals val, or "" if none does.
	 */
	public static String getTextForValue(Context ctx, int val, int resText, int resValue)
	{
		CharSequence[] csv = ctx.getResources().getTextArray(resValue);
		CharSequence[] cst = ctx.getResources().getTextArray(resText);
		String r = "";
		int v;
		for (int i=0; i<csv.length; i++)
		{
			v = Integer.parseInt(csv[i].toString());
			if (v==val)
			{
				r = cst[i].toString();
				break;
			}
		}
		return r;
	}
	public static int getIndexForValue(Context ctx, int val, int resValue)
	{
		CharSequence[] csv = ctx.getResources().getTextArray(resValue);
		int v;
		for (int i=0; i<csv.length; i++)
		{
			v = Integer.parseInt(csv[i].toString());
			if (v==val)
				return i;
		}
		return -1;
	}
	/**
	 * The checksum covers only the text after the dot, which is what removeChecksum recomputes.
	 */
	public static String addChecksum(String s)
	{
		if (s==null)
			return null;

		return ""+checksum(s)+"."+s;
	}
	/**
	 * Splits at the first dot and returns the tail only when the leading number equals
	 * checksum(tail). For example, "213.AB" returns "AB", and null is returned for empty input, a
	 * missing dot or a mismatch.
	 */
	public static String removeChecksum(String s)
	{
		try{
			if (TextUtils.isEmpty(s))
				return null;
	
			int d = s.indexOf('.');
			if (d<0)
				return null;
			String r = s.substring(d+1);
			int c1 = Integer.parseInt(s.substring(0, d));
	
			int c2 = checksum(r);
			if (c1 != c2)
				return null;
	
			return r;
		}catch(Exception ex){
			return null;
		}
	}
	public static int toDateInt(Time t)
	{
		// Time.month is zero-based, hence +1: month index 2 and day 5 give a value ending in 0305.
		int v = t.year*10000+(t.month+1)*100+t.monthDay;
		return v;
	}
	public static int getTodayDateInt()
	{
		Time t = new Time(Time.getCurrentTimezone());
		t.setToNow();
		return toDateInt(t);
	}
	/**
	 * Inverse of toDateInt; 0 means no date and returns null. normalize lets out-of-range parts
	 * roll over.
	 */
	public static Time toTime(int date)
	{
		if (date==0) return null;

		try
		{
			int d = date%100;
			int m = (date/100)%100;
			int y = date/10000;
			Time t = new Time(Time.getCurrentTimezone());
			t.set(d, m-1, y);
			t.normalize(false);
			return t;
		}
		catch(Exception e)
		{
			e.getLocalizedMessage();
		}
		return null;
	}
	/**
	 * Days are added first, then months, then years, so the order can change results at month
	 * ends. An input of 0 returns 0.
	 */
	public static int addToDate(int date, int d, int m, int y)
	{
		Time t = toTime(date);
		if (t!=null)
		{
			Calendar c = new GregorianCalendar(t.year, t.month, t.monthDay);
			if (d!=0)
				c.add(Calendar.DATE, d);
			if (m!=0)
				c.add(Calendar.MONTH, m);
			if (y!=0)
				c.add(Calendar.YEAR, y);
			t = new Time(Time.getCurrentTimezone());
			t.set(c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
			t.normalize(false);
			date = toDateInt(t);
		}
		else
			date = 0;

		return date;
	}
	/**
	 * Goes through a yyyy-MM-dd parse to get a Date, then prints day and short month name in the
	 * default locale, for example "5 Mar".
	 */
	public static String formatDate(int date)
	{
		Time t = toTime(date);
		if (t==null)
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try
		{
			d = sdf.parse(String.format("%04d-%02d-%02d", t.year, t.month+1, t.monthDay));
		}catch(Exception ex)
		{
			return "";
		}
		sdf = new SimpleDateFormat("d MMM");
		return sdf.format(d);
	}
	/**
	 * D, E and F are filler and are removed; A, B and C are separators. Items alternately subtract
	 * k1 (even positions) and k2 (odd), and non-positive results are skipped.
	 */
	private static void decodeChars(String s, String r, String key, StringBuilder sb2) 
	{
		int k = 0;
		for (int x=0; x<key.length(); x++)
			k+=(int)key.charAt(x);
		// For key "ab" the sum is 195, so k1=37+10=47 and k2=13+0=13. encodeChars derives the same
		// pair.
		int k1 = 37 + k % 37;
		int k2 = 13 + k % 13;

		for (int x=0; x<=2; x++)  // D E F
			s = s.replaceAll(""+(char)('D'+x), "");
		for (int x=0; x<=1; x++) // B C
			s = s.replaceAll(""+(char)('B'+x), ""+(char)('A'));

		String[] items = s.split("A");

		int k1f = k1;
		for (int i=0; i<items.length; i++)
		{
			if ((i%2)==1)
				k1f = k2;
			else
				k1f = k1;
			try
			{
				int n = Integer.parseInt(items[i])-k1f;
				if (n>0)
				{
					char c = (char)n;

					sb2.append(c);
				}
			}catch(Exception e){}
		}
	}
	private static void encodeChars(String s, String r, String key, StringBuilder sb2) 
	{
		Random rnd = new Random();
		int k = 0;
		for (int x=0; x<key.length(); x++)
			k+=(int)key.charAt(x);
		int k1 = 37 + k % 37;
		int k2 = 13 + k % 13;

		int k1f = k1;
		for (int i=0; i<s.length(); i++)
		{
			if (i>0)
			{
				// A random separator from A–C, which decodeChars normalises to A.
				sb2.append((char)((int)'A'+rnd.nextInt(3)));  // 65-67
			}
			if ((i%2)==1)
				k1f = k2;
			else
				k1f = k1;

			// For key "ab", "Hi" becomes "119", a separator, then "118".
			sb2.append("" + (k1f + (int)s.charAt(i)));
		}

		int l = sb2.length();
		// fill
		int tofill = l/3 + rnd.nextInt(l/2);
		if ((sb2.length()+tofill)%2!=0) // odd
			tofill++;
		for (int i=0; i<tofill; i++)
		{
			sb2.insert(rnd.nextInt(sb2.length()), (char)((int)'D'+rnd.nextInt(3)));  // 68-70
		}
	}
	/**
	 * Returns 0 if the app's own package info cannot be found.
	 */
	public static int getVersionCode(Context context)
	{
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
	public static boolean isPackageInstalled(Context ctx, String packagename) {
	    PackageManager pm = ctx.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
}
