/*
 * Checks the personal page in its two modes, chosen by the "type" extra. "class" fills course
 * fields for the stored participant's activity id, and "logistic" fills flight fields for the
 * participant's ITC code. The open helper stores one participant and sets the campus wifi before
 * the page is built, because the page reads both during setup. The last test shows that an unknown
 * participant or an unreachable portal gives empty results, not an exception.
 */
package zenroto.org.campuslife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenroto.org.campuslife.WelcomePageTest.connectTo;
import static zenroto.org.campuslife.WelcomePageTest.storeParticipant;

import android.content.Intent;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* My class and My logistics, read from the stand-in portal and intranet (stubs/campus.txt) */
@RunWith(RobolectricTestRunner.class)
public class MyPersonalPageTest {
    /**
     * One participant is stored per test, so the page can only read this one.
     */
    static MyPersonalPage open(String type, String itccode, String activityid) {
        storeParticipant(itccode, activityid);
        connectTo("ZENROTO-CAMPUS");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPersonalPage.class).putExtra("type", type);
        return Robolectric.buildActivity(MyPersonalPage.class, intent).setup().get();
    }

    static String text(MyPersonalPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void myClassShowsTheCourseOfTheParticipant() {
        MyPersonalPage page = open("class", "ITC26041", "A4021");
        // The expected values are the portal's course record for activity A4021.
        assertEquals("International Labour Standards", text(page, R.id.titleClass));
        assertEquals("ILS-4021", text(page, R.id.codeClassText));
        assertEquals("07/12/2026", text(page, R.id.startClassText));
        assertEquals("18/12/2026", text(page, R.id.endClassText));
        assertEquals("Pavilion B, room 4", text(page, R.id.locationClassText));
    }

    @Test
    public void myLogisticsShowsTheFlightOfTheParticipant() {
        MyPersonalPage page = open("logistic", "ITC26041", "A4021");
        assertEquals("AZ 1612", text(page, R.id.flycodeClassText));
        assertEquals("Turin Caselle (TRN)", text(page, R.id.airportClassText));
        // The departure time is expected in a different date format from the course dates on the
        // class page.
        assertEquals("2026-12-18 09:40", text(page, R.id.departuretimeClassText));
    }

    @Test
    public void unknownOrUnreachableDetailsLeaveThePageEmpty() throws Exception {
        MyPersonalPage page = open("class", "ITC26099", "A4099");
        assertEquals("", text(page, R.id.titleClass));
        // Both fetch methods take the id inside an array and return an empty result rather than
        // null when the portal has no record for it.
        assertTrue(page.getcourseXMLfile(new String[]{"A4099"}).isEmpty());
        assertTrue(page.getflightXMLfile(new String[]{"ITC26099"}).isEmpty());
        ProxySelector direct = ProxySelector.getDefault();
        // Every HTTP connection now goes through a proxy on localhost port 9, where nothing
        // listens, so the fetch fails; the method must still return an empty result.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9))); // the portal out of reach
        try {
            assertTrue(page.getcourseXMLfile(new String[]{"A4021"}).isEmpty());
        } finally {
            ProxySelector.setDefault(direct);
        }
    }
}
