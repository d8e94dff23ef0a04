/*
 * Hosts a WebView that loads one fixed HTTPS comic page, after setting up a default banner ad.
 * JavaScript and file access are turned off, and the user agent gets the package name appended in
 * brackets. About one second after loading starts, a long toast asks the user to wait a moment.
 * onDestroy stops the WebView, clears its cache and destroys it.
 */
package org.garvivo.android.sunaodigitalclock.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import org.garvivo.android.sunaodigitalclock.R;
import org.garvivo.android.sunaodigitalclock.ads.AdInitializer;

public class ClockComicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comic);

        AdInitializer adInitializer = new AdInitializer(this);
        adInitializer.loadDefaultBanner();

        WebView webComic = findViewById(R.id.WebComic);
        WebSettings settings = webComic.getSettings();
        //不要なJS実行を防止
        settings.setJavaScriptEnabled(false);
        //ローカルファイルアクセスを禁止
        settings.setAllowFileAccess(false);
        //API14未満のみズームを有効化
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            // Only reached on API levels below 14; newer devices keep the WebView's default zoom
            // settings.
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
        }
        //UAの末尾にパッケージ名を付加
        StringBuilder sb = new StringBuilder();
        String defaultUA = settings.getUserAgentString();
        // Example result: "<default UA> [org.garvivo.android.sunaodigitalclock]", so the server
        // can tell requests from this app apart from requests from a plain browser.
        sb.append(defaultUA).append(" [").append(getPackageName()).append("]");
        settings.setUserAgentString(sb.toString());

        String url = "https://comic.example/lite/comic/comic.php";
        webComic.loadUrl(url);

        // Handler() binds to the looper of the calling thread, which here is the main thread. The
        // toast fires once after 1000 ms whether or not the page has finished loading. It uses the
        // application context, so it does not hold on to the activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "しばらくお待ちください", Toast.LENGTH_LONG).show();
            }
        }, 1000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // WebView完全破棄
        WebView webComic = findViewById(R.id.WebComic);
        // The null check covers the view not being found. After destroy() the WebView must not be
        // used again. clearCache(true) also removes files from the disk cache, not only memory.
        if (webComic != null) {
            webComic.stopLoading();
            webComic.clearCache(true);
            webComic.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
