/*
 * Routes web view navigation for MainActivity and keeps push subscriptions matched to the site.
 * Each finished page on the app's host triggers ChannelSubscriber's channel sync, and the first
 * finished page also enables cookies and sets "isAndroidNative=true" for the host. Clicked links
 * are sorted by scheme and exact host: app-host and createsend.com links stay in the web view,
 * while mailto and other hosts go to MainActivity. Twitter and Instagram links open via a view
 * intent aimed at their apps when installed.
 */
package uk.co.dalvenor.code;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MyAppWebViewClient extends WebViewClient {
    private final static Logger LOGGER = Logger.getLogger(MyAppWebViewClient.class.getName());
    private MainActivity activity;
    /**
     * Per instance, so the cookie setup runs once for each client.
     */
    private boolean cookieSet = false;

    public MyAppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        // The host can be null for URLs such as "about:blank", hence the check before comparing.
        if (host != null && host.equals(CodeApplication.getHost()))
            ChannelSubscriber.CheckForSubscriptions();

        if (!cookieSet) {
            CookieManager cookieManager = CookieManager.getInstance();
            try {
                cookieManager.setAcceptCookie(true);
            } catch(Exception ex) {
                Log.e(getClass().getName(), ex.getMessage());
            }
            cookieManager.setCookie(CodeApplication.getHost(), "isAndroidNative=true");
            cookieSet = true;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Returning true stops the web view from loading the URL itself; only the app-host and
        // createsend.com cases set false, and an exception leaves it true.
        boolean result = true;

        try {
            // A URL with no scheme or host makes these calls throw, which the catch logs so
            // nothing is loaded.
            if (uri.getScheme().equals("mailto")) {
                activity.handleMailto(url);
            } else if (uri.getHost().equals(CodeApplication.getHost())) {
                result = false;
            } else if (uri.getHost().equals("createsend.com")) {
                // The activity is notified, yet the page still loads in the web view because
                // result becomes false.
                activity.handleExternalUrlInternally();
                result = false;
            } else if (uri.getHost().equals("twitter.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                PackageManager packageManager = activity.getPackageManager();
                // A non-null launch intent means the app is installed; otherwise the intent stays
                // open to any handler, such as a browser.
                Intent appIntent = packageManager.getLaunchIntentForPackage("com.twitter.android");
                if (appIntent != null)
                    intent.setPackage("com.twitter.android");

                activity.startActivity(intent);
            } else if (uri.getHost().equals("instagram.com")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                PackageManager packageManager = activity.getPackageManager();
                Intent appIntent = packageManager.getLaunchIntentForPackage("com.instagram.android");
                if (appIntent != null) {

                    if (url.endsWith("/"))
                        url = url.substring(0, url.length() - 1);

                    String username = url.substring(url.lastIndexOf("/") + 1);

                    intent.setData(Uri.parse("http://instagram.com/_u/" + username));
                    intent.setPackage("com.instagram.android");
                }

                activity.startActivity(intent);
            } else
                activity.handleExternalUrl(uri);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage());
        }

        return result;
    }
}
