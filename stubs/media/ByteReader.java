// Stand-in for the media library's big-endian byte reader over a fixed buffer.
package media;

public final class ByteReader {
   public final byte[] data;
   private int position;

   public ByteReader(int size) {
      this.data = new byte[size];
   }

   public void setPosition(int position) {
      if (position < 0 || position > data.length) {
         throw new IllegalArgumentException("position " + position + " outside 0.." + data.length);
      }
      this.position = position;
   }

   public void skipBytes(int count) {
      setPosition(position + count);
   }

   public int readUnsignedInt24() {
      return next(0xFF) << 16 | next(0xFF) << 8 | next(0xFF);
   }

   /** Four bytes of seven bits each, as in ID3 sizes. */
   public int readSynchSafeInt() {
      return next(0x7F) << 21 | next(0x7F) << 14 | next(0x7F) << 7 | next(0x7F);
   }

   private int next(int mask) {
      return data[position++] & mask;
   }
}
