/*
 * Home screen activity that lays out core_app, gives each icon button listed in a map the asset
 * font and a click handler, and sends the user to WelcomePage whenever wp.isOnZENROTOWifi returns
 * false. That check runs in onCreate, in onResume and on each swipe-to-refresh. Each map key is
 * also the name of a view id, looked up at runtime with getIdentifier. Each map value decides
 * which activity a click opens and what extra it carries.
 */
package zenroto.org.campuslife;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.HashMap;
import java.util.Map;

public class CampusLifeCore extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept as a field so onRefresh can stop the spinner after its check.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_app);
        final WelcomePage wp = new WelcomePage();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The redirect starts WelcomePage without finishing this activity, so this screen stays on
        // the back stack underneath it.
        if (!wp.isOnZENROTOWifi(getApplicationContext())) {
            Intent i = new Intent(this, WelcomePage.class);
            startActivity(i);
        }
        // Applied to every mapped button below so their text renders in this asset font.
        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
         // Keys must match view ids in core_app, because getIdentifier returns 0 for an unknown
         // name. Values containing "https" open CampusLife with that URL. Other values such as
         // "logistic" or "class" go to MyPersonalPage as the type extra. The iconsignout key is
         // handled separately.
         final Map<String, String> map = new HashMap<String, String>() {{
                put("iconstreet","https://portal.example/directory-of-services");
                put("iconlearning","https://portal.example/learning-resources");
                put("iconleisure","https://portal.example/leisure-time-activities");
                put("icontourist","https://www.turismotorino.org/en");
                put("iconvirtual","https://portal.example/directory-of-services");
                put("iconbus","https://portal.example/tourist-information/201clive201d-bus-schedules");
                put("icontrainingcampus","https://portal.example/training-activities/on-campus");
                put("icontrainingout","https://portal.example/training-activities/other-countries");
                put("iconweather","https://portal.example/weather-in-turin");
                put("iconmenu","https://portal.example/menu");
                put("iconlogistics","logistic");
                put("iconclass","class");
                put("iconsignout","");
            }};
        for (String icon : map.keySet()) {
            final int resID = getResources().getIdentifier(icon, "id", getPackageName());
            final Button x = (Button) findViewById(resID);
            x.setTypeface(font);
            // The sign-out button opens the WelcomePage dialog instead, and continue stops the
            // generic listener below from replacing it.
            if (icon == "iconsignout") {
                x.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        wp.showDialog(getApplicationContext(), CampusLifeCore.this,CampusLifeCore.this);
                    }
                });
                continue;
            }
            x.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = map.get(icon);
                    // The value only has to contain "https" somewhere, not start with it. For
                    // example, "logistic" contains none, so it opens MyPersonalPage with
                    // type=logistic.
                    if (url.indexOf("https") != -1) {
                        Intent i = new Intent(CampusLifeCore.this, CampusLife.class);
                        i.putExtra("MyURL", url);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(CampusLifeCore.this, MyPersonalPage.class);
                        i.putExtra("type", url);
                        startActivity(i);
                    }
                }
            });
        }
        // The pin button opens WelcomePage whatever the network check returns.
        final ImageButton pinButton = (ImageButton) findViewById(R.id.pinButton);
        pinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(CampusLifeCore.this,WelcomePage.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onRefresh() {
        final WelcomePage wp = new WelcomePage();
        // Swipe-to-refresh only re-runs the network check, and setRefreshing(false) then hides the
        // spinner whether or not a redirect was started.
        if (!wp.isOnZENROTOWifi(getApplicationContext())) {
            Intent i = new Intent(this, WelcomePage.class);
            startActivity(i);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        final WelcomePage wp = new WelcomePage();
        super.onResume();
        // Runs on every return to this screen, including back navigation from WelcomePage itself,
        // so the redirect repeats for as long as the check keeps failing.
        if (!wp.isOnZENROTOWifi(getApplicationContext())) {
            Intent i = new Intent(this, WelcomePage.class);
            startActivity(i);
        }
    }
}
