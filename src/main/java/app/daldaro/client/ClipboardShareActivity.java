/*
 * Receives text shared to the app, either as a send intent's text extra or as a text-selection
 * process action. When no text is found it shows a short toast and closes. Otherwise it reads an
 * optional sensitivity flag from the clip data and tries to deliver the text and flag to the main
 * engine channel. Only when that call returns false does it store the text with the clipboard
 * writer and bring the main activity forward. Every path ends in finish() inside onCreate.
 */
package app.daldaro.client;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import app.platform.ShareFeedbackAction;
import app.platform.ClipboardWriter;
import app.platform.MainEngineChannel;

public final class ClipboardShareActivity extends Activity {

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ClipDescription description;
        BaseBundle extras;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null intent or action leaves text null, which the empty check below sends down the
        // toast path.
        String action = intent == null ? null : intent.getAction();
        String text = null;
        if (action != null) {
            // Each hash case is confirmed with equals, so any other action breaks out with text
            // still null.
            switch (action.hashCode()) {
                case -1173264947:
                    if (action.equals("android.intent.action.SEND")) {
                        text = intent.getStringExtra("android.intent.extra.TEXT");
                        break;
                    }
                    break;
                case 1703997026:
                    if (action.equals("android.intent.action.PROCESS_TEXT")) {
                        CharSequence charSequenceExtra = intent.getCharSequenceExtra("android.intent.extra.PROCESS_TEXT");
                        if (charSequenceExtra != null) {
                            text = charSequenceExtra.toString();
                            break;
                        } else {
                            text = null;
                            break;
                        }
                    }
                    break;
            }
        }
        // Covers an unrecognised action, a missing extra and an empty string alike, and returns
        // before anything is sent to the engine.
        if (text == null || text.length() == 0) {
            // Message shown when there is no text to share
            Toast.makeText(this, getString(R.string.share_nothing), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        boolean sensitive = false;
        // Below API 33 the flag stays false; a missing clip data, description or extras anywhere
        // along the chain also leaves it false.
        if (Build.VERSION.SDK_INT >= 33 && intent != null) {
            ClipData clipData = intent.getClipData();
            if (!(clipData == null || (description = clipData.getDescription()) == null || (extras = description.getExtras()) == null)) {
                sensitive = extras.getBoolean("android.content.extra.IS_SENSITIVE", false);
            }
        }
        if (!MainEngineChannel.INSTANCE.invokeOnMainEngine("app.daldaro/continuity", "clipboardShared", MapsKt.mapOf(new Pair("text", text), new Pair("sensitive", Boolean.valueOf(sensitive))), (Function1) new ShareFeedbackAction(getApplicationContext(), 1))) {
            ClipboardWriter.INSTANCE.rememberText(text, sensitive);
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        finish();
    }
}
