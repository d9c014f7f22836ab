package view;

/**
 * A control whose options can be copied to another one.
 */
public interface AppxControlCache {
}
