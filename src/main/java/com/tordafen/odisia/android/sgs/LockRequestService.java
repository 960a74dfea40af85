/*
 * Keeps a request locked on the request manager while signing is under way, by re-posting the
 * evidence id to the request's lock endpoint on a timer. onStartLockRequest starts a Timer that
 * first fires after one second and then every ten seconds, with each run calling lockRequest.
 * onStopLockRequest cancels the timer, and FinishRequest calls it once the request is finished.
 * Each POST is synchronous, and its outcome has no effect.
 */
package com.tordafen.odisia.android.sgs;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * LockRequest service
 */
public class LockRequestService {

    public static final String TAG = "LockRequestService: ";

    /**
     * A synchronous client created in the constructor, so each POST blocks the Timer thread until
     * it completes and runs never overlap.
     */
    SyncHttpClient sgsClient;
    String rmUrl;
    String requestId;
    String evidenceId;
    Context context;
    Timer timer;

    public LockRequestService(final Context context, final AsyncHttpClient sgsClient, final String rmUrl, final String requestId, final String evidenceId) {
        this.context = context;
        this.sgsClient = new SyncHttpClient();
        this.rmUrl = rmUrl;
        this.requestId = requestId;
        this.evidenceId = evidenceId;
    }

    public void onStartLockRequest() {
        timer = new Timer();
        System.out.println("onStartCommand : Lockrequest");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                lockRequest();
            }
        };
        // Fixed-rate scheduling: the first run is at 1,000 ms, then 11,000 ms, 21,000 ms and so
        // on. A late run is followed by catch-up runs that keep that rate.
        timer.scheduleAtFixedRate(timerTask, 1_000, 10_000);
    }

    public void onStopLockRequest() {
        // A cancelled Timer cannot be rescheduled, so the field is cleared. Repeated stop calls
        // are then no-ops, and a later start creates a fresh Timer.
        if (timer != null) {
            timer.cancel();
            timer=null;
        }
    }




    private void lockRequest() {
        Log.d("Odisia", "Getting signature request infos from RequestManager (requestId: " + requestId + ")...");
        String url = this.rmUrl + "api/requests/" + requestId + "/lock";
        Log.d("Odisia", "========================================================== Request ==========================================================");
        Log.d("Odisia", TAG + "requestId: " + requestId);
        Log.d("Odisia", TAG + "HTTP method: POST");
        Log.d("Odisia", TAG + "Request headers ----------------------------------");
        Log.d("Odisia", TAG + "Accept" + " : " + "application/json");
        Log.d("Odisia", TAG + "Content-Type" + " : " + "application/json");
        Log.d("Odisia", TAG + "User-Agent" + " : " + "Odisia Mobile Android 1.3.5");
        Log.d("Odisia", TAG + "---------------------------------------------------");
        Log.d("Odisia", TAG + "Request body: empty");
        StringEntity entity;
        try {
            // The body is built by hand; for example, evidenceId "e1" gives {"evidenceId":"e1"}.
            final String patch = "{\"evidenceId\":\"" + evidenceId + "\"}";
            entity = new StringEntity(patch, "UTF-8");
            Log.d("Odisia", TAG + "Request body: " + patch);
        } catch (UnsupportedEncodingException uee) {
            // On encoding failure this tick sends nothing, and the next scheduled run tries again.
            return;
        }


        // Both callbacks are empty, so the result of a lock POST has no effect and the timer keeps
        // firing regardless.
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        };

        sgsClient.post(context, url, entity, "application/json", asyncHttpResponseHandler);

    }
}
