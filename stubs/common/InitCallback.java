// Stand-in for the init callback of an attribution/deep-link service's client.
package common;

public final class InitCallback {
   public final int code;

   public InitCallback(int code) {
      this.code = code;
   }
}
