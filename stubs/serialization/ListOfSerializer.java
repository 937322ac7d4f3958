// Stand-in for the serialization library's list serializer: a JSON array of elements.
package serialization;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class ListOfSerializer<T> implements Serializer<List<T>> {
    private final Serializer<T> element;

    public ListOfSerializer(Serializer<T> element) {
        this.element = element;
    }

    @Override
    public Object encode(List<T> value) throws JSONException {
        JSONArray array = new JSONArray();
        for (T item : value) {
            array.put(element.encode(item));
        }
        return array;
    }

    @Override
    public List<T> decode(Object json) throws JSONException {
        JSONArray array = (JSONArray) json;
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(element.decode(array.get(i)));
        }
        return list;
    }
}
