// Stand-in for the database library's connection factory.
package sqlite;

public interface ConnectionFactory {
   Connection openFile(String fileName);
}
