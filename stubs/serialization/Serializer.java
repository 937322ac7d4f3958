// Stand-in for the serialization library's serializer: maps a value to and from org.json's
// objects, arrays and values.
package serialization;

import org.json.JSONException;

public interface Serializer<T> {
    Object encode(T value) throws JSONException;

    T decode(Object json) throws JSONException;
}
