/*
 * Provides one process-wide ViewModel factory that injects its LoginTypeRepository into every
 * BindVisitorViewModel it builds. Other ViewModel classes fall back to the default no-argument
 * instantiation.
 */
package g.channel.union;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.BindVisitorViewModel;

/**
 * VM单例工厂.
 *
 */
public class BindVisitorViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private LoginTypeRepository loginTypeRepository;

    private static BindVisitorViewModelFactory instance;

    /**
     * 单例方法.
     *
     * @param loginTypeRepository
     * @return BindVisitorViewModelFactory
     */

    public static BindVisitorViewModelFactory getInstance(LoginTypeRepository loginTypeRepository) {
        // Only the repository from the first call is stored; arguments to later calls are ignored
        // once the instance exists.
        if (null == instance) {
            instance = new BindVisitorViewModelFactory(loginTypeRepository);
        }
        return instance;
    }

    /**
     * 构造方法.
     *
     * @param loginTypeRepository
     */
    private BindVisitorViewModelFactory(LoginTypeRepository loginTypeRepository) {
        this.loginTypeRepository = loginTypeRepository;
    }

    /**
     * 创建ViewModel.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Because of isAssignableFrom, asking for BindVisitorViewModel or any of its supertypes,
        // such as ViewModel itself, yields a BindVisitorViewModel.
        if (modelClass.isAssignableFrom(BindVisitorViewModel.class)) {
            return (T) new BindVisitorViewModel(this.loginTypeRepository);
        }
        // NewInstanceFactory creates other classes through their no-argument constructor.
        return super.create(modelClass);
    }
}
