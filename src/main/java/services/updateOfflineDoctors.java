/*
 * A started service that refreshes the offline caches in two chained requests: all doctors, then
 * all services once the doctors answer or failure arrives. The services callback stops the service
 * whatever it got. Both pass getOffline false, so live data replaces the cache whenever the server
 * answers.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ir.braderex.novinvisit.utils.ConnectionHelper;

import org.json.JSONArray;

/**
 * Stores every doctor and every doctor's services from the server in DbHandler for use without a
 * network, then stops itself.
 */
public class updateOfflineDoctors extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ConnectionHelper.getAllDoctors(this, false, new ConnectionHelper.listenersJsonArray() {
            @Override
            public void onPreDataGet() {
            }

            @Override
            public void onDataGot(JSONArray data) {
                ConnectionHelper.getAllServices(updateOfflineDoctors.this, false, new ConnectionHelper.listenersJsonArray() {
                    @Override
                    public void onPreDataGet() {
                    }

                    @Override
                    public void onDataGot(JSONArray data) {
                        stopSelf();
                    }
                });
            }
        });
        // The system does not restart the service if its process is killed mid-refresh.
        return START_NOT_STICKY;
    }
}
