// Stand-in for the media library's metadata: the frames of an ID3 tag, in order.
package metadata;

import java.util.List;

public final class TagMetadata {
   public final List<Frame> frames;

   public TagMetadata(List<Frame> frames) {
      this.frames = List.copyOf(frames);
   }

   public static final class Frame {
      public final String id;
      public final byte[] data;

      public Frame(String id, byte[] data) {
         this.id = id;
         this.data = data;
      }
   }
}
