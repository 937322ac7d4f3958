// Stand-in for the database library's connection.
package sqlite;

public interface Connection {
}
