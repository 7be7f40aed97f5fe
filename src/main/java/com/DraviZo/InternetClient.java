/*
 * Sends game requests to an HTTP server as GET URLs and turns each reply into an integer status.
 * Each public request method checks the user id, builds a text such as "7/G=3", and passes it to
 * sendWithRetry. sendWithRetry calls doHttpGet until the result is not negative. doHttpGet adds a
 * checksum and the text to the endpoint path, reads the body through readStream and copyStream,
 * and parses an "OK." or "ERR" prefix. UserInfo is a separate Parcelable holder for a user's
 * profile.
 */
package com.DraviZo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class InternetClient {
  /**
   * Read by every doHttpGet call, so changing it redirects all later requests.
   */
  public static boolean useTestServer = false;

  /**
   * Parcels every field as one string array: numbers as decimal text, and subscribed as "1" or
   * "0".
   */
  public static class UserInfo implements Parcelable {
    public int userId;
    public int rank;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String address;
    public String zipCode;
    public int wins;
    public int losses;
    public int draws;
    public int points;
    public int coins;
    public int gems;
    public String language;
    public String country;
    public int score;
    public boolean subscribed;

    public UserInfo() {
      reset();
    }

    private void reset() {
      userId = 0;
      rank = 0;
      firstName = "";
      lastName = "";
      email = "";
      phone = "";
      zipCode = "";
      wins = 0;
      losses = 0;
      draws = 0;
      points = 0;
      coins = 0;
      gems = 0;
      language = "";
      country = "";
      score = 0;
      subscribed = false;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
      // This order is the parcel layout; the Parcel constructor must read the same slots in the
      // same order.
      parcel.writeStringArray(new String[] {
        String.valueOf(userId),
        String.valueOf(rank),
        firstName,
        lastName,
        email,
        phone,
        address,
        zipCode,
        String.valueOf(wins),
        String.valueOf(losses),
        String.valueOf(draws),
        String.valueOf(points),
        String.valueOf(coins),
        String.valueOf(gems),
        language,
        country,
        String.valueOf(score),
        subscribed ? "1" : "0"
      });
    }

    public UserInfo(Parcel parcel) {
      // The array length must equal the count written above (18), or readStringArray cannot fill
      // it.
      String[] values = new String[18];
      parcel.readStringArray(values);
      int index = 0;
      userId = Integer.parseInt(values[index++]);
      rank = Integer.parseInt(values[index++]);
      firstName = values[index++];
      lastName = values[index++];
      email = values[index++];
      phone = values[index++];
      address = values[index++];
      zipCode = values[index++];
      wins = Integer.parseInt(values[index++]);
      losses = Integer.parseInt(values[index++]);
      draws = Integer.parseInt(values[index++]);
      points = Integer.parseInt(values[index++]);
      coins = Integer.parseInt(values[index++]);
      gems = Integer.parseInt(values[index++]);
      language = values[index++];
      country = values[index++];
      score = Integer.parseInt(values[index++]);
      // Only "1" gives true; any other number gives false.
      subscribed = Integer.parseInt(values[index++]) == 1;
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
      @Override
      public UserInfo createFromParcel(Parcel parcel) {
        return new UserInfo(parcel);
      }

      @Override
      public UserInfo[] newArray(int size) {
        return new UserInfo[size];
      }
    };
  }

  /**
   * When userId is 0, returns 11 without any request. Otherwise returns 0 on OK, the server's ERR
   * number, or a negative local code.
   */
  public static int requestG05(int userId, int gameId) {
    if (userId == 0) {
      return 11;
    }

    final int result = sendWithRetry("g05", userId + "/G=" + gameId, new StringBuffer(""));

    return (result != 0 ? result : 0);
  }

  /**
   * Goes through sendRequest, so no reply payload is kept; user 7, game 3, params 1 and 2 send
   * "7/G=3;P1=1;P2=2".
   */
  public static int requestG20(int userId, int gameId, int param1, int param2) {
    if (userId == 0) {
      return 11;
    }

    final int result = sendRequest("g20", userId + "/G=" + gameId + ";P1=" + param1 + ";P2=" + param2);

    return (result != 0 ? result : 0);
  }

  /**
   * On OK, the text after "OK." is appended to the caller's buffer.
   */
  public static int requestG11(int userId, int gameId, StringBuffer response) {
    if (userId == 0) {
      return 11;
    }

    final int result = sendWithRetry("g11", userId + "/G=" + gameId, response);

    return (result != 0 ? result : 0);
  }

  /**
   * The message goes into the URL path exactly as given.
   */
  public static int requestG10(int userId, int gameId, String message) {
    if (userId == 0) {
      return 11;
    }

    final int result = sendRequest("g10", userId + "/G=" + gameId + ";M=" + message);

    return (result != 0 ? result : 0);
  }

  public static int requestG12(final int userId, final int sessionId, final String message, StringBuffer response) {
    if (userId == 0) {
      return 11;
    }

    String text = userId + "/G=" + sessionId;

    // For a null or empty message the M part is left out, so the text is just
    // "userId/G=sessionId".
    if (!TextUtils.isEmpty(message)) {
      text += ";M=" + message;
    }

    final int result = sendWithRetry("g12", text, response);

    return (result != 0 ? result : 0);
  }

  private static int sendRequest(final String path, final String text) {
    return sendWithRetry(path, text, null);
  }

  /**
   * Only negative (local) failures are retried; 0 or a server ERR code ends the loop. The pause
   * after try t is 250*(t+1) ms, so eight failures wait 250+500+…+2000 = 9000 ms in all and return
   * the last negative code.
   */
  private static int sendWithRetry(final String path, final String text, final StringBuffer response) {
    int result = 0;

    for (int tries = 0; tries < 8; tries++) {
      result = doHttpGet(path, text, response);
      if (result >= 0) {
        break;
      }
      long pause = 250 * (1 + tries);
      try {
        Thread.sleep(pause);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt(); // the sender thread's interrupt checks still see it
        // Restores the interrupt flag, stops retrying and returns the last negative result.
        break;
      }
    }

    return result;
  }

  private static int doHttpGet(final String path, final String text, final StringBuffer response) {
    int result;
    HttpURLConnection connection = null;

    try {
      // This is a JVM-wide property, so it also affects other HttpURLConnection use in the
      // process.
      System.setProperty("http.keepAlive", "false");

      String endPoint = "http://api-server.example/brisca/" + path;

      if (useTestServer) {
        endPoint = "http://api-server.example:8080/brisca/" + path;
      }

      // Build the path
      if (!TextUtils.isEmpty(text)) {
        // Gives base + path + "/" + checksum(text) + "/" + text; with an empty text only base +
        // path is requested.
        endPoint += "/" + DeviceUtils.checksum(text) + "/" + text;
      }

      final URL url = new URL(endPoint);

      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("GET");
      connection.setDoOutput(false);
      connection.setReadTimeout(10000);
      connection.setConnectTimeout(5000);
      connection.setUseCaches(false);
      connection.connect();

      // HttpURLConnection throws IOException here for HTTP error statuses, which ends up as -2.
      final InputStream input = connection.getInputStream();

      if (input == null) {
        return -10;
      }

      // readStream returns null only if closing its buffer fails. On null or on an empty body, the
      // same stream is read once more.
      String serverResponse = readStream(input);

      if (serverResponse == null) {
        serverResponse = readStream(input);
        if (serverResponse == null) {
          return -11;
        }
      } else if (serverResponse.length() == 0) {
        serverResponse = readStream(input);
        if (serverResponse == null) {
          return -12;
        }
      }

      // A body shorter than three characters makes substring throw, and a non-numeric ERR code
      // makes parseInt throw; both end as -3. For "ERR23.x", dot is at index 5 and the result is
      // 23. For g12 only, ".x" (including the dot) is appended to the response.
      if (TextUtils.isEmpty(serverResponse)) {
        result = -4;
      } else if (serverResponse.substring(0, 3).equals("OK.")) {
        if (response != null) {
          response.append(serverResponse.substring(3));
        }
        result = 0;
      } else if (serverResponse.substring(0, 3).equals("ERR") && serverResponse.length() >= 4) {
        final int dot = serverResponse.indexOf(".", 3);
        result = Integer.parseInt(serverResponse.substring(3, (dot >= 0 ? dot : serverResponse.length())));
        if (path.equals("g12") && dot >= 0 && response != null) {
          response.append(serverResponse.substring(dot));
        }
      } else {
        // Unexpected response
        result = -5;
      }

      input.close();
    } catch (final MalformedURLException e) {
      result = -7;
    } catch (final IOException e) {
      result = -2;
    } catch (final Exception e) {
      result = -3;
    } finally {
      // Runs on the early returns as well, so the connection is always released.
      if (connection != null) {
        connection.disconnect();
      }
    }

    return result;
  }

  /**
   * Decodes the bytes with the platform default charset.
   */
  private static String readStream(final InputStream input) {
    final ByteArrayOutputStream output = new ByteArrayOutputStream();

    copyStream(input, output);

    String retString = output.toString();

    try {
      output.close();
    } catch (final IOException error) {
      retString = null;
      error.printStackTrace();
    }

    return retString;
  }

  private static void copyStream(final InputStream input, final OutputStream output) {

    try {
      final int bufferSize = 1024;
      final byte[] buffer = new byte[bufferSize];
      int len;
      // Copies 1024-byte chunks until end of stream. A failure stops the loop quietly, so partial
      // data is returned as if it were complete.
      while ((len = input.read(buffer, 0, bufferSize)) != -1) {
        output.write(buffer, 0, len);
      }
    } catch (final Exception ex) {
      // Stops copying on any read or write failure
    }
  }
}
