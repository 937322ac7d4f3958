// Stand-in for a remote settings source; the bridge only holds one.
package config;

public interface ConfigSource {
}
