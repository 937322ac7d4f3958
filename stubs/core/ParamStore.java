// Stand-in for the device parameter store of an attribution/deep-link service's client.
package core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ParamStore {
   public final Map<String, Object> entries = new LinkedHashMap<>();
}
