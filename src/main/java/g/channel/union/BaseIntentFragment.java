/*
 * Base for platform fragments that inflate a layout, run a fixed set-up sequence and read launch
 * parameters from the host activity's intent. onCreateView inflates getLayoutId() and calls
 * bindViews. onViewCreated then calls initData, initContent and setListeners in that order, so
 * subclasses can rely on views already being bound. Each parameter getter except the list one
 * checks intent extras first and, only when the key is absent there, the query of the intent's
 * data URI. A busy flag is stored here and mirrored to the activity when it implements
 * OnChangedListener.
 */
package g.channel.union;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseIntentFragment extends Fragment {
    protected Context mContext;
    /**
     * Starts false; written only by setBusy and read by isBusy, and volatile so a read on another
     * thread sees the last write.
     */
    private volatile boolean hidden = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Set only here, so mContext is null until onCreateView has run.
        mContext = getActivity();

        //layout
        View rootView = inflater.inflate(getLayoutId(), container, false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: data is prepared before content is filled, and listeners are attached
        // last, once the content exists.
        initData();
        initContent(view, savedInstanceState);
        setListeners(view);
    }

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
     * getIntExtra returns defaultValue when the extra is missing or not an int. A URI value goes
     * through Integer.valueOf; a missing key (null) or text like "1.5" throws and falls back.
     * Example: "?count=12" gives 12, "?count=abc" gives defaultValue.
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
     * Same lookup as getIntParam but parsed with Long.valueOf, so "?id=9000000000" gives
     * 9000000000, which would not fit in an int.
     */
    protected long getLongParam(String key, long defaultValue) {
        long value = defaultValue;
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().hasExtra(key)) {
                value = getActivity().getIntent().getLongExtra(key, defaultValue);
            }else if(getActivity().getIntent().getData() != null) {
                String str = getActivity().getIntent().getData().getQueryParameter(key);
                try {
                    value = Long.valueOf(str);
                }catch (Exception e) {
                    value = defaultValue;
                }
            }
        }
        return value;
    }

    /**
     * For a URI, getBooleanQueryParameter returns defaultValue when the key is absent, false for
     * "false" or "0" in any case, and true for any other value, so "?flag=no" gives true. The
     * catch covers opaque URIs, which throw UnsupportedOperationException on query access.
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
     * The default is "" rather than null. The URI fallback always yields a String, so callers that
     * cast to another type must expect a String here.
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
     * Only extras supply a list. The result is null when there is no intent or the key is not an
     * extra.
     */
    protected <T extends Parcelable> ArrayList<T> getParcelableListParam(String paramName) {
        ArrayList<T> value = null;
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().hasExtra(paramName)) {
                value = getActivity().getIntent().getParcelableArrayListExtra(paramName);
            }else {
                getActivity().getIntent().getData();
            }
        }
        return value;
    }

    /**
     * Returns the flag last passed to setBusy, or false if it was never called.
     */
    public boolean isBusy() {
        return hidden;
    }

    /**
     * The activity receives the inverse flag, so it gets true when content becomes visible.
     */
    public void setBusy(boolean hidden) {
        // The flag is stored even when no activity is attached or the activity is not an
        // OnChangedListener.
        this.hidden = hidden;
        if (getActivity() != null && getActivity() instanceof OnChangedListener) {
            ((OnChangedListener) getActivity()).onChanged(!hidden);
        }
    }

    public abstract void onNetworkStateChanged(boolean isNetworkConnected);

    public abstract void onVisibilityChanged(boolean isVisibleToUser, boolean restore);
}
