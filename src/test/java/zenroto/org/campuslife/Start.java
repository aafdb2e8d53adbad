package zenroto.org.campuslife;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Starts CampusLife in Robolectric, its host here, on the campus wifi: builds the launcher,
 * WelcomePage, and prints each visible text and button of its screen and the activity it started. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        WelcomePageTest.connectTo("ZENROTO-CAMPUS");
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class).setup().get();
        print(page.findViewById(android.R.id.content));
        // This drains the page's queue of started intents, printing each in the order it was
        // started.
        for (Intent started; (started = shadowOf(page).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started);
        }
    }

    static void print(View view) {
        // Hidden views are skipped together with all their children, so only what the screen
        // actually shows is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
