// Stand-in for the language runtime's class reference factory.
package internal;

public final class KotlinClasses {
   public static KotlinClassRef of(Class<?> type) {
      return new KotlinClassRef(type);
   }
}
