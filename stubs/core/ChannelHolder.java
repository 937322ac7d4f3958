// Stand-in for a platform channel's holder of the delegate that answers its calls (null: none
// attached).
package core;

public final class ChannelHolder {
   public Object delegate;

   public ChannelHolder(Object delegate) {
      this.delegate = delegate;
   }
}
