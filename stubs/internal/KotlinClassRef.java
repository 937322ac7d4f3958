// Stand-in for the language runtime's class reference: a primitive type and its box are the same
// class.
package internal;

import java.lang.invoke.MethodType;

public final class KotlinClassRef {
   private final Class<?> boxed;

   KotlinClassRef(Class<?> type) {
      this.boxed = MethodType.methodType(type).wrap().returnType();
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof KotlinClassRef && ((KotlinClassRef)other).boxed == boxed;
   }

   @Override
   public int hashCode() {
      return boxed.hashCode();
   }

   @Override
   public String toString() {
      return "class " + boxed.getTypeName();
   }
}
