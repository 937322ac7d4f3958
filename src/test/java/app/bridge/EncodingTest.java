/*
 * Checks several behaviours reached through `MethodHandler` objects built with different
 * constructor arguments: RTSP header order and name spelling, ID3 tag peeking, JSON output through
 * registered encoders, encoder lookup by type, and storing values with `putAll`. Each helper
 * builds one handler, runs one operation and turns the result into a string or map, so every
 * assertion compares plain values. The ID3 helpers write tag bytes as ISO-8859-1 strings so test
 * data can be read inline.
 */
package app.bridge;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

import encoders.JsonEncoderConfig;
import extractor.PeekableInput;
import java.io.IOException;
import java.util.*;
import metadata.TagMetadata;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import registry.EncoderEntry;
import resource.ResourceEncoder;

@RunWith(RobolectricTestRunner.class)
public class EncodingTest {
   /**
    * The helper's `headers` map prints in insertion order, so the `toString` comparisons below
    * also check the order of the headers.
    */
   static Map<String, List<String>> headers(MethodHandler request) {
      return request.createHelper().headers;
   }

   @Test
   public void rtspRequestHeadersComeInOrder() {
      // The constructor's CSeq, user agent and session come out ahead of any header added later;
      // with a null session (next assertion but one), no Session key is written at all.
      MethodHandler request = new MethodHandler(7, "agent/1.0", "s1");
      request.addHeader("range", "npt=0-");
      // The lower-case name `range` is stored under the spelling Range.
      assertEquals("{User-Agent=[agent/1.0], CSeq=[7], Session=[s1], Range=[npt=0-]}", headers(request).toString());
      assertEquals("{User-Agent=[a], CSeq=[1]}", headers(new MethodHandler(1, "a", null)).toString());
   }

   @Test
   public void headerNamesTakeTheStandardSpellingAndRepeatedNamesKeepEveryValue() {
      MethodHandler request = new MethodHandler(3);
      // The expected map holds a single CSeq value "3", with the spaces around both name and value
      // trimmed.
      request.addHeader(" cseq ", " 3 ");
      // "no colon" is dropped, and only the first colon splits a line, so "a:b" stays whole. Known
      // names are respelled (RTP-INFO to RTP-Info) while x-Custom keeps its own spelling. Both
      // Transport lines collect under one key in arrival order.
      request.addHeaders(List.of("RTP-INFO: url=a", "no colon", "transport:RTP/AVP;unicast", "x-Custom: a:b", "Transport:  RTP/AVP/TCP"));
      assertEquals("{CSeq=[3], RTP-Info=[url=a], Transport=[RTP/AVP;unicast, RTP/AVP/TCP], x-Custom=[a:b]}", headers(request).toString());
   }

   // An ID3v2.<version> tag: its header, the frames, then padding.
   static String tag(int version, String frames, int padding) {
      // The size goes into the last two header bytes at 7 bits each, so it must stay below 16384;
      // for example, 130 is written as 1 and 2.
      int size = frames.length() + padding;
      return "ID3" + (char)version + "\0\0\0\0" + (char)(size >> 7) + (char)(size & 0x7F) + frames + "\0".repeat(padding);
   }

   // A version 3 or 4 frame: id, size (below 128), two flag bytes, content.
   static String frame(String id, String content) {
      // The four size bytes are big-endian with only the lowest one set, which is why content must
      // stay below 128.
      return id + "\0\0\0" + (char)content.length() + "\0\0" + content;
   }

   // The kept frames (PRIV and PRI are dropped) and where the peek ended.
   static String peek(String bytes) throws IOException {
      // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the strings built above
      // become the exact tag bytes.
      PeekableInput input = new PeekableInput(bytes.getBytes(ISO_8859_1));
      // The filter receives the tag version and the frame id; rejecting ids that start with "PRI"
      // drops both PRIV (versions 3 and 4) and PRI (version 2).
      TagMetadata tag = new MethodHandler(9).peekId3Metadata(input, (version, id) -> !id.startsWith("PRI"));
      StringBuilder out = new StringBuilder(tag == null ? "none " : "");
      for (int i = 0; tag != null && i < tag.frames.size(); i++) {
         out.append(tag.frames.get(i).id).append('=').append(new String(tag.frames.get(i).data, ISO_8859_1)).append(' ');
      }
      // `peekPosition` shows how many bytes the peek consumed, which the assertions compare with
      // the tag length.
      return out.append('@').append(input.peekPosition).toString();
   }

   @Test
   public void id3PeekGivesTheTagsKeptFramesAndStopsAfterIt() throws IOException {
      String tag = tag(3, frame("TIT2", "\3Song") + frame("PRIV", "x") + frame("TPE1", "\0Band"), 4);
      // The peek stops right after the 4 padding bytes and leaves the audio bytes after it unread.
      // The kept frames still carry their leading encoding byte.
      assertEquals("TIT2=\3Song TPE1=\0Band @" + tag.length(), peek(tag + "\u00ff\u00fbaudio data"));
      // Input without an "ID3" header gives a null tag and leaves the position at 0.
      assertEquals("none @0", peek("\u00ff\u00fbaudio data"));
   }

