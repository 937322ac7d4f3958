// Stand-in for the image library's resource loader: a resource id becomes its
// android.resource://package/type/name Uri, which the Uri loader loads.
package loader;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;

public final class ResourceUriLoader<D> implements Loader<Integer, D> {
   private final Resources resources;
   private final Loader<Uri, D> uriLoader;

   public ResourceUriLoader(Resources resources, Loader<Uri, D> uriLoader) {
      this.resources = resources;
      this.uriLoader = uriLoader;
   }

   @Override
   public D load(Integer resourceId) {
      // Unknown ids throw here; the library returns no data.
      Uri uri = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(resourceId))
            .appendPath(resources.getResourceTypeName(resourceId))
            .appendPath(resources.getResourceEntryName(resourceId))
            .build();
      return uriLoader.load(uri);
   }
}
