package androidx.databinding;

/**
 * The app's binding component. The data-binding compiler normally generates it, with one getter
 * per class that holds instance binding adapters; this app's adapters are all static, so it has no
 * members.
 */
public interface DataBindingComponent {
}
