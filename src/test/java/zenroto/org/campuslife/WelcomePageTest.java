/*
 * Tests the launcher screen and holds helpers shared by the other test classes. The screen chooses
 * its buttons from two things read at creation: whether the wifi SSID is the campus one, and
 * whether a participant is stored. With both, it greets the participant and starts CampusLifeCore.
 * The last tests build CampusLife and check which address its WebView loads and which links
 * MyAppWebViewClient keeps. Every helper sets state that the activities read during setup(), so it
 * has to run before buildActivity.
 */
package zenroto.org.campuslife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {
    /**
     * Robolectric backs this service with a shadow, so wifi state set through it lasts for the
     * rest of the test.
     */
    static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Builds a WifiInfo with only the SSID set and makes it the manager's current connection.
     */
    static void connectTo(String ssid) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifiManager()).setConnectionInfo(wifi);
    }

    /**
     * Every field except the two given ones is fixed, so every stored participant has the same
     * name, phone and e-mail.
     */
    static void storeParticipant(String itccode, String activityid) {
        CampusLifeDatabase db = new CampusLifeDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.insertParticipant("Ada", "Lovelace", "+39 011 693 6111", "ada.lovelace@example.org", itccode, activityid);
        db.close();
    }

    /* the last activity started, all those before it and the permission requests passed over */
    static Intent lastStarted() {
        // Stays null when nothing was started, and lastStartedClass then fails with a
        // NullPointerException.
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Robolectric records permission requests as started intents with this action, so they
            // are skipped to reach the app's own activities.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) last = next;
        }
        return last;
    }

    static String lastStartedClass() {
        return lastStarted().getComponent().getClassName();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * CampusLife sets a bare WebView as its whole content, so that WebView is the first child of
     * the content frame.
     */
    static WebView portalView(Intent intent) {
        Activity page = Robolectric.buildActivity(CampusLife.class, intent).setup().get();
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void onCampusWifiWithoutParticipantOffersPortalAndRegistration() {
        connectTo("ZENROTO-CAMPUS");
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class).setup().get();
        assertTrue(shown(page, R.id.anonymous) && shown(page, R.id.accesslogged));
        // The wifi button and its explanation text appear only when the phone is off campus.
        assertFalse(shown(page, R.id.intowifi) || shown(page, R.id.textView2) || shown(page, R.id.enter));
        page.findViewById(R.id.accesslogged).performClick();
        assertEquals(FormCampusLife.class.getName(), lastStartedClass());
    }

    @Test
    public void offCampusWifiAsksToJoinIt() {
        // There is no connectTo, so the SSID is not the campus one.
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class).setup().get();
        assertTrue(shown(page, R.id.intowifi) && shown(page, R.id.textView2));
        assertFalse(shown(page, R.id.accesslogged) || shown(page, R.id.enter));
    }

    @Test
    public void wifiButtonTurnsWifiOnAndOpensItsSettings() {
        // The test starts with wifi off, so the assertion below proves the click turned it on.
        wifiManager().setWifiEnabled(false);
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class).setup().get();
        page.findViewById(R.id.intowifi).performClick();
        assertTrue(wifiManager().isWifiEnabled());
        // The click must also open the system's wifi settings screen, which the test identifies by
        // its activity class name.
        assertEquals("com.android.settings.wifi.WifiSettings", lastStartedClass());
    }

    @Test
    public void storedParticipantIsWelcomedByNameAndEntersTheMenuOnCampus() {
        storeParticipant("ITC26041", "A4021");
        connectTo("ZENROTO-CAMPUS");
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class).setup().get();
        // The greeting joins "Welcome" with the stored first and last name.
        assertEquals("Welcome Ada Lovelace", ((TextView) page.findViewById(R.id.textView)).getText().toString());
        // With a stored participant on campus, the page starts the menu itself during setup,
        // without any click.
        assertEquals(CampusLifeCore.class.getName(), lastStartedClass());
        assertTrue(shown(page, R.id.enter));
        assertFalse(shown(page, R.id.anonymous) || shown(page, R.id.accesslogged));
    }

    @Test
    public void anonymousButtonAndTurningThePhoneOpenThePortalHome() {
        connectTo("ZENROTO-CAMPUS");
        ActivityController<WelcomePage> controller = Robolectric.buildActivity(WelcomePage.class).setup();
        controller.get().findViewById(R.id.anonymous).performClick();
        WebView portal = portalView(lastStarted());
        assertEquals("https://portal.example/", shadowOf(portal).getLastLoadedUrl());
        assertTrue(shadowOf(portal).getWebViewClient() instanceof MyAppWebViewClient);

        // Copies the current configuration so that only the orientation changes;
        // configurationChange then delivers it to the running activity.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // Turning the phone starts CampusLife, just as the anonymous button does.
        assertEquals(CampusLife.class.getName(), lastStartedClass());
    }

    @Test
    public void portalLinksStayInTheWebViewAndOthersOpenElsewhere() {
        // The MyURL extra makes CampusLife load this page instead of the portal's home.
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), CampusLife.class).putExtra("MyURL", "https://portal.example/menu");
        WebView portal = portalView(menu);
        assertEquals("https://portal.example/menu", shadowOf(portal).getLastLoadedUrl());
        // false means the WebView loads the link itself; true means the client handled it
        // somewhere else.
        assertFalse(shadowOf(portal).getWebViewClient().shouldOverrideUrlLoading(portal, "https://portal.example/weather-in-turin"));
        assertTrue(shadowOf(portal).getWebViewClient().shouldOverrideUrlLoading(portal, "https://www.turismotorino.org/en"));
        // The client hands a foreign link to an ACTION_VIEW intent that carries the same address.
        Intent other = lastStarted();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://www.turismotorino.org/en", other.getDataString());
        // A host that only ends with the portal's name is not kept in the WebView either.
        assertTrue(shadowOf(portal).getWebViewClient().shouldOverrideUrlLoading(portal, "https://notportal.example/"));
    }
}
