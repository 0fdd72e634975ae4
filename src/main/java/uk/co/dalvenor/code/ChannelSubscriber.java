/*
 * Keeps the Parse installation's push channel list in step with a comma-separated
 * "subscribed-channels" cookie the web view holds for the app's host, but only while a "logged-in"
 * cookie reads "true". The last cookie value acted on is kept in shared preferences under
 * "channels", so repeat calls with an unchanged cookie do nothing. The sync is two chained
 * background saves: the first drops all current channels, and only when it succeeds does its
 * callback read the cookie again and add each listed channel.
 */
package uk.co.dalvenor.code;

import android.util.Log;
import android.webkit.CookieManager;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChannelSubscriber {
    private final static Logger LOGGER = Logger.getLogger(ChannelSubscriber.class.getName());

    public static void CheckForSubscriptions() {
        String checkedChannels = CodeApplication.SharedPreferences.getString("channels", "");
        String[] cookies = getCookies();

        String freshChannels = getCookie(cookies, "subscribed-channels");
        String loggedIn = getCookie(cookies, "logged-in");

        // A missing channel cookie gives null, which never equals the stored string, so it still
        // triggers a sync; e.g. stored "news" and cookie "news,sport" differ and resync.
        if ("true".equals(loggedIn) && !checkedChannels.equals(freshChannels)) {
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();

            List<String> channels = installation.getList("channels");
            // A missing list becomes empty so removeAll gets a non-null collection.
            if (channels == null)
                channels = new ArrayList<String>();

            try {
                // Drop every current channel, then subscribe to the ones listed in the cookie
                installation.removeAll("channels", channels);
                installation.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            Log.d("com.parse.push", "successfully removed all broadcast channels.");

                            try {
                                // The callback runs after the first save completes, so it reads
                                // the cookie afresh instead of reusing freshChannels.
                                String[] cookies = getCookies();

                                String channelCookie = getCookie(cookies, "subscribed-channels");
                                // With no cookie at this point, the installation is left with no
                                // channels.
                                if (channelCookie != null) {
                                    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                                    // "news,sport" becomes ["news", "sport"]; parts are not
                                    // trimmed, so "news, sport" yields " sport", and addAllUnique
                                    // skips names already present.
                                    installation.addAllUnique("channels", Arrays.asList(channelCookie.split(",")));
                                    installation.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null)
                                                Log.d("com.parse.push", "successfully subscribed to the broadcast channels.");
                                            else
                                                Log.e("com.parse.push", "failed to subscribe for push", e);
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                LOGGER.log(Level.SEVERE, ex.getMessage());
                            }
                        } else {
                            Log.e("com.parse.push", "failed to remove all channels", e);
                        }
                    }
                });
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage());
            }

            // The stored value is written as soon as the first save is queued, whatever either
            // save's outcome later turns out to be.
            CodeApplication.SharedPreferences.edit().putString("channels", freshChannels).commit();
        }
    }

    /**
     * Returns the raw "name=value" pairs for the app's host, or an empty array when there are
     * none, which makes every lookup return null.
     */
    private static String[] getCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(CodeApplication.getHost());
        if (cookie == null)
            return new String[0];
        return cookie.split(";");
    }

    /**
     * Returns the URL-decoded value of the first pair whose trimmed name matches, so
     * "news%2Csport" gives "news,sport"; null when no pair matches or the pair has no "=".
     */
    private static String getCookie(String[] cookies, String wantedCookie) {
        String result = null;

        for (String cookie : cookies) {
            // Only the text between the first and second "=" is kept, so "a=b=c" yields "b".
            String[] parts = cookie.split("=");
            // Trimming drops the space left after each ";" split, so " logged-in=true" matches
            // "logged-in".
            if (!parts[0].trim().equals(wantedCookie))
                continue;

            try {
                if (parts.length != 1)
                    result = URLDecoder.decode(parts[1], "UTF-8");
                // On a decoding error the loop moves on, so a later pair with the same name can
                // still supply the value.
                return result;
            } catch (UnsupportedEncodingException ex) {
                LOGGER.log(Level.WARNING, ex.getMessage());
            }
        }
        return result;
    }
}
