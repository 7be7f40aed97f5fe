package com.DraviZo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Cookies Consent dialog.
 * <p>
 * Asks users whether their data may be used to tailor ads and stores the choice in the
 * "EUCookiesConsent" preferences.
 */
public class CookiesConsentDialog {
  private int layoutId = 0;
  private int messageViewId = 0;
  private int acceptButtonId = 0;
  private int rejectButtonId = 0;
  private int closeButtonId = 0;
  public static boolean debugLogging = false;

  private boolean consentGiven = false;
  private int themeId = 0;

  private String exitText = "";
  private String backText = "";
  private String acceptText = "";
  private String rejectText = "";
  private String title = "";
  private String privacyUrl;
  private String privacyHtmlTemplate = "";
  private String messageHtmlTemplate = "";
  private Activity activity;
  private ConsentCallback callback = null;

  public CookiesConsentDialog(final Activity activity, int layoutId, int messageViewId, int acceptButtonId, int rejectButtonId, int closeButtonId) {
    this.activity = activity;
    this.layoutId = layoutId;
    this.messageViewId = messageViewId;
    this.acceptButtonId = acceptButtonId;
    this.rejectButtonId = rejectButtonId;
    this.closeButtonId = closeButtonId;

    boolean isEsp = isSpanishLanguage();
    exitText = (isEsp ? "Cerrar App" : "Exit App");
    backText = (isEsp ? "<- Volver" : "<- Back");

    acceptText = (isEsp ? "Si, continuar mostrando anuncios relevantes" : "Yes, continue to see relevant ads");
    rejectText = (isEsp ? "No, mostrar anuncios menos relevantes" : "No, see ads that are less relevant");
    title = (isEsp ? "Anuncios y cookies" : "Ads and cookies");
    privacyHtmlTemplate = (isEsp
            ? "<a href='%1$s'>Más información de como Northwind Studio y nuestros proveedores"
                          + " de publicidad recogen y usan los datos"
            : "<a href='%1$s'>Learn how Northwind Studio and our partners collect and use data");
    messageHtmlTemplate = (isEsp
            ? "Nos tomamos en serio su privacidad y seguridad de datos."
                          + " Mantenemos esta app <u>gratis</u> mostrando anuncios."
                          + "<br><br><b>¿Podemos continuar usando sus datos para adaptar anuncios para usted?</b>"
                          + "<br><br>Puede cambiar esta opción en cualquier momento desde las opciones de configuración."
                          + " Continuando se aceptan los términos de uso de la aplicación así como la política de privacidad.  %1$s"
            : "We take care about your privacy and data security."
                          + " We keep this app <u>free</u> by showing ads."
                          + "<br><br><b>Can we continue to use your data to tailor ads for you?</b>"
                          + "<br><br>You can change your choice anytime from the Settings option."
                          + " By continuing, you consent the terms of service and the privacy policy.  %1$s");
  }

  /**
   * Considers whether no relevant ads can be displayed in this activity.
   *
   * @param activity
   *            The Activity context.
   *
   * @return True if the user chose to see only ads that are less relevant.
   */
  public static boolean hasNoRelevantAds(Activity activity) {
    SharedPreferences preferences = activity.getSharedPreferences("EUCookiesConsent", Context.MODE_PRIVATE);
    return preferences.getBoolean("setNoRelevantAds", false);
  }

  /**
   * Builds the message for the privacy options Dialog.
   */
  private Spanned buildMessage() {
    String ahref = String.format(privacyHtmlTemplate, (privacyUrl != null ? privacyUrl : "http://www.google.com/policies/privacy/partners/"));
    return Html.fromHtml(String.format(messageHtmlTemplate, ahref));
  }

  /**
   * Considers whether privacy infobox for ads must be shown to the user: it is EU resident and have
   * not chosen yet his option to see generic ads or not.
   *
   * @return True if privacy consent must be obtained.
   */
  private boolean isFirstRunInEu() {
    SharedPreferences preferences = activity.getSharedPreferences("EUCookiesConsent", Context.MODE_PRIVATE);
    return (preferences.getBoolean("isFirstRun", true) && isEuUser(activity));
  }

  /**
   * Indicates if the user is located in the EU, using the sim card, network and time zone.
   *
   * @return True if the user is surely located in the EU, or the chances the user was not located
   *         in the EU are not negligible (safe default).
   */
  public static boolean isEuUser(Activity activity) {
    boolean safeDefaultResult = true;
    try {
      TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      // Sim country
      String iso = tm.getSimCountryIso();
      if (iso != null && iso.length() == 2) {
        if (EuCountry.isEuCountry(iso.toUpperCase())) {
          if (debugLogging) {
            Log.v("CookiesConsentDialog.isEU", "is EU User (sim)");
          }
          return true;
        }
      }
      safeDefaultResult = false;
    } catch (Exception e) {
    }

    try {
      TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      // Network country
      if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
        String iso = tm.getNetworkCountryIso();
        if (iso != null && iso.length() == 2) {
          if (EuCountry.isEuCountry(iso.toUpperCase())) {
            if (debugLogging) {
              Log.v("CookiesConsentDialog.isEU", "is EU User (network)");
            }
            return true;
          }
        }
      }
    } catch (Exception e) {
      safeDefaultResult = true;
    }

