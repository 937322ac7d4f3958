// Stand-in for a data service's query request.
package data;

public final class QueryRequest {
   public final String query;

   public QueryRequest(String query) {
      this.query = query;
   }
}
