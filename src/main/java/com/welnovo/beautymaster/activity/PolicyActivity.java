/*
 * Displays a bundled HTML policy page. onCreate copies the asset named by getPolicyFileName into
 * the app's files directory, then loads that copy into a WebView through a file URI. Subclasses
 * can override getPolicyFileName, and both the copy and the load use it, so the two paths stay in
 * step.
 */
package com.welnovo.beautymaster.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.elrozo.virtual.helper.utils.FileUtils;
import com.welnovo.beautymaster.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PolicyActivity extends CustomActivity {
    private WebView webView;

    public void copyPolicyFromAssets() {
        try {
            String assetsFileName = getPolicyFileName();
            InputStream is = getAssets().open(assetsFileName);
            // FileOutputStream without append truncates, so every call overwrites any earlier
            // copy. The path is the files directory plus the same name that onCreate reads back.
            FileOutputStream fos = new FileOutputStream(getFilesDir().getAbsolutePath() + "/" + assetsFileName);
            FileUtils.copyStream(is, fos);
            is.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getPolicyFileName() {
        return "privacy.html";
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        webView = findViewById(R.id.webview);
        try {
            WebSettings webSettings = webView.getSettings();
            // Any failure while configuring the WebView is swallowed by the empty catch, and the
            // page load still proceeds.
            webSettings.setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webSettings.setAllowFileAccess(true);
        } catch (Exception e) {

        }
        // The copy must run before the load. If it failed, the URI points at a missing file or an
        // earlier copy.
        copyPolicyFromAssets();
        try {
            File policyFile = new File(getFilesDir().getAbsolutePath() + "/" + getPolicyFileName());
            Uri uri = Uri.fromFile(policyFile);
            webView.loadUrl(uri.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
