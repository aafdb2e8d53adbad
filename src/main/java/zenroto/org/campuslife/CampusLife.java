package zenroto.org.campuslife;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class CampusLife extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //the portal page from the menu, or the portal's home when none is given
        String url = getIntent().getStringExtra("MyURL");
        WebView webView = new WebView(this);
        // The client is set before the first load, so links followed from any page pass through
        // MyAppWebViewClient and not the default handler.
        webView.setWebViewClient(new MyAppWebViewClient());
        setContentView(webView);
        webView.loadUrl(url != null ? url : "https://portal.example/");
    }
}
