package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.personal.api.PersonalApi;
import com.bytedance.ugame.sdk.module.account.personal.bean.PersonalUserInfo;
import com.bytedance.ugame.sdk.module.account.personal.viewmodel.PersonalInfoViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.BackendServer;

/** Personal info: the nickname edit through the view model and its gap between two edits. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    private final BackendServer server = new BackendServer();

    @Before
    public void setUp() throws Exception {
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        LoginViewModel login = new LoginViewModel(new UserInfoRepository());
        login.clearUserInfo();
        LiveData<Resource<UserInfoResponse>> result = login.getUserInfoResult();
        result.observeForever(r -> { });
        waitFor(() -> result.getValue() != null && result.getValue().status != Resource.Status.LOADING);
        LoginState.onUserInfoResponse(result.getValue().data);
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().setCurrentUser(null);
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void nicknameIsSavedAndASecondEditWaitsForTheGap() throws Exception {
        PersonalInfoViewModel model = new PersonalInfoViewModel(RuntimeEnvironment.getApplication());
        assertTrue(model.canUpdateNickname());
        model.getNicknameResult().observeForever(r -> { });
        model.updateNickname("新名字");
        waitFor(() -> model.getNicknameResult().getValue() != null);
        assertEquals(Integer.valueOf(0), model.getNicknameResult().getValue());
        assertFalse(model.canUpdateNickname());

        LiveData<ApiResponse<DataResponse<PersonalUserInfo>>> info = PersonalApi.INSTANCE.fetchUserInfo();
        info.observeForever(r -> { });
        waitFor(() -> info.getValue() != null);
        DataResponse<PersonalUserInfo> body = (DataResponse<PersonalUserInfo>) info.getValue().body;
        assertEquals("新名字", body.data.getNickname());
    }

    @Test
    public void pickedAvatarIsUploadedAndBecomesTheUsersAvatar() throws Exception {
        java.io.File picked = java.io.File.createTempFile("avatar", ".jpg");
        java.nio.file.Files.write(picked.toPath(), new byte[]{1, 2, 3});
        final String[] uri = new String[1];
        new ImageUploader(picked.getPath(), new ImageUploader.UploadCallback() {
            @Override public void onSuccess(String storeUri) { uri[0] = storeUri; }
            @Override public void onFailure(int code, String msg) { uri[0] = "failed " + msg; }
        }).startUpload();
        waitFor(() -> uri[0] != null);
        assertFalse(uri[0].startsWith("failed"));

        LiveData<ApiResponse<DataResponse<Object>>> update = PersonalApi.INSTANCE.updateAvatar(uri[0]);
        update.observeForever(r -> { });
        waitFor(() -> update.getValue() != null);
        LiveData<ApiResponse<DataResponse<PersonalUserInfo>>> info = PersonalApi.INSTANCE.fetchUserInfo();
        info.observeForever(r -> { });
        waitFor(() -> info.getValue() != null);
        assertEquals(uri[0], ((DataResponse<PersonalUserInfo>) info.getValue().body).data.getAvatarUrl());
    }
}
