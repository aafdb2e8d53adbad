/*
 * Registration form. When wp.isOnZENROTOWifi returns true, it prefills the name, surname, email
 * and phone fields from the device profile, contacts and telephony, then lets the user look up an
 * itccode from a JSON endpoint and store the participant locally. The check button runs the lookup
 * and, if an itccode comes back, fills it in and shows the submit button. Submit repeats the
 * lookup, also fetches activityid, inserts a row through CampusLifeDatabase and returns to
 * WelcomePage. Lookups read the current email and itccode fields, and every click and resume
 * re-runs the network check.
 */
package zenroto.org.campuslife;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class FormCampusLife extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created with new and used here only for its isOnZENROTOWifi check, so no WelcomePage screen
     * is started by this field.
     */
    WelcomePage wp = new WelcomePage();
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_data);
        Button logout = (Button) findViewById(R.id.iconsignout);
        // INVISIBLE rather than GONE, so the hidden sign-out button still takes up its layout
        // space.
        logout.setVisibility(View.INVISIBLE);
        // Listeners and prefills are set only in this branch, so otherwise the buttons have no
        // click handlers and only the message changes.
        if (wp.isOnZENROTOWifi(this)) {
            final Button button = (Button)findViewById(R.id.form_button);
            final Button check = (Button)findViewById(R.id.check_button);
            final ImageButton home = (ImageButton) findViewById(R.id.pinButton);
            final EditText addphone = (EditText)findViewById(R.id.edit_phone);
            final EditText addname = (EditText)findViewById(R.id.edit_name);
            final EditText addsurname = (EditText)findViewById(R.id.edit_lastname);
            final EditText addemail = (EditText)findViewById(R.id.edit_email);
            final TextView spoiler = (TextView)findViewById(R.id.message);
            addname.setText(OwnerName());
            addsurname.setText(OwnerSurName());
            String number = MyPhoneNumber();
            addemail.setText(OwnerEmail());
            addphone.setText(number);
            button.setOnClickListener(this);
            check.setOnClickListener(this);
            home.setOnClickListener(this);
            // Submit stays hidden until a check finds an itccode, and the message stays hidden
            // until a lookup fails.
            button.setVisibility(View.INVISIBLE);
            spoiler.setVisibility(View.INVISIBLE);
        }
        else {
            final TextView spoiler = (TextView)findViewById(R.id.message);
            spoiler.setText("Please connect to the Lakeside Wifi");
        }
    }

    /**
     * doInBackground returns the lookup result, or "" when any exception is thrown (for example a
     * JSONException for a missing key). Callers treat "" as not found.
     */
    private class checkItccode extends AsyncTask {
        @Override
        protected String doInBackground(Object... params) {
            String s = "";
            try {
                s = getItccode();
            } catch (Exception e) {
            }
            return s;
        }
    }
    /**
     * Same pattern as checkItccode but for activityid, whose value is not trimmed.
     */
    private class checkactivityId extends AsyncTask {
        @Override
        protected String doInBackground(Object... params) {
            String s = "";
            try {
                s = getActivityid();
            } catch (Exception e) {
            }
            return s;
        }
    }

    public void onClick(View v) {

        if (wp.isOnZENROTOWifi(this)) {
            switch(v.getId()) {
                case  R.id.pinButton:
                    Intent i = new Intent(this,WelcomePage.class);
                    startActivity(i);
                    break;
                case R.id.check_button:
                    EditText additccode = (EditText)findViewById(R.id.edit_itccode);
                    AsyncTask execute = new checkItccode().execute();
                    try {

                        // get() blocks the UI thread until doInBackground finishes, so the result
                        // can be used on the very next line.
                        Object value = execute.get();
                        String result = String.valueOf(value);
                        // Any non-empty trimmed itccode counts as a match. For example, a JSON
                        // itccode of "AB12  " is trimmed to "AB12" and written into the field.
                        if (result.length() > 0) {
                            additccode.setText(result);
                            Button button = (Button) findViewById(R.id.form_button);
                            button.setVisibility(View.VISIBLE);
                            TextView spoiler = (TextView) findViewById(R.id.message);
                            spoiler.setVisibility(View.INVISIBLE);
                        } else {
                            // Clearing the field makes the next getJsonFile call fall back to
                            // querying by email.
                            additccode.setText("");
                            TextView spoiler = (TextView) findViewById(R.id.message);
                            spoiler.setVisibility(View.VISIBLE);
                            Button button = (Button) findViewById(R.id.form_button);
                            button.setVisibility(View.INVISIBLE);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.form_button:
                    EditText edititccode = (EditText)findViewById(R.id.edit_itccode);
                    // Both tasks start before either get() is called, and with execute() they run
                    // one after another on AsyncTask's default serial executor. Each task calls
                    // getJsonFile on its own, so the endpoint is requested twice.
                    AsyncTask reexecute = new checkItccode().execute();
                    AsyncTask activity = new checkactivityId().execute();
                    Log.d("pr","ddd");
                    try {
                        Object value = reexecute.get();
                        String result = String.valueOf(value);
                        Log.d("str",result);
                        if (result.length() > 0)
                        {
                            // activityid is waited for only when an itccode was found, and
                            // otherwise that task's result is ignored.
                            Object activityid = activity.get();
                            String aid = String.valueOf(activityid);
                            EditText edit_name = (EditText) findViewById(R.id.edit_name);
                            EditText edit_lastname = (EditText) findViewById(R.id.edit_lastname);
                            EditText edit_phone = (EditText) findViewById(R.id.edit_phone);
                            EditText edit_email = (EditText) findViewById(R.id.edit_email);
                            EditText edit_itccode = (EditText) findViewById(R.id.edit_itccode);
                            CampusLifeDatabase db = new CampusLifeDatabase(getApplicationContext());
                            db.open();
                            // Stores the field text exactly as shown and untrimmed, so any edits
                            // the user made to the prefilled values are what is saved. aid is the
                            // raw activityid string.
                            db.insertParticipant(edit_name.getText().toString(), edit_lastname.getText().toString(), edit_phone.getText().toString(), edit_email.getText().toString(), edit_itccode.getText().toString(), aid);
                            db.fetchParticipants();
                            db.close();
                            Intent j = new Intent(this, WelcomePage.class);
                            startActivity(j);
                        }
                        else
                        {
                            edititccode.setText("");
                            TextView spoiler = (TextView) findViewById(R.id.message);
                            spoiler.setVisibility(View.VISIBLE);
                            Button button = (Button) findViewById(R.id.form_button);
                            button.setVisibility(View.INVISIBLE);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                break;
            }
        }
        else {
            // While the check fails, a click on any button sends the user to WelcomePage,
            // including the check and submit buttons.
            Intent i = new Intent(this,WelcomePage.class);
            startActivity(i);
        }
    }

    /**
     * Returns "" when the service is missing or the permission is denied. getLine1Number can
     * itself return null, and that null is returned as is.
     */
    private String MyPhoneNumber(){
        TelephonyManager systemService =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String MyPhoneNumber;
        try {
            MyPhoneNumber = systemService.getLine1Number();
        } catch (NullPointerException | SecurityException e) {
            MyPhoneNumber = "";

        }
        return MyPhoneNumber;
    }

    private String OwnerName() {
        String s = "";
        try {
            // Reads the device owner's profile row and splits DISPLAY_NAME at the first space, so
            // "Ana Maria Lopez" gives the first name "Ana".
            Cursor c = this.getApplication().getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                    null, null, null, null);
            if (c != null && c.moveToFirst()) {
                String name = c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));

                c.close();
                String[] arr = name.split(" ", 2);
                s = arr[0];
            } else {
                s = "";
            }
        } catch (SecurityException e) {

        }
        return s;
    }

    private String OwnerSurName() {
        String s = "";
        try {
            Cursor c = this.getApplication().getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                    null, null, null, null);
            if (c != null && c.moveToFirst()) {
                String lastname = c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));

                c.close();
                // The limit of 2 keeps everything after the first space together, so "Ana Maria
                // Lopez" gives the surname "Maria Lopez".
                String[] arr = lastname.split(" ", 2);
                Log.d("msg",String.valueOf(lastname.split(" ", 2)));
                // a single-word display name has no surname part
                s = arr.length > 1 ? arr[1] : "";
            } else {
                s = "";
            }
        } catch (SecurityException e) {

        }
        return s;
    }

    private String OwnerEmail(){
        String string = "";
        try {
            // Queries email rows with no selection or sort order, so the first address the
            // provider returns is the one used.
            Cursor emails = this.getApplication().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null, null, null, null, null);
            if (emails != null && emails.moveToFirst()) {
                string = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                emails.close();
            } else {
                string = "";
            }
        } catch (SecurityException e) {
        }
        return string;
    }

    protected JSONObject getJsonFile(){
        EditText edit_email = (EditText)findViewById(R.id.edit_email);
        // The "\\s+$" pattern strips only trailing whitespace, so leading spaces remain.
        String email = edit_email.getText().toString().replaceAll("\\s+$", "");
        EditText edit_itccode = (EditText)findViewById(R.id.edit_itccode);
        String readitccode = edit_itccode.getText().toString().replaceAll("\\s+$", "");
        String url;
        // itccode takes priority when the field has any text left after trimming. For example, an
        // itccode of "  " becomes "", so the request uses the email parameter instead.
        if(readitccode.length() > 0) {
            // Uri.encode percent-escapes the value, so characters such as @ or spaces become valid
            // query text.
            url = "https://portal.example/getpartinfojson?itccode=" + Uri.encode(readitccode) ;
        }
        else{
            url = "https://portal.example/getpartinfojson?email=" + Uri.encode(email) ;
        }
        // getItccode and getActivityid use whatever json.getJsonUrl returns without checking it.
        return json.getJsonUrl(url);
    }

    protected String getItccode() throws JSONException {
        // getString throws JSONException when the key is absent, and the calling task turns that
        // into "".
        return getJsonFile().getString("itccode").replaceAll("\\s+$", "");
    }

    protected String getActivityid() throws JSONException {
        return getJsonFile().getString("activityid");
    }

    @Override
    protected void onResume(){
        super.onResume();
        // finish() removes this form from the back stack, so leaving WelcomePage does not return
        // here. CampusLifeCore, by contrast, stays on the stack when it redirects.
        if (!wp.isOnZENROTOWifi(this)) {
            finish();
            startActivity(new Intent(this,WelcomePage.class));
        }
    }
}
