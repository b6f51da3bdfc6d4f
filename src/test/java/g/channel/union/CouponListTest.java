/*
 * Runs Robolectric tests that drive the drawer's coupon, gift-pack, VIP-coupon and asset screens
 * and view models against a local BackendServer started fresh for each test. setUp points
 * SdkCoreData at that server before initialising SdkEngine, and tearDown clears the URL and stops
 * the server. Every test starts with signIn, which posts three form requests over a plain
 * HttpURLConnection. View models and pages then fetch their data asynchronously. So the tests idle
 * the Robolectric main looper and sleep in 20 ms steps, for at most five seconds, before
 * asserting.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.ralrino.module.drawer.bean.CouponsItem;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.module.drawer.view_model.CouponsViewModel;
import com.bytedance.ugame.module.drawer.view_model.GameGiftViewModel;
import com.bytedance.ugame.module.drawer.view_model.VipViewModel;
import com.bytedance.ugame.module.drawer.view_model.MyAssetsViewModel;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.reddot.IReddotService;
import java.util.Map;
import android.arch.paging.PagedList;
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse;
import com.bytedance.ugame.framework.module.network.ApiResponse;
import android.arch.lifecycle.LiveData;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.google.gson.JsonParser;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import org.robolectric.Robolectric;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CouponListTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own server and its
     * own server-side state.
     */
    private final BackendServer server = new BackendServer();
    /**
     * Holds the root URL ending in "/", so post can append relative paths such as
     * "sdk/usdk/account/login".
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // The value start returns is used as the port in the base URL.
        base = "http://127.0.0.1:" + server.start(0) + "/";
        SdkCoreData.getInstance().setServerUrl(base);
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
    }

    @After
    public void tearDown() {
        // Clears the URL held by the SdkCoreData instance so a later test does not keep reaching
        // this test's stopped server.
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop();
    }

    /**
     * Sends the form string as a UTF-8 POST body and returns the response body decoded as UTF-8.
     * HttpURLConnection throws from getInputStream on a 4xx or 5xx status, so a failing endpoint
     * fails the test instead of returning an error body.
     */
    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Closing the stream finishes the request body before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Returns the first non-null coupon list the view model posts, or null if none arrives within
     * five seconds.
     */
    private static List<CouponsItem> await(CouponsViewModel vm) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Runs tasks queued on the main thread, which is where posted LiveData values are
            // delivered; the sleep gives the background request time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            if (vm.getCouponsLiveData().getValue() != null) break;
            Thread.sleep(20);
        }
        return (List<CouponsItem>) (List<?>) vm.getCouponsLiveData().getValue();
    }

    /**
     * Each step feeds the next, so the order is fixed: request a code, authorise with the code the
     * server recorded for that number, then log in with the code that authorisation returned.
     */
    private void signIn() throws Exception {
        post("bytedance_open/open/send_code/", "mobile=13800138000&type=27");
        String authorized = post("bytedance_open/open/mobile_bind_authorize/", "mobile=13800138000&code=" + server.sentCode("13800138000"));
        // Login takes the code from the authorisation response's data object, not the code that
        // was sent.
        String code = JsonParser.parseString(authorized).getAsJsonObject().getAsJsonObject("data").get("code").getAsString();
        post("sdk/usdk/account/login", "user_type=0&code=" + code);
    }

    @Test
    public void myCouponsAvailableTabListsTheSignedInUsersCoupon() throws Exception {
        signIn();
        FragmentActivity drawer = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so the pager's view exists by the next
        // line.
        drawer.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyCouponsPage()).commitNow();
        android.support.v4.view.ViewPager pager = drawer.findViewById(MyCouponsPage.VIEW_PAGER_ID);
        // The adapter's page at the pager's current item is the tab under test.
        CouponsListPage available = ((MyCouponsPage.UserCouponsPagerAdapter) pager.getAdapter()).getPages().get(pager.getCurrentItem());
        long end = System.currentTimeMillis() + 5000;
        // Waits on the page's own coupon list, since the page fills it only after its request
        // returns.
        while (available.getCoupons().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, available.getCoupons().size());
        assertEquals(100L, available.getCoupons().get(0).getReduceAmount());
        // Also checks that the loaded coupon reached the page's RecyclerView adapter, not just its
        // list.
        assertEquals(1, ((RecyclerView) available.getView().findViewById(R.id.rv_coupons_list)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyListIsPostedAsNoCoupons() throws Exception {
        signIn();
        CouponsViewModel vm = new CouponsViewModel((Application) RuntimeEnvironment.getApplication());
        // The available load must produce a non-null value first, so the wait below can watch the
        // value fall back to null.
        vm.loadCoupons(CouponsItem.STATUS_AVAILABLE, null);
        assertNotNull(await(vm));
        vm.loadCoupons(CouponsItem.STATUS_USED, null);   // none used yet
        long end = System.currentTimeMillis() + 5000;
        // Waits while the value is still non-null. The used-coupon request comes back empty, and
        // the test expects that to be posted as null.
        while (vm.getCouponsLiveData().getValue() != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(vm.getCouponsLiveData().getValue());
    }

    private static <T> T awaitValue(LiveData<T> data) throws Exception {
        // The no-op observer stays registered, so the LiveData remains active for the rest of the
        // test.
        data.observeForever(v -> { });   // the request goes out once someone observes
        long end = System.currentTimeMillis() + 5000;
        // Returns null if nothing is posted within five seconds, which fails the caller's
        // assertions.
        while (data.getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return data.getValue();
    }

    @Test
    public void giftPacksLoadAndAPackIsReceivedOnceWithItsCode() throws Exception {
        signIn();
        GameGiftViewModel vm = new GameGiftViewModel((Application) RuntimeEnvironment.getApplication());
        vm.loadGiftList();
        GiftListResponse2 gifts = awaitValue(vm.getGiftLiveData());
        assertEquals(3, gifts.getGiftItemList().size());
        assertEquals("新手礼包", gifts.getGiftItemList().get(0).getTitle());

        // awaitValue observes the LiveData that this collectGift call returns, so the two calls
        // are checked separately.
        ApiResponse<DataResponse<CollectGiftResponse>> got = awaitValue(vm.collectGift(101));
        assertEquals(0, got.body.getCode());
        // The returned key starts with "GIFT101-", which includes the pack id passed in.
        assertTrue(got.body.data.getCdKey().startsWith("GIFT101-"));
        ApiResponse<DataResponse<CollectGiftResponse>> again = awaitValue(vm.collectGift(101));
        assertTrue(again.body.getCode() != 0);   // already received
    }

    @Test
    public void vipCouponsOfTheLevelPageInAndOneIsCollectedOnce() throws Exception {
        signIn();
        VipViewModel vm = new VipViewModel();
        // The first argument is the VIP level the later assertion refers to as level 0.
        vm.refreshPagedLists(0, 0);
        PagedList<VipCouponItem> coupons = awaitValue(vm.getVipCouponsPagedList());
        long end = System.currentTimeMillis() + 5000;
        // The PagedList can be delivered before its first page has loaded and is then filled in
        // place, so this loop waits on its size rather than on the LiveData.
        while (coupons.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, coupons.size());   // level 0 reaches only the first of the two
        assertEquals("满50减5", coupons.get(0).getTitle());
        assertEquals(Boolean.TRUE, awaitValue(vm.getLoadingFlag()));

        // A non-zero code on the second call for the same coupon id shows the server recorded the
        // first collection.
        assertEquals(0, awaitValue(vm.collectCoupon(501)).body.getCode());
        assertTrue(awaitValue(vm.collectCoupon(501)).body.getCode() != 0);   // already collected
    }

    @Test
    public void myAssetsCountExpiringCouponsAndGiftsOnceTheRedDotsArrive() throws Exception {
        signIn();
        MyAssetsViewModel vm = new MyAssetsViewModel((Application) RuntimeEnvironment.getApplication());
        // The counts are expected only after a red-dot refresh, so the refresh is triggered before
        // waiting.
        ServiceManager.get().getService(IReddotService.class).refreshReddot(true);
        Map<Integer, Integer> counts = awaitValue(vm.getCountsLiveData());
        assertEquals(Integer.valueOf(0), counts.get(1));   // the welcome coupon runs 30 days
        assertEquals(Integer.valueOf(0), counts.get(2));
    }

    @Test
    public void myGiftsPageListsAReceivedPackAndItsCardOpensTheDetailWhoseCodeIsCopied() throws Exception {
        signIn();
        GameGiftViewModel gifts = new GameGiftViewModel((Application) RuntimeEnvironment.getApplication());
        // Collecting a pack first gives the My Gifts list exactly one entry.
        String cdKey = awaitValue(gifts.collectGift(101)).body.data.getCdKey();

        FragmentActivity drawer = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        drawer.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyGiftPage()).commitNow();
        RecyclerView list = drawer.findViewById(R.id.rv_gift_list);
        long end = System.currentTimeMillis() + 5000;
        // RecyclerView creates child views only when laid out, so each pass idles and lays it out
        // at a phone-sized frame until row 0 exists.
        while ((list.getAdapter() == null || list.getChildCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            list.layout(0, 0, 1080, 1920);
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // Idling runs the work posted by the click so the fragment tagged "GiftDetailPage" is
        // attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View detail = drawer.getSupportFragmentManager().findFragmentByTag("GiftDetailPage").getView();
        assertEquals("新手礼包", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // The code field only has to contain the key, so extra text around it still passes.
        assertTrue(((TextView) detail.findViewById(R.id.tv_cdkey)).getText().toString().contains(cdKey));
        detail.findViewById(R.id.tv_cdkey_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) drawer.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action must put exactly the received key on the clipboard.
        assertEquals(cdKey, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void couponSearchSuggestsTheMatchingTitleItsTapListsThatCouponAndTheRowOpensItsDetail() throws Exception {
        signIn();
        Bundle args = new Bundle();
        // The bundle gives the search page a VIP level of 0 and coupon type 2 under the keys
        // VipCouponsPage defines.
        args.putInt(VipCouponsPage.VIP_LEVEL_KEY, 0);
        args.putInt(VipCouponsPage.COUPON_TYPE_KEY, 2);
        VipCouponSearchPage search = new VipCouponSearchPage();
        search.setArguments(args);
        FragmentActivity drawer = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        drawer.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();

        ((TextView) drawer.findViewById(R.id.et_search_text)).setText("满50");
        RecyclerView suggestions = drawer.findViewById(R.id.rv_search_suggestion);
        long end = System.currentTimeMillis() + 5000;
        // Typing triggers the suggestion lookup; layout is repeated so the suggestion rows get
        // created once the adapter has data.
        while (suggestions.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            suggestions.layout(0, 0, 1080, 1920);
            Thread.sleep(20);
        }
        assertEquals(1, suggestions.getAdapter().getItemCount());
        suggestions.getChildAt(0).performClick();
        // Tapping a suggestion replaces the partial query in the search box with the full coupon
        // title.
        assertEquals("满50减5", ((TextView) drawer.findViewById(R.id.et_search_text)).getText().toString());
        RecyclerView results = search.getResultView();
        end = System.currentTimeMillis() + 5000;
        // The results list is filled asynchronously after the tap, so this waits on its adapter's
        // count.
        while (results.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, results.getAdapter().getItemCount());

        // the result row opens the coupon's detail page
        results.layout(0, 0, 1080, 1920);
        results.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = drawer.getSupportFragmentManager().findFragmentByTag("CouponDetailPage");
        end = System.currentTimeMillis() + 5000;
        // Waits until the detail view contains a title field before reading it.
        while (detail.getView().findViewById(R.id.tv_title) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        TextView title = detail.getView().findViewById(R.id.tv_title);
        end = System.currentTimeMillis() + 5000;
        // The title is filled in after a separate load, so this waits for the text itself.
        while (!"满50减5".contentEquals(title.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("满50减5", title.getText().toString());
    }
}
