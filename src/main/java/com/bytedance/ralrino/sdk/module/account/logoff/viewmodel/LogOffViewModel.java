/*
 * Builds the parameter map for a log-off request and pushes it into requestParams, whose switchMap
 * calls LogOffRepository.logOff and exposes the outcome through getLogOffResult. Two builders
 * share the app and device fields: one adds a ticket, the other adds the user type and locale. The
 * separate ticket event is set and read on its own and does not feed the request.
 */
package com.bytedance.ralrino.sdk.module.account.logoff.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.bytedance.applog.AppLog;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.util.FlavorUtilKt;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.EventLiveData;

import g.channel.union.LoginManager;
import g.channel.union.LogOffRepository;
import g.channel.union.SwitchMapLiveData;
import g.channel.union.LiveDataUtils;

import java.util.HashMap;
import java.util.Locale;

public class LogOffViewModel extends ViewModel {

    private MutableLiveData<HashMap<String, Object>> requestParams = new MutableLiveData<>();
    private SwitchMapLiveData<Resource<BaseResponse>> logOffResult;

    private EventLiveData<String> ticket = new EventLiveData<>();

    public LogOffViewModel() {
    }

    /**
     * Only this constructor wires logOffResult; the no-argument form leaves it null.
     */
    public LogOffViewModel(final LogOffRepository repository) {
        logOffResult = LiveDataUtils.switchMap(requestParams,
                new Function<HashMap<String, Object>, LiveData<Resource<BaseResponse>>>() {
                    @Override
                    public LiveData<Resource<BaseResponse>> apply(final HashMap<String, Object> input) {
                        return repository.logOff(input);
                    }
                });
    }

    /**
     * When the SDK config is null the map stays empty but is still set, so logOff runs with no
     * parameters. The token is added only when a current user exists.
     */
    public void prepareLogOffWithTicket(String ticket) {
        HashMap<String, Object> data = new HashMap<>();
        if (SdkCoreData.getInstance().getConfig() != null) {
            // sdk_app_id is one of two fixed values chosen by isTobFlavor, sent as a string.
            data.put("sdk_app_id", String.valueOf(FlavorUtilKt.isTobFlavor() ? 1781 : 1782));
            data.put("aid", SdkCoreData.getInstance().getConfig().appId);
            data.put("iid", AppLog.getIid());
            data.put("device_id", AppLog.getDid());

            if (LoginManager.getInstance().getCurrentUser() != null) {
                data.put("token", LoginManager.getInstance().getCurrentUser().getToken());
            }

            data.put("ticket", ticket);
        }
        requestParams.setValue(data);
    }

    public void prepareLogOff() {
        HashMap<String, Object> data = new HashMap<>();
        if (SdkCoreData.getInstance().getConfig() != null) {
            data.put("sdk_app_id", String.valueOf(FlavorUtilKt.isTobFlavor() ? 1781 : 1782));
            data.put("aid", SdkCoreData.getInstance().getConfig().appId);
            data.put("iid", AppLog.getIid());
            data.put("device_id", AppLog.getDid());

            // The current user is read once, so token and user_type come from the same object.
            TTUserInfo userInfo = LoginManager.getInstance().getCurrentUser();
            if (userInfo != null) {
                data.put("token", userInfo.getToken());
                data.put("user_type", userInfo.getUserType());
            }

            // Joins language and country with an underscore, e.g. en_US for an English, United
            // States locale.
            data.put("sdk_language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        }
        requestParams.setValue(data);
    }

    public LiveData<Resource<BaseResponse>> getLogOffResult() {
        return logOffResult;
    }

    /**
     * Stores a ticket for observers of getTicket; the prepare methods take their ticket as an
     * argument instead.
     */
    public void setTicket(String ticket) {
        this.ticket.setValue(ticket);
    }

    public LiveData<String> getTicket() {
        return ticket;
    }
}
