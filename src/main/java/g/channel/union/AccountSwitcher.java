/*
 * Drives switching, auto-login and deletion of locally stored accounts through LiveData observed
 * with observeForever. Each public method keeps its callback in a field, starts a database or
 * network LiveData, and attaches an inner observer. That observer detaches itself once it has a
 * final result, then calls the stored callback and resets the related fields. Switching first
 * loads the stored user list, then either fetches user info directly or calls the switch endpoint
 * and fetches user info after a successful switch. List loading and deletion each keep one pending
 * request and remove the previous observer when restarted.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ugame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.AppLogHelper;
import com.ralrino.DatabaseManager;
import com.ralrino.UserInfoDao;

import java.util.List;

public class AccountSwitcher {

  private LiveData<List<UserInfoData>> userListLiveData;
  /**
   * Held until UserListObserver delivers the first list, then cleared.
   */
  private ICallback<List<UserInfoData>> userListCallback;
  private ICallback<Boolean> deleteCallback;
  private UserListObserver userListObserver;
  private DeleteObserver deleteObserver;
  private MediatorLiveData<Boolean> deleteLiveData;
  private ICallback<TTUserInfoResult> userInfoCallback;
  private SwitchAccountObserver switchAccountObserver;
  private UserInfoObserver userInfoObserver;
  private LiveData<Resource<UserInfoResponse>> userInfoLiveData;
  private LiveData<Resource<TTSwitchAccountResponse>> switchAccountLiveData;
  /**
   * List from the last load, which UserInfoObserver uses to copy the stored ttUserId onto the
   * fetched user; if it is null, that observer reports failure.
   */
  private List<UserInfoData> userList;
  /**
   * Stored entry being switched to; buildErrorResult and the failure reports use it to reset and
   * label the user.
   */
  private UserInfoData currentUser;

  public void loadUserList(final ICallback<List<UserInfoData>> callback) {
    this.userListCallback = callback;
    // Detaching the earlier observer stops the shared callback field from being invoked twice when
    // loads overlap.
    if (userListObserver != null && userListLiveData != null) {
      userListLiveData.removeObserver(userListObserver);
    }
    userListLiveData = DatabaseManager.getInstance().getDatabase().getUserInfoDao().observeAll();
    // A null LiveData from the DAO reports failure with a null list and attaches no observer.
    if (userListLiveData == null) {
      callback.onFailed(null);
      return;
    }
    userListObserver = new UserListObserver();
    // observeForever ignores lifecycle, so the observer stays attached until UserListObserver
    // removes itself on the first emitted list.
    userListLiveData.observeForever(userListObserver);
  }

  public void deleteUser(final UserInfoData userInfo, ICallback<Boolean> callback) {
    deleteCallback = callback;
    if (deleteObserver != null && deleteLiveData != null) {
      deleteLiveData.removeObserver(deleteObserver);
    }
    deleteObserver = new DeleteObserver();
    // A new MediatorLiveData per call receives the result from the background thread; postValue
    // hands it to the main thread, where DeleteObserver runs.
    final MediatorLiveData<Boolean> resultLiveData = new MediatorLiveData<>();
    deleteLiveData = resultLiveData;
    final UserInfoDao dao = DatabaseManager.getInstance().getDatabase().getUserInfoDao();
    // The delete runs on AsyncTask's shared pool; a positive row count posts true and zero posts
    // false.
    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        if (dao == null) {
          return;
        }
        if (dao.delete(userInfo) > 0) {
          resultLiveData.postValue(true);
        } else {
          resultLiveData.postValue(false);
        }
      }
    });
    // Observing after the task is submitted still gets the value, because LiveData delivers its
    // latest value to a newly added observer.
    deleteLiveData.observeForever(deleteObserver);
  }

  public void switchAccount(final UserInfoData data, final ICallback<TTUserInfoResult> callback) {
    this.userInfoCallback = callback;
    // Auto-login is turned off up front; within this class only a successful user-info fetch sets
    // it back to true.
    SpUtil.setSharedPreferences("is_auto_login", false,
        SdkCoreData.getInstance().getAppContext());
    loadUserList(new ICallback<List<UserInfoData>>() {
      @Override
      public void onSuccess(@Nullable List<UserInfoData> result) {
        // The null target is checked only after the list loads, and it is reported with -16002
        // rather than the -16001 used by failSwitch.
        if (data == null) {
          callback.onFailed(null);
          LoginMonitor.reportAutoLoginFail(-16002, "data is null", -1, "", "bsdk_fail");
          return;
        }
        userList = result;
        final SwitchAccountRepository fetcher = new AccountRepositoryImpl();
        switchAccountObserver = new SwitchAccountObserver();
        if (result != null && result.size() > 0) {
          // Latest user or guest: fetch user info directly, otherwise switch account first
          if ((result.get(0) != null && result.get(0).userId == data.userId) || data.userType == 1) {
            // The target must still be found in the stored list, because the stored entry is what
            // gets passed on; if nothing matches, the switch fails with -16001.
            for (int i = 0; i < result.size(); i++) {
              if (result.get(i) != null && data.userId == result.get(i).userId) {
                currentUser = result.get(i);
                observeUserInfo(fetcher, result.get(i), userInfoCallback);
                return;
              }
            }
            failSwitch(null);
          } else {
            for (int i = 0; i < result.size(); i++) {
              if (result.get(i) != null && result.get(i).userId == data.userId) {
                currentUser = result.get(i);
                // The switch is keyed by the stored ttUserId, not by the userId used for matching;
                // SwitchAccountObserver continues with the user-info fetch on success.
                switchAccountLiveData = fetcher.switchAccount(currentUser.ttUserId);
                switchAccountLiveData.observeForever(switchAccountObserver);
                return;
              }
            }
            failSwitch(null);
          }
        } else {
          failSwitch(null);
        }
      }

      @Override
      public void onFailed(@Nullable List<UserInfoData> result) {
        failSwitch(result);
      }

      // Reports -16001 through the stored callback, which is null once clearState has run, and
      // then resets all switch state.
      public void failSwitch(@Nullable List<UserInfoData> result) {
        if (userInfoCallback != null) {
          TTUserInfoResult ttUserInfoResult = new TTUserInfoResult();
          ttUserInfoResult.code = -16001;
          userInfoCallback.onFailed(ttUserInfoResult);
        }
        clearState();
      }
    });
  }

  private void observeUserInfo(SwitchAccountRepository fetcher, UserInfoData result,
      ICallback<TTUserInfoResult> callback) {
    if (result == null || callback == null) {
      return;
    }
    // The observer captures this callback itself, so later changes to userInfoCallback do not
    // redirect this result.
    userInfoObserver = new UserInfoObserver(callback);
    userInfoLiveData = fetcher.fetchUserInfo(result);
    userInfoLiveData.observeForever(userInfoObserver);
  }

  /**
   * Resets only the fields that switching and auto-login share; the list-load and delete fields
   * are left alone, so those pending operations are unaffected.
   */
  private void clearState() {
    switchAccountObserver = null;
    userInfoObserver = null;
    switchAccountLiveData = null;
    userInfoLiveData = null;
    userInfoCallback = null;
    currentUser = null;
    userList = null;
  }

  public void autoLogin(final ICallback<TTUserInfoResult> callback) {
    if (callback == null) {
      return;
    }
    loadUserList(new ICallback<List<UserInfoData>>() {
      @Override
      public void onSuccess(@Nullable List<UserInfoData> result) {
        // A null or empty list fails with -16001 without touching shared state.
        if (result == null || result.size() < 1) {
          TTUserInfoResult ttUserInfoResult = new TTUserInfoResult();
          ttUserInfoResult.code = -16001;
          callback.onFailed(ttUserInfoResult);
          return;
        }
        userList = result;
        final SwitchAccountRepository fetcher = new AccountRepositoryImpl();
        // Auto-login fetches user info for the first stored entry and skips the switch endpoint;
        // it does not set currentUser.
        userInfoObserver = new UserInfoObserver(callback);
        userInfoLiveData = fetcher.fetchUserInfo(result.get(0));
        userInfoLiveData.observeForever(userInfoObserver);
      }

      @Override
      public void onFailed(@Nullable List<UserInfoData> result) {
        TTUserInfoResult ttUserInfoResult = new TTUserInfoResult();
        ttUserInfoResult.code = -16001;
        callback.onFailed(ttUserInfoResult);
        LoginMonitor
            .reportAutoLoginFail(ttUserInfoResult.code, "切换账号失败，无历史账号", -1, "", "bsdk_fail");
      }
    });
  }

  /**
   * When a target user is known, it resets the logged user id to 0 and clears the current login
   * user, then builds the result with the given code and message.
   */
  private TTUserInfoResult buildErrorResult(int code, String message) {
    if (currentUser != null) {
      AppLogHelper.setUserInfo(0, LoginTypeHelper.toLoginWayName(currentUser.userType));
      LoginManager.getInstance().setCurrentUser(null);
    }
    TTUserInfoResult userInfo = new TTUserInfoResult();
    userInfo.code = code;
    userInfo.message = message;
    return userInfo;
  }

  /**
   * Delivers the first emitted list once, then detaches and clears the load fields so a later
   * database change does not run the callback again.
   */
  class UserListObserver implements Observer<List<UserInfoData>> {

    @Override
    public void onChanged(@Nullable List<UserInfoData> userInfoData) {
      handleUserList(userInfoData);
    }

    public void handleUserList(@Nullable List<UserInfoData> userInfoData) {
      if (userListLiveData != null) {
        userListLiveData.removeObserver(this);
      }
      if (userListCallback != null) {
        userListCallback.onSuccess(userInfoData);
      }
      userListCallback = null;
      userListLiveData = null;
      userListObserver = null;
    }
  }

  /**
   * Turns the posted Boolean into onSuccess(true) or onFailed(false); a null value counts as
   * failure.
   */
  class DeleteObserver implements Observer<Boolean> {

    @Override
    public void onChanged(@Nullable Boolean result) {
      handleDeleteResult(result);
    }

    public void handleDeleteResult(@Nullable Boolean result) {
      if (deleteLiveData != null) {
        deleteLiveData.removeObserver(this);
      }
      if (deleteCallback != null) {
        if (result != null && result) {
          deleteCallback.onSuccess(true);
        } else {
          deleteCallback.onFailed(false);
        }
      }
      deleteObserver = null;
      deleteLiveData = null;
      deleteCallback = null;
    }
  }

  class UserInfoObserver implements Observer<Resource<UserInfoResponse>> {

    ICallback<TTUserInfoResult> callback;
    /**
     * Taken when the observer is created, just before the fetch starts, and used for the timing
     * passed to the success report.
     */
    private final long requestStartTime = System.currentTimeMillis();

    public UserInfoObserver(ICallback<TTUserInfoResult> callback) {
      this.callback = callback;
    }

    @Override
    public void onChanged(@Nullable Resource<UserInfoResponse> userInfoResponseResource) {
      handleUserInfo(userInfoResponseResource);
    }

    public void handleUserInfo(@Nullable Resource<UserInfoResponse> userInfoResponseResource) {
      if (callback == null) {
        return;
      }
      // The stored list is needed for the ttUserId copy below, so without it the fetch is treated
      // as failed and shared state is reset.
      if (userInfoResponseResource == null || userList == null) {
        callback.onFailed(null);
        clearState();
        return;
      }
      switch (userInfoResponseResource.status) {
        case SUCCESS:
          UserInfoResponse userInfoResponse = userInfoResponseResource.data;
          if (userInfoResponse == null) {
            // A success with no body skips the callback and goes straight to the cleanup below.
            break;
          }
          TTUserInfoResult userInfoResult = new TTUserInfoResult();
          userInfoResult.data = LoginManager.getInstance().toTTUserInfo(userInfoResponse.data);
          userInfoResult.code = userInfoResponse.code;
          userInfoResult.message = userInfoResponse.message;
          // Only response code 0 counts as a login; any other code is reported as a failure
          // carrying the server's code and message.
          if (userInfoResponse.code == 0) {
            long httpTimeCost = System.currentTimeMillis() - requestStartTime;
            UserInfoData data = userInfoResponse.data;
            if (data != null) {
              AppLogHelper.setUserInfo(data.userId, LoginTypeHelper.toLoginWayName(data.userType));
              LoginManager.getInstance().setCurrentUser(LoginManager.getInstance().toTTUserInfo(data));
            }
            // The ttUserId of the matching stored entry is copied onto the fetched record before
            // it is saved; the instanceof test only filters out null entries.
            for (UserInfoData userInfoData : userList) {
              if (userInfoData instanceof UserInfoData && data != null) {
                if (userInfoData.userId == data.userId) {
                  data.ttUserId = userInfoData.ttUserId;
                }
              }
            }
            UserInfoRepository impl = new UserInfoRepository();
            impl.saveUserInfo(data);
            // The auto-login flag is set before the callback runs, so the callback already sees it
            // as true.
            SpUtil.setSharedPreferences("is_auto_login", true,
                SdkCoreData.getInstance().getAppContext());
            callback.onSuccess(userInfoResult);
            if (data != null) {
              LoginMonitor.reportAutoLoginSuccess(Long.valueOf(data.userId),
                  LoginTypeHelper.toLoginWayName(data.userType), httpTimeCost);
            }
          } else {
            SpUtil.setSharedPreferences("is_auto_login", false,
                SdkCoreData.getInstance().getAppContext());
            if (currentUser != null) {
              AppLogHelper.setUserInfo(0, LoginTypeHelper.toLoginWayName(currentUser.userType));
              LoginManager.getInstance().setCurrentUser(null);
            }
            callback.onFailed(userInfoResult);
            if (currentUser != null) {
              LoginMonitor.reportAutoLoginFail(userInfoResponse.code, userInfoResponse.message,
                  currentUser.userId,
                  LoginTypeHelper.toLoginWayName(currentUser.userType), "bsdk_fail");
            } else {
              LoginMonitor
                  .reportAutoLoginFail(userInfoResponse.code, userInfoResponse.message, -1, "",
                      "bsdk_fail");
            }
          }
          break;
        case ERROR:
          // Every transport error maps to -3000 for the callback; the resource message goes only
          // into the report.
          TTUserInfoResult errorResult = new TTUserInfoResult();
          errorResult.code = -3000;
          callback.onFailed(errorResult);
          ErrorHelper.showNetworkError();
          if (currentUser != null) {
            LoginMonitor
                .reportAutoLoginFail(errorResult.code, userInfoResponseResource.message,
                    currentUser.userId,
                    LoginTypeHelper.toLoginWayName(currentUser.userType), "bsdk_fail");
          } else {
            LoginMonitor
                .reportAutoLoginFail(errorResult.code, userInfoResponseResource.message, -1, "",
                    "bsdk_fail");
          }
          break;
      }
      // LOADING updates keep the observer attached; a final status detaches it, drops the callback
      // and resets shared state.
      if ((userInfoResponseResource.status != Resource.Status.LOADING) && (userInfoLiveData != null)) {
        userInfoLiveData.removeObserver(this);
        callback = null;
        clearState();
      }
    }
  }

  class SwitchAccountObserver implements Observer<Resource<TTSwitchAccountResponse>> {

    @Override
    public void onChanged(@Nullable Resource<TTSwitchAccountResponse> switchAccountResponseResource) {
      handleSwitchResult(switchAccountResponseResource);
    }

    public void handleSwitchResult(
        @Nullable Resource<TTSwitchAccountResponse> switchAccountResponseResource) {
      // Results that arrive after clearState are ignored, because the callback and the target are
      // gone.
      if (userInfoCallback == null || currentUser == null) {
        return;
      }
      if (switchAccountResponseResource == null) {
        return;
      }
      // The observer detaches before handling, so the user-info request started on success runs
      // under its own observer.
      if ((switchAccountResponseResource.status != Resource.Status.LOADING) && (switchAccountLiveData != null)) {
        switchAccountLiveData.removeObserver(this);
      }
      switch (switchAccountResponseResource.status) {
        case SUCCESS:
          TTSwitchAccountResponse response = switchAccountResponseResource.data;
          if (response == null) {
            break;
          }
          // -100000 is used when the response carries no data block.
          int errorCode = response.data != null ? response.data.error_code : -100000;
          // Success is decided by the message text, compared without regard to case, not by
          // error_code.
          if ("success".equalsIgnoreCase(response.message)) {
            final SwitchAccountRepository fetcher = new AccountRepositoryImpl();
            if (currentUser != null) {
              observeUserInfo(fetcher, currentUser, userInfoCallback);
            } else {
              userInfoCallback.onFailed(buildErrorResult(errorCode, response.message));
              clearState();
            }
          } else {
            userInfoCallback.onFailed(buildErrorResult(errorCode, response.message));
            if (currentUser != null) {
              LoginMonitor.reportAutoLoginFail(errorCode, switchAccountResponseResource.message,
                  currentUser.userId,
                  LoginTypeHelper.toLoginWayName(currentUser.userType), "switch_account_fail");
            } else {
              LoginMonitor
                  .reportAutoLoginFail(errorCode, switchAccountResponseResource.message, -1, "",
                      "switch_account_fail");
            }
            clearState();
          }
          break;
        case ERROR:
          // The error text comes from a string resource, so an application context is needed to
          // build it.
          if (SdkCoreData.getInstance().getAppContext() == null) {
            return;
          }
          // The callback receives -100000, while the report for the same network error sends
          // -3000.
          userInfoCallback.onFailed(buildErrorResult(-100000,
              SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_error)));
          if (currentUser != null) {
            LoginMonitor
                .reportAutoLoginFail(-3000, switchAccountResponseResource.message,
                    currentUser.userId,
                    LoginTypeHelper.toLoginWayName(currentUser.userType), "switch_account_fail");
          } else {
            LoginMonitor
                .reportAutoLoginFail(-3000, switchAccountResponseResource.message, -1, "",
                    "switch_account_fail");
          }
          clearState();
          break;
      }
    }
  }
}
