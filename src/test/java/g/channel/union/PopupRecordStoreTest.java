/*
 * Checks PopupRecordStore's show rules directly, along with the page bridge that marks a popup not
 * to be shown again. Show type 0 stops after one showing, type 1 stops once marked shown, and type
 * 2 keeps showing. An item outside its start and expire window is refused whatever its type.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.bytedance.ralrino.module.popup.web.bean.WebPopupItem;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.BridgeCallContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupRecordStoreTest {
    /**
     * Kept in seconds, the unit the items' start and expire use here. now - 60 to now + 60 gives a
     * two-minute window around the present.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private PopupRecordStore store;

    @Before
    public void setUp() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        SdkCoreData.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        // The shared INSTANCE is not cleared here, so each test uses item ids of its own.
        store = PopupRecordStore.INSTANCE;
    }

    private WebPopupItem item(long id, int type, int showType, long start, long expire) {
        return new WebPopupItem(id, 1, type, showType, "http://127.0.0.1/p", start, expire);
    }

    @Test
    public void showTypesLimitHowOftenAPopupShows() {
        WebPopupItem once = item(101, 0, 0, now - 60, now + 60);
        WebPopupItem daily = item(102, 1, 1, now - 60, now + 60);
        WebPopupItem always = item(103, 1, 2, now - 60, now + 60);
        for (WebPopupItem i : new WebPopupItem[]{once, daily, always}) {
            assertTrue(store.isShowable(i));
            store.markShown(i);
        }
        assertFalse(store.isShowable(once));
        assertFalse(store.isShowable(daily));
        assertTrue(store.isShowable(always));
        // Outside its time window nothing shows.
        assertFalse(store.isShowable(item(104, 1, 2, now + 60, now + 120)));
        assertFalse(store.isShowable(item(105, 1, 2, now - 120, now - 60)));
    }

    @Test
    public void pageAsksNotToShowAgainOnlyForAShownPopup() throws Exception {
        WebPopupItem always = item(201, 1, 2, now - 60, now + 60);
        // The page URL in the call context is what sets the last call's -3 apart from the others.
        PopupBridgeModule bridge = new PopupBridgeModule(null);
        BridgeCallContext page = new BridgeCallContext(null, "https://gsdk.example/popup");
        JSONObject args = new JSONObject().put("popups_id", 201).put("popups_type", 1).put("not_show", true);

        assertEquals(0, bridge.setPopupNotShownAgain(page, args).getCode());   // never shown: not found
        store.markShown(always);
        // Once the item has been shown, the same request answers 1, and not_show makes the
        // always-showing item unshowable.
        assertEquals(1, bridge.setPopupNotShownAgain(page, args).getCode());
        assertFalse(store.isShowable(always));
        assertEquals(-3, bridge.setPopupNotShownAgain(new BridgeCallContext(null, "https://other.example/"), args).getCode());
    }
}
