package app.expandable;

/**
 * A view whose expanded state an ExpandableHelper keeps; implementers must be Views.
 */
public interface ExpandableComponent {
}
