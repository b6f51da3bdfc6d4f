/*
 * Drives an account-switching screen through four input-to-request pipelines that share one
 * repository. Each input is a MutableLiveData written by a setter on the main thread. A mapping
 * function turns each value into a repository call whose LiveData the matching getter exposes. The
 * refresh trigger loads the account list, a selected account is refreshed with updateUserInfo, a
 * selected id triggers switchAccount, and a pending account triggers fetchUserInfo. Three of the
 * mappers answer a null input with AbsentLiveData.empty() instead of a request; the list mapper
 * ignores its input.
 */
package com.bytedance.ugame.sdk.module.account.switchaccount.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.ralrino.AbsentLiveData;

import g.channel.union.SwitchAccountRepository;
import g.channel.union.ResourceLiveData;
import g.channel.union.ResourceTransformations;

import java.util.List;

public class SwitchAccountViewModel extends ViewModel {
    /**
     * Its value carries no meaning; each write only signals that the list should be loaded again.
     */
    private final MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();
    private ResourceLiveData<Resource<List<UserInfoData>>> accountList;
    private final MutableLiveData<UserInfoData> selectedAccount = new MutableLiveData<>();
    private LiveData<Resource<UserInfoData>> selectedAccountInfo;
    private final MutableLiveData<Long> selectedAccountId = new MutableLiveData<>();
    private ResourceLiveData<Resource<TTSwitchAccountResponse>> switchResult;
    /**
     * Account whose full user info should be fetched; setting null yields the absent result rather
     * than a request.
     */
    private final MutableLiveData<UserInfoData> pendingAccount = new MutableLiveData<>();
    private ResourceLiveData<Resource<UserInfoResponse>> accountInfoResult;


    public SwitchAccountViewModel(final SwitchAccountRepository accountRepository) {
        // The mapper ignores its input, so the null written by resetRefreshTrigger still calls
        // getAccounts.
        accountList = ResourceTransformations.mapResource(refreshTrigger,
                new Function<Object, LiveData<Resource<List<UserInfoData>>>>() {
                    @Override
                    public LiveData<Resource<List<UserInfoData>>> apply(Object input) {
                        return accountRepository.getAccounts();
                    }
                });

        // switchMap keeps only the latest account's request attached, so a reply for a previously
        // selected account is no longer forwarded.
        selectedAccountInfo = Transformations.switchMap(selectedAccount,
                new Function<UserInfoData, LiveData<Resource<UserInfoData>>>() {
                    @Override
                    public LiveData<Resource<UserInfoData>> apply(UserInfoData input) {
                        if (input == null) {
                            return AbsentLiveData.empty();
                        }
                        return accountRepository.updateUserInfo(input);
                    }
                });
        switchResult = ResourceTransformations.mapResource(selectedAccountId,
                new Function<Long, LiveData<Resource<TTSwitchAccountResponse>>>() {
                    @Override
                    public LiveData<Resource<TTSwitchAccountResponse>> apply(Long accountId) {
                        if (accountId == null) {
                            return AbsentLiveData.empty();
                        }
                        return accountRepository.switchAccount(accountId);
                    }
                });
        accountInfoResult = ResourceTransformations.mapResource(pendingAccount,
                new Function<UserInfoData, LiveData<Resource<UserInfoResponse>>>() {
                    @Override
                    public LiveData<Resource<UserInfoResponse>> apply(UserInfoData input) {
                        if (input == null) {
                            return AbsentLiveData.empty();
                        }
                        return accountRepository.fetchUserInfo(input);
                    }
                });
    }


    /**
     * Despite the name, this starts a reload: the null value is unused and only the write matters.
     */
    public void resetRefreshTrigger() {
        refreshTrigger.setValue(null);
    }

    public ResourceLiveData<Resource<List<UserInfoData>>> getAccountList() {
        return accountList;
    }

    public void selectAccount(UserInfoData account) {
        selectedAccount.setValue(account);
    }

    public LiveData<Resource<UserInfoData>> getSelectedAccountInfo() {
        return selectedAccountInfo;
    }

    public ResourceLiveData<Resource<TTSwitchAccountResponse>> getSwitchResult() {
        return switchResult;
    }

    /**
     * A primitive long is boxed here, so this path never reaches the null guard in the
     * switchAccount mapper.
     */
    public void selectAccountId(long loginId) {
        selectedAccountId.setValue(loginId);
    }

    public void setPendingAccount(UserInfoData account) {
        pendingAccount.setValue(account);
    }

    public ResourceLiveData<Resource<UserInfoResponse>> getAccountInfoResult() {
        return accountInfoResult;
    }
}
