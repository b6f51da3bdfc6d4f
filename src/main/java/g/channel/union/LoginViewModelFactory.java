/*
 * Creates LoginViewModel instances that hold the repository given to this factory's constructor.
 * Any other requested class goes to the base factory, which builds it with a no-argument
 * constructor, so a new factory is needed for each repository.
 */
package g.channel.union;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;

public class LoginViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private AccountRepository repository;

    public LoginViewModelFactory(AccountRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            //noinspection unchecked
            return (T) new LoginViewModel(repository);
        }
        return super.create(modelClass);
    }
}
