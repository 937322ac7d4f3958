/*
 * Runs several MethodHandler roles in one Robolectric test and prints what each gives back: the
 * headers a request keeps after parsing raw header lines, replies from a method channel backed by
 * an in-memory sensitivity delegate, JSON built with a custom Date encoder, and the effect of
 * TrackingController on a stored preference and on the tracker's request queue. The sections run
 * one after another and print in that order.
 */
package app.bridge;

import android.content.Context;
import channel.Call;
import channel.ReplyHandler;
import core.ChannelHolder;
import core.Tracker;
import encoders.JsonEncoderConfig;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.SensitiveContentDelegate;
import prefs.PreferenceStore;

/** A host using a few of MethodHandler's roles, printing what comes back. */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {
   @Test
   public void run() {
      MethodHandler request = new MethodHandler(2, "ExamplePlayer/1.0", "12345678");
      // Two of these lines differ only in the case of the transport name, so the printed headers
      // show how such duplicates come out.
      request.addHeaders(List.of("transport: RTP/AVP;unicast;client_port=8000-8001", "range: npt=0-", "TRANSPORT: RTP/AVP/TCP"));
      System.out.println("RTSP headers: " + request.createHelper().headers);

      // A one-element array lets the anonymous delegate both read and change the value, since
      // inner classes may only capture effectively final locals.
      int[] sensitivity = {0};
      SensitiveContentDelegate delegate = new SensitiveContentDelegate() {
         public int getContentSensitivity() {
            return sensitivity[0];
         }

         public void setContentSensitivity(int value) {
            sensitivity[0] = value;
         }
      };
      // Prints every reply kind, so failing and unknown calls still show up in the output.
      ReplyHandler printer = new ReplyHandler() {
         public void success(Object result) {
            System.out.println("  -> success " + result);
         }

         public void error(String code, String message, Object details) {
            System.out.println("  -> error " + code + ": " + message);
         }

         public void notImplemented() {
            System.out.println("  -> not implemented");
         }
      };
      MethodHandler channel = new MethodHandler(12, new ChannelHolder(delegate));
      // Each row is a method name and its argument, with null meaning no argument.
      for (Object[] call : new Object[][] {{"setContentSensitivity", 1}, {"getContentSensitivity", null}, {"setContentSensitivity", 5}, {"isSupported", null}, {"unknown", null}}) {
         // Echoes the call before sending it, so each reply line follows the call that caused it.
         System.out.println("SensitiveContent." + call[0] + (call[1] == null ? "" : " " + call[1]));
         channel.onMethodCall(new Call("SensitiveContent." + call[0], call[1]), printer);
      }

      JsonEncoderConfig config = new JsonEncoderConfig();
      // Dates go through this encoder and are written as their milliseconds since the epoch.
      config.valueEncoders.put(Date.class, (date, out) -> out.encode(((Date)date).getTime()));
      // Set so the null note entry shows whether null values are left out.
      config.ignoreNullValues = true;
      // A LinkedHashMap iterates in insertion order, so the entries are handed to the encoder in
      // the order they are put.
      Map<String, Object> habit = new LinkedHashMap<>();
      habit.put("name", "Read");
      habit.put("weekdays", new int[] {1, 3, 5});
      habit.put("note", null);
      habit.put("since", new Date(1765497600000L));
      System.out.println("toJson: " + new MethodHandler(0, config).toJson(habit));

      // Robolectric's application serves as the context for the preference store and the tracking
      // controller.
      Context context = RuntimeEnvironment.getApplication();
      TrackingController tracking = new TrackingController();
      // Disables and then re-enables tracking, printing after each step the stored
      // bnc_tracking_state flag (false when absent) and the size of the tracker's queue.
      for (boolean disable : new boolean[] {true, false}) {
         tracking.setTrackingDisabled(context, disable);
         System.out.println("setTrackingDisabled(" + disable + "): bnc_tracking_state="
               + PreferenceStore.getInstance(context).prefs.getBoolean("bnc_tracking_state", false)
               + ", queued requests=" + Tracker.getInstance().requestQueue.size());
      }
   }
}
