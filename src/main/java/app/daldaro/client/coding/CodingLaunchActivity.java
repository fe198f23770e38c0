/*
 * Records an optional session token for later pickup, then brings the main activity to the front
 * and closes itself.
 */
package app.daldaro.client.coding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.daldaro.client.MainActivity;

import auth.pending.CodingNotifier;

public final class CodingLaunchActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String session = getIntent().getStringExtra("session");
        // Without the extra, any token stored earlier is left unchanged.
        if (session != null) {
            CodingNotifier.pendingToken = session;
        }
        // Clear-top together with single-top reuses a running main activity instead of stacking a
        // new one.
        startActivity(
                new Intent(this, MainActivity.class)
                        .addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
