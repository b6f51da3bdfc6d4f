/*
 * Shows the curfew notice. The begin and end times from the arguments are epoch seconds, formatted
 * as HH:mm and placed into a localized message. The exit button clears the current user, finishes
 * every activity that HealthManager tracks, and kills the process. The argument keys match the
 * extras that HealthManager.launchCurfewPage sets.
 */
package g.channel.union;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CurfewFragment extends Fragment {
    /**
     * Epoch seconds, not milliseconds, because formatTime multiplies by 1000. It stays 0 without
     * arguments, which formats as the epoch instant in the device time zone.
     */
    private long curfewBeginTime;
    private long curfewEndTime;

    public CurfewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            curfewBeginTime = getArguments().getLong("curfew_begin_time");
            curfewEndTime = getArguments().getLong("curfew_end_time");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_health_curfew, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = view.findViewById(R.id.tv_health_curfew);
        String beginTime = formatTime(curfewBeginTime, "HH:mm");
        String endTime = formatTime(curfewEndTime, "HH:mm");
        // The string resource needs two format slots, filled with the begin time and then the end
        // time.
        textView.setText(String.format(getString(R.string.union_sdk_health_curfew), beginTime, endTime));

        Button exit = view.findViewById(R.id.btn_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is cleared before anything ends. finish only requests that each
                // activity close, and killProcess then ends the app right away.
                LoginManager.getInstance().setCurrentUser((TTUserInfo) null);
                HealthManager.getInstance().finishAllActivities();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Falls back to a full date-time pattern when pattern is null or empty. A new formatter is
     * built on each call, and it uses the device's default time zone. For example, 1800 seconds
     * becomes 1800000 ms before formatting.
     */
    private String formatTime(long timestampSecond, String pattern) {
        String tmp = "yyyy-MM-dd HH:mm:ss";
        if (!TextUtils.isEmpty(pattern)) {
            tmp = pattern;
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat(tmp, Locale.CHINA);
        Date date = new Date(timestampSecond * 1000);

        return format.format(date);
    }
}
