// Stand-in for the compatibility library's accessibility action on a view.
package viewcompat;

import android.view.View;

public interface ViewAction {
   boolean dismissView(View view);
}
