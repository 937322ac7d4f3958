package widgetcore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The background thread that the widgets' tick tasks run on. */
public final class WidgetExecutors {
    /**
     * A single thread runs tasks in submission order, so tasks on it never overlap.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
}
