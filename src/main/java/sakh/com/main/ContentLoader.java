/*
 * Runs each network request on a fresh background thread and reports through OnResponseListener,
 * so callbacks fire off the caller's thread. Every request sends USER_AGENT and the cookie string
 * from BaseController. It reads only the first response line as a JSON envelope and checks its
 * error flag: when false, the first element of the content array is decoded; when true, error_text
 * goes to onError. One static Gson, built once with a custom rating deserializer, is shared by all
 * calls and exposed through getGson.
 */
package sakh.com.main;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import sakh.com.addform.FormStep;
import sakh.com.afisha.EventItem;
import sakh.com.authenticate.SakhAccount;
import sakh.com.deserializers.billboard.EventRatingDeserializer;
import sakh.com.subscribes.Subscribe;

public class ContentLoader {

 public static final String USER_AGENT = "AndroidApp";

 public static final String AUTH_ACTION = "auth_action";

 public static final String SEND_EVENT_URL = BaseController.LEGACY_API_URL + "/send_event";

 /**
  * Static, so one account is visible to every caller in the process until setUser replaces it.
  */
 private static SakhAccount mUser;

 private static final Gson mGson;

 static {
  GsonBuilder gsonBuilder = new GsonBuilder();
  gsonBuilder.registerTypeAdapter(EventItem.Rating.class, new EventRatingDeserializer());
  mGson = gsonBuilder.create();
 }

 public static SakhAccount getUser() {
  return mUser;
 }

 public static void setUser(SakhAccount user) {
  mUser = user;
 }

 /**
  * getSubscribes reaches the ArrayList overload, while removeAttachment (a String id) and
  * getAddForm (a FormStep) reach the Object overload; onNotConnected covers any exception in
  * getAddForm and getSubscribes.
  */
 public interface OnResponseListener {

  void onResponse(ArrayList<?> content);
  void onResponse(Object content);
  void onError(String errorText);
  void onNotConnected();
 }

 public static Gson getGson() {
  return mGson;
 }

 /**
  * Sends a GET to the given URL and reports the id of the first content item as a string; unlike
  * the other loaders, exceptions go to onError with the exception message, which may be null.
  */
 public static void removeAttachment(final String url, final OnResponseListener onResponseListener) {
  Thread thread = new Thread(new Runnable() {
   @Override
   public void run() {
    try {
     URL requestUrl = new URL(url);
     HttpsURLConnection conn = (HttpsURLConnection) requestUrl.openConnection();
     conn.setRequestProperty("User-Agent", USER_AGENT);
     conn.setRequestProperty("Cookie", BaseController.getCookieString());
     conn.connect();
     // Only the first line is parsed, so the whole JSON must arrive on one line; an empty stream
     // gives a null object, which then throws below and lands in the catch block.
     BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
     JsonObject jsonResponse;
     try {
      jsonResponse = mGson.fromJson(in.readLine(), JsonObject.class);
     } finally {
      in.close();
     }
     String id;
     if (!jsonResponse.get("error").getAsBoolean()) {
      JsonObject attachment = jsonResponse.getAsJsonArray("content").get(0).getAsJsonObject();
      id = attachment.getAsJsonPrimitive("id").getAsString();
      onResponseListener.onResponse(id);
     } else {
      String errorText = jsonResponse.get("error_text").getAsString();
      onResponseListener.onError(errorText);
     }
    } catch (Exception e) {
     e.printStackTrace();
     onResponseListener.onError(e.getMessage());
    }
   }
  });
  thread.start();
 }

 public static void getAddForm(final String url, final OnResponseListener onResponseListener) {
  // Without a listener there is nobody to report to, so no request is made.
  if (onResponseListener == null) return;
  Thread thread = new Thread(new Runnable() {
   @Override
   public void run() {
    try {
     URL requestUrl = new URL(url);
     HttpsURLConnection conn = (HttpsURLConnection) requestUrl.openConnection();
     conn.setRequestProperty("User-Agent", USER_AGENT);
     conn.setRequestProperty("Cookie", BaseController.getCookieString());
     conn.connect();
     BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
     JsonObject jsonResponse;
     try {
      jsonResponse = mGson.fromJson(in.readLine(), JsonObject.class);
     } finally {
      in.close();
     }
     if (!jsonResponse.get("error").getAsBoolean()) {
      JsonElement jsonElement = jsonResponse.getAsJsonArray("content").get(0);
      FormStep step = mGson.fromJson(jsonElement, FormStep.class);
      onResponseListener.onResponse(step);
     } else {
      String errorText = jsonResponse.get("error_text").getAsString();
      onResponseListener.onError(errorText);
     }
    } catch (Exception e) {
     e.printStackTrace();
     onResponseListener.onNotConnected();
    }
   }
  });
  thread.start();
 }

 public static void getSubscribes(final String url, final OnResponseListener onResponseListener) {
  if (onResponseListener == null) return;
  Thread thread = new Thread(new Runnable() {
   @Override
   public void run() {
    try {
     // The argument is appended to the subscribes path, not used as a full URL.
     URL requestUrl = new URL(BaseController.LEGACY_API_URL + "/subscribes/" + url);
     HttpsURLConnection conn = (HttpsURLConnection) requestUrl.openConnection();
     conn.setRequestProperty("User-Agent", USER_AGENT);
     conn.setRequestProperty("Cookie", BaseController.getCookieString());
     conn.connect();
     BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
     JsonObject jsonResponse;
     try {
      jsonResponse = mGson.fromJson(in.readLine(), JsonObject.class);
     } finally {
      in.close();
     }
     if (!jsonResponse.get("error").getAsBoolean()) {
      JsonElement jsonElement = jsonResponse.getAsJsonArray("content").get(0);
      // The cast assumes the first content element is an object holding a subscribes array.
      JsonArray subscribesJsonArray = ((JsonObject) jsonElement).getAsJsonArray("subscribes");
      // TypeToken keeps the generic element type so Gson builds Subscribe objects rather than
      // maps.
      ArrayList<Subscribe> subscribes = mGson.fromJson(subscribesJsonArray, new TypeToken<ArrayList<Subscribe>>() {
      }.getType());
      onResponseListener.onResponse(subscribes);
     } else {
      String errorText = jsonResponse.get("error_text").getAsString();
      onResponseListener.onError(errorText);
     }
    } catch (Exception e) {
     e.printStackTrace();
     onResponseListener.onNotConnected();
    }
   }
  });
  thread.start();
 }

 /**
  * The response body is closed unread and failures are only printed, so callers get no result.
  */
 public static void removeSubscribe(final String id) {
  Thread thread = new Thread(() -> {
   try {
    URL requestUrl = new URL(BaseController.LEGACY_API_URL + "/subscribes/del/" + id);
    HttpsURLConnection conn = (HttpsURLConnection) requestUrl.openConnection();
    conn.setRequestProperty("User-Agent", USER_AGENT);
    conn.setRequestProperty("Cookie", BaseController.getCookieString());
    conn.connect();
    conn.getInputStream().close();
   } catch (Exception e) {
    e.printStackTrace();
   }
  });
  thread.start();
 }
}
