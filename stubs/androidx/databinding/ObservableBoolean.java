package androidx.databinding;

/**
 * Stand-in for the data binding runtime's observable boolean (the runtime is not served here):
 * holds the value that the hand-written bindings and adapters read.
 */
public class ObservableBoolean {

    private boolean value;

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
