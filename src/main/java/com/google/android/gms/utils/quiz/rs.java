package com.google.android.gms.utils.quiz;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import islamicmalliongame.cherrylab.R;

// Result screen: shows how many questions were asked and how many were answered right
public class rs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both counts fall back to 0 when the starting intent lacks the extra, so the screen never
        // shows empty text.
        setContentView(R.layout.rs);
        ((TextView) findViewById(R.id.quest_num)).setText(String.valueOf(getIntent().getIntExtra("quest_num", 0)));
        ((TextView) findViewById(R.id.score)).setText(String.valueOf(getIntent().getIntExtra("score", 0)));
    }
}
