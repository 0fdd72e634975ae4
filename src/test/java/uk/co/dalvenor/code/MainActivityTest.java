/*
 * Robolectric tests that tap links through Start.follow and check what the app does. They check
 * which links stay in the WebView, which start an activity and with what intent, and how back
 * behaves after an outside page. Each assertion compares the string that follow returns, so the
 * intent's toUri(0) form, including extras and package, is part of what is checked. Parse is reset
 * after each test so the next application can initialize it.
 */
package uk.co.dalvenor.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.CookieManager;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * launch also pushes the first page into the WebView history, so back has a page to return to.
     */
    private final MainActivity activity = Start.launch();
    private final String site = "https://" + CodeApplication.getHost() + "/";

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    private String tap(String link) {
        return Start.follow(activity, link);
    }

    @Test
    public void opensTheSite() {
        assertEquals(site, shadowOf(Start.webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void theSiteStaysAndMarksItsCookiesAndNoHostIsBlocked() {
        assertEquals("shown in the app", tap(site + "about"));
        // A site page shown in the app is expected to leave an isAndroidNative=true cookie for the
        // host.
        assertTrue(CookieManager.getInstance().getCookie(CodeApplication.getHost()).contains("isAndroidNative=true"));
        // about:blank has no host; the client is expected to override it but start no activity.
        assertEquals("nothing started", tap("about:blank"));
    }

    @Test
    public void mailtoStartsTheMailApp() {
        // Only the prefix up to the subject extra is compared, not the rest of the intent URI.
        assertTrue(tap("mailto:info@example.com?subject=Hi").startsWith("started android.intent.action.SENDTO"
                + " mailto:info@example.com#Intent;action=android.intent.action.SENDTO;S.android.intent.extra.SUBJECT=Hi;"));
    }

    @Test
    public void backFromCreatesendReturnsToTheSiteElseClosesTheApp() {
        // The createsend.com page stays in the app; the first back returns to the launch page in
        // history, and the second closes the activity.
        assertEquals("shown in the app", tap("https://createsend.com/t/form"));
        assertEquals("went back to " + site, tap("back"));
        assertEquals("the app closed", tap("back"));
    }

    @Test
    public void twitterAndInstagramOpenInTheirAppsWhenInstalled() {
        // Registers a launcher activity for each package with the shadow package manager, so a
        // query for that package's launcher intent finds it.
        for (String pkg : new String[] { "com.twitter.android", "com.instagram.android" }) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = "Main";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
        }
        assertEquals("started android.intent.action.VIEW https://twitter.com/dalvenor#Intent;package=com.twitter.android;end",
                tap("https://twitter.com/dalvenor"));
        // The Instagram link is expected to be rewritten to the http _u/ profile form, without the
        // trailing slash.
        assertEquals("started android.intent.action.VIEW http://instagram.com/_u/dalvenor#Intent;package=com.instagram.android;end",
                tap("https://instagram.com/dalvenor/"));
    }

    @Test
    public void otherLinksOpenInTheBrowser() {
        // With no such apps registered, the Twitter and Instagram links open as plain VIEW intents
        // with the URL unchanged.
        for (String url : new String[] { "https://twitter.com/dalvenor", "https://instagram.com/dalvenor/", "https://example.org/" })
            assertEquals("started android.intent.action.VIEW " + url, tap(url));
    }
}
