// Stand-in for the sensitive content channel's delegate; values follow
// View.setContentSensitivity (0 auto, 1 sensitive, 2 not sensitive).
package platform;

public interface SensitiveContentDelegate {
   int getContentSensitivity();

   void setContentSensitivity(int sensitivity);
}
