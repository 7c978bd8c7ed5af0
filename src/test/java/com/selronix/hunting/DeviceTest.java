/*
 * Checks the bridge calls that read device data or hand work to other apps and services: phone
 * number, e-mail account, device info, GPS, contact picker, barcode scanner, printing, card
 * payment and in-app billing. Calls that open another app are checked through the intent main
 * started for a result, and Start.line then plays that app's answer. Each answer reaches the page
 * as a javascript: URL in main.webview, read back through url().
 */
package com.selronix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.selronix.hunting.start.ShadowPrintService;
import com.selronix.hunting.start.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Device information and the outside apps. */
public class DeviceTest extends AppTest {

    /**
     * Peeks at the next intent main started for a result without consuming it, so one test can
     * read it several times.
     */
    ShadowActivity.IntentForResult asked() {
        return shadowOf(main).peekNextStartedActivityForResult();
    }

    @Test
    public void phone_number_is_the_line_number_or_empty() throws Exception {
        // With no line number set, the bridge returns an empty string.
        assertEquals("", bridge.getPhoneNumber());
        shadowOf(main.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
        assertEquals("+821012345678", bridge.getPhoneNumber());
    }

    @Test
    public void email_prefers_gmail_then_daum_hanmail_naver_then_a_first_address() throws Exception {
        // The expected choice order: a lone address when it is the only account, hanmail over
        // naver, and gmail over both.
        assertEquals("", bridge.getEmail());
        AccountManager accounts = AccountManager.get(main);
        shadowOf(accounts).addAccount(new Account("me@company.co.kr", "com.other"));
        assertEquals("me@company.co.kr", bridge.getEmail());
        shadowOf(accounts).addAccount(new Account("me@naver.com", "com.naver"));
        shadowOf(accounts).addAccount(new Account("me@hanmail.net", "com.daum"));
        assertEquals("me@hanmail.net", bridge.getEmail());
        shadowOf(accounts).addAccount(new Account("me@gmail.com", "com.google"));
        assertEquals("me@gmail.com", bridge.getEmail());
    }

    @Test
    public void device_info_goes_to_the_callback_and_is_shown_when_asked() throws Exception {
        bridge.APP_get_device_info("info", "0");
        // The second argument 0 only calls back, while 1 also shows a dialog that contains the
        // device UUID.
        assertEquals("javascript:info('" + Common.DEVICE_UUID + "','" + Common.DEVICE_ID_NUM + "','" + Common.DEVICE_MODEL + "','"
                + Common.DEVICE_NAME + "','35','" + Common.APP_VERSION + "','+821000000000')", url(main.webview));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        bridge.APP_get_device_info("info", "1");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(Common.DEVICE_UUID));
    }

    @Test
    public void gps_sends_the_last_known_location_or_fails() throws Exception {
        // With no known location, the fail callback runs with no arguments. After a location
        // event, the ok callback gets latitude and longitude as quoted strings.
        bridge.APP_my_gps_search("gps_ok", "gps_no", "cb");
        assertEquals("javascript:gps_no()", url(main.webview));
        Start.line("device|location|37.5665|126.978");
        bridge.APP_my_gps_search("gps_ok", "gps_no", "cb");
        assertEquals("javascript:gps_ok('37.5665','126.978')", url(main.webview));
    }

    @Test
    public void tel_search_sends_the_picked_contact_and_nothing_when_cancelled() throws Exception {
        // The picker is an ACTION_PICK on phone contacts, and the chosen name and number come back
        // after the field name that was passed in.
        bridge.APP_tel_search("tel_cb", "hp");
        assertEquals(Intent.ACTION_PICK, asked().intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, asked().intent.getData());
        Start.line("contact|홍길동|010-1234-5678");
        assertEquals("javascript:tel_cb('hp','홍길동','010-1234-5678')", url(main.webview));

        // Cancelling sends nothing, so the URL is still the one from the previous pick.
        bridge.APP_tel_search("tel_cb", "hp2");
        Start.line("result|" + Activity.RESULT_CANCELED);
        assertEquals("javascript:tel_cb('hp','홍길동','010-1234-5678')", url(main.webview));

        bridge.APP_tel_search("tel_cb", "hp");
        // A quote in the name is escaped with a backslash, so it cannot end the JavaScript string.
        Start.line("contact|O'Brien|010-1234-5678");
        assertEquals("javascript:tel_cb('hp','O\\'Brien','010-1234-5678')", url(main.webview));
    }

