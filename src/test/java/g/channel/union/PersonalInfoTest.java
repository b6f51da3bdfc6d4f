/*
 * Drives the personal centre against a local backend with a visitor already logged in, then reads
 * each result back through the personal info API. One test edits the nickname through the edit
 * page, checks the saved value, and checks that the pencil does nothing right after. The other
 * walks the avatar flow from the album choice through the pick and crop results, and checks that
 * the upload becomes the user's avatar. setUp sets the server URL before the engine is
 * initialised, and tearDown clears the user and the URL before stopping the server.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.BackendServer;

/** Personal info: the nickname edit and its gap between two edits, the avatar picked on the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    /**
     * A fresh server for each test; start(0) in setUp lets it take a free port.
     */
    private final BackendServer server = new BackendServer();

    @Before
    public void setUp() throws Exception {
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.start(0) + "/");
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        // The nickname and avatar calls need a logged-in user, and tearDown clears that user
        // again.
        VisitorLogin.logIn();
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().setCurrentUser(null);
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Runs the main looper in 20 ms steps for at most 250 rounds, about five seconds. It returns
     * quietly on timeout, so the assertion that follows each call is what fails.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Flushes pending fragment transactions first, so an edit page that was just opened or just
     * removed is seen correctly. Answers null when no added edit page is present.
     */
    private static NicknameEditPage editPage(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (shown instanceof NicknameEditPage && shown.isAdded()) return (NicknameEditPage) shown;
        }
        return null;
    }

    @Test
    public void nicknameEditedFromThePersonalCentreIsSavedAndASecondEditWaitsForTheGap() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PersonalCenterPage centre = new PersonalCenterPage();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        centre.getView().findViewById(R.id.iv_nickname_update).performClick();
        NicknameEditPage edit = editPage(activity);
        ((EditText) edit.getView().findViewById(R.id.et_nickname)).setText("新名字");
        edit.getView().findViewById(R.id.tv_finish).performClick();
        // a saved nickname closes the page
        waitFor(() -> editPage(activity) == null);

        // Reads the nickname back from the server rather than from the view, so the check shows
        // the value was saved.
        LiveData<ApiResponse<DataResponse<PersonalUserInfo>>> info = PersonalApi.INSTANCE.fetchUserInfo();
        // The empty observer keeps the LiveData active while the test waits for its value.
        info.observeForever(r -> { });
        waitFor(() -> info.getValue() != null);
        assertEquals("新名字", ((DataResponse<PersonalUserInfo>) info.getValue().body).data.getNickname());

        // within the gap the pencil opens no second edit
        centre.getView().findViewById(R.id.iv_nickname_update).performClick();
        assertNull(editPage(activity));
    }

    @Test
    public void avatarPickedOnThePersonalCentreIsUploadedAndBecomesTheUsersAvatar() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PersonalCenterPage page = new PersonalCenterPage();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Observing the activity-scoped model's avatar and error LiveData keeps both active, so
        // their values can be read below.
        PersonalInfoViewModel model = ViewModelProviders.of(activity).get(PersonalInfoViewModel.class);
        model.getAvatarResult().observeForever(r -> { });
        model.getErrorMessage().observeForever(r -> { });

        page.getView().findViewById(R.id.fl_avatar).performClick();
        // Choosing the album entry in the latest dialog starts the gallery pick for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        // the gallery hands back the picked picture, the crop app writes its square to the output file
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An empty temp file is handed back as the picked picture, and the page then starts the
        // crop request.
        File picked = File.createTempFile("picked", ".jpg");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Three bytes are written to the crop output path so the upload has a non-empty file to
        // send.
        Files.write(new File(output.getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        waitFor(() -> model.getAvatarResult().getValue() != null);
        // A null error message shows that the upload took no failure path.
        assertNull(model.getErrorMessage().getValue());
        LiveData<ApiResponse<DataResponse<PersonalUserInfo>>> info = PersonalApi.INSTANCE.fetchUserInfo();
        info.observeForever(r -> { });
        waitFor(() -> info.getValue() != null);
        // Reading the avatar back from the server checks the stored value, not just the model's
        // result.
        assertTrue(((DataResponse<PersonalUserInfo>) info.getValue().body).data.getAvatarUrl().startsWith("avatar/"));
    }
}
