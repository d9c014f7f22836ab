package view;

/**
 * A control that takes part in tabbing.
 */
public interface AppxControlItem {
}
