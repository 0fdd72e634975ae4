package uk.co.dalvenor.code;

import android.app.Application;
import android.content.SharedPreferences;

import com.parse.Parse;

public class CodeApplication extends Application {
    /** The app's private preferences; ChannelSubscriber keeps the last "channels" cookie here. */
    public static SharedPreferences SharedPreferences;
    private static String host;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static and set only here, so it stays null until the Application has been created.
        SharedPreferences = getSharedPreferences("code", MODE_PRIVATE);
        host = getString(R.string.host);
        // Every Parse setting comes from string resources; tests reset Parse after each case so a
        // new Application can run this again.
        Parse.initialize(new Parse.Configuration.Builder(this).applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key)).server(getString(R.string.parse_server)).build());
    }

    /** The site's bare host name, as Uri.getHost() gives it. */
    public static String getHost() {
        return host;
    }
}
