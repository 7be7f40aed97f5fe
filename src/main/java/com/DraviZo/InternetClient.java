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
  public static boolean useTestServer = false;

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
      String[] values = new String[18];
      parcel.readStringArray(values);
      int value = 0;
      userId = Integer.parseInt(values[value++]);
      rank = Integer.parseInt(values[value++]);
      firstName = values[value++];
      lastName = values[value++];
      email = values[value++];
      phone = values[value++];
      address = values[value++];
      zipCode = values[value++];
      wins = Integer.parseInt(values[value++]);
      losses = Integer.parseInt(values[value++]);
      draws = Integer.parseInt(values[value++]);
      points = Integer.parseInt(values[value++]);
      coins = Integer.parseInt(values[value++]);
      gems = Integer.parseInt(values[value++]);
      language = values[value++];
      country = values[value++];
      score = Integer.parseInt(values[value++]);
      subscribed = Integer.parseInt(values[value++]) == 1;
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

  public static int requestG05(int userId, int gameId) {
    if (userId == 0) {
      return 11;
    }

    final int result = sendWithRetry("g05", userId + "/G=" + gameId, new StringBuffer(""));

    return (result != 0 ? result : 0);
  }

  public static int requestG20(int userId, int gameId, int param1, int param2) {
    if (userId == 0) {
      return 11;
    }

    final int result = sendRequest("g20", userId + "/G=" + gameId + ";P1=" + param1 + ";P2=" + param2);

    return (result != 0 ? result : 0);
  }

  public static int requestG11(int userId, int gameId, StringBuffer userInfo) {
    if (userId == 0) {
      return 11;
    }

    final int result = sendWithRetry("g11", userId + "/G=" + gameId, userInfo);

    return (result != 0 ? result : 0);
  }

  public static int requestG10(int userId, int gameId, String userInfo) {
    if (userId == 0) {
      return 11;
    }

    final int result = sendRequest("g10", userId + "/G=" + gameId + ";M=" + userInfo);

    return (result != 0 ? result : 0);
  }

  public static int requestG12(final int userId, final int sessionId, final String uriInviteCode, StringBuffer userInfo) {
    if (userId == 0) {
      return 11;
    }

    String text = userId + "/G=" + sessionId;

    if (!TextUtils.isEmpty(uriInviteCode)) {
      text += ";M=" + uriInviteCode;
    }

    final int result = sendWithRetry("g12", text, userInfo);

    return (result != 0 ? result : 0);
  }

  private static int sendRequest(final String path, final String text) {
    return sendWithRetry(path, text, null);
  }

  private static int sendWithRetry(final String path, final String text, final StringBuffer userInfo) {
    int result = 0;

    for (int tries = 0; tries < 8; tries++) {
      result = doHttpGet(path, text, userInfo);
      if (result >= 0) {
        break;
      }
      long pause = 250 * (1 + tries);
      try {
        Thread.sleep(pause);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt(); // the sender thread's interrupt checks still see it
        break;
      }
    }

    return result;
  }

  private static int doHttpGet(final String text, final String path, final StringBuffer userInfo) {
    int result;
    HttpURLConnection knownUrl = null;

    try {
      System.setProperty("http.keepAlive", "false");

      String endPoint = "http://api-server.example/brisca/" + text;

      if (useTestServer) {
        endPoint = "http://api-server.example:8080/brisca/" + text;
      }

      // Build the path
      if (!TextUtils.isEmpty(path)) {
        endPoint += "/" + DeviceUtils.checksum(path) + "/" + path;
      }

      final URL url = new URL(endPoint);

      knownUrl = (HttpURLConnection) url.openConnection();
      knownUrl.setRequestMethod("GET");
      knownUrl.setDoOutput(false);
      knownUrl.setReadTimeout(10000);
      knownUrl.setConnectTimeout(5000);
      knownUrl.setUseCaches(false);
      knownUrl.connect();

      final InputStream input = knownUrl.getInputStream();

      if (input == null) {
        return -10;
      }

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

      if (TextUtils.isEmpty(serverResponse)) {
        result = -4;
      } else if (serverResponse.substring(0, 3).equals("OK.")) {
        if (userInfo != null) {
          userInfo.append(serverResponse.substring(3));
        }
        result = 0;
      } else if (serverResponse.substring(0, 3).equals("ERR") && serverResponse.length() >= 4) {
        final int len = serverResponse.indexOf(".", 3);
        result = Integer.parseInt(serverResponse.substring(3, (len >= 0 ? len : serverResponse.length())));
        if (text.equals("g12") && len >= 0 && userInfo != null) {
          userInfo.append(serverResponse.substring(len));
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
      if (knownUrl != null) {
        knownUrl.disconnect();
      }
    }

    return result;
  }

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
      while ((len = input.read(buffer, 0, bufferSize)) != -1) {
        output.write(buffer, 0, len);
      }
    } catch (final Exception ex) {
      // Stops copying on any read or write failure
    }
  }
}
