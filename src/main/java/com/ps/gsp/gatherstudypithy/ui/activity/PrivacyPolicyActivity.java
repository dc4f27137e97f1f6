/*
 * Shows the privacy policy layout under a common title bar whose title comes from the
 * privacy_policy string; tapping the bar's back area finishes the activity. LoginActivity's
 * agreement text passes this class to its clickable span.
 */
package com.ps.gsp.gatherstudypithy.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;

public class PrivacyPolicyActivity extends NoActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        RelativeLayout back_rl = findViewById(R.id.common_bar_back);
        TextView textView = findViewById(R.id.common_bar_title);
        textView.setText(R.string.privacy_policy);
        // Finishing returns to whichever screen opened this one.
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
