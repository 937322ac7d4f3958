// Stand-in for a data service's query entry point.
package data;

public interface QueryHandler {
   Object query(QueryRequest request);
}
