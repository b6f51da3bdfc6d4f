/*
 * Wraps an inflated error layout: it binds the layout's icon, title, subtitle and refresh button,
 * and switches between a server-busy message and a no-network message. The error config is read
 * once from the PayServiceRegistry singleton when the object is built. When that config is
 * present, it supplies the icon and the button background; otherwise bundled drawables are used.
 * Clicks on the refresh button go to whatever RefreshListener is set at the moment of the click.
 */
package g.channel.union;

import com.ralrino.DensityUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class NetworkErrorView extends ViewWrapper {
    private ViewGroup errorRoot;
    private TextView refreshButton;
    private ImageView errorIcon;
    private TextView titleText;
    private TextView subtitleText;
    private RefreshListener refreshListener;
    /**
     * Captured at construction, so later changes in the registry are not seen by this instance.
     * Null means the bundled icons are used and the button keeps its layout background.
     */
    private ErrorViewConfig offlineConfig = PayServiceRegistry.getInstance().getErrorViewConfig();

    public NetworkErrorView(View rootView) {
        super(rootView);
        initView();
    }

    private void initView() {
        // With no root view nothing is bound, and showError makes the same check before it touches
        // any of these fields.
        if (getRootView() != null) {
            this.errorRoot = getRootView().findViewById(R.id.tt_cj_pay_view_network_error_root);
            this.refreshButton = getRootView().findViewById(R.id.tt_cj_pay_network_error_refresh_button);
            this.errorIcon = getRootView().findViewById(R.id.iv_error_icon);
            this.titleText = getRootView().findViewById(R.id.tv_error_title);
            this.subtitleText = getRootView().findViewById(R.id.tv_error_subtitle);
            this.refreshButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // Read at click time, so a listener set after construction still receives
                    // clicks; with none set, the click is ignored.
                    if (NetworkErrorView.this.refreshListener != null) {
                        NetworkErrorView.this.refreshListener.onRefresh();
                    }
                }
            });
            applyErrorIcon();
            applyRefreshButtonStyle();
        }
    }

    /**
     * True selects the server-busy message and false the no-network message. With a config
     * present, the icon comes from applyErrorIcon, which may leave the current image unchanged,
     * instead of from the matching bundled drawable.
     */
    public void showError(boolean isServerError) {
        if (getRootView() != null) {
            if (isServerError) {
                if (this.offlineConfig != null) {
                    applyErrorIcon();
                } else {
                    this.errorIcon.setImageResource(R.drawable.tt_cj_pay_icon_service_error);
                }
                // The server-error texts are hard-coded literals, while the no-network texts below
                // come from string resources.
                this.titleText.setText("系统繁忙");
                this.subtitleText.setText("系统开小差了，请稍后重试哦");
                return;
            }
            if (this.offlineConfig != null) {
                applyErrorIcon();
            } else {
                this.errorIcon.setImageResource(R.drawable.tt_cj_pay_icon_network_error);
            }
            this.titleText.setText(getContext().getString(R.string.tt_cj_pay_no_network));
            this.subtitleText.setText(getContext().getString(R.string.tt_cj_pay_network_error));
        }
    }

    private void applyRefreshButtonStyle() {
        // Runs only when the config has a non-empty name. The name is passed as the colour string
        // and the config's color value as the corner radius in dp.
        if (this.offlineConfig != null && !TextUtils.isEmpty(this.offlineConfig.getName())) {
            applyCornerBackground(this.refreshButton, this.offlineConfig.getName(), this.offlineConfig.getColor());
        }
    }

    private void applyErrorIcon() {
        if (this.offlineConfig != null) {
            Context context = getContext();
            // Config icons apply only when the context is a PayBaseActivity. In full-screen mode,
            // a theme of type dark uses getIcon, and any other theme or no theme uses
            // getSelectedIcon. Outside full-screen mode, getSelectedIcon is used as well. A null
            // drawable leaves the current image in place.
            if (context instanceof PayBaseActivity) {
                if (((PayBaseActivity) context).isFullScreen()) {
                    ThemeManager.ThemeConfig themeConfig = ThemeManager.getInstance().getThemeConfig();
                    if (themeConfig != null) {
                        if ("dark".equals(themeConfig.themeType)) {
                            if (this.offlineConfig.getIcon() != null) {
                                this.errorIcon.setImageDrawable(this.offlineConfig.getIcon());
                            }
                        } else if (this.offlineConfig.getSelectedIcon() != null) {
                            this.errorIcon.setImageDrawable(this.offlineConfig.getSelectedIcon());
                        }
                    } else if (this.offlineConfig.getSelectedIcon() != null) {
                        this.errorIcon.setImageDrawable(this.offlineConfig.getSelectedIcon());
                    }
                } else if (this.offlineConfig.getSelectedIcon() != null) {
                    this.errorIcon.setImageDrawable(this.offlineConfig.getSelectedIcon());
                }
            }
        }
    }

    /**
     * The view background must be a GradientDrawable because it is cast directly, and colorString
     * must be parseable by Color.parseColor. The radius is converted from dp to pixels and set on
     * every corner; each of the four corners takes an x and a y radius, hence eight entries.
     */
    public static void applyCornerBackground(TextView view, String colorString, int radius) {
        if (view != null) {
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            drawable.setColor(Color.parseColor(colorString));
            float cornerPixel = DensityUtils.dipToPx(view.getContext(), (float) radius);
            drawable.setCornerRadii(new float[]{cornerPixel, cornerPixel, cornerPixel, cornerPixel, cornerPixel, cornerPixel, cornerPixel, cornerPixel});
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
