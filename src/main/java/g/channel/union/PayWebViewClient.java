package g.channel.union;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.ralrino.module.paycore.ui.WXH5PayActivity;
import com.ralrino.WebPageListener;

/**
 * Web client of the H5 pay page: tells the page listener when a page starts and finishes.
 */
public class PayWebViewClient extends WebViewClient {

    protected final WXH5PayActivity payActivity;
    private WebPageListener pageListener;

    public PayWebViewClient(WXH5PayActivity payActivity) {
        this.payActivity = payActivity;
    }

    public void setPageListener(WebPageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (pageListener != null) {
            pageListener.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
    }
}
