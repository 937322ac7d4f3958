// Stand-in for a platform channel's reply to one method call.
package channel;

public interface ReplyHandler {
   void success(Object result);

   void error(String code, String message, Object details);

   void notImplemented();
}
