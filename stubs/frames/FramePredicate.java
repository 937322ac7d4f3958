// Stand-in for the media library's ID3 frame filter: which frames to keep, by tag major version
// (2 to 4) and frame id.
package frames;

public interface FramePredicate {
   boolean keep(int majorVersion, String frameId);
}
