/*
 * Exercises the registration form on the campus wifi. The form fills in the phone from the device
 * line. The check button looks the participant up on the portal: a match shows the register
 * button, and no match shows the message instead. Registering stores one participant and returns
 * to WelcomePage. Each test starts from the form built in openFormOnCampus. The off-campus test
 * rebuilds it after changing the SSID, because the form reads the wifi when it is created.
 */
package zenroto.org.campuslife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenroto.org.campuslife.WelcomePageTest.connectTo;
import static zenroto.org.campuslife.WelcomePageTest.lastStartedClass;
import static zenroto.org.campuslife.WelcomePageTest.shown;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* Registration against the stand-in portal (stubs/CampusServers.java, data in stubs/campus.txt) */
@RunWith(RobolectricTestRunner.class)
public class FormCampusLifeTest {
    /**
     * Rebuilt before each test, and again inside offCampusWifiAsksToConnect once the SSID has
     * changed.
     */
    FormCampusLife form;

    @Before
    public void openFormOnCampus() {
        // The grant and the faked line number must come before setup(), since the first test finds
        // the phone already filled in right after the form is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("+39 011 693 6111");
        connectTo("ZENROTO-CAMPUS");
        form = Robolectric.buildActivity(FormCampusLife.class).setup().get();
    }

    /**
     * Reads any TextView by id, EditText included, as a plain string.
     */
    String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly and sends no key events, so only code that reads the field later,
     * such as the button handlers, sees the value.
     */
    void type(int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    @Test
    public void knownParticipantIsCheckedThenRegistered() {
        assertEquals("+39 011 693 6111", text(R.id.edit_phone));
        assertFalse(shown(form, R.id.form_button));
        type(R.id.edit_itccode, "itc26041");
        form.findViewById(R.id.check_button).performClick();
        // The code was typed in lowercase and comes back in uppercase, so the check puts it into
        // upper case before showing it.
        assertEquals("ITC26041", text(R.id.edit_itccode));
        assertTrue(shown(form, R.id.form_button));
        assertFalse(shown(form, R.id.message));

        type(R.id.edit_name, "Ada");
        type(R.id.edit_lastname, "Lovelace");
        type(R.id.edit_email, "ada.lovelace@example.org");
        form.findViewById(R.id.form_button).performClick();
        CampusLifeDatabase db = new CampusLifeDatabase(RuntimeEnvironment.getApplication());
        db.open();
        Cursor participant = db.fetchParticipants();
        // Exactly one row proves the form inserted the participant once; Robolectric gives each
        // test fresh application data.
        assertEquals(1, participant.getCount());
        participant.moveToFirst();
        // Columns 1 to 6 are compared and column 0 is not checked. The activity id at the end was
        // never typed, so it must come from the portal's answer to the check.
        assertEquals("Ada Lovelace +39 011 693 6111 ada.lovelace@example.org ITC26041 A4021", participant.getString(1) + " "
                + participant.getString(2) + " " + participant.getString(3) + " " + participant.getString(4) + " "
                + participant.getString(5) + " " + participant.getString(6));
        db.close();
        assertEquals(WelcomePage.class.getName(), lastStartedClass());
    }

    @Test
    public void unknownParticipantIsNotFound() {
        // Only the e-mail is filled, with an address the portal does not know, so the lookup finds
        // no participant.
        type(R.id.edit_email, "nobody@example.org");
        form.findViewById(R.id.check_button).performClick();
        assertTrue(shown(form, R.id.message));
        assertFalse(shown(form, R.id.form_button));
    }

    @Test
    public void offCampusWifiAsksToConnect() {
        // A new form is built because the wifi is read during creation; the one from
        // openFormOnCampus has already passed that point.
        connectTo("HOTEL-GUESTS");
        form = Robolectric.buildActivity(FormCampusLife.class).setup().get();
        // Both results come from setup alone: the message asks the user to connect, and
        // WelcomePage is started.
        assertTrue(text(R.id.message).contains("connect to the"));
        assertEquals(WelcomePage.class.getName(), lastStartedClass());
    }
}
