/*
 * Abstract page that builds a WebView in code, turns on JavaScript and DOM storage, and loads the
 * subclass's url(). When the page asks for a file, the fragment starts the chooser intent the
 * WebView supplies and stores the page's callback in cordovaInterface. The callback is answered
 * only when the activity result is passed to cordovaInterface.onActivityResult.
 */
package com.cyrezo.works.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrezo.foundation.BaseMainFragment;

/**
 * 网页页面：在 WebView 中显示 url()。网页的文件选择经由 cordovaInterface 取回所选文件。
 */
public abstract class CordovaFragment extends BaseMainFragment {

    private static final int REQUEST_FILE_CHOOSER = 100;

    protected final CordovaInterface cordovaInterface = new CordovaInterface();

    protected WebView webView;

    protected abstract String url();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView rather than handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A second chooser started before a result arrives replaces the earlier callback.
                // Returning true tells the WebView the callback will be answered.
                cordovaInterface.fileCallback = callback;
                startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                return true;
            }
        });
        webView.loadUrl(url());
        return webView;
    }

    /**
     * Takes the results of activities the page started, as the container of a web app does.
     */
    public static class CordovaInterface {
        /**
         * Holds the pending callback between starting the chooser and receiving its result.
         */
        private ValueCallback<Uri[]> fileCallback;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_FILE_CHOOSER && fileCallback != null) {
                // parseResult gives null on cancel, and passing that still ends the page's pending
                // chooser. The field is cleared afterwards so the same callback is never answered
                // twice.
                fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                fileCallback = null;
            }
        }
    }
}
