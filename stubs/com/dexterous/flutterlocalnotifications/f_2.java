// Stand-in for the notification plug-in's permission request callback: i(granted) when the
// answer comes, m() when another request is still running.
package com.dexterous.flutterlocalnotifications;

public interface f_2 {
   void i(boolean granted);

   void m();
}
