// Stand-in for the notification plug-in's permission request callback: complete(granted) when the
// answer comes, fail() when another request is still running.
package com.dexterous.flutterlocalnotifications;

public interface PermissionRequestListener {
   void complete(boolean granted);

   void fail();
}
