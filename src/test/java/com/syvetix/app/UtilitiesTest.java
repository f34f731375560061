/*
 * Robolectric tests for three utility classes: the Scheduler from SchedulerManager, NetworkUtil
 * and ActivityUtil. Main-looper scheduler jobs are driven by moving the main looper's clock with
 * idleFor, so their timing is exact, while async jobs are checked with latches and real sleeps.
 * The network tests set the active NetworkInfo on the shadow ConnectivityManager through setActive
 * and then read it back through NetworkUtil's static getters or its broadcast receiver. The
 * activity test builds real activities and checks that ActivityUtil's list follows finish and
 * destroy.
 */
package com.syvetix.app;

import static android.net.ConnectivityManager.TYPE_ETHERNET;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.syvetix.app.scheduler.Scheduler;
import com.syvetix.app.scheduler.SchedulerManager;
import com.syvetix.app.ui.setting.AboutUsActivity;
import com.syvetix.app.ui.setting.PushSettingActivity;
import com.syvetix.app.util.ActivityUtil;
import com.syvetix.app.util.NetworkUtil;
import com.syvetix.app.util.NetworkUtil.OnNetworkChangeListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

public class UtilitiesTest extends AppTestCase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void mainThreadJobsKeepTheirTimeAndRemovedJobsNeverRun() {
        // All four jobs share one scheduler, and the job ids returned by the add methods are what
        // hasJob and removeJob take.
        Scheduler s = SchedulerManager.getScheduler();
        int[] runs = new int[4];
        int delayed = s.addJob(500, () -> runs[0]++);
        int removed = s.addJob(100, () -> runs[1]++);
        // The expected counts fit a first run at 100 ms and then one every 50 ms: runs at 100,
        // 150, …, 450 give 8 by 499 ms, and the run at 500 makes 9.
        int loop = s.addLoopJob(100, 50, () -> runs[2]++);
        // With a single interval the asserts expect one run at once, after idleFor(0), and the
        // next one 1000 ms later.
        int atOnce = s.addLoopJob(1000, () -> runs[3]++);
        // Removed before the looper has run anything, so its counter must stay at 0 for the whole
        // test.
        s.removeJob(removed);
        assertFalse(s.hasJob(removed));
        idleFor(0);
        assertEquals(1, runs[3]);
        // The clock is now at 499 ms, one short of the delayed job's time, so that job is still
        // pending.
        idleFor(499);
        assertTrue(s.hasJob(delayed));
        assertEquals("[0, 0, 8, 1]", Arrays.toString(runs));
        // At 500 ms the one-shot job runs and is then gone, and the loop makes its ninth run at
        // the same instant.
        idleFor(1);
        assertFalse(s.hasJob(delayed));
        assertEquals("[1, 0, 9, 1]", Arrays.toString(runs));
        s.removeJob(loop);
        // The clock reaches 1500 ms. atOnce has run at 0 and 1000 ms, which gives 2, and the loop,
        // removed at 500 ms, stays at 9.
        idleFor(1000);
        assertEquals("[1, 0, 9, 2]", Arrays.toString(runs));
        assertTrue(s.hasJob(atOnce));
        s.removeJob(atOnce);
    }

    @Test
    public void asyncJobsRunOffTheMainThreadUntilRemoved() throws Exception {
        Scheduler s = SchedulerManager.getScheduler();
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        AtomicInteger never = new AtomicInteger(), loops = new AtomicInteger();
        CountDownLatch once = new CountDownLatch(1), three = new CountDownLatch(3);
        s.addJobAsync(10, () -> {
            ranOn.set(Thread.currentThread());
            once.countDown();
        });
        // Removed long before its 200 ms delay, so never must still read 0 at the end.
        int removed = s.addJobAsync(200, never::incrementAndGet);
        s.removeJob(removed);
        int loop = s.addLoopJobAsync(20, () -> {
            loops.incrementAndGet();
            three.countDown();
        });
        assertTrue(once.await(5, TimeUnit.SECONDS));
        // The one-shot async job must not have run on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), ranOn.get());
        assertTrue(three.await(5, TimeUnit.SECONDS));
        assertTrue(s.hasJob(loop));
        s.removeJob(loop);
        // The first sleep lets a run already under way finish before the count is sampled. At a 20
        // ms period the 400 ms that follow would allow about 20 more runs, so an equal count shows
        // the removal stopped the loop.
        Thread.sleep(100);
        int count = loops.get();
        Thread.sleep(400);
        assertEquals(count, loops.get());
        assertEquals(0, never.get());
        assertFalse(s.hasJob(removed));
    }

    @Test
    public void networkUtilMapsAccessPointTypeAndAvailability() {
        // Granted before any NetworkUtil call that reads the TelephonyManager shadow set up below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        setActive(null);
        expect("None", "None");
        assertFalse(NetworkUtil.isNetworkAvailable());
        // For Wi-Fi the quoted extra info is not used: both the access point and the type come out
        // as the type name "WIFI".
        setActive(net(TYPE_WIFI, "WIFI", "\"home\"", true));
        expect("WIFI", "WIFI");
        assertTrue(NetworkUtil.isNetworkAvailable());
        // For mobile the access point is the extra info ("cmnet"), and the type label depends on
        // the telephony network type set next.
        setActive(net(TYPE_MOBILE, "MOBILE", "cmnet", true));
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // An LTE network type is expected to read as "3G".
        expect("cmnet", "3G");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        // An NR network type is expected to read as "2G".
        expect("cmnet", "2G");
        setActive(net(TYPE_ETHERNET, "ETHERNET", "", true));
        // Ethernet reports its type name as the access point, while the label stays "2G" with the
        // phone still on NR.
        expect("ETHERNET", "2G");
        // A disconnected network counts as no network at all, the same as a null active network.
        setActive(net(TYPE_MOBILE, "MOBILE", "cmnet", false));
        expect("None", "None");
        // location: the always-on passive provider does not count
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(NetworkUtil.isGpsEnabled());
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Turning on the network provider alone is enough for isGpsEnabled to report true.
        assertTrue(NetworkUtil.isGpsEnabled());
    }

    @Test
    public void networkChangeNoticesSkipTheRegisterEchoAndFollowTheState() {
        List<Integer> notices = new ArrayList<>();
        BroadcastReceiver receiver = NetworkUtil.registerNetworkChangeReceiver(app, notices::add);
        // This broadcast adds nothing to notices: the expected list starts with the Wi-Fi state
        // set on the next line.
        sendChange();
        setActive(net(TYPE_WIFI, "WIFI", "", true));
        sendChange();
        setActive(net(TYPE_MOBILE, "MOBILE", "", true));
        sendChange();
        setActive(null);
        sendChange();
        NetworkUtil.unregisterNetworkChangeReceiver(app, receiver);
        // Sent after unregistering, so it must not add a fourth entry.
        sendChange();
        assertEquals(Arrays.asList(OnNetworkChangeListener.TYPE_WIFI, OnNetworkChangeListener.TYPE_MOBILE,
                OnNetworkChangeListener.TYPE_NO_NETWORK), notices);
    }

    @Test
    public void activityUtilTracksScreensAndFinishesByClass() {
        ActivityUtil util = ActivityUtil.getInstance();
        // setupActivity takes the activity through create, start and resume, and ActivityUtil is
        // then expected to hold it.
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        ActivityController<PushSettingActivity> push = Robolectric.buildActivity(PushSettingActivity.class).setup();
        assertTrue(util.getActivityList().containsAll(Arrays.asList(about, push.get())));
        // Finishes by class name: only the AboutUsActivity instance finishes and leaves the list,
        // and the other activity is untouched.
        util.finishActivity(AboutUsActivity.class.getName());
        assertTrue(about.isFinishing());
        assertFalse(push.get().isFinishing());
        assertFalse(util.getActivityList().contains(about));
        // Taking push through destroy removes it from the list without any call to finishActivity.
        push.pause().stop().destroy();
        assertFalse(util.getActivityList().contains(push.get()));
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due,
        // including the ones at exactly the end time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void expect(String accessPoint, String type) {
        assertEquals(accessPoint, NetworkUtil.getAccessPoint());
        assertEquals(type, NetworkUtil.getNetworkType());
    }

    /**
     * Builds a NetworkInfo whose detailed and coarse states are both CONNECTED when up and both
     * DISCONNECTED when not. The subtype is 0 and isAvailable is true.
     */
    private static NetworkInfo net(int type, String typeName, String extra, boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED);
        // The factory takes no type name, so the field that getTypeName returns is set by
        // reflection.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(info).setExtraInfo(extra);
        return info;
    }

    private void setActive(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void sendChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast reaches the receiver through the main looper, so the looper is idled
        // before the test reads notices.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
