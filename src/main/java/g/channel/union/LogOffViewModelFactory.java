/*
 * Supplies LogOffViewModel instances built around a LogOffRepository, and hands any other class to
 * the base factory, which creates it with a no-argument constructor. The factory is kept as a
 * single static instance.
 */
package g.channel.union;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.bytedance.ralrino.sdk.module.account.logoff.viewmodel.LogOffViewModel;

public class LogOffViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private LogOffRepository loginRepository;
    private static LogOffViewModelFactory sInstance = null;

    /**
     * Only the repository passed on the first call is kept, and later calls return the same
     * factory and ignore their argument.
     */
    public static LogOffViewModelFactory getInstance(LogOffRepository repository) {
        if (sInstance == null) {
            sInstance = new LogOffViewModelFactory(repository);
        }
        return sInstance;
    }

    private LogOffViewModelFactory(LogOffRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom is true when modelClass is LogOffViewModel or one of its supertypes,
        // and in either case a LogOffViewModel is returned.
        if (modelClass.isAssignableFrom(LogOffViewModel.class)) {
            //noinspection unchecked
            return (T) new LogOffViewModel(loginRepository);
        }
        return super.create(modelClass);
    }
}
