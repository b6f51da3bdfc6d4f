/*
 * Creates MailboxViewModel instances around a shared MailboxRepository. Any other ViewModel class
 * falls back to the default no-argument construction.
 */
package g.channel.union;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.bytedance.ugame.sdk.module.account.mailbox.viewmodel.MailboxViewModel;

public class MailboxViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private static MailboxViewModelFactory instance;

    public MailboxRepository repository;

    public static MailboxViewModelFactory getInstance(MailboxRepository repository) {
        // The first call fixes the repository; later calls return the same factory and ignore
        // their argument.
        if (instance == null) {
            instance = new MailboxViewModelFactory(repository);
        }
        return instance;
    }

    private MailboxViewModelFactory(MailboxRepository repository) {
        this.repository = repository;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches supertypes of MailboxViewModel, such as ViewModel itself.
        if (modelClass.isAssignableFrom(MailboxViewModel.class)) {
            return (T) new MailboxViewModel(repository);
        }
        return super.create(modelClass);
    }
}
