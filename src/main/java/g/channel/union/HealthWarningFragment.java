/*
 * Shows a warning page with the hint from its arguments and an OK button that only finishes the
 * host activity. Unlike the exit and curfew pages, it neither clears the user nor ends the
 * process.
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
import android.widget.TextView;

public class HealthWarningFragment extends Fragment {
    /**
     * Replaced in onCreate when arguments exist. A missing key gives null, which the TextView
     * shows as empty text.
     */
    private String hint = "";

    public HealthWarningFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hint = getArguments().getString("hint");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_health_warning, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, so a late tap is ignored.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        TextView textView = view.findViewById(R.id.tv_health_hint);
        textView.setText(hint);
    }
}
