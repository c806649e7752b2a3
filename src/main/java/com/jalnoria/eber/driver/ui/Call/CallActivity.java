/*
 * Shows one voice call: the other party's name and picture, answer and hang-up buttons, speaker,
 * mute and hold toggles, and a call timer. Once the call permission is granted, it creates a
 * CallRegistrar and then a CallController. If the activity was started with a CallerInfo, a
 * successful registration places an outgoing call; incoming invites arrive through onIncomingCall
 * instead. The controller reports state back through the CallView methods. A count of calls that
 * have started but not ended decides when onCallEnded closes the screen, and lifecycle, intent and
 * permission events are passed on to the controller and the permission helper.
 */
package com.jalnoria.eber.driver.ui.Call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.helpers.HelperFactory;
import com.jalnoria.eber.driver.helpers.PermissionHelper;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.queencar.driver.R;
import com.twilio.voice.CallInvite;

public class CallActivity extends Activity implements CallView {
    private CallController callController;
    private CallRegistrar registrar;
    private CallerInfo callerInfo;

    private PermissionHelper permissionRequester;

    private ImageView hangupButton;
    private FloatingActionButton speakerButton;
    private FloatingActionButton muteButton;
    private FloatingActionButton holdButton;
    private ImageView answerButton;
    private TextView driverNameView;
    private ImageView driverImage;


    /**
     * A placed call and each incoming invite add one, and onCallEnded subtracts one. For example,
     * an invite that arrives during a placed call makes the count 2, so the first end leaves 1 and
     * the screen stays open.
     */
    private int pendingCallCount = 0;
    /**
     * Sets the name and loads the picture at 200 by 200 pixels, showing the ellipse drawable while
     * it loads and when the load fails.
     */
    private void updateCallerView(String name, String picture){
        driverNameView.setText(name);
        Glide.with(this)
                .load(picture)
                .override(200,200)
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .into(driverImage);
    }
    private Chronometer callTimer;
    private String getSessionToken() {
        return PreferenceHelper.getInstance(this).getSessionToken();
    }


    /**
     * Static, so it reflects any instance of the screen: true from onStart until onStop.
     */
    private static boolean foreground = false;


    public static boolean isForeground() {
        return foreground;
    }

    /**
     * The registrar's constructor starts the token request at once, so registration is already
     * under way when the controller is built on top of it. The toggle buttons are wired only here,
     * so they do nothing until the controller exists. The session token is what the registrar
     * receives as its user id.
     */
    private void registerForCalls() {
        registrar =
                new CallRegistrar(
                        getSessionToken(),
                        new CallRegistrar.RegistrationCallback() {
                            @Override
                            public void onSuccess() {
                                // The screen dials out only when it was opened with CallerInfo,
                                // and only after registration succeeds. The count rises first, so
                                // the matching onCallEnded brings it back to zero.
                                if (callerInfo != null) {
                                    pendingCallCount += 1;
                                    callController.placeCall(callerInfo.getUserId());
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                showErrorDialog("Registration of Call Failed", message);
                            }
                        });
        // onStart calls this on a successful permission check only while there is no controller,
        // so a return to the screen keeps the registrar, the controller and its call.
        callController = new CallController(this, registrar, this);
        // Every call starts with the speakerphone on.
        callController.setSpeakerphone(true);

        speakerButton.setOnClickListener(v -> callController.toggleSpeakerphone());

        holdButton.setOnClickListener(v -> callController.toggleHold());

        muteButton.setOnClickListener(v -> callController.toggleMute());
    }

    @Override
    public void onCallConnected() {
        // From here on, hang-up goes through onBackPressed, which asks the controller to hang up,
        // instead of through the invite's reject.
        hangupButton.setVisibility(View.VISIBLE);
        answerButton.setVisibility(View.GONE);
        this.holdButton.show();
        this.muteButton.show();


        callTimer.setVisibility(View.VISIBLE);
        // The base is set to now, so the timer counts from zero at the moment of connection.
        callTimer.setBase(SystemClock.elapsedRealtime());
        callTimer.start();
        hangupButton.setOnClickListener(view ->
                onBackPressed());

    }

    @Override
    public void onIncomingCall(CallInvite activeCallInvite, CallActionListener listener) {
        pendingCallCount += 1;
        // Cleared so that a later registration success does not also dial out to the CallerInfo
        // user.
        callerInfo = null;
        CallInviteParser parser = new CallInviteParser();

       // The picture path comes from the invite's picture parameter, appended to a fixed storage
       // prefix. With no such parameter, the prefix alone is loaded, and the error drawable shows
       // if that load fails.
       updateCallerView(  parser.getDisplayName(activeCallInvite), "https://s3.eu-central-1.amazonaws.com/sample-public/"+parser.getPictureUrl(activeCallInvite));
        driverNameView.setText(parser.getDisplayName(activeCallInvite));

        hangupButton.setVisibility(View.VISIBLE);
        // Until the call connects, the two buttons answer or reject this invite through the
        // listener passed in.
        hangupButton.setOnClickListener(view -> listener.onReject());

        answerButton.setVisibility(View.VISIBLE);
        answerButton.setOnClickListener(view -> listener.onAccept());
    }

    @Override
    public void showErrorDialog(String title, String message) {
        // No dialog is shown once the activity is finishing, because its window is going away.
        if (isFinishing()) {

            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so OK is the only way out, and OK runs onBackPressed.
        // With a controller this hangs up; without one, for example after a permission denial on
        // the first start, the screen closes.
        builder
                .setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.text_ok), (dialog, i) -> {
                    onBackPressed();
                });
        builder.create().show();
    }

