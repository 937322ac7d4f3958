// Stand-in for the component container that a component factory is handed.
package components;

public interface Container {
}
