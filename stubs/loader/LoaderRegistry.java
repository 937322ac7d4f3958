// Stand-in for the image library's loader registry: one loader per model and data class.
package loader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LoaderRegistry {
   private final Map<List<Class<?>>, Loader<?, ?>> loaders = new HashMap<>();

   public <M, D> void register(Class<M> modelClass, Class<D> dataClass, Loader<M, D> loader) {
      // A repeated pair replaces its loader here; the image library keeps both.
      loaders.put(List.of(modelClass, dataClass), loader);
   }

   @SuppressWarnings("unchecked")
   public <M, D> Loader<M, D> build(Class<M> modelClass, Class<D> dataClass) {
      Loader<M, D> loader = (Loader<M, D>)loaders.get(List.of(modelClass, dataClass));
      if (loader == null) {
         throw new IllegalArgumentException("No loader for " + modelClass.getName() + " -> " + dataClass.getName());
      }
      return loader;
   }
}
