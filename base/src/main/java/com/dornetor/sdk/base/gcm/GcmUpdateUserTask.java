/*
 * Reports the device's push registration ID to a server. getParameters builds client, game code,
 * package name, registration ID, internal ID, a millisecond timestamp and an MD5 signature over
 * them, and getApiURL gives the endpoint the base task uses. The response and success are only
 * logged, and failure is ignored.
 */
package com.dornetor.sdk.base.gcm;

import android.content.Context;
import android.util.Pair;

import com.dornetor.sdk.base.GameConsts;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BasePartnerApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.CodeUtils;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

public class GcmUpdateUserTask extends BasePartnerApiAsyncTask {

    private Context mContext;

    public GcmUpdateUserTask(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<Pair<String, String>> getParameters() {
        // Also the first field of the signed string, so both must match.
        String client = "dornetor";

        String gamecode = GameConsts.GC;

        String packagename = mContext.getPackageName();

        String registerId = SDKUtils.getRegId(getContext());

        String internalId = SDKUtils.getInternalID(getContext());

        // Part of the signature, so requests made at different milliseconds carry different sig
        // values.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // the secret is stored reversed
        String secret = ConvertUtils.doReverse("YOUR_REVERSED_API_SECRET");

        String sig = CodeUtils.md5("dornetor|" + packagename + "|" + gamecode + "|" + registerId + "|"
                + internalId + "|" + timestamp + "|" + secret);

        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        list.add(Pair.create("client", client));
        list.add(Pair.create("gamecode", gamecode));
        list.add(Pair.create("packagename", packagename));
        list.add(Pair.create("registerId", registerId));
        list.add(Pair.create("internalId", internalId));
        list.add(Pair.create("timestamp", timestamp));
        list.add(Pair.create("sig", sig));
        return list;
    }

    @Override
    protected String getApiURL() {
        String url = "https://api.pubcast.example/m/gcmuser/v1/updateUser";
        return url;
    }

    @Override
    protected void onResponse(String responseString) throws Exception {
        LogUtils.d(GcmUpdateUserTask.class.getSimpleName(), "Resp: %s", responseString);
    }

    @Override
    protected void onSuccess() {
        LogUtils.d(GcmUpdateUserTask.class.getSimpleName(), "GcmUpdateUserTask Success");
    }

    @Override
    protected void onFailure(ApiException e) {
    }
}
