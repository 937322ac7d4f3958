// Stand-in for the compatibility library's view of a content payload (clip, flags, source).
package contentcompat;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentInfoSource {
   ClipData getClip();

   int getFlags();

   int getSource();

   ContentInfo getContentInfo();
}
