// Stand-in for the media library's ID3 decoder: the frames of one ID3v2.2, 2.3 or 2.4 tag that
// the predicate keeps (all when it is null), up to the padding.
package id3;

import frames.FramePredicate;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import metadata.TagMetadata;

public final class Id3TagDecoder {
   private final FramePredicate predicate;

   public Id3TagDecoder(FramePredicate predicate) {
      this.predicate = predicate;
   }

   /** bytes holds the tag, its 10-byte header first; null when that is no ID3v2.2 to 2.4 header. */
   public TagMetadata decode(int length, byte[] bytes) {
      if (length < 10 || bytes[0] != 'I' || bytes[1] != 'D' || bytes[2] != '3' || bytes[3] < 2 || bytes[3] > 4) {
         return null;
      }
      int version = bytes[3];
      int flags = bytes[5] & 0xFF;
      byte[] body = Arrays.copyOfRange(bytes, 10, length);
      if ((flags & 0x80) != 0 && version < 4) {
         // The whole tag is unsynchronised (in 2.4 this is marked per frame).
         body = resynchronise(body);
      }
      int position = 0;
      if ((flags & 0x40) != 0 && version > 2) {
         // An extended header: in 2.3 its size leaves out its own 4 bytes, in 2.4 it is
         // synch-safe and counts them.
         position = version == 3 ? number(body, 0, 4, 8) + 4 : number(body, 0, 4, 7);
      }
      int idLength = version == 2 ? 3 : 4;
      int headerLength = version == 2 ? 6 : 10;
      List<TagMetadata.Frame> frames = new ArrayList<>();
      // A zero byte where a frame id would start is padding.
      while (position >= 0 && position + headerLength <= body.length && body[position] != 0) {
         String id = new String(body, position, idLength, StandardCharsets.ISO_8859_1);
         // A 2.4 size is read only as synch-safe here; the media library also accepts plain sizes.
         int size = version == 2 ? number(body, position + 3, 3, 8) : number(body, position + 4, 4, version == 4 ? 7 : 8);
         int frameFlags = version == 2 ? 0 : number(body, position + 8, 2, 8);
         int start = position + headerLength;
         if (size < 0 || size > body.length - start) {
            break;
         }
         position = start + size;
         if (predicate != null && !predicate.keep(version, id)) {
            continue;
         }
         byte[] content = Arrays.copyOfRange(body, start, position);
         if (version == 4 && (frameFlags & 0x01) != 0 && content.length >= 4) {
            // A data length indicator precedes the content.
            content = Arrays.copyOfRange(content, 4, content.length);
         }
         if (version == 4 && (frameFlags & 0x02) != 0) {
            content = resynchronise(content);
         }
         // Frames keep their raw bytes here; the media library decodes each into a typed frame.
         frames.add(new TagMetadata.Frame(id, content));
      }
      return new TagMetadata(frames);
   }

   // A big-endian number of count bytes with bits bits each (7 for synch-safe sizes).
   private static int number(byte[] bytes, int offset, int count, int bits) {
      int value = 0;
      for (int i = 0; i < count; i++) {
         value = value << bits | bytes[offset + i] & (1 << bits) - 1;
      }
      return value;
   }

   // Unsynchronisation puts a zero byte after each 0xFF; this takes them out again.
   private static byte[] resynchronise(byte[] bytes) {
      ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
      for (int i = 0; i < bytes.length; i++) {
         out.write(bytes[i]);
         if (bytes[i] == (byte)0xFF && i + 1 < bytes.length && bytes[i + 1] == 0) {
            i++;
         }
      }
      return out.toByteArray();
   }
}
