/*
 * Entry screen that decides what the user can do from two facts: whether a participant is stored
 * in the local database and whether the connected wifi SSID contains the campus network name.
 * onCreate greets a stored participant, starts CampusLifeCore at once when both facts hold, and
 * hides buttons so only the fitting actions stay visible; checkButton then wires those actions.
 * Several paths refresh by finishing the activity and restarting it with its own intent, so
 * onCreate re-evaluates the state. Other activities reuse isOnZENROTOWifi through a plain
 * instance.
 */
package zenroto.org.campuslife;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WelcomePage extends AppCompatActivity  implements SwipeRefreshLayout.OnRefreshListener {
    SQLiteDatabase db;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_page);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);

        // Set up the layout.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Requests three runtime permissions with request code 1 each time the page is created.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE ,Manifest.permission.READ_CONTACTS,Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        //Just the permissions where the app need to work
        Button anon = (Button) findViewById(R.id.anonymous);
        //this button is leading to campuslife when eactivated
        Button accesslogged = (Button) findViewById(R.id.accesslogged);
        //this button is leading to campuslife table choice when activated
        Button enablewifi = (Button) findViewById(R.id.intowifi);
        //this button is just to change settings to wifi
        Button enter =(Button)findViewById(R.id.enter);
        Button signout=(Button)findViewById(R.id.iconsignout);
        signout.setVisibility(View.INVISIBLE);
        //putting button for change user to invisible at start
        TextView welcome = (TextView)findViewById(R.id.textView);
        TextView notoncampus = (TextView)findViewById(R.id.textView2);

        // Visible buttons per case: stored user on campus keeps only enter; stored user off campus
        // keeps anonymous and wifi; no user on campus keeps anonymous and accesslogged; no user
        // off campus keeps anonymous and wifi.
        if(existUser()){
            // The core screen starts immediately, but onCreate keeps running and still lays out
            // this page beneath it.
            if (isOnZENROTOWifi(this.getApplicationContext())) {
                Intent i = new Intent(this, CampusLifeCore.class);
                startActivity(i);
            }else{
                accesslogged.setVisibility(View.GONE);
            }
            CampusLifeDatabase db = new CampusLifeDatabase(getApplicationContext());
            db.open();
            Cursor cursor =db.fetchParticipants();
            cursor.moveToFirst();
            // Columns 1 and 2 of the first participant row form the greeting, e.g. "Welcome A B".
            welcome.setText("Welcome "+cursor.getString(1)+" "+cursor.getString(2));
            cursor.close();
            db.close();
            if (isOnZENROTOWifi(this.getApplicationContext())) {
                enablewifi.setVisibility(View.GONE);
                anon.setVisibility(View.GONE);
                notoncampus.setVisibility(View.GONE);
                accesslogged.setVisibility(View.GONE);
            }else{
                accesslogged.setVisibility(View.GONE);
                enter.setVisibility(View.GONE);
            }
        }else{
            if (isOnZENROTOWifi(this.getApplicationContext())) {
                enablewifi.setVisibility(View.GONE);
                notoncampus.setVisibility(View.GONE);
                enter.setVisibility(View.GONE);
            }else{
                accesslogged.setVisibility(View.GONE);
                enter.setVisibility(View.GONE);
            }
        }
        checkButton();
    }

    protected void showDialog(final Context ctx,final Context activity,final Context parentContext) {
        // The database is opened here and closed right after show(), which returns without waiting
        // for a choice; the Delete handler therefore reopens it.
        final CampusLifeDatabase db = new CampusLifeDatabase(ctx);
        db.open();
        AlertDialog.Builder myDialog = new AlertDialog.Builder(activity);
        myDialog.setTitle("Are you sure?");

        LinearLayout layout=new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        myDialog.setView(layout);

        myDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                    db.open();
                    // Deleting every row and restarting WelcomePage makes the new instance take
                    // the no-user branch of onCreate.
                    db.deleteAll();
                    db.close();
                    finish();
                    Intent intent = new Intent(activity, WelcomePage.class);
                    activity.startActivity(intent);
                }
        });
        myDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        myDialog.show();
        db.close();
    }

    //asking if we have an user stored already
    public boolean existUser (){
        boolean exist=false;
        int count;
        CampusLifeDatabase db = new CampusLifeDatabase(getApplicationContext());
        db.open();
        Cursor cursor =db.fetchParticipants();
        count = cursor.getCount();
        // Any row at all counts as a stored user; only the first row is used elsewhere.
        if (count >0) {
            exist=true;
        }
        return exist;
    }

    //checking buttons for accioning depending on their activation
    public void checkButton (){
        Button anon = (Button) findViewById(R.id.anonymous);
        Button access = (Button) findViewById(R.id.accesslogged);
        Button wifi = (Button) findViewById(R.id.intowifi);
        Button enter = (Button) findViewById(R.id.enter);

        // On campus this opens the form; off campus it restarts this page so the visibility is
        // recomputed for the current network.
        access.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( isOnZENROTOWifi(getApplicationContext()) ){
                    Intent i = new Intent(WelcomePage.this,FormCampusLife.class);
                    startActivity(i);
                }else
                {
                    finish();
                    startActivity(getIntent());
                }

            }
        });

        // Turns the wifi radio on and opens the system wifi screen; once the device joins the
        // campus network, onResume restarts this page.
        wifi .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
                openWifiSettings();

            }
        });
        anon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(WelcomePage.this,CampusLife.class);
                startActivity(i);

            }
        });
        // Same network test as the access button, but leads to the core screen.
        enter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( isOnZENROTOWifi(getApplicationContext()) ){
                    Intent i = new Intent(WelcomePage.this,CampusLifeCore.class);
                    startActivity(i);
                }else
                {
                    finish();
                    startActivity(getIntent());
                }
            }
        });
    }
    /* we check if the SSID of the connected wifi network is the campus network
    */
    public boolean isOnZENROTOWifi(Context ctx){

        WifiManager wifiManager = (WifiManager) ctx.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A substring test, so any SSID containing the name matches, also when the SSID is
        // reported wrapped in quotes.
        return wifiInfo.getSSID().indexOf("ZENROTO") != -1;

    }
    /* Opens the system wifi settings screen */
    public void openWifiSettings(){
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Targets the settings app's wifi screen by component name; FLAG_ACTIVITY_NEW_TASK lets it
        // start as its own task.
        final ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When this activity is handed a configuration change, it starts CampusLife instead of
        // staying on this page.
        Intent i = new Intent(this,CampusLife.class);
        startActivity(i);
    }

    @Override
    public void onRefresh() {
        // Refresh is a full restart, so onCreate runs again against the current database and
        // network state.
        finish();
        startActivity(getIntent());
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Button wifi = (Button) findViewById(R.id.intowifi);
        // Restarts only when on campus while the wifi button is still shown, meaning the page was
        // laid out off campus; the restarted onCreate hides that button on campus, so this does
        // not repeat.
        if ( isOnZENROTOWifi(getApplicationContext()) && wifi.getVisibility() == View.VISIBLE){
            finish();
            startActivity(getIntent());
            //refresh but only when wifi changes and the activity change
        }
    }
}
