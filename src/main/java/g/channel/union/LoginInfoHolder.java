/*
 * Turns a list of account names into a LiveData of login-info results. Each list passed to
 * setAccounts makes the repository start a new fetch, and getLoginInfo exposes whichever fetch is
 * current.
 */
package g.channel.union;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.pojo.LoginInfoListResponse;

import java.util.List;

public class LoginInfoHolder {
    private final MutableLiveData<List<String>> accountNames = new MutableLiveData<>();
    private LiveData<Resource<LoginInfoListResponse>> loginInfoLiveData;

    public LoginInfoHolder(final LoginInfoRepository2 repository) {
        // switchMap runs the repository call only while the result is observed, and when a new
        // list arrives it stops forwarding the previous fetch's values.
        loginInfoLiveData = Transformations.switchMap(accountNames,
                new Function<List<String>, LiveData<Resource<LoginInfoListResponse>>>() {
                    @Override
                    public LiveData<Resource<LoginInfoListResponse>> apply(List<String> input) {
                        return repository.fetchLoginInfoList(input);
                    }
                });
    }

    public void setAccounts(List<String> accounts) {
        accountNames.setValue(accounts);
    }

    public LiveData<Resource<LoginInfoListResponse>> getLoginInfo() {
        return loginInfoLiveData;
    }
}
