package uk.co.dalvenor.code;

import android.app.Application;
import android.content.SharedPreferences;

public class CodeApplication extends Application {
    /** The app's private preferences; ChannelSubscriber keeps the last "channels" cookie here. */
    public static SharedPreferences SharedPreferences;
    private static String host;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences = getSharedPreferences("code", MODE_PRIVATE);
        host = getString(R.string.host);
    }

    /** The site's bare host name, as Uri.getHost() gives it. */
    public static String getHost() {
        return host;
    }
}
