// Stand-in for the image library's model loader: gets the data for a model.
package loader;

public interface Loader<M, D> {
   D load(M model);
}
