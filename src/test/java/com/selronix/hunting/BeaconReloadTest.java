package com.selronix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.selronix.hunting.start.Start;

import org.junit.Test;

/**
 * Issue 5, job 4: each beacon service reloads its setup from the server after beacon_reset_s.
 * A class of its own: the services' Timer keeps reloading every second until the JVM ends.
 */
public class BeaconReloadTest extends AppTest {

    SharedPreferences pref() {
        return main.getSharedPreferences("pref", 0);
    }

    @Test
    public void monitoring_setup_reload_stores_the_servers_setup() throws Exception {
        pref().edit().putInt("beacon_reset_s", 1).putInt("beacon_interval_s", 5).commit();
        main.beacon_service_start();
        Start.report();
        Thread.sleep(2500);
        assertEquals(600, pref().getInt("beacon_interval_s", 0));
    }

    @Test
    public void ranging_setup_reload_stores_the_servers_setup() throws Exception {
        pref().edit().putInt("beacon_reset_s", 1).putInt("beacon_interval_s", 5).commit();
        Start.line("APP_beacon_admin");
        Thread.sleep(2500);
        assertTrue(Start.report().contains("POST app.example/APP/setup_load_json.htm -> 200"));
        assertEquals(600, pref().getInt("beacon_interval_s", 0));
    }
}
