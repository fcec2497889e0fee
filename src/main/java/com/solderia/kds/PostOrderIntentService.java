/*
 * Sends locally stored tickets to a remote REST API from a background IntentService. It posts new
 * orders, reports bumps with a derived bump time, reports recalls and pings with location and
 * Wi-Fi details. onHandleIntent checks connectivity and the Account, and postIntent dispatches on
 * the action extra. It then always sweeps the database for rows still waiting to be posted, and
 * then for rows waiting to be bumped. Each network call runs inside an attemptTo… loop that
 * retries with growing sleeps and stops early on 401, 402 or 404, which badStatusCode turns into a
 * SIGN_IN local broadcast. Server results are written back through the db field, which is set
 * together with account at the start of every intent.
 */
package com.solderia.kds;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * Work runs on the single IntentService worker thread, so the retry sleeps block only that thread,
 * and queued intents wait until the current one finishes.
 */
public class PostOrderIntentService extends IntentService {

    /**
     * Extra key whose string value selects the action in postIntent; it is compared
     * case-insensitively with the action constants below.
     */
    public static final String IntentAction = "PostOrderType";
    public static final String CheckForOrdersToPostAndBump = "CheckForOrdersToPostAndBump";
    public static final String Ping = "Ping";
    public static final String PostOrder = "PostOrder";
    public static final String BumpOrder = "BumpOrder";
    public static final String RecallOrder = "RecallOrder";
    /**
     * Key of the long ticket id extra; a missing extra reads as 0, and the action for it is
     * skipped.
     */
    public static final String ticketIdExtra = "ticketId";
    public static final String orderExtra = "order";
    public static final String nameExtra = "name";
    public static final String idExtra = "id";
    public static final String emailExtra = "email";
    public static final String terminalExtra = "terminal";
    public static final String ordered_atExtra = "ordered_at";
    public static final String deviceExtra = "device";
    public static final String auth_tokenExtra = "auth_token";
    /**
     * Replaced at the start of every handled intent and used by all database helpers below;
     * queries go through this instance while DBAdapter.getInstance() hands out the open
     * SQLiteDatabase.
     */
    public DBAdapter db;
    public Context ctx;
    /**
     * Holds the email, auth_token and identifier sent with every API call.
     */
    public Account account;
    public long ticketId;
    /**
     * Overwritten by checkForOrdersToBump with each row's ordered_at string before that row's bump
     * time is derived from it.
     */
    public String ordered_at;
    public String name;
    public String terminal;
    public List<Item> items;

    String header = "1";