   @Test
   public void id3PeekDecodesOnlyTheFirstOfTwoTagsAndNothingFromShortInput() throws IOException {
      // Version 2 frames use a three-char id and a three-byte size, so "TT2\0\0\3one" is a 3-byte
      // frame. The expected position is past both tags, yet only the first tag's frames are
      // returned.
      String tags = tag(2, "TT2\0\0\3one" + "PRI\0\0\1x", 0) + tag(4, frame("TALB", "two"), 2);
      assertEquals("TT2=one @" + tags.length(), peek(tags + "\u00ff"));
      // Five bytes are fewer than the 10-byte header needs, so nothing is read.
      assertEquals("none @0", peek("ID3\4\0"));
   }

   record Point(int x, String label) {}

   static String json(boolean ignoreNullValues, Object value) {
      JsonEncoderConfig config = new JsonEncoderConfig();
      // Point goes through an object encoder that adds named fields, while Date goes through a
      // value encoder that writes its milliseconds as a bare number.
      config.objectEncoders.put(Point.class, (p, out) -> out.add("x", ((Point)p).x()).add("label", ((Point)p).label()));
      config.valueEncoders.put(Date.class, (date, out) -> out.encode(((Date)date).getTime()));
      config.ignoreNullValues = ignoreNullValues;
      return new MethodHandler(0, config).toJson(value);
   }

   @Test
   public void toJsonWritesThroughTheRegisteredEncoders() {
      Map<String, Object> value = new LinkedHashMap<>();
      value.put("at", new Date(5));
      value.put("points", List.of(new Point(1, "a"), new Point(2, null)));
      value.put("days", new int[] {1, 3});
      // Date(5) becomes 5, the null label of the second point is left out, and int[] becomes a
      // JSON array. LinkedHashMap keeps the keys in insertion order.
      assertEquals("{\"at\":5,\"points\":[{\"x\":1,\"label\":\"a\"},{\"x\":2}],\"days\":[1,3]}", json(true, value));
   }

   @Test
   public void toJsonLeavesOutNullFieldsOnlyWhenAskedAndKeepsNullItems() {
      // With `ignoreNullValues` false, the null field is written. In the next assertion, null list
      // items stay even when it is true, and a top-level null prints as "null".
      assertEquals("{\"x\":3,\"label\":null}", json(false, new Point(3, null)));
      assertEquals("[null,{\"x\":3}]", json(true, Arrays.asList(null, new Point(3, null))));
      assertEquals("null", json(true, null));
   }

   /**
    * Two separate anonymous instances let `assertSame` tell which entry matched.
    */
   static final ResourceEncoder TEXT = new ResourceEncoder() {}, NUMBER = new ResourceEncoder() {};

   static MethodHandler encoders(EncoderEntry... entries) {
      return new MethodHandler(16, new ArrayList<>(List.of(entries)));
   }

   @Test
   public void getEncoderFindsTheEntryForASupertype() {
      MethodHandler registry = encoders(new EncoderEntry(CharSequence.class, TEXT), new EncoderEntry(Number.class, NUMBER));
      // Integer matches the Number entry because it is a subtype; Date matches no entry, so the
      // result is null.
      assertSame(NUMBER, registry.getEncoder(Integer.class));
      assertNull(registry.getEncoder(Date.class));
   }

   @Test
   public void getEncoderTakesTheFirstOfOverlappingEntries() {
      // Entries are checked in list order, so the first assignable entry wins even when a later
      // one names the exact class.
      assertSame(TEXT, encoders(new EncoderEntry(Object.class, TEXT), new EncoderEntry(String.class, NUMBER)).getEncoder(String.class));
      assertSame(NUMBER, encoders(new EncoderEntry(String.class, NUMBER), new EncoderEntry(Object.class, TEXT)).getEncoder(String.class));
   }

   /**
    * Arguments come in key/value pairs with String keys; the stored map is read back through the
    * handler's `value` field.
    */
   static Map<?, ?> putAll(Object... keysAndValues) {
      HashMap<String, Object> values = new HashMap<>();
      for (int i = 0; i < keysAndValues.length; i += 2) {
         values.put((String)keysAndValues[i], keysAndValues[i + 1]);
      }
      MethodHandler data = new MethodHandler(20);
      data.putAll(values);
      return (Map<?, ?>)data.value;
   }

   @Test
   public void putAllStoresAllowedValuesAndBoxesPrimitiveArrays() {
      String[] names = {"a"};
      // A null value is still stored under its key, and an object array is stored as the same
      // instance (`assertSame`).
      Map<?, ?> stored = putAll("name", "Read", "count", 3, "none", null, "names", names, "ids", new long[] {7});
      assertEquals(List.of("Read", 3), List.of(stored.get("name"), stored.get("count")));
      assertTrue(stored.containsKey("none"));
      assertSame(names, stored.get("names"));
      // long[] is stored as a boxed Long[] holding the same numbers.
      assertArrayEquals(new Long[] {7L}, (Long[])stored.get("ids"));
   }

   @Test
   public void putAllBoxesEachPrimitiveArrayAndRejectsOtherTypesByKey() {
      Map<?, ?> stored = putAll("z", new boolean[] {true}, "b", new byte[] {1}, "i", new int[] {2}, "f", new float[] {3}, "d", new double[] {4});
      // Each primitive array kind becomes an Object array whose first element is the matching
      // boxed value.
      assertArrayEquals(new Object[] {true, (byte)1, 2, 3f, 4d}, List.of("z", "b", "i", "f", "d").stream().map(k -> ((Object[])stored.get(k))[0]).toArray());
      Exception e = assertThrows(IllegalArgumentException.class, () -> putAll("when", new Date()));
      // The message names both the key and the rejected class.
      assertEquals("Key when has invalid type class java.util.Date", e.getMessage());
   }
}
