/*
 * Checks the beacon features end to end: device registration at launch, the monitoring service
 * that posts beacon entries and shows the server's push, the ranging service used on admin
 * devices, and the page's beacon search. Tests change the stored pref settings and restart the
 * service through restart_service. They then feed beacon events through Start.line and search the
 * report it returns. The After hook takes the beacons these tests use back out of range.
 */
package com.selronix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.perples.recosdk.RECOBeaconManager;
import com.minew.beacon.MinewBeacon;
import com.minew.beacon.MinewBeaconManager;
import com.selronix.hunting.start.Start;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Device registration, the two RECO services, the page's Minew scan, against the beacon server stand-in. */
public class BeaconTest extends AppTest {
    static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    /**
     * Lists the UUID without dashes and major 1 with no minor, between colons, in the same form
     * the restart_service calls below use with a minor added.
     */
    static final String LISTED = ":E2C56DB5DFFB48D2B060D0F5A71096E0,1:";

    /**
     * Removes beacons 1/5, 1/7 and 2/9 from both the RECO and the Minew scanner, so beacons seen
     * in one test do not carry into the next.
     */
    @After
    public void out_of_range() {
        for (int[] beacon : new int[][]{{1, 5}, {1, 7}, {2, 9}}) {
            RECOBeaconManager.lose(UUID, beacon[0], beacon[1]);
            MinewBeaconManager.lose(new MinewBeacon(UUID, beacon[0], beacon[1], 0));
        }
    }

