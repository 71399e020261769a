// Stands in for android.arch.lifecycle.Observer (lifecycle livedata-core 1.1.1, not served), which
// support 28's LoaderManager implements.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
