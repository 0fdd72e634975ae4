package uk.co.dalvenor.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Start.launch();
    private final String site = "https://" + CodeApplication.getHost() + "/";

    private void install(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
    }

    @Test
    public void opensTheSiteWithTheAppsClient() {
        assertEquals(site, shadowOf(Start.webView(activity)).getLastLoadedUrl());
        assertTrue(shadowOf(Start.webView(activity)).getWebViewClient() instanceof MyAppWebViewClient);
    }

    @Test
    public void theSiteStaysAndMarksItsCookiesAndALinkWithNoHostIsBlocked() {
        assertEquals("shown in the app", Start.follow(activity, site + "about"));
        assertTrue(CookieManager.getInstance().getCookie(CodeApplication.getHost()).contains("isAndroidNative=true"));
        assertEquals("nothing started", Start.follow(activity, "about:blank"));
    }

    @Test
    public void mailtoStartsTheMailApp() {
        assertEquals("started android.intent.action.SENDTO data mailto: package null android.intent.extra.SUBJECT=Hi"
                + " android.intent.extra.TEXT=null android.intent.extra.EMAIL=[info@example.com]",
                Start.follow(activity, "mailto:info@example.com?subject=Hi"));
    }

    @Test
    public void backFromCreatesendReturnsToTheSiteAndElsewhereClosesTheApp() {
        assertEquals("shown in the app", Start.follow(activity, "https://createsend.com/t/form"));
        assertEquals("went back to " + site, Start.follow(activity, "back"));
        assertEquals("the app closed", Start.follow(activity, "back"));
    }

    @Test
    public void twitterAndInstagramOpenInTheirAppsWhenInstalled() {
        install("com.twitter.android");
        install("com.instagram.android");
        assertEquals("started android.intent.action.VIEW data https://twitter.com/dalvenor package com.twitter.android",
                Start.follow(activity, "https://twitter.com/dalvenor"));
        assertEquals("started android.intent.action.VIEW data http://instagram.com/_u/dalvenor package com.instagram.android",
                Start.follow(activity, "https://instagram.com/dalvenor/"));
    }

    @Test
    public void otherLinksOpenInTheBrowser() {
        for (String url : new String[] { "https://twitter.com/dalvenor", "https://instagram.com/dalvenor/", "https://example.org/" })
            assertEquals("started android.intent.action.VIEW data " + url + " package null", Start.follow(activity, url));
    }
}
