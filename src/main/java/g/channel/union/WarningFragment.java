/*
 * Shows the hint text passed in the fragment's arguments under the key "hint", and finishes the
 * hosting activity when OK is tapped. The layout is inflated in onCreateView and wired in
 * onViewCreated, which runs after it, so both views can be looked up there.
 */
package g.channel.union;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The health notice that play time is running out: shows the hint, and OK closes the screen.
 */
public class WarningFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_health_warning, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView hint = view.findViewById(R.id.tv_health_hint);
        // Without arguments, the hint keeps whatever text the layout gives it.
        if (getArguments() != null) {
            hint.setText(getArguments().getString("hint"));
        }
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A detached fragment has no activity, so the tap then does nothing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
