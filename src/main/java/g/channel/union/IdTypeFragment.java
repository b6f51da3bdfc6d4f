/*
 * Shows a half-screen list of three identity document types, marks the one passed in under
 * "param_current_id", and returns the user's pick to the calling activity. The base fragment's
 * hooks bind the views, fill the RecyclerView through an adapter that is handed this fragment's
 * handler, and wire the close button. A pick comes back as a handler message. The handler puts the
 * message object's text into a result intent under the same "param_current_id" key, sets RESULT_OK
 * and finishes the activity with a fade.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardVerifyIDActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IdTypeFragment extends BaseNetworkFragment {

    private RecyclerView selectorList;
    private ImageView backView5;
    private TextView titleView2;

    /**
     * Created with the fragment and handed to the adapter; any messages still queued on it are
     * cleared in onDestroy.
     */
    private IdTypeHandler handler = new IdTypeHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_half_screen_selector;
    }

    @Override
    protected void bindViews(View view) {

        selectorList = (RecyclerView) view.findViewById(R.id.rv_selector);
        backView5 = (ImageView) view.findViewById(R.id.tt_cj_pay_back_view);
        titleView2 = (TextView) view.findViewById(R.id.tt_cj_pay_middle_title);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        selectorList.setLayoutManager(new LinearLayoutManager(mContext));
        IdTypeAdapter idTypeAdapter = new IdTypeAdapter(mContext, handler);
        // The adapter receives one row per ID type, in the fixed order built by buildIdTypeItems.
        idTypeAdapter.addItems(buildIdTypeItems());
        selectorList.setAdapter(idTypeAdapter);

        backView5.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_close);

        titleView2.setText(mContext.getString(R.string.tt_cj_pay_add_new_bank_card_select_id_type));
    }

    @Override
    protected void setListeners(View view) {
        backView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here finishes without setting a result, unlike a pick that goes through
                // the handler.
                if (getActivity() != null) {
                    getActivity().finish();
                    PayUtils.setActivityFadeAnimation(getActivity());
                }
            }
        });
    }

    // Each ID type paired with whether it is the currently selected one
    private List<Pair<UserIdentity.IdType, Boolean>> buildIdTypeItems() {
        List<Pair<UserIdentity.IdType, Boolean>> items = new ArrayList<>(3);
        // If the parsed type matches none of the three, every flag stays false and no row is
        // marked; for example, a current type of HK_MACAU gives
        // [(MAINLAND,false),(HK_MACAU,true),(TAIWAN,false)].
        UserIdentity.IdType currentIdType = UserIdentity.IdType.fromCode(getStringParam("param_current_id"));
        if (currentIdType == UserIdentity.IdType.MAINLAND) {
            items.add(new Pair<>(UserIdentity.IdType.MAINLAND, true));
        } else {
            items.add(new Pair<>(UserIdentity.IdType.MAINLAND, false));
        }
        if (currentIdType == UserIdentity.IdType.HK_MACAU) {
            items.add(new Pair<>(UserIdentity.IdType.HK_MACAU, true));
        } else {
            items.add(new Pair<>(UserIdentity.IdType.HK_MACAU, false));
        }

        if (currentIdType == UserIdentity.IdType.TAIWAN) {
            items.add(new Pair<>(UserIdentity.IdType.TAIWAN, true));
        } else {
            items.add(new Pair<>(UserIdentity.IdType.TAIWAN, false));
        }
        return items;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so a queued pick is not handled after the fragment is destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    static class IdTypeHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep the fragment alive.
         */
        private WeakReference<Fragment> fragmentRef;

        public IdTypeHandler(Fragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what is 42 are acted on; any other value is ignored.
            if (msg.what == 42) {
                Activity activity = this.fragmentRef.get().getActivity();
                if (activity != null) {
                    Intent intent = new Intent(this.fragmentRef.get().getContext(), BindCardVerifyIDActivity.class);
                    // Uses the same key the fragment reads its current type from, so the caller
                    // gets the pick back under that key.
                    intent.putExtra("param_current_id", msg.obj.toString());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    PayUtils.setActivityFadeAnimation(activity);
                }
            }
        }
    }

}
