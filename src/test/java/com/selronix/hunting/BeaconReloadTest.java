package com.selronix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.perples.recosdk.RECOBeaconManager;
import com.selronix.hunting.start.Start;

import org.junit.After;
import org.junit.Test;

/**
 * Each beacon service reloads its setup from the server after beacon_reset_s,
 * and monitors the server's beacon list from then on.
 * A class of its own: the services' Timer keeps reloading every second until the service is destroyed.
 */
public class BeaconReloadTest extends AppTest {
    static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    /**
     * A list without the server's major 1 beacon, so only a reload of the server's list lets that
     * beacon through.
     */
    static final String OTHER_LIST = ":" + UUID + ",2:";
    static final String SERVERS_BEACON = "beacon|in|" + UUID + "|1|5|-60"; // 서버 목록 (major 1) 의 비콘

    @After
    public void out_of_range() {
        // The beacon managers' sightings persist across tests, so the beacon is taken out of
        // range.
        RECOBeaconManager.lose(UUID, 1, 5);
    }

    SharedPreferences pref() {
        return main.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    @Test
    public void monitoring_setup_reload_stores_the_servers_setup() throws Exception {
        // beacon_reset_s 1 makes the reload due after a second; interval 5 differs from the
        // server's 600, so the assert shows the reload happened.
        pref().edit().putInt("beacon_reset_s", 1).putInt("beacon_interval_s", 5).putString("beacon_all_list", OTHER_LIST).commit();
        main.beacon_service_start();
        Start.report();
        // Real time, not looper time: the services' Timer runs on its own thread, and 2.5 s covers
        // the 1 s reset.
        Thread.sleep(2500);
        assertEquals(600, pref().getInt("beacon_interval_s", 0));
        String report = Start.line(SERVERS_BEACON);
        assertTrue(report, report.contains("push_title=어서 오세요"));
    }

    @Test
    public void ranging_setup_reload_stores_the_servers_setup() throws Exception {
        pref().edit().putInt("beacon_reset_s", 1).putInt("beacon_interval_s", 5).putString("beacon_all_list", OTHER_LIST).commit();
        // The admin call switches to the ranging service, so the reload is checked there as well.
        Start.line("APP_beacon_admin");
        Thread.sleep(2500);
        // The report's rounds let the reload's request reach the server before this check.
        assertTrue(Start.report().contains("POST app.example/APP/setup_load_json.htm -> 200"));
        assertEquals(600, pref().getInt("beacon_interval_s", 0));
        String report = Start.line(SERVERS_BEACON);
        assertTrue(report, report.contains("push_title=어서 오세요"));
    }
}
