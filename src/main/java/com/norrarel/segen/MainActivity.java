/*
 * Home screen. On create it reads a notification type from the launch intent, builds the home
 * header, starts a background fetch of new notifications, creates the notification channel on
 * Android O and later, subscribes to the "news" topic and sends the messaging token to the server.
 * The fetch stores the time of its last insert in shared preferences and sends it as a seconds
 * timestamp, so each run asks only for newer items. A broadcast from the messaging service while
 * the screen is open reruns the fetch.
 */
package com.norrarel.segen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norrarel.segen.json.JsonNotifica;
import com.norrarel.segen.json.json;
import com.norrarel.segen.model.MCategoriaNotifica;
import com.norrarel.segen.model.MNotifica;
import com.norrarel.segen.utils.Preferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private MNotifica mNotifica;
    private MCategoriaNotifica mCategoriaNotifica;

    private JsonNotifica jsNotifica;
    /**
     * Written on the background thread by doInBackground and read in onPostExecute. Only element
     * 0, the inserted count, is read here.
     */
    private int[] insertNotifiche;

    /**
     * Used both as the name of the shared-preferences file and as the key inside it.
     */
    public final static String LAST_UPDATE_TIME_NOTIFICHE = "last_update_time_notification_wineday";

    private HeaderBarHome actionBar;

    private static final String TAG = "MainActivity";
    private boolean extra = false;
    /**
     * Set by onNewIntent from the type extra; it stays -1 when no type has been received.
     */
    private int type_notification = -1;
    public final static String NOTIFICATION_DATA = "type";
    public final static String NOTIFICA_PUSH = "NOTIFICA_PUSH";

    private String tokenString;
    private NotificaBroadcastReceiver notificaReceiver;

    /**
     * Extra keys for the page title, the address and whether the address is a PDF, put on intents
     * that start StoreOnlineActivity.
     */
    public static String TITLE_WEB = "TITLE_WEB";
    public static String URL_WEB = "URL_WEB";
    public static String CHECK_PDF= "CHECK_PDF";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilo);


        // Passing the launch intent through onNewIntent parses a notification tap that starts the
        // activity in the same way as one that reaches a running instance.
        onNewIntent(getIntent());
        /* Toolbar */
        settaHeaderbar(findViewById(android.R.id.content));

        /* Notifiche */
        settaElementiNotifica();
        // This call needs jsNotifica from settaElementiNotifica and actionBar from settaHeaderbar,
        // because onPostExecute may call actionBar.setDatas.
        recuperaNotifiche();

        /* Firebase*/

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every onCreate leaves a single channel.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        FirebaseMessaging.getInstance().subscribeToTopic("news");
        // getToken returns null until a token has been generated. sendTokenToServer then only
        // shows a toast.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, getString(R.string.msg_token_fmt, token));

        sendTokenToServer(token);

    }

        /**
         * Stores the token in tokenString, where UpdateTokenTask reads it on its background
         * thread, and then starts that task.
         */
        private void sendTokenToServer(String token) {
            if (token == null) {
                Toast.makeText(MainActivity.this, "Token not generated", Toast.LENGTH_LONG).show();
                return;
            }
            tokenString =token;
            new UpdateTokenTask().execute();
        }


    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null)
            actionBar.setDatas();
        // Listens for the broadcast MyFirebaseMessagingService sends for messages with a
        // notification payload, so notifications reload while this screen is open. Registered
        // once, at the first resume, and released in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norrarel.segen.onMessageReceived");
        if (notificaReceiver == null)
            registerReceiver(notificaReceiver = new NotificaBroadcastReceiver(), intentFilter);

    }

    @Override
    protected void onDestroy() {
        if (notificaReceiver != null)
            unregisterReceiver(notificaReceiver);
        super.onDestroy();
    }


    @Override
    public void onNewIntent(Intent intent) {
        Log.i("Login","-------------");
        // Only intents that carry the type extra change state. The value must be a String holding
        // a number, for example "-1" becomes -1; any other type throws ClassCastException, and
        // non-numeric text throws NumberFormatException.
        if (intent.getExtras() != null && intent.getExtras().containsKey(NOTIFICATION_DATA)) {
            extra = true;
            type_notification = Integer.valueOf((String) intent.getExtras().get(NOTIFICATION_DATA));
            Log.i("NotificaTap", "Key: " + NOTIFICATION_DATA + " Value: " + type_notification);

        }

    }

    public void settaHeaderbar(View mainView){
        actionBar = new HeaderBarHome(mainView, this, this);

    }

    /**
     * The four apri...Online handlers differ only in title, address and CHECK_PDF. Only the
     * dictionary handler passes true, because its address is a PDF.
     */
    public void apriNewsOnline(View view){

        Intent intent = new Intent(this, StoreOnlineActivity.class);
        intent.putExtra(TITLE_WEB, getString(R.string.home_news));
        intent.putExtra(URL_WEB, "https://www.waste-service.example/category/app/");
        intent.putExtra(CHECK_PDF,false);

        startActivity(intent);

    }

    public void apriCalendarioOnline(View view){

        Intent intent = new Intent(this, StoreOnlineActivity.class);
        intent.putExtra(TITLE_WEB, getString(R.string.home_calendario));
        intent.putExtra(URL_WEB, "https://www.waste-service.example/raccolta-porta-a-porta/");
        intent.putExtra(CHECK_PDF,false);

        startActivity(intent);

    }

    public void apriDizionarioOnline(View view){

        Intent intent = new Intent(this, StoreOnlineActivity.class);
        intent.putExtra(TITLE_WEB, getString(R.string.home_dizionario));
        intent.putExtra(URL_WEB, "https://waste-service.example/wp-content/uploads/2013/10/DIZIONARIO-DEI-RIFIUTI-aggiornato-20121.pdf");
        intent.putExtra(CHECK_PDF,true);

        startActivity(intent);

    }

    public void apriEcoCentriOnline(View view){

        Intent intent = new Intent(this, StoreOnlineActivity.class);
        intent.putExtra(TITLE_WEB, getString(R.string.home_eco_centri));
        intent.putExtra(URL_WEB, "https://www.waste-service.example/stazione-ecologica/");
        intent.putExtra(CHECK_PDF,false);

        startActivity(intent);

    }

    public void apriSegnalazioni(View view){

        Intent intent = new Intent(this, SegnalazioniActivity.class);
        startActivity(intent);
    }

    public void apriContatti(View view){

        Intent intent = new Intent(this, ContattiActivity.class);
        startActivity(intent);
    }



    public void settaElementiNotifica(){
        mNotifica = new MNotifica(this);
        mCategoriaNotifica = new MCategoriaNotifica(this);
        // JsonNotifica receives both models, so they must be created first.
        jsNotifica = new JsonNotifica(this, mNotifica, mCategoriaNotifica);
    }

    /**
     * Refreshes the header badge from the database. When the number is 1 or less, it also calls
     * recuperaTestoNotifica.
     */
    private void updateNotificationNumber(int number){
        actionBar.setDatas();

        if (number>1){
            String mess = number +" " +getResources().getString(R.string.notifiche_non_lette);
        }else {
            mNotifica.recuperaTestoNotifica();
        }
    }

    private void recuperaNotifiche(){

        new backgroundDATAUpdate().execute();

    }

    /**
     * Returns the stored time in milliseconds, or 0 if nothing was saved, so the first fetch asks
     * for timestamp 0.
     */
    public long recuperaSharedPreferences(){
        SharedPreferences settings = getSharedPreferences(LAST_UPDATE_TIME_NOTIFICHE, MODE_PRIVATE);
        long lastupdate = settings.getLong(LAST_UPDATE_TIME_NOTIFICHE, 0);

        return lastupdate;
    }


    public void aggiornaSharedPreferences() {

        long currentTime = System.currentTimeMillis();

        SharedPreferences prefs = this.getSharedPreferences(LAST_UPDATE_TIME_NOTIFICHE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(LAST_UPDATE_TIME_NOTIFICHE, currentTime);
        // commit writes synchronously. Here it runs on the main thread, because it is called from
        // onPostExecute.
        editor.commit();
    }

    /**
     * doInBackground does the network work off the main thread, and onPostExecute updates the UI
     * back on the main thread.
     */
    public class backgroundDATAUpdate extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {

            String daticomuni = "";


            /* notifiche */
            long lastTime = recuperaSharedPreferences();
            // Converts milliseconds to seconds for the server, so 1234567 ms becomes 1234 (the
            // division truncates).
            lastTime = (lastTime / 1000);
            // Builds a suffix such as "&timestamp=1234&id_utente=0" that is appended to the fetch
            // URL resource. The user id is fixed at 0.
            daticomuni = "&timestamp=" + lastTime + "&id_utente=" + 0;
            insertNotifiche = jsNotifica.jsonFromServer(getResources().getString(R.string.url_recupero_notifica_up) + daticomuni);
            jsNotifica.deleteNotificheFromServer(getResources().getString(R.string.url_elimina_notifiche));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The saved time moves forward only when at least one notification was inserted. A
            // null result or a count of 0 keeps the old time, and the next run asks again from
            // that time.
            if(insertNotifiche!= null){
                if(insertNotifiche[0] > 0){
                    // The badge is updated only when the NOTIFICA_PUSH preference equals 1, and 1
                    // is also the default when the preference is unset.
                    if(Preferences.recuperaSharedPreferences(getApplicationContext(), NOTIFICA_PUSH, 1L) == 1L){
                        updateNotificationNumber(insertNotifiche[0]);
                    }

                    aggiornaSharedPreferences();
                }

            }

            super.onPostExecute(result);
        }

    }

    private class NotificaBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The service puts the message body under "extra". It is only logged here, and the
            // reload runs either way.
            String notifica = intent.getExtras().getString("extra");
            Log.i("BrodcastNotifica", notifica);
            recuperaNotifiche();
        }

    }

    class UpdateTokenTask extends AsyncTask<String, Void, Void>{

        @Override
        protected Void doInBackground(String... strings) {

            // Sends the token saved by sendTokenToServer, with id_utente fixed at 0, as query
            // parameters on the URL resource.
            JSONObject jdata = json.getJSONfromURL(getString(R.string.url_insert_FCM_token)+"&id_utente=0&token="+tokenString);
            if(jdata != null)
                Log.i("TokenSend",String.valueOf(jdata));
            return null;
        }

        @Override
        protected void onPostExecute(Void v){
            // doInBackground returns null, so this always logs "null".
            Log.i("TokenSendOK",String.valueOf(v));
        }

    }
}
