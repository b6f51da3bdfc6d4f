package com.bytedance.ugame.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.DatabaseManager;
import com.ralrino.UserInfoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import g.channel.union.LoginManager;
import g.channel.union.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import server.BackendServer;

/** Logout, switching account, automatic login and the stand-alone logins, from RealChannel. */
@RunWith(RobolectricTestRunner.class)
public class RealChannelAccountTest {
    private final BackendServer server = new BackendServer();
    private final RealChannel channel = new RealChannel();
    private final List<String> results = new ArrayList<>();
    private final List<ActivityController<LoginActivity>> opened = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        SdkCoreData.getInstance().setServerUrl(server.baseUrl());
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
        LoginManager.getInstance().setCurrentUser(null);
        channel.init(RuntimeEnvironment.getApplication(), "{}", (code, msg) -> null);
        forgetAccounts();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<LoginActivity> c : opened) {
            c.pause().stop().destroy();
        }
        forgetAccounts();
        LoginManager.getInstance().setCurrentUser(null);
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    private static void forgetAccounts() {
        UserInfoDao accounts = DatabaseManager.getInstance().getDatabase().getUserInfoDao();
        for (UserInfoData account : accounts.loadAll()) {
            accounts.delete(account);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private Function2<Integer, String, Unit> record() {
        return (code, json) -> {
            results.add(code + " " + json);
            return Unit.INSTANCE;
        };
    }

    /** Opens the login screen the host's call started. */
    private LoginActivity openStarted() {
        idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, started).setup();
        opened.add(c);
        return c.get();
    }

    /** Visitor login on the panel the host's call opened; waits for the host's answer. */
    private TTUserInfo visitorOnPanel(LoginActivity activity, int answers) throws Exception {
        waitFor(() -> activity.findViewById(R.id.recyclerview) != null);
        ((CheckBox) activity.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        RecyclerView ways = activity.findViewById(R.id.recyclerview);
        ways.getLayoutManager().findViewByPosition(0).performClick();
        waitFor(() -> results.size() >= answers);
        return LoginManager.getInstance().getCurrentUser();
    }

    private TTUserInfo loginAsVisitor() throws Exception {
        channel.login(host, record());
        TTUserInfo visitor = visitorOnPanel(openStarted(), 1);
        assertTrue(results.get(0), results.get(0).startsWith("0 "));
        return visitor;
    }

    @Test
    public void logoutAnswersZeroAndForgetsTheUser() throws Exception {
        TTUserInfo visitor = loginAsVisitor();
        assertEquals(String.valueOf(visitor.getUserId()), channel.getUserId());
        channel.logout(host, record());
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("0 "));
        assertEquals("", channel.getUserId());
    }
}
