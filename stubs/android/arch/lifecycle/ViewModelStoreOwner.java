// Stands in for android.arch.lifecycle.ViewModelStoreOwner (lifecycle viewmodel 1.1.1, not served),
// which support 28's FragmentActivity and Fragment implement.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
