package com.jalnoria.eber.driver.helpers;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Gets an activity's view models. The factory builds AndroidViewModels from the application, so a
 * view model survives a configuration change and is shared by everything using the same activity.
 */
public final class ViewModelUtil {

    private ViewModelUtil() {
    }

    /**
     * The same instance comes back for the same activity and class until the activity finishes for
     * good. Fragments asking with this activity share it.
     */
    public static <T extends ViewModel> T getViewModel(FragmentActivity activity, Class<T> modelClass) {
        return new ViewModelProvider(activity,
                ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()))
                .get(modelClass);
    }
}
