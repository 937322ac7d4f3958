// Stand-in for a data service whose delegate answers the queries.
package data;

public final class QueryService {
   public final Delegate delegate;

   public QueryService(Delegate delegate) {
      this.delegate = delegate;
   }

   public interface Delegate {
      Object handle(QueryRequest request);
   }
}
