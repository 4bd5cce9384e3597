/*
 * Takes an incoming link, splits its query on "&", and passes the first piece as game_code and the
 * second as campaign to PubspaceService. It then closes without showing anything.
 */
package com.dornetor.sdk.base.pubspace;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class FakeActivity extends Activity {

    private static final String TAG = FakeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        Uri appLinkData = intent.getData();
        String query;
        String[] arr;
        if (appLinkData == null) {
            finish();
            return;
        }

        // Without a "?", indexOf gives -1, so the whole URI becomes the query; pieces are not
        // split on "=", so "x?g1&c2" gives game code g1 and campaign c2.
        int start = appLinkData.toString().indexOf("?");
        query = appLinkData.toString().substring(start + 1, appLinkData.toString().length());
        arr = query.split("&");
        String campaign = arr.length > 1 ? arr[1] : "";

        Log.d(TAG, "applink: " + arr[0] + " " + campaign);

        Intent it = new Intent(this, PubspaceService.class);
        it.putExtra("game_code", arr[0]);
        it.putExtra("campaign", campaign);
        this.startService(it);
        finish();
    }
}
