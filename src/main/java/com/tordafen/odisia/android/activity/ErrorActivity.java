/*
 * Shows an error message, given as HTML in the "userMessage" extra, in a screen styled by the
 * current skin. Whether the user taps retry or presses back, the screen leaves through
 * goToBackActivity. The "backActivity" extra names the Activity class to return to.
 */
package com.tordafen.odisia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.util.Skin;
import com.tordafen.odisia.android.util.Utils;

public class ErrorActivity extends AppCompatActivity {

    private static final String TAG = "ErrorActivity: ";
    private TextView userMessage;
    /**
     * The class is read from the intent, and it decides in goToBackActivity whether to just finish
     * or to start a new screen.
     */
    private Class backActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        Utils.setActionBarLogo(this, ErrorActivity.class);

        // Apply the skin's error icon and retry button background
        Skin skin = Utils.getSkin(this);
        ImageView errorIcon = findViewById(R.id.error_icon);
        Button retryButton = findViewById(R.id.retry);
        if (skin == Skin.purple) {
            errorIcon.setImageResource(R.mipmap.refus_purple);
            retryButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_purple);
        } else if (skin == Skin.black) {
            errorIcon.setImageResource(R.mipmap.refus_black);
            retryButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_black);
        } else if (skin == Skin.golden) {
            errorIcon.setImageResource(R.mipmap.refus_golden);
            retryButton.setBackgroundResource(R.drawable.rounded_corners_button_bg_golden);
        }

        Intent intent = getIntent();
        String userMessageString = intent.getStringExtra("userMessage");
        backActivity = (Class) intent.getSerializableExtra("backActivity");
        userMessage = ErrorActivity.this.findViewById(R.id.user_message);
        // Html.fromHtml renders tags such as <b> in the message instead of showing them as text.
        userMessage.setText(Html.fromHtml(userMessageString));
    }

    //Retry
    public void retry(View view) {
        goToBackActivity();
    }

    @Override
    public void onBackPressed() {
        // Back does the same as retry instead of the default finish.
        goToBackActivity();
    }

    private void goToBackActivity() {
        // When the target is MainActivity, only this screen is finished and no new Intent is sent.
        // Any other class is started fresh with FLAG_ACTIVITY_NEW_TASK before this screen
        // finishes.
        if (backActivity == MainActivity.class) {
            finish();
        } else {
            Intent backIntent = new Intent(this, backActivity);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(backIntent);
            finish(); // Finish current activity
        }
    }
}
