// Stand-in for the media extractor's input, over the caller's bytes: peeks move peekPosition
// without consuming anything.
package extractor;

import java.io.EOFException;

public final class PeekableInput {
   private final byte[] bytes;
   public int peekPosition;

   public PeekableInput(byte[] bytes) {
      this.bytes = bytes;
   }

   /**
    * Copies the next length bytes and moves past them. When they run out: false if allowEnd is
    * set and no byte was left, else EOFException; the position stays.
    */
   public boolean peekFully(byte[] target, int offset, int length, boolean allowEnd) throws EOFException {
      if (!advancePeekPosition(length, allowEnd)) {
         return false;
      }
      System.arraycopy(bytes, peekPosition - length, target, offset, length);
      return true;
   }

   public boolean advancePeekPosition(int length, boolean allowEnd) throws EOFException {
      int left = bytes.length - peekPosition;
      if (length > left) {
         if (allowEnd && left == 0) {
            return false;
         }
         throw new EOFException("needed " + length + " bytes at " + peekPosition + ", " + left + " left");
      }
      peekPosition += length;
      return true;
   }
}
