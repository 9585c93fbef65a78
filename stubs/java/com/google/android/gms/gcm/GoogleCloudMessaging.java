// Stand-in for Google Play services, not the real library: only the members this app calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    // Made on the device, one per process.
    private static final String REG_ID = UUID.randomUUID().toString();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    // Like the real service, registration needs the network.
    public String register(String... senderIds) throws IOException {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected())
            throw new IOException("SERVICE_NOT_AVAILABLE");
        return REG_ID;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