    SharedPreferences pref() {
        return main.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    // 설정을 바꾸고 비콘 서비스를 다시 시작한다
    void restart_service(String all_list, int sum_yn) throws Exception {
        // Uses commit(), which is synchronous, so the new values are written before
        // beacon_service_start runs.
        pref().edit().putString("beacon_all_list", all_list).putInt("beacon_sum_yn", sum_yn).commit();
        main.beacon_service_start();
        // Called for the restart's side effects, and its report is not checked.
        Start.report();
    }

    @Test
    public void start_registers_the_device_and_starts_the_monitoring_service() throws Exception {
        // Right after launch the app has already registered itself. The prefs hold the device
        // UUID, the beacon UUID, a 600 s interval and a 120 s region expiry, and the monitoring
        // service is running.
        assertEquals(Common.DEVICE_UUID, pref().getString("deviceuid", ""));
        assertEquals(Common.ID_DeviceRegistered, pref().getString("package_name", ""));
        assertEquals(UUID, pref().getString("beacon_uuid", ""));
        assertEquals(600, pref().getInt("beacon_interval_s", 0));
        assertEquals(120, pref().getInt("mRegionExpirationTime", 0));
        assertTrue(Start.services.containsKey(RecoBackgroundMonitoringService.class));

        // With every pref cleared, deviceRegister by itself has to write the beacon UUID back.
        pref().edit().clear().commit();
        bridge.deviceRegister("cb");
        Start.report();
        assertEquals(UUID, pref().getString("beacon_uuid", ""));
    }

    @Test
    public void device_register_without_a_network_says_so() throws Exception {
        // With no active network, deviceRegister shows the error_networkDisconnect text in a
        // dialog.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        bridge.deviceRegister("cb");
        assertEquals(main.getString(R.string.error_networkDisconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void monitoring_sends_in_once_per_interval_and_out_in_sum_mode() throws Exception {
        // With the launch setup, entering beacon 1/5 sends minor 0 rather than 5. The server's
        // reply then opens PushActivity with the welcome push and posts a notification.
        String report = Start.line("beacon|in|" + UUID + "|1|5|-60");
        assertTrue(report, report.contains("setup_beacon_info.htm -> 200 {\"uuid\":\"" + UUID + "\",\"major\":1,\"minor\":0,"));
        assertTrue(report, report.contains("activity started: .PushActivity") && report.contains("push_title=어서 오세요"));
        assertTrue(report, report.contains("push_link_url=https://m.app-host.example/APP/event.htm?no=1"));
        assertTrue(report, report.contains("1층 매장 할인 행사 중입니다.") && report.contains("notification"));

        // Leaving sends the goodbye push. The re-entry below falls within the 600 s
        // beacon_interval_s, so it sends no new request.
        report = Start.line("beacon|out|" + UUID + "|1|5");
        assertTrue(report, report.contains("push_title=안녕히 가세요"));
        report = Start.line("beacon|in|" + UUID + "|1|5|-60");
        assertFalse(report, report.contains("setup_beacon_info")); // beacon_interval_s 안에는 다시 보내지 않는다
    }

    @Test
    public void separate_mode_reports_the_real_minor() throws Exception {
        // In separate mode (sum_yn 0), with the minor in the list, the request carries the real
        // minor 5 and the push for that shelf with its image URL.
        restart_service(":E2C56DB5DFFB48D2B060D0F5A71096E0,1,5:", 0);
        String report = Start.line("beacon|in|" + UUID + "|1|5|-60");
        assertTrue(report, report.contains("\"minor\":5,") && report.contains("push_title=5번 진열대"));
        assertTrue(report, report.contains("push_img_url=https://m.app-host.example/www/push.png"));
    }

    @Test
    public void a_beacon_the_server_does_not_know_shows_nothing() throws Exception {
        // Beacon 2/9 is listed locally, but the server's reply has result_code error, so no
        // activity and no notification appear.
        restart_service(":E2C56DB5DFFB48D2B060D0F5A71096E0,2,9:", 0);
        String report = Start.line("beacon|in|" + UUID + "|2|9|-60");
        assertTrue(report, report.contains("\"result_code\":\"error\""));
        assertFalse(report, report.contains("activity started") || report.contains("notification"));
    }

    @Test
    public void ranging_on_an_admin_device_adds_a_new_beacon_to_the_list() throws Exception {
        // APP_beacon_admin toggles admin mode. The first call sets admin_device_yn to 1 and swaps
        // monitoring for ranging, and the second call sets it back to 0 and restarts monitoring.
        String report = Start.line("APP_beacon_admin");
        assertEquals(1, pref().getInt("admin_device_yn", 0));
        assertTrue(report, report.contains("service started: .RecoBackgroundRangingService"));
        assertFalse(Start.services.containsKey(RecoBackgroundMonitoringService.class));

        // While ranging, a beacon seen in range is appended to beacon_all_list as the dashless
        // UUID plus its major.
        report = Start.line("beacon|in|" + UUID + "|1|5|-60");
        assertTrue(report, report.contains("push_title=어서 오세요"));
        assertTrue(pref().getString("beacon_all_list", "").endsWith(LISTED)); // 서버 목록(-)에 없던 형태로 추가

        report = Start.line("APP_beacon_admin");
        assertEquals(0, main.admin_device_yn);
        assertTrue(report, report.contains("service started: .RecoBackgroundMonitoringService"));
    }

    @Test
    public void beacon_search_finds_the_strongest_listed_beacon() throws Exception {
        // Both 1/7 at -80 and 1/5 at -50 are in range, and the search picks 1/5 because -50 is the
        // stronger signal.
        Start.line("beacon|in|" + UUID + "|1|7|-80");
        Start.line("beacon|in|" + UUID + "|1|5|-50");
        bridge.APP_beacon_search("1", LISTED, "found", "none");
        Start.settle();
        assertEquals("javascript:found('" + UUID + "','1','5')", url(main.webview));
    }

    @Test
    public void beacon_search_reports_none_after_the_scan() throws Exception {
        // Only 1/7 is in range while the list asks for 1/5. The page keeps BASE_URL until
        // BEACON_SEARCH_MS has passed, and then none() is called.
        Start.line("beacon|in|" + UUID + "|1|7|-80");
        bridge.APP_beacon_search("0", ":E2C56DB5DFFB48D2B060D0F5A71096E0,1,5:", "found", "none");
        Start.settle();
        assertEquals(Common.BASE_URL, url(main.webview));
        Start.line("wait|" + MainActivity.BEACON_SEARCH_MS);
        assertEquals("javascript:none()", url(main.webview));
    }
}
