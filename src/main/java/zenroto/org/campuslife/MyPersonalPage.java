/*
 * Shows either a course page or a flight page for the stored participant, chosen by the "type"
 * extra of the starting intent. onCreate reads the participant's first row from the local database
 * and picks a layout. It then runs a background task that downloads and parses XML into a string
 * map, waits for that map with get(), and fills text views from its keys. Connection calls
 * getcourseXMLfile with the course id and Flight calls getflightXMLfile with the participant code;
 * each returns an empty map when the download or parse fails. Refreshing or resuming sends the
 * user to WelcomePage whenever the device is off the campus wifi.
 */
package zenroto.org.campuslife;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MyPersonalPage extends AppCompatActivity  implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned only when the type matches "class" or "logistic"; onRefresh uses it to stop the
     * spinner, so a type matching neither leaves it null.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        Typeface font = Typeface.createFromAsset( getAssets(), "fontawesome-webfont.ttf" );
        //here I get the class type from the button
        Bundle extras = getIntent().getExtras();
        // getExtras() is not null-checked, so the intent must carry a "type" string. Matching is
        // by substring and "class" is tested first, so a type containing both words shows the
        // course page.
        String type =  extras.getString("type");

        //Fetching the stored user information
        CampusLifeDatabase db = new CampusLifeDatabase(getApplicationContext());
        db.open();
        Cursor cursor =db.fetchParticipants();
        cursor.moveToFirst();
        // Only the first participant row is read. Column 5 supplies the code sent to the flight
        // lookup and column 6 the id sent to the course lookup; the cursor must hold at least one
        // row for these reads.
        String  itccode=cursor.getString(5);
        String activityid=cursor.getString(6);
        cursor.close();
        //here is looking for class/logistic from the buttons
        if(type.indexOf("class") != -1){
            setContentView(R.layout.activity_class);
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
            // Set up the layout.
            mSwipeRefreshLayout.setOnRefreshListener(this);
            //the sign out icon uses the icon font
            Button signout = (Button)findViewById( R.id.iconsignout);
            signout.setTypeface(font);
            //the button leading back to the welcome page
            ImageButton pinButton =(ImageButton) findViewById(R.id.pinButton);
            pinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MyPersonalPage.this,WelcomePage.class);
                    startActivity(i);
                }
            });
            //here we calling the Connection function that is going to fetch data for the class
            AsyncTask<String, String, HashMap<String, String>> task = new Connection().execute(activityid);
            // get() waits on the calling thread until the download and parse finish, so the fields
            // are filled synchronously inside onCreate and a slow server delays the whole screen.
            try {
                //here we get the parsed data and fill the fields
                HashMap<String, String> details = task.get();
                // An empty map means the fetch or parse failed or the response had no item
                // element; the views then keep their layout text.
                if (details.isEmpty()) return;
                TextView titleClass = (TextView) findViewById(R.id.titleClass);
                titleClass.setText(details.get("name"));
                TextView codeClassText = (TextView) findViewById(R.id.codeClassText);
                codeClassText.setText(details.get("code"));
                TextView startClassText = (TextView) findViewById(R.id.startClassText);
                // Every space in the date becomes a slash, e.g. a value "1 2 3" is shown as
                // "1/2/3"; this needs the key present or replaceAll is called on null.
                startClassText.setText(details.get("startdate").replaceAll(" ", "/"));
                TextView endClassText = (TextView) findViewById(R.id.endClassText);
                endClassText.setText(details.get("enddate").replaceAll(" ", "/"));
                TextView locationText = (TextView) findViewById(R.id.locationClassText);
                locationText.setText(details.get("class"));

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }else if(type.indexOf("logistic") != -1){
            setContentView(R.layout.activity_logistic);
            mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_view);
            // Set up the layout.
            mSwipeRefreshLayout.setOnRefreshListener(this);
            TextView logistics= (TextView)findViewById(R.id.logistics);
            logistics.setTypeface(font);
            Button signout = (Button)findViewById( R.id.iconsignout);
            signout.setTypeface(font);
            ImageButton pinButton =(ImageButton) findViewById(R.id.pinButton);
            pinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MyPersonalPage.this,WelcomePage.class);
                    startActivity(i);
                }
            });
                //Here we get the flight details from the Flight Connection and do the parsing of parameters
            AsyncTask<String, String, HashMap<String, String>> task = new Flight().execute(itccode);
            try {
                //We deliver the atributes from the fligt informations to the values in the fields
                HashMap<String, String> details = task.get();
                // There is no emptiness check in this branch, so after a failed fetch each missing
                // key passes null to setText.
                TextView flycodeClassText= (TextView)findViewById(R.id.flycodeClassText);
                flycodeClassText.setText(details.get("FlightNumDep"));
                TextView airportClassText= (TextView)findViewById(R.id.airportClassText);
                airportClassText.setText(details.get("DepartureFrom"));
                TextView departuretimeClassText= (TextView)findViewById(R.id.departuretimeClassText);
                departuretimeClassText.setText(details.get("DateTimeDep"));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

        }


    }
    @Override
    public void onRefresh() {
        // isOnZENROTOWifi depends only on the context argument, so a plain WelcomePage instance is
        // built just to call it.
        WelcomePage welcomePage = new WelcomePage();
        // Nothing happens while on the campus network; otherwise the welcome page is started in
        // place of this one.
        if (welcomePage.isOnZENROTOWifi(getApplicationContext())) {
        } else {
            Intent i = new Intent(this, WelcomePage.class);
            startActivity(i);
        }
         // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }
    @Override
    protected void onResume() {
        WelcomePage welcomePage =new WelcomePage();
        super.onResume();
        // The same network check as onRefresh, run each time the page comes to the foreground,
        // including right after onCreate.
        if ( welcomePage.isOnZENROTOWifi(getApplicationContext()) ){
        }else
        {
            Intent i = new Intent(this,WelcomePage.class);
            startActivity(i);
        }
    }
    /*
    * Fetches the course information as XML from the webservice and parses
    * the fields of the first item.
    */

    protected Map<String,String> getcourseXMLfile(String [] code){
        Map<String,String> map=new HashMap<String, String>();
        URL url= null;
        try {
            // Only code[0] is used and it is appended to the query as is, without URL encoding.
            url = new URL("http://portal.example/getcourseinfo?id="+code[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Log.d("url",String.valueOf(url));
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // entity references from the response are not expanded
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db= null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document doc = null;
        try {
            // The response is parsed straight from the URL stream; a parse or network error
            // returns the empty map, which onCreate treats as nothing to show.
            doc = db.parse(new InputSource(url.openStream()));
        } catch (SAXException e) {
            e.printStackTrace();
            return map;
        } catch (IOException e) {
            e.printStackTrace();
            return map;
        }
        doc.getDocumentElement().normalize();
        NodeList nodeList = doc.getElementsByTagName("item");
        Node node = nodeList.item(0);
        // Only the first item element is read; a response without one yields the empty map.
        if (node == null) return map;
        Element fstElmnt = (Element) node;
        // These tag names become the map keys and must match the keys onCreate reads.
        String [] elements = {"code", "name","startdate", "enddate", "class"};

        for (String e : elements){
            NodeList nameList = fstElmnt.getElementsByTagName(e);
            Element nameElement = (Element) nameList.item(0);
            nameList = nameElement.getChildNodes();
            // Each value is the text of the first child of the first matching element in the item;
            // String.valueOf turns a null node value into the text "null".
            String x = String.valueOf(nameList.item(0).getNodeValue());
            map.put(e,x);
        }
        return map;
    }

    /*
    * Fetches the flight information of the participant as XML, using basic
    * authentication, and parses the fields of the first participant.
    * */

    protected Map<String,String> getflightXMLfile(String [] itccode) throws IOException {
        Map<String,String> map =new HashMap<String, String>();
        HttpClient httpClient = new DefaultHttpClient();
        // Creating HTTP Get
        HttpGet httpGet = new HttpGet("http://intranet.example/annex_xml_single_user?itccode="+itccode[0]);
        // Adds a preemptive Basic Authorization header built from fixed credentials with UTF-8
        // encoding; false selects the plain Authorization header rather than the proxy one.
        httpGet.addHeader(BasicScheme.authenticate(
                new UsernamePasswordCredentials("annex_xml_read", "PASSWORD_PLACEHOLDER"),
                "UTF-8", false));
        // An IOException from execute propagates to the caller, where Flight catches it and keeps
        // its empty map.
        HttpResponse httpResponse = httpClient.execute(httpGet);
        HttpEntity responseEntity = httpResponse.getEntity();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // entity references from the response are not expanded
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db= null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document doc = null;
        try {
            doc = db.parse(new InputSource(responseEntity.getContent()));
        } catch (SAXException e) {
            e.printStackTrace();
            return map;
        } catch (IOException e) {
            e.printStackTrace();
            return map;
        }
        doc.getDocumentElement().normalize();
        // Same extraction as the course parser, but from the first participant element and with
        // flight keys.
        NodeList nodeList = doc.getElementsByTagName("participant");
        Node node = nodeList.item(0);
        if (node == null) return map;
        Element fstElmnt = (Element) node;
        String [] elements = {"FlightNumDep", "DateTimeDep", "DepartureFrom"};
        for (String e : elements){
            NodeList nameList = fstElmnt.getElementsByTagName(e);
            Element nameElement = (Element) nameList.item(0);
            nameList = nameElement.getChildNodes();
            String x = String.valueOf(nameList.item(0).getNodeValue());
            map.put(e,x);
        }
        return map;
    }
    /*
    *  A connection class that will provide Asynctask for the class
    */

    private class Connection extends AsyncTask<String, String, HashMap<String, String>>{
        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            // Runs on the background thread; the cast holds because getcourseXMLfile always builds
            // a HashMap.
            Map<String,String> result = getcourseXMLfile(params);
            return (HashMap) result;

        }
    }
    /*
   *  A Flight class that will provide Asynctask for the logistics
   */

    private class Flight extends AsyncTask<String, String, HashMap<String, String>>{
        @Override
        protected HashMap<String, String> doInBackground(String... params) {

            // Starting from an empty map means a thrown IOException still hands onCreate a
            // non-null result.
            Map<String,String> result = new HashMap<String, String>();
            try {
                 result = getflightXMLfile(params);
            } catch (IOException e) {
                e.printStackTrace();
            }
                return (HashMap) result;
            }

    }

}
