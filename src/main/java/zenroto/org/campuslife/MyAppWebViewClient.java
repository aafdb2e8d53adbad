package zenroto.org.campuslife;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyAppWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        Log.d("sss",String.valueOf(host));
        // The leading dot keeps hosts like "xportal.example" from matching. A null host, as in a
        // mailto link, goes outside.
        if(host != null && (host.equals("portal.example") || host.endsWith(".portal.example"))) {
            // Own site: let the WebView load the page
            return false;
        }
        // Any other link is handed to another Activity that handles URLs
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Throws ActivityNotFoundException when nothing on the device handles the URL.
        view.getContext().startActivity(intent);
        return true;
    }
}
