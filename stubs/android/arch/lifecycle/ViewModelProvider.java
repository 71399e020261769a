// Stands in for android.arch.lifecycle.ViewModelProvider (lifecycle viewmodel 1.1.1, not served),
// through which support 28's LoaderManager finds or makes its view model.
package android.arch.lifecycle;

public class ViewModelProvider {
    private final ViewModelStore mViewModelStore;
    private final Factory mFactory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        mViewModelStore = store;
        mFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Anonymous or local classes pass here, but the library throws for them.
        String key = modelClass.getName();
        ViewModel viewModel = mViewModelStore.get(key);
        if (!modelClass.isInstance(viewModel)) {
            viewModel = mFactory.create(modelClass);
            mViewModelStore.put(key, viewModel);
        }
        return (T) viewModel;
    }

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }
}
