/*
 * An empty final class with no members, so it holds no behaviour.
 */
package unnamed;

public final class Initializer {
}
