/*
 * Tests `TrackingController` against the shared `Tracker` and `PreferenceStore` instances.
 * Disabling tracking is expected to wipe the stored ids, the metadata, the request queue and the
 * device fields, and re-enabling to queue one re-init request. `setUp` empties the queue and seeds
 * an "os" device field before each test, so every test starts from known state.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import core.Tracker;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class TrackingControllerTest {
   private Context context;
   private Tracker tracker;
   private SharedPreferences prefs;

   @Before
   public void setUp() {
      context = RuntimeEnvironment.getApplication();
      tracker = Tracker.getInstance();
      // The tracker comes from `getInstance`, so its queue can still hold requests from an earlier
      // test.
      tracker.requestQueue.clear();
      tracker.deviceData.fields.entries.put("os", "Android");
      prefs = PreferenceStore.getInstance(context).prefs;
   }

   @Test
   public void disableClearsThenEnableQueuesInit() throws Exception {
      TrackingController controller = new TrackingController();
      PreferenceStore.getInstance(context).putString("bnc_session_id", "s1");
      PreferenceStore.getInstance(context).setMetadata(new JSONObject().put("k", "v"));
      // Queuing an init request first gives the disable call something to clear.
      tracker.handleRequest(tracker.createInitRequest(null, false), false);

      controller.setTrackingDisabled(context, true);
      assertTrue(prefs.getBoolean("bnc_tracking_state", false));
      assertTrue(tracker.requestQueue.isEmpty());
      // Cleared string ids read back as "bnc_no_value", and cleared metadata reads back as "{}".
      assertEquals("bnc_no_value", prefs.getString("bnc_session_id", null));
      assertEquals("bnc_no_value", prefs.getString("bnc_secondary_id", null));
      assertEquals("bnc_no_value", prefs.getString("bnc_anon_id", null));
      assertEquals("{}", prefs.getString("bnc_metadata", null));
      assertTrue(tracker.deviceData.fields.entries.isEmpty());

      controller.setTrackingDisabled(context, false);
      assertFalse(prefs.getBoolean("bnc_tracking_state", true));
      // Re-enabling queues exactly one request, marked as a re-init, whose callback code is 9.
      assertEquals(1, tracker.requestQueue.size());
      Tracker.Request init = tracker.requestQueue.get(0);
      assertTrue(init.isReInit);
      assertEquals(9, init.callback.code);
   }

   @Test
   public void sameStateChangesNothing() {
      TrackingController controller = new TrackingController();
      // `disableTracking` returns true only when it changes the state; a second call returns
      // false.
      assertTrue(controller.disableTracking());
      assertFalse(controller.disableTracking());
      controller.enableTracking();
      assertFalse(controller.disabled);

      // Enabling while already enabled writes no preference and queues nothing.
      controller.setTrackingDisabled(context, false);
      assertFalse(prefs.contains("bnc_tracking_state"));
      assertTrue(tracker.requestQueue.isEmpty());

      controller.setTrackingDisabled(context, true);
      tracker.handleRequest(tracker.createInitRequest(null, false), false);
      tracker.deviceData.fields.entries.put("os", "Android");
      // A second disable call leaves the newly queued request and the re-seeded device field in
      // place, because the state does not change.
      controller.setTrackingDisabled(context, true);
      assertEquals(1, tracker.requestQueue.size());
      assertEquals("Android", tracker.deviceData.fields.entries.get("os"));
   }
}
