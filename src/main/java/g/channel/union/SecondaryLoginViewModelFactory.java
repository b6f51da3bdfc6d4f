/*
 * Creates SecondaryLoginViewModel instances around the SecondaryLoginRepository given to the
 * constructor. Other classes fall back to the base factory's no-argument construction, so
 * requesting a class without such a constructor fails there.
 */
package g.channel.union;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.SecondaryLoginViewModel;

public class SecondaryLoginViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private SecondaryLoginRepository repository;

    public SecondaryLoginViewModelFactory(SecondaryLoginRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SecondaryLoginViewModel.class)) {
            //noinspection unchecked
            return (T) new SecondaryLoginViewModel(repository);
        }
        return super.create(modelClass);
    }
}