    @Override
    public void setSpeakerOn(boolean isOn) {
        speakerButton.setImageResource(
                isOn ? R.drawable.ic_volume_up_white_24dp : R.drawable.ic_phonelink_ring_white_24dp);
    }

    @Override
    public void onCallEnded() {
        // The screen closes only when this end brings the count to zero or below and the activity
        // is not already finishing.
        pendingCallCount -= 1;
        if (isFinishing() || pendingCallCount > 0) {
            return;
        }
        try {
            // As the task's last activity, it removes the whole task; before Lollipop it finishes
            // the affinity and ends the process with System.exit. Otherwise the base back handling
            // returns to the activity below, bypassing this class's hang-up override.
            if (this.isTaskRoot()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {

                    finishAffinity();
                    System.exit(0);
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Failures while closing are only logged.
            Log.e(CallActivity.class.getName(), e.getMessage());
        }


    }

    @Override
    public void setMuted(boolean isMuted) {
        muteButton.setImageResource(
                isMuted ? R.drawable.ic_mic_white_off_24dp : R.drawable.ic_mic_white_24dp);
    }

    @Override

    public void setOnHold(boolean isOnHold) {
        holdButton.setImageResource(
                isOnHold ? R.drawable.ic_pause_white_24dp : R.drawable.new_ic_play_button);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so the permission helper sees the results of activities it launched.
        permissionRequester.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While a controller exists, back hangs up the call rather than leaving the screen; before
        // registration it acts as normal back.
        if (callController != null) {
            callController.hangUp();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_call);


        speakerButton = findViewById(R.id.speakerphone);
        holdButton = findViewById(R.id.hold);
        muteButton = findViewById(R.id.mute);
        hangupButton = findViewById(R.id.hangup);
        answerButton = findViewById(R.id.answer);
        driverImage = findViewById( R.id.driverProfileImage);
        driverNameView=  findViewById(R.id.driverName);
        callTimer= findViewById(R.id.chronometer);


        // Starting state: mute and hold are hidden with their off icons, and hang-up and the timer
        // stay hidden until a call connects or an invite arrives.
        setMuted(false);
        holdButton.hide();
        setOnHold(false);
        muteButton.hide();
        setMuted(false);
        hangupButton.setVisibility(View.GONE);

        callTimer.setVisibility(View.INVISIBLE);
        callTimer.stop();
        // Present only when the screen was opened to place a call; the extra's key is the
        // CallerInfo class name.
        callerInfo = (CallerInfo) getIntent().getSerializableExtra(CallerInfo.class.getName());
        if (callerInfo != null) {
           updateCallerView(String.format("%s %s", callerInfo.getFirstName(), callerInfo.getLastName()), callerInfo.getPictureUrl()  );
        }

        // Created here because onStart, which always runs after onCreate, uses it.
        permissionRequester = HelperFactory.createPermissionHelper(this, HelperFactory.CALL);
    }

    @Override
    public void onDestroy() {
        if (callController != null) {
            // Stops any ringing when the screen is destroyed, but only once a controller exists.
            callController.stopRinging();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (callController != null) {
            // Intents delivered to this existing instance, such as the single-top accept launch
            // from the notification service, go to the controller.
            callController.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callController != null) {
            // Pause and resume reach the controller only once it exists; before registration they
            // are ignored.
            callController.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so the helper can run the granted or denied callback of the request made in
        // onStart.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callController != null) {
            callController.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        foreground = true;
        // Requested on every start; registration runs on the first grant only, so returning to
        // the screen places no second call.
        permissionRequester.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied(PermissionAdapter permission) {
                showErrorDialog("", "PERMISSION NOT GRANTED");
            }

            @Override
            public void onPermissionGranted(PermissionAdapter permissionAdapter) {
                if (callController == null) {
                    registerForCalls();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as no longer started for isForeground callers.
        foreground = false;
    }
}
