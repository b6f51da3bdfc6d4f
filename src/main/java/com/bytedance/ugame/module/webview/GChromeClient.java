package com.bytedance.ugame.module.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralrino.WebViewListener;

/**
 * Chrome client of the SDK's web pages: passes loading progress to the listener and file choosing
 * to the presenter; without a presenter the page cannot choose files.
 */
public class GChromeClient extends WebChromeClient {

    /**
     * Shows a file chooser for the page and hands the picked files back on the activity result.
     */
    public interface ChooseFilePresenter {
        boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private WebViewListener chromeListener;
    private ChooseFilePresenter chooseFilePresenter;

    public void setChromeListener(WebViewListener listener) {
        this.chromeListener = listener;
    }

    public ChooseFilePresenter getChooseFilePresenter() {
        return chooseFilePresenter;
    }

    public void setChooseFilePresenter(ChooseFilePresenter presenter) {
        this.chooseFilePresenter = presenter;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (chromeListener != null) {
            chromeListener.onProgressChanged(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (chooseFilePresenter == null) {
            return false;
        }
        return chooseFilePresenter.onShowFileChooser(filePathCallback, fileChooserParams);
    }
}
