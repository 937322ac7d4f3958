// Stand-in for a component factory: makes a component from the container.
package components;

public interface Factory {
   Object copyList(Container container);
}
