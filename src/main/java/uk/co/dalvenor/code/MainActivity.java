/*
 * Shows the site in a full-screen WebView whose client is built with this activity, and turns some
 * links into intents: mailto links become a SENDTO mail intent, and other URIs become an
 * ACTION_VIEW intent. handleExternalUrlInternally only sets a flag. onBackPressed reads that flag,
 * so back steps the WebView back once from an outside page and otherwise does the default back
 * action.
 */
package uk.co.dalvenor.code;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {
    private WebView webView;
    /** Set while an outside page (createsend.com) shows in the WebView: back then returns to the site. */
    private boolean showingExternalUrl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new MyAppWebViewClient(this));
        setContentView(webView);
        // The host comes from CodeApplication.onCreate, so the application must be created before
        // this activity.
        webView.loadUrl("https://" + CodeApplication.getHost() + "/");
    }

    public void handleMailto(String url) {
        MailTo mailTo = MailTo.parse(url);
        // Only the recipient goes into the mailto URI; the subject and body go in as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailTo.getTo()));
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        startActivity(intent);
    }

    public void handleExternalUrl(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void handleExternalUrlInternally() {
        showingExternalUrl = true;
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared after one step back, so a second back press leaves the app, as
        // MainActivityTest expects.
        if (showingExternalUrl && webView.canGoBack()) {
            showingExternalUrl = false;
            webView.goBack();
        } else
            super.onBackPressed();
    }
}
