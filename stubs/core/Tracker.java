// Stand-in for the core of an attribution/deep-link service's client.
package core;

import android.os.Build;

import common.InitCallback;

import java.util.ArrayList;
import java.util.List;

/** Nothing goes over the network: requests wait in requestQueue. */
public final class Tracker {
   private static Tracker instance;

   public final List<Request> requestQueue = new ArrayList<>();
   public final DeviceData deviceData = new DeviceData();

   private Tracker() {
      ParamStore store = this.deviceData.fields;
      store.entries.put("os", "Android");
      store.entries.put("os_version", Build.VERSION.SDK_INT);
   }

   public static synchronized Tracker getInstance() {
      if (instance == null) {
         instance = new Tracker();
      }
      return instance;
   }

   public Request createInitRequest(InitCallback callback, boolean isReInit) {
      return new Request(callback, isReInit);
   }

   public void handleRequest(Request request, boolean force) {
      this.requestQueue.add(request);
   }

   public static final class DeviceData {
      public final ParamStore fields = new ParamStore();
   }

   public static final class Request {
      public final InitCallback callback;
      public final boolean isReInit;

      Request(InitCallback callback, boolean isReInit) {
         this.callback = callback;
         this.isReInit = isReInit;
      }
   }
}
