/*
 * Keeps a tracking-disabled flag. setTrackingDisabled persists a change in that flag and then
 * either wipes stored identifiers and queued requests, or starts an init request when tracking is
 * turned back on. enableTracking and disableTracking change the flag under this object's monitor,
 * and disableTracking wakes any threads waiting on it.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import common.InitCallback;

import core.ParamStore;
import core.Tracker;

import logging.DebugLog;

import org.json.JSONObject;

import prefs.PreferenceStore;

public final class TrackingController {
   public boolean disabled;

   public synchronized void enableTracking() {
      this.disabled = false;
   }

   /**
    * Returns true only on the transition from enabled to disabled; notifyAll then wakes threads
    * waiting on this object.
    */
   public synchronized boolean disableTracking() {
      if (this.disabled) {
         return false;
      } else {
         this.disabled = true;
         this.notifyAll();
         return true;
      }
   }

   /**
    * Not synchronized, and does nothing when the flag already equals the request. The new state is
    * persisted before the cleanup or re-initialization runs.
    */
   public void setTrackingDisabled(Context context, boolean disable) {
      DebugLog.log("disableTracking context: " + context + " disableTracking: " + disable + " callback: null");
      if (this.disabled != disable) {
         this.disabled = disable;
         ((SharedPreferences.Editor)PreferenceStore.getInstance(context).editor).putBoolean("bnc_tracking_state", disable).apply();
         if (disable) {
            DebugLog.log("Tracking disabled. Clearing all pending requests");
            // Clears queued requests first so none are sent after tracking is turned off.
            Tracker.getInstance().requestQueue.clear();
            PreferenceStore store = PreferenceStore.getInstance(context);
            store.putString("bnc_session_id", "bnc_no_value");
            store.setSecondaryId("bnc_no_value");
            store.putString("bnc_link_click_identifier", "bnc_no_value");
            store.putString("bnc_app_link", "bnc_no_value");
            store.putString("bnc_install_referrer", "bnc_no_value");
            store.putString("bnc_google_play_install_referrer_extras", "bnc_no_value");
            if (!TextUtils.isEmpty("bnc_no_value")) {
               store.putString("bnc_app_store_source", "bnc_no_value");
            }

            store.putString("bnc_google_search_install_identifier", "bnc_no_value");
            store.setSessionData("bnc_no_value");
            store.putString("bnc_external_intent_uri", "bnc_no_value");
            store.putString("bnc_external_intent_extra", "bnc_no_value");
            store.setInstallData("bnc_no_value");
            store.putString("bnc_anon_id", "bnc_no_value");
            // Metadata is reset to an empty JSON object instead of the placeholder string used for
            // the other fields.
            store.setMetadata(new JSONObject());
            ((ParamStore)Tracker.getInstance().deviceData.fields).entries.clear();
         } else {
            DebugLog.log("Tracking enabled. Registering app init");
            InitCallback callback = new InitCallback(9);
            DebugLog.log("onTrackingEnabled callback: " + callback);
            Tracker tracker = Tracker.getInstance();
            // The init request is sent only when a tracker instance exists.
            if (tracker != null) {
               tracker.handleRequest(tracker.createInitRequest(callback, true), false);
            }
         }
      }

   }
}
