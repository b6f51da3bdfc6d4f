/*
 * Shows the exit notice, built from the hint and allow_close arguments. The close icon is visible
 * only when closing is allowed, and it only finishes the host activity. The exit button clears the
 * current user, finishes every activity that HealthManager tracks, and kills the process. The
 * argument keys match the extras that HealthManager.launchExitPage sets.
 */
package g.channel.union;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;

public class HealthExitFragment extends Fragment {
    /**
     * Replaced in onCreate when arguments exist. A missing key gives null, and the TextView then
     * shows empty text.
     */
    private String hint = "";
    /**
     * Stays true only when there are no arguments at all. If arguments exist but lack the key,
     * getBoolean yields false and the icon is hidden.
     */
    private boolean allowClose = true;

    public HealthExitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            allowClose = getArguments().getBoolean("allow_close");
            hint = getArguments().getString("hint");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_health_exit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView close = view.findViewById(R.id.img_close);
        if (allowClose) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }

        // The listener is attached even when the icon is GONE; a hidden view receives no taps.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, so a late tap does nothing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        TextView textView = view.findViewById(R.id.tv_health_exit);
        textView.setText(hint);

        Button exit = view.findViewById(R.id.btn_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the curfew page: clear the user, request that every tracked
                // activity finish, then end the process.
                LoginManager.getInstance().setCurrentUser((TTUserInfo) null);
                HealthManager.getInstance().finishAllActivities();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
}
