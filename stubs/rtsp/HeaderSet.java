// Stand-in for the streaming library's RTSP header set: the RTSP/1.0 header names in their
// standard spelling, and a read-only copy of the headers built by the bridge.
package rtsp;

import app.bridge.MethodHandler;

import collect.HeaderMultimapBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HeaderSet {
   private static final Map<String, String> STANDARD = new HashMap<>();

   static {
      String names = "Accept Accept-Encoding Accept-Language Allow Authorization Bandwidth Blocksize"
            + " Cache-Control Conference Connection Content-Base Content-Encoding Content-Language"
            + " Content-Length Content-Location Content-Type CSeq Date Expires From Host If-Match"
            + " If-Modified-Since Last-Modified Location Proxy-Authenticate Proxy-Require Public Range"
            + " Referer Require Retry-After RTP-Info Scale Session Server Speed Timestamp Transport"
            + " Unsupported User-Agent Vary Via WWW-Authenticate";
      for (String name : names.split(" ")) {
         STANDARD.put(name.toLowerCase(Locale.ROOT), name);
      }
   }

   /** Name -> values in the order added; neither can be changed. */
   public final Map<String, List<String>> headers;

   public HeaderSet(MethodHandler builder) {
      Map<String, List<String>> copy = new LinkedHashMap<>();
      for (Map.Entry<String, Collection<String>> entry : ((HeaderMultimapBuilder)builder.value).entries.entrySet()) {
         copy.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
      }
      this.headers = Collections.unmodifiableMap(copy);
   }

   /** A standard name in its standard spelling whatever its case; any other name as given. */
   public static String normalizeName(String name) {
      return STANDARD.getOrDefault(name.toLowerCase(Locale.ROOT), name);
   }
}
