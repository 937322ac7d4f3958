/*
 * Drives MethodHandler's channel, permission-reply and video-event roles with in-memory fakes and
 * checks what comes back. Replies records every reply as one string, so each assertion compares
 * the exact sequence of success, error and notImplemented calls that a single call produced.
 * Channel handlers take their delegate through a ChannelHolder. The permission reply takes the
 * recorder directly, and the video player takes an EventSink.
 */
package app.bridge;

import static org.junit.Assert.*;

import channel.Call;
import channel.ReplyHandler;
import core.ChannelHolder;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.CursorDelegate;
import platform.SensitiveContentDelegate;

@RunWith(RobolectricTestRunner.class)
public class ChannelRepliesTest {
   static class Replies implements ReplyHandler {
      final List<String> got = new ArrayList<>();
      public void success(Object result) { got.add("success " + result); }
      public void error(String code, String message, Object details) { got.add(code + ": " + message); }
      public void notImplemented() { got.add("notImplemented"); }
   }

   static class Sensitivity implements SensitiveContentDelegate {
      int value;
      public int getContentSensitivity() { return value; }
      public void setContentSensitivity(int sensitivity) { value = sensitivity; }
   }

   /**
    * A fresh recorder for each call keeps each list to that call's replies, and an empty list
    * would mean no reply at all.
    */
   static List<String> call(MethodHandler channel, String method, Object arguments) {
      Replies replies = new Replies();
      channel.onMethodCall(new Call(method, arguments), replies);
      return replies.got;
   }

   @Test
   public void cursorChannelActivatesTheCursorAndReportsDelegateErrors() {
      List<String> kinds = new ArrayList<>();
      // Every kind is recorded before "bad" throws, so both kinds show up in the list.
      CursorDelegate delegate = kind -> {
         if (kinds.add(kind) && kind.equals("bad")) {
            throw new IllegalStateException("no " + kind);
         }
      };
      MethodHandler channel = new MethodHandler(11, new ChannelHolder(delegate));
      assertEquals(List.of("success true"), call(channel, "activateSystemCursor", new HashMap<>(Map.of("kind", "click"))));
      // The delegate's exception comes back as an error reply with code "error" and its message
      // appended, instead of being thrown to the caller.
      assertEquals(List.of("error: Error when setting cursors: no bad"), call(channel, "activateSystemCursor", new HashMap<>(Map.of("kind", "bad"))));
      assertEquals(List.of("click", "bad"), kinds);
   }

   @Test
   public void sensitiveContentChannelSetsGetsAndAnswers() {
      Sensitivity delegate = new Sensitivity();
      MethodHandler channel = new MethodHandler(12, new ChannelHolder(delegate));
      assertEquals(List.of("success null"), call(channel, "SensitiveContent.setContentSensitivity", 1));
      assertEquals(List.of("success 1"), call(channel, "SensitiveContent.getContentSensitivity", null));
      assertEquals(List.of("success true"), call(channel, "SensitiveContent.isSupported", null));
      assertEquals(List.of("notImplemented"), call(channel, "SensitiveContent.other", null));
      // 7 is rejected with an error, and the stored value stays 1.
      assertEquals(List.of("error: contentSensitivityIndex 7 not known to the SensitiveContentChannel."), call(channel, "SensitiveContent.setContentSensitivity", 7));
      assertEquals(1, delegate.value);
   }

   @Test
   public void sensitivityIndexKeepsZeroToTwoAndReportsOtherValuesAsThree() {
      Sensitivity delegate = new Sensitivity();
      MethodHandler channel = new MethodHandler(12, new ChannelHolder(delegate));
      List<String> got = new ArrayList<>();
      // 0 and 2 are passed through unchanged, while -1 and 4 are both expected to come back as 3.
      for (int value : new int[] {0, 2, -1, 4}) {
         delegate.value = value;
         got.addAll(call(channel, "SensitiveContent.getContentSensitivity", null));
      }
      assertEquals(List.of("success 0", "success 2", "success 3", "success 3"), got);
   }

   @Test
   public void permissionReplyGivesTheAnswerOrTheInProgressError() {
      Replies replies = new Replies();
      MethodHandler reply = new MethodHandler(0, replies);
      // complete replies success with the answer, and fail replies permissionRequestInProgress
      // with its message.
      reply.complete(true);
      reply.fail();
      assertEquals(List.of("success true", "permissionRequestInProgress: Another permission request is already in progress"), replies.got);
   }

   @Test
   public void videoEventsReachTheSink() {
      List<Object> events = new ArrayList<>();
      MethodHandler player = new MethodHandler(0, (EventSink)events::add);
      player.sendBufferingUpdate(5000);
      player.sendInitialized(640, 480, 0, 9000);
      player.sendInitialized(640, 480, 90, 9000);
      // The buffered range is expected as a list holding one [0, 5000] pair, with the position as
      // a long.
      assertEquals(Map.of("event", "bufferingUpdate", "values", List.of(List.of(0, 5000L))), events.get(0));
      // With rotation 0 the map has no rotationCorrection key, and the duration is a long.
      assertEquals(Map.of("event", "initialized", "width", 640, "height", 480, "duration", 9000L), events.get(1));
      assertEquals(90, ((Map<?, ?>)events.get(2)).get("rotationCorrection"));
   }
}
