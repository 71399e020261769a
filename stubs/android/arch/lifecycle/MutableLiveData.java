// Stands in for android.arch.lifecycle.MutableLiveData (lifecycle livedata-core 1.1.1, not served),
// which support 28's Fragment and LoaderManager use.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
