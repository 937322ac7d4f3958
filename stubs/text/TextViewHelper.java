// Stand-in for the compatibility library's text view helper; the bridge only makes one.
package text;

import android.widget.TextView;

public final class TextViewHelper {
   public final TextView view;

   public TextViewHelper(TextView view) {
      this.view = view;
   }
}
