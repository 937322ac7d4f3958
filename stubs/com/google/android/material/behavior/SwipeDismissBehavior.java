// Stand-in for the UI toolkit's swipe-to-dismiss behavior: its swipe direction and which views
// it may dismiss.
package com.google.android.material.behavior;

import android.view.View;

public class SwipeDismissBehavior {
   /** 0: start to end, 1: end to start, 2: either way. */
   public int d = 2;

   /** May this view be swiped away; every view by default. */
   public boolean r(View view) {
      return true;
   }
}
