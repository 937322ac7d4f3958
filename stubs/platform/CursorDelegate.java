// Stand-in for the mouse cursor channel's delegate.
package platform;

public interface CursorDelegate {
   void activateSystemCursor(String kind);
}
