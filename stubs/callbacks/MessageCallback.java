// Stand-in for a main-thread message callback that a role registers; it handles no message
// itself, so the handler's own handling applies.
package callbacks;

import android.os.Handler;
import android.os.Message;

public final class MessageCallback implements Handler.Callback {
   public final int kind;
   public final Object owner;

   public MessageCallback(int kind, Object owner) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public boolean handleMessage(Message message) {
      return false;
   }
}
