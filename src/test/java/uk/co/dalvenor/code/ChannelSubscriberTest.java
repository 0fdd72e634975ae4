/*
 * Robolectric tests that open the account page with chosen cookies and check how push channels are
 * synced with a running Parse Server. Each test clears the cookie store and sets cookies for the
 * site's host. It then follows the account link and waits for a com.parse.push log line. It checks
 * the installation the server stores and the "channels" preference. After each test, Parse's
 * static set-up is reset so the next test's application can initialize it again.
 */
package uk.co.dalvenor.code;

import static org.junit.Assert.*;

import android.webkit.CookieManager;

import com.parse.ParseInstallation;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

/** Needs the Parse Server that server/start runs. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSubscriberTest {
    /**
     * JUnit makes one instance per test method, so each test gets a freshly launched activity.
     */
    private final MainActivity activity = Start.launch();

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    private void visitWithCookies(String... cookies) {
        // Removes cookies from earlier visits so only the given ones are sent; null means no
        // completion callback.
        CookieManager.getInstance().removeAllCookies(null);
        for (String cookie : cookies)
            CookieManager.getInstance().setCookie(CodeApplication.getHost(), cookie);
        Start.follow(activity, "https://" + CodeApplication.getHost() + "/account");
    }

    /** The installation as the server holds it, read with the master key. */
    private String serverInstallation() throws Exception {
        // The server address from resources is joined straight to classes/_Installation/ and the
        // object id, so parse_server must end with a slash.
        URLConnection connection = new URL(activity.getString(R.string.parse_server) + "classes/_Installation/"
                + ParseInstallation.getCurrentInstallation().getObjectId()).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", activity.getString(R.string.parse_app_id));
        connection.setRequestProperty("X-Parse-Master-Key", "dalvenor-master");
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body as one token.
        return new Scanner(connection.getInputStream()).useDelimiter("\\A").next();
    }

    @Test
    public void loggedInSubscribesToTheCookiesChannels() throws Exception {
        // %2C is an encoded comma, so the cookie holds news,events, and the server list and saved
        // preference are expected in that order.
        visitWithCookies("logged-in=true", "subscribed-channels=news%2Cevents");
        Start.awaitPush("successfully subscribed", 30);
        assertTrue(serverInstallation().contains("\"channels\":[\"news\",\"events\"]"));
        assertEquals("news,events", CodeApplication.SharedPreferences.getString("channels", ""));
    }

    @Test
    public void notLoggedInOrAnUnchangedCookieSavesNothing() throws Exception {
        // The first visit is not logged in; the preference is then set to match the cookie, so the
        // logged-in visit sees no change.
        visitWithCookies("subscribed-channels=news");
        CodeApplication.SharedPreferences.edit().putString("channels", "news").commit();
        visitWithCookies("logged-in=true", "subscribed-channels=news");
        // The short wait gives any push work time to log; an empty com.parse.push log means
        // nothing was subscribed or removed.
        Start.awaitPush("successfully", 3);
        assertTrue(ShadowLog.getLogsForTag("com.parse.push").isEmpty());
    }

    @Test
    public void loggedInWithNoChannelsCookieRemovesAllChannels() throws Exception {
        visitWithCookies("logged-in=true", "subscribed-channels=news");
        Start.awaitPush("successfully subscribed", 30);
        // Clears the subscription's log lines so they can't end the next wait early.
        ShadowLog.clear();
        visitWithCookies("logged-in=true");
        Start.awaitPush("successfully removed", 30);
        assertTrue(serverInstallation().contains("\"channels\":[]"));
    }
}
