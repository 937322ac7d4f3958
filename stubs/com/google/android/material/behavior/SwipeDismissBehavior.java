// Stand-in for the UI toolkit's swipe-to-dismiss behavior: its swipe direction and which views
// it may dismiss.
package com.google.android.material.behavior;

import android.view.View;

public class SwipeDismissBehavior {
   public static final int SWIPE_DIRECTION_START_TO_END = 0;
   public static final int SWIPE_DIRECTION_END_TO_START = 1;
   public static final int SWIPE_DIRECTION_ANY = 2;

   public int swipeDirection = SWIPE_DIRECTION_ANY;

   /** May this view be swiped away; every view by default. */
   public boolean canSwipeDismissView(View view) {
      return true;
   }
}