    try {
      String id = TimeZone.getDefault().getID().toLowerCase();
      if (id.length() >= 10) {
        if (id.contains("euro")) {
          if (debugLogging) {
            Log.v("CookiesConsentDialog.isEU", "is EU User (time)");
          }
          return true;
        }
      } else {
        safeDefaultResult = true;
      }
    } catch (Exception e) {
      safeDefaultResult = true;
    }

    if (safeDefaultResult) {
      if (debugLogging) {
        Log.v("CookiesConsentDialog.isEU", "is EU User (err)");
      }
      return true;
    }

    return false;
  }

  /**
   * Indicates if the active language is one for which the texts are shown in Spanish
   * (es, ca, eu, gl).
   *
   * @return True if so, false otherwise.
   */
  private static boolean isSpanishLanguage() {
    String lang = Locale.getDefault().getLanguage();
    return (lang.equalsIgnoreCase("es") || lang.equalsIgnoreCase("ca") || lang.equalsIgnoreCase("eu") || lang.equalsIgnoreCase("gl"));
  }

  /**
   * Saves the user's choice about using relevant ads.
   *
   * @param wantsNoRelevantAds
   *            True to only display generic ads.
   */
  private void saveConsent(boolean wantsNoRelevantAds) {
    SharedPreferences preferences;
    preferences = activity.getSharedPreferences("EUCookiesConsent", Context.MODE_PRIVATE);
    preferences.edit().putBoolean("isFirstRun", false).putBoolean("setNoRelevantAds", wantsNoRelevantAds).apply();
  }

  /**
   * Shows the infobox and asks if the user wants to see ads with cookies or not.
   *
   * @param showCloseApp
   *            True to make the close button exit the app instead of going back.
   */
  private void showDialog(boolean showCloseApp) {
    final Activity activ = this.activity;
    final Dialog dialog = new Dialog(activ, themeId);
    dialog.setContentView(this.layoutId);
    dialog.setTitle(title);

    ((TextView)dialog.findViewById(this.messageViewId)).setText(buildMessage());
    ((TextView)dialog.findViewById(this.messageViewId)).setMovementMethod(LinkMovementMethod.getInstance());
    ((Button)dialog.findViewById(this.acceptButtonId)).setText(acceptText);
    ((Button)dialog.findViewById(this.rejectButtonId)).setText(rejectText);
    if(showCloseApp) {
      ((Button)dialog.findViewById(this.closeButtonId)).setText(exitText);
      // The first-run choice is required: back and taps outside do not close the dialog.
      dialog.setCancelable(false);
    } else {
      ((Button)dialog.findViewById(this.closeButtonId)).setText(backText);
    }

    ((Button) dialog.findViewById(this.acceptButtonId)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveConsent(false);
        dialog.dismiss();
      }
    });

    ((Button) dialog.findViewById(this.rejectButtonId)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveConsent(true);
        dialog.dismiss();
      }
    });

    if(showCloseApp) {
      ((Button) dialog.findViewById(this.closeButtonId)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          activ.finish();
        }
      });
    } else {
      ((Button) dialog.findViewById(this.closeButtonId)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
    }

    dialog.show();
  }


  // PUBLIC
  // ================================================================================================


  /**
   * Sets the URL of the privacy link shown in the dialog.
   *
   * @param privacyUrl
   *            The privacy URL to link.
   *
   * @return This element to continue with calls.
   */
  public CookiesConsentDialog setPrivacyUrl(String privacyUrl) {
    this.privacyUrl = privacyUrl;
    return this;
  }

  /**
   * Stores a theme id for the dialog.
   *
   * @param id
   *            Theme id to store.
   *
   * @return This element to continue with calls.
   */
  public CookiesConsentDialog setThemeId(int id) {
    this.themeId = id;
    return this;
  }

  /**
   * Shows the dialog to select privacy options.
   *
   */
  public void show() {
    showDialog(false);
  }

  /**
   * Shows the infobox if the user is EU resident and have not chosen yet his option to see generic
   * ads or not.
   *
   * @return True if the infobox was shown.
   */
  public boolean showIfRequired() {
    if (this.isFirstRunInEu()) {
      showDialog(true);
      return true;
    }
    return false;
  }

  public interface ConsentCallback {
  }

  private static enum EuCountry {
    AT, // Austria
    BE, // Belgium
    BG, // Bulgaria
    HR, // Croatia
    CY, // Cyprus
    CZ, // Czech Republic
    DK, // Denmark
    EE, // Estonia
    FI, // Finland
    FR, // France
    DE, // Germany
    GR, // Greece
    HU, // Hungary
    IE, // Ireland
    IT, // Italy
    LV, // Latvia
    LT, // Lithuania
    LU, // Luxembourg
    MT, // Malta
    NL, // Netherlands
    PL, // Poland
    PT, // Portugal
    RO, // Romania
    SK, // Slovakia
    SI, // Slovenia
    ES, // Spain
    SE, // Sweden
    GB, // United Kingdom
    GF, // French Guiana
    PF, // French Polynesia
    TF, // French Southern Territories
    EL, // Greece
    UK, // United Kingdom
    ME, // Montenegro
    IS, // Iceland
    AL, // Albania
    RS, // Serbia
    TR, // Turkey
    MK, // Macedonia
    ;

    public static boolean isEuCountry(String name) {
      for (EuCountry euCountry : EuCountry.values()) {
        if (euCountry.name().equalsIgnoreCase(name)) {
          return true;
        }
      }
      return false;
    }
  }
}
