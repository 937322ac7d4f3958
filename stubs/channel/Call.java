// Stand-in for a platform channel's incoming method call: its name and arguments.
package channel;

public final class Call {
   public final String method;
   public final Object arguments;

   public Call(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }
}
