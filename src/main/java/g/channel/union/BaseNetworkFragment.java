/*
 * Base for support-library fragments that inflate a layout with a shared title bar, run a fixed
 * set-up sequence and read launch parameters from the host activity's intent. onCreateView
 * inflates getLayoutId(), wires the title bar and calls bindViews. onViewCreated then calls
 * initData, initContent and setListeners in that order. Subclasses opt in to connectivity updates
 * by pairing registerConnectivityReceiver with unregisterConnectivityReceiver, and they get
 * results through onConnectivityChanged. A main-looper Handler is created lazily, and
 * startActivity adds a transition animation after each launch.
 */
package g.channel.union;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

public abstract class BaseNetworkFragment extends Fragment {
    protected Context mContext;
    protected TextView titleView;
    protected View dividerView;
    protected ImageView backView;

    /**
     * Volatile so the double-checked creation in getHandler never hands out a partly built
     * Handler.
     */
    private volatile Handler mHandler;

    /**
     * Reacts only to CONNECTIVITY_ACTION. It reports whether UiUtils sees a network at the
     * moment the broadcast arrives.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (UiUtils.isNetworkAvailable(getContext())) {
                    onConnectivityChanged(true);
                } else {
                    onConnectivityChanged(false);
                }
            }
        }
    };

    /**
     * Only registers while attached. Each call should be matched by unregisterConnectivityReceiver
     * before the activity is destroyed, or Android reports a leaked receiver.
     */
    protected void registerConnectivityReceiver() {
        if (isAdded() && getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    protected void unregisterConnectivityReceiver() {
        if (isAdded() && getActivity() != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // catching it makes a second or unmatched call harmless.
                getActivity().unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No-op by default. A receiver registered without a Handler runs on the main thread, so
     * overrides may touch views directly.
     */
    protected void onConnectivityChanged(boolean isNetworkConnected) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mContext = getActivity();

        //layout
        View rootView = inflater.inflate(getLayoutId(), container, false);

        // The title bar is wired before bindViews, so titleView, dividerView and backView are
        // already set when subclasses bind their own views.
        initTitleBar(rootView);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initContent(view, savedInstanceState);
        setListeners(view);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the Handler exists, and the
     * inner one stops two threads from each creating one. The Handler uses the main looper, so
     * posted work runs on the UI thread whatever thread posts it.
     */
    protected Handler getHandler() {
        if (mHandler == null) {
            synchronized (this) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mHandler;
    }

    /**
     * Extras win over the data URI. A URI value is always a String, and a missing value becomes ""
     * rather than null.
     */
    protected Serializable getSerializableParam(String paramName) {
        Serializable value = "";
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().hasExtra(paramName)) {
                value = getActivity().getIntent().getSerializableExtra(paramName);
            }else if(getActivity().getIntent().getData() != null) {
                value = getActivity().getIntent().getData().getQueryParameter(paramName);
            }
        }
        if (value == null) {
            value = "";
        }
        return value;
    }


    /**
     * An extra wins even if its value is null; a key absent from both extras and URI gives "".
     */
    protected String getStringParam(String key) {
        String value = "";
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().hasExtra(key)) {
                value = getActivity().getIntent().getStringExtra(key);
            }else if(getActivity().getIntent().getData() != null) {
                value = getActivity().getIntent().getData().getQueryParameter(key);
            }
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * A URI value is parsed with Integer.valueOf; a missing key or text such as "abc" throws and
     * returns defaultValue.
     */
    protected int getIntParam(String key, int defaultValue) {
        int value = defaultValue;
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().hasExtra(key)) {
                value = getActivity().getIntent().getIntExtra(key, defaultValue);
            }else if(getActivity().getIntent().getData() != null) {
                String str = getActivity().getIntent().getData().getQueryParameter(key);
                try {
                    value = Integer.valueOf(str);
                }catch (Exception e) {
                    value = defaultValue;
                }
            }
        }
        return value;
    }

    /**
     * A URI value of "false" or "0" gives false, any other present value gives true, and an absent
     * key gives defaultValue.
     */
    protected Boolean getBooleanParam(String key, Boolean defaultValue) {
        Boolean value = defaultValue;
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().hasExtra(key)) {
                value = getActivity().getIntent().getBooleanExtra(key, defaultValue);
            }else if(getActivity().getIntent().getData() != null) {
                try {
                    value = getActivity().getIntent().getData().getBooleanQueryParameter(key, defaultValue);
                }catch (Exception e) {
                    value = defaultValue;
                }
            }
        }
        return value;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initContent(View contentView, Bundle savedInstanceState);

    protected abstract void bindViews(View rootView);

    protected abstract void setListeners(View view);

    /**
     * Every layout from getLayoutId must contain these three ids; if the back view is missing,
     * findViewById returns null and the setOnClickListener call throws.
     */
    private void initTitleBar(View rootView) {
        titleView = (TextView)rootView.findViewById(R.id.tt_cj_pay_title_view);
        dividerView = rootView.findViewById(R.id.tt_cj_pay_bottom_divider_line);
        backView = (ImageView)rootView.findViewById(R.id.tt_cj_pay_back_view);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment is detached, when getActivity() returns
                // null.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // getContext() is cast to Activity, so the host context must be an activity.
        PayUtils.setActivityAddAnimation((Activity) getContext());
    }
}
