/*
 * Checks the main menu activity in Robolectric: each menu icon must start the right activity with
 * the right extras, sign-out must delete the stored participant only after the dialog's positive
 * button, and a session off the campus wifi must end on the welcome screen. The helpers from
 * WelcomePageTest set wifi and database state before the activity is built. lastStarted drains the
 * application's queue of started intents, so each assertion sees only what the click just before
 * it started.
 */
package zenroto.org.campuslife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zenroto.org.campuslife.WelcomePageTest.connectTo;
import static zenroto.org.campuslife.WelcomePageTest.lastStarted;
import static zenroto.org.campuslife.WelcomePageTest.lastStartedClass;
import static zenroto.org.campuslife.WelcomePageTest.storeParticipant;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CampusLifeCoreTest {
    /**
     * Opens its own handle on the application's database and closes it before returning, so it can
     * be called between steps of a test; the result is the number of stored participants.
     */
    static int participants() {
        CampusLifeDatabase db = new CampusLifeDatabase(RuntimeEnvironment.getApplication());
        db.open();
        int count = db.fetchParticipants().getCount();
        db.close();
        return count;
    }

    @Test
    public void menuIconsOpenPortalPagesAndPersonalPages() {
        // The SSID must be set before setup(), because the activity checks the wifi while it is
        // being set up; without it the test would end on WelcomePage, as
        // offCampusWifiSendsBackToWelcome shows.
        connectTo("ZENROTO-CAMPUS");
        CampusLifeCore core = Robolectric.buildActivity(CampusLifeCore.class).setup().get();
        core.findViewById(R.id.iconmenu).performClick();
        // Draining the queue here means the next lastStarted() sees only what the following click
        // starts.
        Intent portal = lastStarted();
        assertEquals(CampusLife.class.getName(), portal.getComponent().getClassName());
        assertEquals("https://portal.example/menu", portal.getStringExtra("MyURL"));
        core.findViewById(R.id.iconclass).performClick();
        Intent personal = lastStarted();
        assertEquals(MyPersonalPage.class.getName(), personal.getComponent().getClassName());
        assertEquals("class", personal.getStringExtra("type"));
        core.findViewById(R.id.iconlogistics).performClick();
        assertEquals("logistic", lastStarted().getStringExtra("type"));
        core.findViewById(R.id.pinButton).performClick();
        assertEquals(WelcomePage.class.getName(), lastStartedClass());
    }

    @Test
    public void signOutAsksThenDeletesOnlyWhenConfirmed() {
        storeParticipant("ITC26041", "A4021");
        connectTo("ZENROTO-CAMPUS");
        CampusLifeCore core = Robolectric.buildActivity(CampusLifeCore.class).setup().get();
        core.findViewById(R.id.iconsignout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title view's id comes from the appcompat library, because the dialog is a support
        // AlertDialog.
        assertEquals("Are you sure?", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs anything the click posted before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, participants());

        // The first dialog was dismissed by its negative button, so this second click has to open
        // a new one.
        core.findViewById(R.id.iconsignout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, participants());
        assertEquals(WelcomePage.class.getName(), lastStartedClass());
    }

    @Test
    public void offCampusWifiSendsBackToWelcome() {
        // There is no connectTo here, so the wifi has no campus SSID and the activity sends the
        // user away during setup.
        Robolectric.buildActivity(CampusLifeCore.class).setup();
        assertEquals(WelcomePage.class.getName(), lastStartedClass());
    }
}
