package uk.co.dalvenor.code;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/**
 * The app's start. Robolectric stands in for the device: this starts MainActivity as the launcher
 * does, then for each link in -Dlinks does what the WebView does when the user taps it; "back"
 * presses the back key. Run by the README's start command, left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println("opened " + webView(activity).getUrl());
        for (String link : System.getProperty("links", "").trim().split("\\s+"))
            if (!link.isEmpty())
                System.out.println(link + ": " + follow(activity, link));
    }

    /** Starts the app as the launcher does; its first page goes into the WebView's history. */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = webView(activity);
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        return activity;
    }

    static WebView webView(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps link in the app's WebView, or presses the back key for "back", and tells what followed. */
    static String follow(MainActivity activity, String link) {
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        if (link.equals("back")) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return activity.isFinishing() ? "the app closed" : "went back to " + webView.getUrl();
        }
        if (!shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link)) {
            shadow.performSuccessfulPageLoadClientCallbacks();
            webView.loadUrl(link);
            shadow.pushEntryToHistory(link);
            shadowOf(Looper.getMainLooper()).idle();
            return "shown in the app";
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null)
            return "nothing started";
        StringBuilder started = new StringBuilder("started ").append(intent.getAction())
                .append(" data ").append(intent.getData()).append(" package ").append(intent.getPackage());
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            Object value = extras.get(key);
            started.append(' ').append(key).append('=')
                    .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
        }
        return started.toString();
    }
}
