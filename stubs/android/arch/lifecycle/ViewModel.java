// Stands in for android.arch.lifecycle.ViewModel (lifecycle viewmodel 1.1.1, not served), which
// support 28's LoaderManager extends.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
