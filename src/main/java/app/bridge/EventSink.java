package app.bridge;

/** Receives the events a role sends, such as the video player's event maps. */
public interface EventSink {
   /**
    * Called once per event. For the video player the event is a map whose "event" key names it.
    */
   void send(Object event);
}
