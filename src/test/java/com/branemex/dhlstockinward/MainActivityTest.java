/*
 * Robolectric tests that drive MainActivity against InwardApiStub, a local HTTP server that
 * accepts the barcodes A1 and A2 once each and reports how many it has taken. Setting the JVM's
 * HTTP proxy properties to the stub's loopback port sends the app's requests there. start must run
 * before the activity is built, and stop clears those properties afterwards. Each test types a
 * barcode and clicks save, then polls with await, which idles the main looper so that responses
 * delivered to the UI thread get handled. The helpers read view text, count adapter rows, fetch
 * the latest warning dialog and check scanner intents.
 */
package com.branemex.dhlstockinward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.NetworkDispatcher;
import inwardapi.InwardApiStub;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private InwardApiStub api;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Any barcode other than these two gets an empty result list from the stub.
        api = new InwardApiStub("A1", "A2");
        // These properties are set before the activity is built, because launching it already
        // sends the count request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The count arrives asynchronously, so tests only start once tv_count has been filled.
        await(() -> text(activity, R.id.tv_count).length() > 0);
    }

    @After
    public void stop() {
        api.stop();
        // Clearing the properties keeps later tests in this JVM from routing HTTP to a port that
        // is no longer served.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s in all, and returns at once if the
     * condition already holds. On timeout, the final assert fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Object root, int id) {
        // root is either the activity or an inflated list row.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private ListView list() {
        return activity.findViewById(R.id.lv_details);
    }

    private int rows() {
        // Before any response sets an adapter, the list counts as zero rows.
        return list().getAdapter() == null ? 0 : list().getAdapter().getCount();
    }

    private void save(String barcode) {
        ((EditText) activity.findViewById(R.id.et_barcode)).setText(barcode);
        activity.findViewById(R.id.btn_save).performClick();
    }

    private SweetAlertDialog awaitWarning() throws InterruptedException {
        // Waits until the most recently shown dialog is a warning, then returns that dialog.
        await(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.WARNING_TYPE);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static long dispatchers() {
        // Counts live Volley dispatcher threads. An unchanged count across saves shows that the
        // saves do not create new request queues.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private Intent nextScan() {
        // The scan icon must have started the SCAN action with request code 102 and EAN_13 among
        // its formats. The intent is returned so a result can be fed back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        assertEquals(102, started.requestCode);
        assertTrue(started.intent.getStringExtra("SCAN_FORMATS").contains("EAN_13"));
        return started.intent;
    }

    @Test
    public void launchShowsCount() throws Exception {
        assertEquals("0", text(activity, R.id.tv_count));
        save("A1");
        await(() -> rows() == 1);
        // A second activity on the same stub reads the count of 1 that the stub keeps after A1 was
        // inwarded.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> text(again, R.id.tv_count).equals("1"));
    }

    @Test
    public void savedBarcodesAreListedWithCountingSerialNumbers() throws Exception {
        // The thread count is taken before any save so it can be compared after two saves.
        long threads = dispatchers();
        save("A1");
        await(() -> rows() == 1);
        save("A2");
        await(() -> rows() == 2);
        assertEquals(threads, dispatchers());
        for (int i = 0; i < 2; i++) {
            View row = list().getAdapter().getView(i, null, list());
            assertEquals(String.valueOf(i + 1), text(row, R.id.tv_sno));
            assertEquals("A" + (i + 1), text(row, R.id.tv_barcodeno));
            // The stub sends a LocalDateTime truncated to whole seconds.
            assertTrue(text(row, R.id.tv_inwarddate).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        }
    }

    @Test
    public void unknownOrEmptyBarcodeWarnsAndListsNothing() throws Exception {
        // The stub answers both "ZZ" and an empty barcodeno with an empty array, which the
        // activity reports as this warning.
        for (String barcode : new String[] {"ZZ", ""}) {
            save(barcode);
            assertEquals("barcode details not found , data not saved", awaitWarning().getContentText());
            assertEquals(0, rows());
        }
    }

    @Test
    public void serverErrorWarnsWithBodyAndNoAnswerToasts() throws Exception {
        save("A1");
        await(() -> rows() == 1);
        // Saving A1 again makes the stub answer 500 with a duplicate-key body, which the warning
        // is expected to include.
        save("A1");
        assertTrue(awaitWarning().getContentText().contains("barcode A1 is already inwarded"));
        assertEquals(1, rows());
        // With the server stopped, the connection fails and Volley's error is shown as a toast.
        api.stop();
        save("A2");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NoConnectionError"));
    }

    @Test
    public void scanResultIsInwardedAndScannerRestarts() throws Exception {
        activity.findViewById(R.id.iBbarcodescan).performClick();
        // Delivers A2 as SCAN_RESULT. The activity must fill the field, inward the barcode and
        // then launch the scanner again.
        shadowOf(activity).receiveResult(nextScan(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A2"));
        assertEquals("A2", text(activity, R.id.et_barcode));
        await(() -> rows() == 1);
        nextScan();
    }

    @Test
    public void clearEmptiesFieldInfoAndList() throws Exception {
        save("A1");
        await(() -> rows() == 1);
        ((TextView) activity.findViewById(R.id.tv_info)).setText("info");
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", text(activity, R.id.et_barcode));
        assertEquals("", text(activity, R.id.tv_info));
        assertEquals(0, rows());
    }
}
