// Stand-in for the image library's model loader factory.
package loader;

public interface LoaderFactory {
   Loader createLoader(LoaderRegistry registry);
}