    @Test
    public void barcode_scan_asks_a_scanner_and_sends_the_code() throws Exception {
        // Mode 1 asks the scanner for QR_CODE_MODE and mode 0 asks for PRODUCT_MODE. The code read
        // comes back from the SCAN_RESULT extra.
        bridge.APP_barcode_scan("scan_cb", "code", 1);
        assertEquals("com.google.zxing.client.android.SCAN", asked().intent.getAction());
        assertEquals("QR_CODE_MODE", asked().intent.getStringExtra("SCAN_MODE"));
        Start.line("result|" + Activity.RESULT_OK + "|SCAN_RESULT=8801234567890");
        assertEquals("javascript:scan_cb('code','8801234567890')", url(main.webview));

        bridge.APP_barcode_scan("scan_cb", "code", 0);
        assertEquals("PRODUCT_MODE", asked().intent.getStringExtra("SCAN_MODE"));
        Start.line("result|" + Activity.RESULT_CANCELED);
        assertEquals("javascript:scan_cb('code','8801234567890')", url(main.webview));

        bridge.APP_barcode_scan("scan_cb", "code", 1);
        // A quote is escaped with a backslash and % becomes %25, so "It's 100%" arrives as It\'s
        // 100%25 inside the javascript: URL.
        Start.line("result|" + Activity.RESULT_OK + "|SCAN_RESULT=It's 100%");
        assertEquals("javascript:scan_cb('code','It\\'s 100%25')", url(main.webview)); // 읽은 값은 문자열 그대로
    }

    @Test
    public void print_hands_the_text_and_image_to_the_print_service_as_one_job() throws Exception {
        // jobs is static and outlives each test, so it is cleared before counting.
        ShadowPrintService.jobs.clear();
        // The text and image become one HTML page in print_webview, with the text HTML-escaped,
        // and exactly one job named after the app is sent.
        bridge.APP_print_output("영수증 <합계>", "https://m.app-host.example/www/push.png");
        Start.settle();
        assertEquals(1, ShadowPrintService.jobs.size());
        assertEquals(main.getString(R.string.app_name), ShadowPrintService.jobs.get(0));
        String page = shadowOf(main.print_webview).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("영수증 &lt;합계&gt;") && page.contains("<img src=\"https://m.app-host.example/www/push.png\""));
    }

    @Test
    public void card_payment_app_gets_every_field_and_its_result_goes_to_the_page() throws Exception {
        // Every argument goes into the card app's intent under KSCIC_ACTION, and this test checks
        // order_id, amount, winactivity and hallemail.
        bridge.APP_kscic_load("approval", "ORD1", "15000", 1, 0, "00", "pay_ok", "pay_fail", "0", "", "", "a@b.c", "0");
        Intent intent = asked().intent;
        assertEquals(MainActivity.KSCIC_ACTION, intent.getAction());
        assertEquals("ORD1", intent.getStringExtra("order_id"));
        assertEquals("15000", intent.getStringExtra("amount"));
        assertEquals(1, intent.getIntExtra("winactivity", 0));
        assertEquals("a@b.c", intent.getStringExtra("hallemail"));
        // An OK result's extras reach the success callback as a JSON object, while a cancel sends
        // an empty object to the fail callback.
        Start.line("result|" + Activity.RESULT_OK + "|approval_no=12345");
        assertEquals("javascript:pay_ok({\"approval_no\":\"12345\"})", url(main.webview));

        bridge.APP_kscic_load("cancel", "ORD1", "15000", 1, 0, "00", "pay_ok", "pay_fail", "0", "", "", "", "0");
        Start.line("result|" + Activity.RESULT_CANCELED);
        assertEquals("javascript:pay_fail({})", url(main.webview));
    }

    @Test
    public void inapp_payment_is_unpaid_and_a_paid_answer_is_not_accepted_without_the_key() throws Exception {
        // The loading view shows while billing runs and hides when it ends, and an unpaid answer
        // shows the not-completed message.
        bridge.APP_inapp_payment_load("gem_100");
        assertEquals(View.VISIBLE, main.loading_view.getVisibility());
        Start.settle();
        assertEquals(View.GONE, main.loading_view.getVisibility());
        assertEquals("결제가 완료되지 않았습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // answerPaidForTest makes billing answer paid, yet the app still says it cannot confirm
        // the payment. The finally block resets the flag so later tests see unpaid again.
        BillingClient.answerPaidForTest = true;
        try {
            bridge.APP_inapp_payment_load("gem_100");
            Start.settle();
        } finally {
            BillingClient.answerPaidForTest = false;
        }
        assertEquals("결제를 확인할 수 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
