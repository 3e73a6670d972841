package android.databinding;

/**
 * Glue for the data binding runtime 1.3.1, which expects the app to hold this interface. It is
 * empty: the app's bindings use only static binding adapters.
 */
public interface DataBindingComponent {
}
