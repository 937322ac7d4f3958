// Stand-in for the concurrency library's resolver: gets a completer, returns a label for it.
package futures;

public interface Resolver {
   Object resolve(FutureCompleter completer);
}
