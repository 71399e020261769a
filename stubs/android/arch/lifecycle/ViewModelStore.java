// Stands in for android.arch.lifecycle.ViewModelStore (lifecycle viewmodel 1.1.1, not served), which
// support 28's FragmentActivity and Fragment keep their view models in.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {
    private final Map<String, ViewModel> mViewModels = new HashMap<>();

    void put(String key, ViewModel viewModel) {
        ViewModel old = mViewModels.put(key, viewModel);
        if (old != null) {
            old.onCleared();
        }
    }

    ViewModel get(String key) {
        return mViewModels.get(key);
    }

    public void clear() {
        for (ViewModel viewModel : mViewModels.values()) {
            viewModel.onCleared();
        }
        mViewModels.clear();
    }
}
