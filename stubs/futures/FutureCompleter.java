// Stand-in for the concurrency library's completer that a future's resolver is handed; the
// bridge only passes it on.
package futures;

public final class FutureCompleter {
}
