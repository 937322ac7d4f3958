// Stand-in for the media library's platform facts.
package media;

import android.os.Build;

public final class Platform {
   public static final int sdkVersion = Build.VERSION.SDK_INT;
}
