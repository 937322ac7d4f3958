// Stand-in for the data encoding library's JSON writer: plain values, maps, collections and
// arrays are written directly, other objects through the encoder registered for their class.
package encoders;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Map;

import encoders.JsonEncoderConfig.ObjectEncoder;
import encoders.JsonEncoderConfig.ValueEncoder;

public final class JsonObjectWriter {
   public final JsonWriter jsonWriter;
   private final Map<Class<?>, ObjectEncoder> objectEncoders;
   private final Map<Class<?>, ValueEncoder> valueEncoders;
   private final ObjectEncoder fallbackEncoder;
   private final boolean ignoreNullValues;

   public JsonObjectWriter(Writer writer, Map<Class<?>, ObjectEncoder> objectEncoders, Map<Class<?>, ValueEncoder> valueEncoders, ObjectEncoder fallbackEncoder, boolean ignoreNullValues) {
      this.jsonWriter = new JsonWriter(writer);
      // Lenient so that a lone value (a string, a number, null) is a whole document.
      this.jsonWriter.setLenient(true);
      this.objectEncoders = objectEncoders;
      this.valueEncoders = valueEncoders;
      this.fallbackEncoder = fallbackEncoder;
      this.ignoreNullValues = ignoreNullValues;
   }

   public JsonObjectWriter encode(Object value) throws IOException {
      if (value == null) {
         jsonWriter.nullValue();
      } else if (value instanceof String || value instanceof Character) {
         jsonWriter.value(value.toString());
      } else if (value instanceof Boolean) {
         jsonWriter.value((Boolean)value);
      } else if (value instanceof Number) {
         jsonWriter.value((Number)value);
      } else if (value instanceof Map) {
         jsonWriter.beginObject();
         for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
            add(String.valueOf(entry.getKey()), entry.getValue());
         }
         jsonWriter.endObject();
      } else if (value instanceof Iterable) {
         jsonWriter.beginArray();
         for (Object item : (Iterable<?>)value) {
            encode(item);
         }
         jsonWriter.endArray();
      } else if (value.getClass().isArray()) {
         jsonWriter.beginArray();
         for (int i = 0; i < Array.getLength(value); i++) {
            encode(Array.get(value, i));
         }
         jsonWriter.endArray();
      } else if (valueEncoders.containsKey(value.getClass())) {
         valueEncoders.get(value.getClass()).encode(value, this);
      } else {
         jsonWriter.beginObject();
         objectEncoders.getOrDefault(value.getClass(), fallbackEncoder).encode(value, this);
         jsonWriter.endObject();
      }
      return this;
   }

   /** One named field (or map entry); a null one is left out when ignoreNullValues is set. */
   public JsonObjectWriter add(String name, Object value) throws IOException {
      if (value != null || !ignoreNullValues) {
         jsonWriter.name(name);
         encode(value);
      }
      return this;
   }

   public void finish() throws IOException {
      jsonWriter.flush();
   }
}
