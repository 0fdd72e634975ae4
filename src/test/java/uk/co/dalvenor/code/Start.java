/*
 * Runs the app on Robolectric, both as a test and as a start command driven by the cookies and
 * links system properties. It also holds the helpers the other tests share. launch builds
 * MainActivity and seeds the WebView history. follow imitates a tap: it asks the WebViewClient
 * whether to override, then either loads the page in the shadow WebView or reports the next
 * started intent. awaitPush polls the Parse push log while running the main looper.
 */
package uk.co.dalvenor.code;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The app's start, with Robolectric as the device; the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        MainActivity activity = launch();
        System.out.println("opened " + webView(activity).getUrl());
        // cookies holds name=value pairs separated by semicolons; each is trimmed and then set for
        // the site's host.
        String cookies = System.getProperty("cookies", "");
        for (String cookie : cookies.split(";"))
            CookieManager.getInstance().setCookie(CodeApplication.getHost(), cookie.trim());
        // links are separated by whitespace; trimming first and skipping empty items means an
        // unset property follows no links.
        for (String link : System.getProperty("links", "").trim().split("\\s+"))
            if (!link.isEmpty())
                System.out.println(link + ": " + follow(activity, link));
        // A logged-in cookie means a channel change is expected: a subscription when a channels
        // cookie is present, otherwise a removal.
        if (cookies.contains("logged-in=true"))
            awaitPush(cookies.contains("subscribed-channels=") ? "successfully subscribed" : "successfully removed", 30);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        System.out.println("installation " + installation.getObjectId() + " channels " + installation.getList("channels"));
    }

    /** Runs the main looper until the app logs a push line that starts with message or "failed". */
    static void awaitPush(String message, int seconds) throws InterruptedException {
        // It checks every 100 ms, so seconds * 10 rounds last about that many seconds; for
        // example, 30 gives 300 rounds. On timeout it returns quietly, and the caller's assertions
        // decide the result.
        for (int i = 0; i < seconds * 10; i++) {
            // Running the main looper lets tasks posted to the main thread run and write their log
            // lines.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.parse.push"))
                if (item.msg.startsWith(message) || item.msg.startsWith("failed"))
                    return;
            Thread.sleep(100);
        }
    }

    /** Launches the app, with its first page in the WebView's history. */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shadow history is pushed explicitly here and in follow; without this entry canGoBack
        // stays false after one more page.
        shadowOf(webView(activity)).pushEntryToHistory(webView(activity).getUrl());
        return activity;
    }

    static WebView webView(MainActivity activity) {
        // setContentView put the WebView as the only child of the content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Does what the WebView does when link is tapped ("back": the back key), and tells what followed. */
    static String follow(MainActivity activity, String link) {
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        if (link.equals("back")) {
            // Both down and up are sent, because Activity acts on back only when the key is
            // released.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return activity.isFinishing() ? "the app closed" : "went back to " + webView.getUrl();
        }
        // false means the client lets the WebView load the link itself.
        if (!shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link)) {
            // Fires the client's page-started and page-finished callbacks, which the shadow
            // WebView does not fire on loadUrl.
            shadow.performSuccessfulPageLoadClientCallbacks();
            webView.loadUrl(link);
            shadow.pushEntryToHistory(link);
            shadowOf(Looper.getMainLooper()).idle();
            return "shown in the app";
        }
        // Takes the next activity intent started since the last call; null means the override
        // started nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? "nothing started" : "started " + intent.getAction() + " " + intent.toUri(0);
    }
}
