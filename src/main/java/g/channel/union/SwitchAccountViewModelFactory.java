/*
 * Builds a SwitchAccountViewModel with the repository given to the constructor; ViewModelProvider
 * calls create, and any other class falls back to NewInstanceFactory.
 */
package g.channel.union;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.bytedance.ugame.sdk.module.account.switchaccount.viewmodel.SwitchAccountViewModel;

public class SwitchAccountViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private SwitchAccountRepository repository;

    public SwitchAccountViewModelFactory(SwitchAccountRepository repository) {
        this.repository = repository;

    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Matches when the requested class is SwitchAccountViewModel or a supertype of it; the
        // cast to T is unchecked.
        if (modelClass.isAssignableFrom(SwitchAccountViewModel.class)) {
            return (T) new SwitchAccountViewModel(repository);
        }
        return super.create(modelClass);
    }
}
