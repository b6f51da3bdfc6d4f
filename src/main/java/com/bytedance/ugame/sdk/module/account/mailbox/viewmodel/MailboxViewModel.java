/*
 * Turns two string inputs into two independent network results for a mailbox screen. Each setter
 * stores a key in its own MutableLiveData, and a switchMap passes every new key to the shared
 * repository: requestEmailCode for the primary key and bindEmail2 for the alternate one. Each
 * getter therefore reports only the latest request. Requests start only once the matching getter
 * is observed.
 */
package com.bytedance.ugame.sdk.module.account.mailbox.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;

import g.channel.union.MailboxRepository;

public class MailboxViewModel extends ViewModel {
    private MutableLiveData<String> accountKeyInput = new MutableLiveData<>();
    private LiveData<Resource<UserInfoResponse>> userInfo;
    private MutableLiveData<String> altAccountKeyInput = new MutableLiveData<>();
    private LiveData<Resource<UserInfoResponse>> altUserInfo;

    public MailboxViewModel(final MailboxRepository mailboxRepository) {
        // switchMap drops the LiveData of the previous key when a new one arrives, so a late reply
        // to an old key never reaches observers.
        userInfo = Transformations.switchMap(accountKeyInput,
                new Function<String, LiveData<Resource<UserInfoResponse>>>() {
                    @Override
                    public LiveData<Resource<UserInfoResponse>> apply(String input) {
                        return mailboxRepository.requestEmailCode(input);
                    }
                });

        altUserInfo = Transformations.switchMap(altAccountKeyInput,
                new Function<String, LiveData<Resource<UserInfoResponse>>>() {
                    @Override
                    public LiveData<Resource<UserInfoResponse>> apply(String input) {
                        return mailboxRepository.bindEmail2(input);
                    }
                });
    }

    /**
     * Call only from the main thread, as setValue requires; the new key replaces the previous
     * request behind getUserInfo.
     */
    public void setAccountKey(String key) {
        accountKeyInput.setValue(key);
    }

    public LiveData<Resource<UserInfoResponse>> getUserInfo() {
        return userInfo;
    }

    public void setAltAccountKey(String key) {
        altAccountKeyInput.setValue(key);
    }

    public LiveData<Resource<UserInfoResponse>> getAltUserInfo() {
        return altUserInfo;
    }
}
