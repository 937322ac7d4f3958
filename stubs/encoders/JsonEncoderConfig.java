// Stand-in for the data encoding library's JSON settings: the encoders registered by class, the
// fallback for unregistered classes, and whether null fields are left out.
package encoders;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class JsonEncoderConfig {
   public final Map<Class<?>, ObjectEncoder> objectEncoders = new HashMap<>();
   public final Map<Class<?>, ValueEncoder> valueEncoders = new HashMap<>();
   public ObjectEncoder fallbackEncoder = (object, out) -> {
      throw new IllegalArgumentException("No encoder for " + object.getClass().getName());
   };
   public boolean ignoreNullValues;

   /** Writes an object's fields with out.add(name, value). */
   public interface ObjectEncoder {
      void encode(Object object, JsonObjectWriter out) throws IOException;
   }

   /** Writes one value in place of the object with out.encode(value). */
   public interface ValueEncoder {
      void encode(Object object, JsonObjectWriter out) throws IOException;
   }
}
