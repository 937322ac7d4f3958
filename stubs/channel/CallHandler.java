// Stand-in for a platform channel's method call handler.
package channel;

public interface CallHandler {
   void onMethodCall(Call call, ReplyHandler result);
}