    /**
     * The string only names the worker thread.
     */
    public PostOrderIntentService() {
        super("Post-Order-Intent-Service");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Without a connected mobile or Wi-Fi network the intent is dropped quietly, and
            // nothing in the database is touched.
            if (this.isNetworkOnline()) {
                this.db = new DBAdapter();
                this.ctx = this.getApplicationContext();
                PreferenceManager.getDefaultSharedPreferences(ctx);

                this.account = new Account(getApplicationContext());

                // An invalid account stops here, so neither the requested action nor the sweeps
                // run.
                if (this.account.isValid()) {
                    postIntent(intent);
                } else {
                    Log.i("Invalid Account", "Unable to Post Order due to Invalid Account");
                }
            }
        } catch (Exception ex) {
            // Any exception from dispatch ends here and is only logged, including the one thrown
            // for a missing action extra.
            Log.i("Exception", "Error Handling Intent ");
        }
    }

    public void postIntent(Intent intent) {

        // A missing extra gives null, so equalsIgnoreCase throws, and onHandleIntent catches it
        // before the sweeps run.
        String intentValue = intent.getStringExtra(IntentAction);
        if (intentValue.equalsIgnoreCase(PostOrder)) {
            this.ticketId = intent.getLongExtra(ticketIdExtra, 0);
            // Only positive ids are acted on; the sweeps at the end still run for 0.
            if (ticketId > 0) {
                getOrderForPost(ticketId);
            }

        } else if (intentValue.equalsIgnoreCase(BumpOrder)) {
            this.ticketId = intent.getLongExtra(ticketIdExtra, 0);
            if (ticketId > 0) {
                getOrderForBump(ticketId);
            }

        } else if (intentValue.equalsIgnoreCase(RecallOrder)) {
            this.ticketId = intent.getLongExtra(ticketIdExtra, 0);
            if (ticketId > 0) {
                Log.i("Service Order Recalled", "Ticket ID:" + ticketId);
                getRecalledOrderID(ticketId);
            }

        } else if (intentValue.equalsIgnoreCase(Ping)){
            attemptToPingServer();
        }

        // These two sweeps run after every action, including Ping and CheckForOrdersToPostAndBump
        // (which has no branch of its own). Queued posts go out before queued bumps.
        checkForOrdersToPost();
        checkForOrdersToBump();
    }

    /**
     * Looks up the server order_id stored for the ticket and reports the recall through the retry
     * loop, but only when the row's pos is DBAdapter.SQUARE.
     */
    private void getRecalledOrderID(long ticketID) {
        try {
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

            try {
                Cursor cpos = db.getPOSTransToRecall(ticketID, mDatabase);
                // Only the first row is used; an empty cursor makes the getInt calls throw, which
                // is logged and closes the database.
                cpos.moveToFirst();
                int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                int order_id = cpos.getInt(cpos.getColumnIndex("order_id"));

                boolean newOrder = true;
                if (newOrder) {
                    // Only entries with pos 4 are handled
                    if (pos != DBAdapter.ALOHA
                            && pos != DBAdapter.LEAF
                            && pos == DBAdapter.SQUARE) {

                        attemptToRecallOrder(order_id);
                    }
                }

            } catch (Exception ex) {

                DBAdapter.getInstance().closeDatabase();
                Log.e("Error querying allPosTranEntries. ", ex.getMessage());
            }

        } catch (Exception e) {
            Log.e("Exception: No Posting to ScreenTran.", e.getMessage());
            e.printStackTrace();
            DBAdapter.getInstance().closeDatabase();
        }
    }

    /**
     * Reads one ticket's bump row, rebuilds the bump moment against the stored ordered_at, and
     * reports it to the server.
     */
    private void getOrderForBump(long ticketID) {
        try {

            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            Cursor cpos;
            try {
                cpos = db.getPOSTransToBump(ticketID, mDatabase);
                cpos.moveToFirst();
                int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                // getColumnIndexOrThrow fails at once if the query lacks ticketID, while
                // getColumnIndex returns -1 for a missing column, which makes the following get
                // call fail instead.
                long ticketRowId = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                String ordered_at = cpos.getString(cpos.getColumnIndex("ordered_at"));
                long timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));

                int order_id = cpos.getInt(cpos.getColumnIndex("order_id"));

                // The gap timeBump - ticketID is taken as milliseconds and added to ordered_at.
                // For example, ticketID 1000 and timeBump 91000 give 90000 ms, so an ordered_at of
                // 12:00:00 yields a bumped_at of 12:01:30.
                long orderTimeAndBumpDifference = timeBump - ticketRowId;
                // new DateTime(String) parses an ISO-8601 string; any other format throws and is
                // caught below.
                DateTime time_ordered_at = new DateTime(ordered_at);
                DateTime bumped_at = time_ordered_at.plus(orderTimeAndBumpDifference);

                Log.i("Difference", ": " + orderTimeAndBumpDifference);
                Log.i("Ordered At String", ": " + ordered_at);
                Log.i("Ordered At", ": " + time_ordered_at.toLocalDateTime());
                Log.i("Difference", ": " + bumped_at.toLocalDateTime());

                boolean newOrder = true;
                if (newOrder) {

                    // Only entries with pos 4 are handled
                    if (pos != DBAdapter.ALOHA
                            && pos != DBAdapter.LEAF
                            && pos == DBAdapter.SQUARE) {
                        // The bump time goes out as a full ISO-8601 date-time with milliseconds
                        // and zone offset.
                        boolean posted = attemptToBumpOrder(ticketRowId, order_id, ISODateTimeFormat.dateTime().print(bumped_at));
                        // The database is closed here only when attemptToBumpOrder returned true,
                        // which happens after a 404 (local row deleted) or a 401/402.
                        if (posted) {
                            DBAdapter.getInstance().closeDatabase();
                        }
                    }
                }
            } catch (Exception ex) {

                DBAdapter.getInstance().closeDatabase();
                Log.e("Error querying allPosTranEntries. ", ex.getMessage());
            }

        } catch (Exception e) {
            Log.e("Exception: No Posting to ScreenTran.", e.getMessage());
            e.printStackTrace();
            DBAdapter.getInstance().closeDatabase();
        }
    }


    /**
     * Builds an Order from one ticket's rows and posts it. The database is closed on every exit
     * path of this method.
     */
    private void getOrderForPost(long ticketID) {
        try {
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            Cursor cpos;
            try {
                cpos = db.getPOSTransToPost(ticketID, mDatabase);
                cpos.moveToFirst();
                int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                long ticketRowId = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                String timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
                String timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                long timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));

                int btm = cpos.getInt(cpos.getColumnIndex("btm"));

                boolean newOrder = true;
                if (newOrder) {

                    // Only entries with pos 4 are handled
                    if (pos != DBAdapter.ALOHA
                            && pos != DBAdapter.LEAF
                            && pos == DBAdapter.SQUARE) {

                        // getSquareOrder reads the ticket name, terminal and item rows; null means
                        // that read failed, and nothing is posted.
                        Order order = getSquareOrder(ticketRowId, pos, timeOrder, timeBump, btm);
                        if (order != null) {

                           // The result is not used here.
                           attemptToPostOrder(order);

                        }
                    }

                }
                } catch (Exception ex) {

                    DBAdapter.getInstance().closeDatabase();
                    Log.e("Error querying allPosTranEntries. ", ex.getMessage());
                    return;
                }

            } catch (Exception e) {
                Log.e("Exception: No Posting to ScreenTran.", e.getMessage());
                e.printStackTrace();
                DBAdapter.getInstance().closeDatabase();
                return;
            }

        DBAdapter.getInstance().closeDatabase();
        return;
    }

    /**
     * Calls postOrder up to five times, sleeping count × 5 s before each retry (5, 10, 15 and 20
     * s). After the fifth failure it sleeps 25 s more before giving up. It returns true only when
     * a failure carries 401, 402 or 404, which also sends the sign-in broadcast. A successful post
     * leaves the loop and returns false.
     */
    public boolean attemptToPostOrder(Order order) {
        int count = 0;
        boolean successful = false;
        while (!successful) {
            // No sleep before the first try.
            if (count >= 1) {
                try {
                    Thread.sleep(count * 5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            count++;
            // This check comes after the sleep, so the fifth failure still waits 25 s before
            // returning.
            if (count > 5) {
                return false;
            }
            PostResponse postResponse = postOrder(order);
            successful = postResponse.success;
            if (!successful) {
                // A failure with any other status, including 0 for a network error or an empty
                // result, simply retries.
                if (badStatusCode(postResponse.status)){
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Up to five tries with the same 5 s-step backoff. Only a 200 from recallOrder counts, and no
     * status stops the retries early. recallOrder itself writes the success flag to the database.
     */
    public void attemptToRecallOrder(int order_id) {
        int count = 0;
        boolean successful = false;
        while (!successful) {
            if (count >= 1) {
                try {
                    Thread.sleep(count * 5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            count++;
            if (count > 5) {
                return;
            }
            successful = recallOrder(order_id);

            if (successful) {
                Log.i("Recall Successful", "On Count: " + count);
            } else {
                Log.i("Recall Unsuccessful", "On Count: " + count);
            }
        }

        return;
    }

    /**
     * At most two tries. After a first failure it sleeps 5 s and retries; after a second failure
     * it sleeps 10 s and returns. A 401, 402 or 404 stops at once after the sign-in broadcast.
     */
    public void attemptToPingServer(){
        int count = 0;
        boolean successful = false;
        while (!successful) {
            if (count >= 1) {
                try {
                    Thread.sleep(count * 5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            count++;
            if (count > 2) {
                return;
            }

            PostResponse postResponse   = ping();
            successful = postResponse.success;
            if (!successful) {
                if (badStatusCode(postResponse.status)){
                    return;
                }

            }
        }
        return ;
    }

    /**
     * Uses the same five-try backoff as attemptToPostOrder. A 404 is checked before badStatusCode,
     * so it deletes the local row for the ticket and returns true without a sign-in broadcast. A
     * 401 or 402 broadcasts sign-in and returns true. Success leaves the loop and returns false.
     */
    public boolean attemptToBumpOrder(long ticketID, int order_id, String bumpTime) {
        int count = 0;
        boolean successful = false;
        while (!successful) {
            if (count >= 1) {
                try {
                    Thread.sleep(count * 5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            count++;
            if (count > 5) {
                return false;
            }
            PostResponse postResponse = postBumpedOrder(order_id, bumpTime);
            successful = postResponse.success;
            if (!successful) {
                if(postResponse.status == 404 ){
                    db.deletePosTranRecordbyTicketID_SQUARE(ticketID);
                    return true;
                }else if (badStatusCode(postResponse.status)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles the cursor's current row first, then each following row, posting every row whose pos
     * is DBAdapter.SQUARE. A true result from attemptToPostOrder (a 401, 402 or 404) closes the
     * database and ends the whole sweep, so later rows wait for another intent.
     */
    private void checkForOrdersToPost() {
        try {
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            Cursor cpos;
            try {
                cpos = db.getAllPOSTransToPost(mDatabase);
                Log.i("Count of Orders to Post", "Number" + cpos.getCount());
                int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                long ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                String timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
                String timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                long timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                int btm = cpos.getInt(cpos.getColumnIndex("btm"));

                // ALOHA and LEAF rows are skipped; of the remaining rows, only DBAdapter.SQUARE
                // rows are posted.
                if (pos != DBAdapter.ALOHA
                        && pos != DBAdapter.LEAF) {
                    if (pos == DBAdapter.SQUARE) {
                        Order order = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                        if (order != null) {
                            boolean posted = attemptToPostOrder(order);
                            if (posted) {
                                DBAdapter.getInstance().closeDatabase();
                                return;
                            }
                        }
                    }
                }

                // moveToNext returns false after the last row, which ends the loop.
                while (cpos.moveToNext()) {

                    pos = cpos.getInt(cpos.getColumnIndex("pos"));
                    ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                    timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
                    timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
                    timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                    btm = cpos.getInt(cpos.getColumnIndex("btm"));

                    if (pos != DBAdapter.ALOHA
                            && pos != DBAdapter.LEAF) {
                        if (pos == DBAdapter.SQUARE) {
                            Order order = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
                            if (order != null) {
                                boolean posted = attemptToPostOrder(order);
                                if (posted) {
                                    DBAdapter.getInstance().closeDatabase();
                                    return;
                                }
                            }
                        }
                    }

                }
            } catch (Exception ex) {
                // Any read or post error ends the sweep early, after the database is closed.
                DBAdapter.getInstance().closeDatabase();
                return;
            }


                // Reached only when every row has been handled without an early return.
                cpos.close();


        } catch (Exception e) {
            Log.e("Exception: No Posting to ScreenTran.", e.getMessage());
            e.printStackTrace();
        }
        DBAdapter.getInstance().closeDatabase();
        return;
    }

    /**
     * Reads every item row for the ticket through one cursor. ticketName and termName come from
     * the first row. getAllItemsForTicket then collects quantity and name from that row onward,
     * and Item.getItemWithModifiers builds the Order's items from that flat list. It returns null
     * if any step throws.
     */
    private Order getSquareOrder(long ticketID, int pos, String timeOrder, long timeBump, int btm) {
        try {
            ArrayList<TicketItem> items = new ArrayList<>();
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            Cursor cpos = db.getPOSTransSquare(ticketID, mDatabase);
            try {
                // The cursor must sit on the first row before getAllItemsForTicket runs, because
                // that method reads the current row before advancing.
                cpos.moveToFirst();
                String ticketName = cpos.getString(cpos.getColumnIndex("ticketName"));
                String termName = cpos.getString(cpos.getColumnIndex("termName"));
                List<Item> newItems = Item.getItemWithModifiers(getAllItemsForTicket(cpos));
                // timeOrder becomes the order's ordered_at, a clock-time string that postOrder
                // turns into a full timestamp.
                return new Order(ticketID, ticketName, termName, timeOrder, newItems);

            } catch (Exception ex) {
                Log.e("Error querying allPosTranEntries. ", ex.getMessage());
                cpos.close();
                DBAdapter.getInstance().closeDatabase();
            }
        } catch (Exception e) {
            Log.e("Exception: No Posting to ScreenTran.", e.getMessage());
            e.printStackTrace();
            DBAdapter.getInstance().closeDatabase();
        }
        return null;
    }

    /**
     * Uses the same row walk as checkForOrdersToPost, but over rows waiting for a bump. Each bump
     * time is derived as in getOrderForBump. A true result from attemptToBumpOrder (404, 401 or
     * 402) closes the database and ends the sweep.
     */
    private void checkForOrdersToBump() {

        try {
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            Cursor cpos;
            try {
                cpos = db.getAllPOSTransToBump(mDatabase);
                Log.i("Count of Orders to Bump", "Number" + cpos.getCount());
                int pos = cpos.getInt(cpos.getColumnIndex("pos"));
                long ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                this.ordered_at = cpos.getString(cpos.getColumnIndex("ordered_at"));
                long timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                int order_id = cpos.getInt(cpos.getColumnIndex("order_id"));

                // This is the same millisecond gap as in getOrderForBump, here using the current
                // row's ticketID and timeBump.
                long orderTimeAndBumpDifference = timeBump - ticketID;
                DateTime time_ordered_at = new DateTime(ordered_at);
                DateTime bumped_at = time_ordered_at.plus(orderTimeAndBumpDifference);

                Log.i("Difference", ": " + orderTimeAndBumpDifference);
                Log.i("Ordered At String", ": " + ordered_at);
                Log.i("Ordered At", ": " + time_ordered_at.toLocalDateTime());
                Log.i("Difference", ": " + bumped_at.toLocalDateTime());

                if (pos != DBAdapter.ALOHA
                        && pos != DBAdapter.LEAF) {
                    if (pos == DBAdapter.SQUARE) {
                        DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
                        boolean posted = attemptToBumpOrder(ticketID, order_id, fmt.print(bumped_at));
                        if (posted) {
                            DBAdapter.getInstance().closeDatabase();
                            return;
                        }
                    }
                }

                // Each later row repeats the first row's steps with fresh values.
                while (cpos.moveToNext()) {

                    pos = cpos.getInt(cpos.getColumnIndex("pos"));
                    ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
                    this.ordered_at = cpos.getString(cpos.getColumnIndex("ordered_at"));
                    timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
                    order_id = cpos.getInt(cpos.getColumnIndex("order_id"));

                    orderTimeAndBumpDifference = timeBump - ticketID;
                    DateTime timeOrderedAtLoop = new DateTime(ordered_at);
                    bumped_at = timeOrderedAtLoop.plus(orderTimeAndBumpDifference);

                    Log.i("Difference", ": " + orderTimeAndBumpDifference);
                    Log.i("Ordered At String", ": " + ordered_at);
                    Log.i("Ordered At", ": " + timeOrderedAtLoop.toLocalDateTime());
                    Log.i("Difference", ": " + bumped_at.toLocalDateTime());

                    if (pos != DBAdapter.ALOHA
                            && pos != DBAdapter.LEAF) {
                        if (pos == DBAdapter.SQUARE) {
                            DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
                            boolean posted = attemptToBumpOrder(ticketID, order_id, fmt.print(bumped_at));
                            if (posted) {
                                DBAdapter.getInstance().closeDatabase();
                                return;
                            }
                        }
                    }

                }
            } catch (Exception ex) {
                DBAdapter.getInstance().closeDatabase();
                return;
            }

                // Reached only when every row has been handled without an early return.
                cpos.close();
            } catch (Exception e) {
                Log.e("Exception: No Posting to ScreenTran.", e.getMessage());
                e.printStackTrace();
            }
            DBAdapter.getInstance().closeDatabase();
            return;

    }


    /**
     * Builds a new OkHttp client with 30 s connect and read timeouts, and a Retrofit adapter
     * pointed at Utilities.getURL(). It then calls FreshApi.recallOrder with the account
     * credentials. Only HTTP 200 marks the order recalled in the database and returns true.
     * Exceptions, including the RetrofitError that Retrofit throws for non-2xx codes, are logged
     * and give false.
     */
    public boolean recallOrder(int order_id) {
        boolean success = false;
        getResources();

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);

        String url = Utilities.getURL();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setEndpoint(url)
                .build();

        FreshApi service = restAdapter.create(FreshApi.class);

        Response response = null;
        try {
            // The last argument is a plain Object with no fields.
            response = service.recallOrder(account.email, account.auth_token, account.identifier, order_id, new Object());
            if (response != null) {
                try {
                    Utilities.logStatus("Recall Status Code", response);

                    //Add Flag to order to indicate Successful
                    if (response.getStatus() == 200) {
                        db.setOrderRecalledSuccessful(order_id);
                        success = true;
                    }

                }catch (Exception ex){
                    Log.i("Recall Status Code", "Error getting Status Code");
                }
            }

        } catch (Exception ex) {
            Log.i("Exception Recalling Order", ex.getMessage());
        }

        return success;
    }

    /**
     * Reports the bump time for a server order id. Both 200 and 204 count as success and set the
     * bump flag in the database. Any other received status is returned with success false, so
     * attemptToBumpOrder can react to 404, 401 and 402.
     */
    public PostResponse postBumpedOrder(int order_id, String bumpTime) {
        getResources();

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);

        String url = Utilities.getURL();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setEndpoint(url)
                .build();

        FreshApi service = restAdapter.create(FreshApi.class);

        Response response = null;
        try {
            response = service.postBump(account.email, account.auth_token, account.identifier, order_id, bumpTime);
        }catch (RetrofitError error){
            // Network errors carry no response
            int status = error.getResponse() != null ? error.getResponse().getStatus() : 0;
            return new PostResponse(status ,false);
        }
        catch (Exception ex) {
            // For other exceptions, response stays null, and status 0 is returned below.
            Log.i("Exception Posting Bumped Order", ex.getMessage());
        }

        if (response != null) {
            try {
                logResponse("Bump", response);
                Log.i("Bump Status Code", ": " + response.getStatus() + " Order ID: " + order_id);

                if(response.getStatus() == 204 || response.getStatus() == 200) {

                    db.setOrderBumpSuccessful(order_id);
                    return new PostResponse(response.getStatus(), true);

                }else{

                    return new PostResponse(response.getStatus(), false);
                }
            } catch (Exception ex) {
                Log.i("Bump Status Code", "Error getting Status Code");
                return new PostResponse(0, false);
            }
        }
        return new PostResponse(0, false);
    }

    /**
     * Normalizes the order's name and time, sends it wrapped in an OrderHolder, and counts success
     * only when the returned copy has a positive order id. That id and the returned ordered_at are
     * then stored against the local ticket. The status in the result is 0 except for a
     * RetrofitError that carries an HTTP response, which is what lets attemptToPostOrder stop on
     * 401, 402 or 404.
     */
    public PostResponse postOrder(Order newOrder) {

        getResources();

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);

        String url = Utilities.getURL();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setEndpoint(url)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

      try {
          // A blank name becomes "No Name"; a null name throws inside trim, and the exception is
          // swallowed, leaving the name as it was.
          if (newOrder.name.trim().isEmpty()) {
              newOrder.name = "No Name";
          }
      }catch (Exception ex){

      }

        try {
            // ordered_at arrives as a bare clock time and becomes a full timestamp for today in
            // the device's zone. For example, "02:30:15 PM" becomes today at 14:30:15, printed by
            // DateTime.toString in ISO form.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("hh:mm:ss aa");
            DateTime dt = formatter.parseLocalTime(newOrder.ordered_at).toDateTimeToday();
            newOrder.ordered_at = dt.toString();
        } catch(Exception ex){
            Log.i("Date Time", "Error Parsing: " + ex.getLocalizedMessage());
                try{
                    // A 24-hour fallback such as "14:30:15"; if this also fails, ordered_at is
                    // sent unchanged.
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm:ss");
                    LocalTime dt = formatter.parseLocalTime(newOrder.ordered_at);
                    newOrder.ordered_at = dt.toDateTimeToday().toString();
                }catch (Exception exc){
                    Log.i("Date Time", "Error Parsing Military Time: " + exc.getLocalizedMessage());
                }
        }

        FreshApi service = restAdapter.create(FreshApi.class);
        OrderHolder orderHolder = new OrderHolder(newOrder);
        OrderHolder copy = null;

        try{
            copy = service.postOrder(account.email, account.auth_token, account.identifier, orderHolder);
        }catch(RetrofitError error){
            Log.i("Exception Pinging Server", "RetroFit Error");
            int status = error.getResponse() != null ? error.getResponse().getStatus() : 0;
            return new PostResponse(status, false);
        }catch (Exception e){
            Log.i("Exception Posting Order", e.getMessage());
            return new PostResponse(0, false);
        }

        // A missing body, or an id of 0 or less, counts as a failed post with status 0, so the
        // retry loop tries again.
        if(copy != null && copy.order.id > 0){
            //My order is uploaded.  Save the uploaded id and mark it
            Log.i("Posted Order", "Ticket: " + newOrder.ticket + " Order ID: " + copy.order.id);
            db.setOrderPostedSuccessful(newOrder.ticket, copy.order.id, copy.order.ordered_at);
            return new PostResponse(0, true);

        }else{
            return new PostResponse(0, false);
        }
    }

    /**
     * Sends the last known coordinates, the current Wi-Fi SSID and the signal level with the
     * credentials; only a 200 counts as success.
     */
    public PostResponse ping(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        // false asks for the best provider whether or not it is enabled, so the last known
        // location can be null; latitude and longitude are then sent as empty strings.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(bestProvider);

        String latStr = "";
        String lonStr = "";
        if(location != null)
        {
            Double lat = location.getLatitude();
            Double lng = location.getLongitude();
            Log.i("Sign in", "Lattitude:" + lat);
            Log.i("Sign In", "Longitude:" + lng);

            latStr = String.valueOf(lat);
            lonStr = String.valueOf(lng);
        }

        String wifiNetwork = getWifiNetwork();
        int signal = getSignalStrength();

        getResources();

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);

        String url = Utilities.getURL();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setEndpoint(url)
                .build();

        FreshApi service = restAdapter.create(FreshApi.class);

        Response response;
        try{

            // Longitude comes before latitude in this argument list.
            response = service.ping(account.email, account.auth_token, account.identifier, lonStr, latStr, wifiNetwork, signal);

        }catch(RetrofitError error){
            Log.i("Exception Pinging Server", "RetroFit Error");
            int status = error.getResponse() != null ? error.getResponse().getStatus() : 0;
            return new PostResponse(status, false);
        }catch (Exception ex){
            Log.i("Exception Pinging Server", ex.getMessage());
            return new PostResponse(0, false);
        }

        if (response != null) {
            try {
                logResponse("Ping", response);

                if(response.getStatus() == 200){
                    return new PostResponse(response.getStatus(), true);
                }else{
                    return new PostResponse(response.getStatus(), false);
                }
            } catch (Exception ex) {
                Log.i("Ping Status Code", "Error getting Status Code");
                return new PostResponse(0, false);
            }
        }else{
            return new PostResponse(0, false);
        }


    }


    /**
     * Collects quantity and trimmed name from the cursor's current row and every row after it,
     * leaving the cursor past the end. The caller must already have moved to the first row. If the
     * first row cannot be read, the list comes back empty; an error on a later row keeps the items
     * read before it. A null itemName throws on trim and is handled the same way.
     */
    public ArrayList<TicketItem> getAllItemsForTicket(Cursor cpos) {
        ArrayList<TicketItem> tItems = new ArrayList<>();

        try {
            TicketItem tItem = new TicketItem();
            tItem.qty = cpos.getString(cpos.getColumnIndex("itemQty"));
            tItem.item = cpos.getString(cpos.getColumnIndex("itemName")).trim();
            tItems.add(tItem);
        } catch (Exception ex) {
            Log.e("Error querying allPosTran Items. ", ex.getMessage());

            return tItems;
        }

        try {
            while (cpos.moveToNext()) {
                TicketItem tItemLoop = new TicketItem();
                tItemLoop.qty = cpos.getString(cpos.getColumnIndex("itemQty"));
                tItemLoop.item = cpos.getString(cpos.getColumnIndex("itemName")).trim();
                tItems.add(tItemLoop);
            }
        } catch (Exception ex) {
            // Items read so far are kept
        }
        return tItems;
    }

    /**
     * Returns the connected Wi-Fi SSID with its surrounding double quotes removed, since Android
     * quotes UTF-8 SSIDs, or an empty string when no active network is available. The SSID is read
     * whenever any active network is available, including a mobile one.
     */
    private String getWifiNetwork() {
        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        wifiInf.getMacAddress();


        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String name = "";
        if (netInfo != null && netInfo.isAvailable()) {
            name = wifiInfo.getSSID().replaceAll("\"", "");
        }

        return name;
    }

    /**
     * Maps the current RSSI onto 100 buckets, so the result ranges from 0 to 99.
     */
    private int getSignalStrength(){
        WifiManager wifiMan = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        int numberOfLevels = 100;

        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);

        return level;
    }

    /**
     * True when the mobile or the Wi-Fi network reports CONNECTED, with mobile checked first.
     * Other network types count as offline, and any exception gives false.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }


    /**
     * Logs only the status code, tagged with the call type.
     */
    public void logResponse(String type, Response response){
        Log.i("Response", type + " : " + response.getStatus());
    }

    /**
     * Returns true for 401, 402 and 404, and for each of them first broadcasts SIGN_IN. Any other
     * status returns false with no side effect. The retry loops use true to stop retrying.
     */
    public boolean badStatusCode(int status){
        boolean success = false;

        if(status == 404){
            success = true;
            signInIntent();
        }else if(status == 402){
            success = true;
            signInIntent();
        }else if(status == 401){
            success = true;
            signInIntent();
        }

        return success;
    }

    /**
     * Sends a SIGN_IN broadcast through LocalBroadcastManager, so only receivers registered in
     * this app's process get it. The service does not wait for it to be handled.
     */
    public void signInIntent(){
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        Intent intentResponse = new Intent("SIGN_IN");
        broadcaster.sendBroadcast(intentResponse);
    }

}
