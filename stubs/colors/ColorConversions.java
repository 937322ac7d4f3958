// Stand-in for the UI toolkit's colour conversion: a packed colour long to an ARGB int.
package colors;

import android.graphics.Color;

public final class ColorConversions {
    public static int toArgb(long color) {
        return Color.toArgb(color);
    }
}
