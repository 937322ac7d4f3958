// Stand-in for the image library's resource encoder; the registry only hands it out.
package resource;

public interface ResourceEncoder {
}
