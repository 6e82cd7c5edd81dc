/*
 * Checks the network warning every screen shows: after the active network is cleared and a
 * connectivity broadcast is sent, MainActivity holds a warning banner with the expected text,
 * placed below the bar layout; after a network is restored and the broadcast sent again, the
 * banner view is gone. The stub server is started once for the whole class before any test runs.
 */
package com.draledex.lib.abstracts;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What every screen of the app does on top of its own job: here, telling the user the network is gone. */
@RunWith(RobolectricTestRunner.class)
public class MyAbstractActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Test
    public void networkLossShowsTheBannerAndItsReturnRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = MainScreen.open("nina.roussel@ecole.test", "Nina2024!");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Kept so the same network can be restored later; it may be null, which the restore step
        // handles.
        NetworkInfo online = network.getActiveNetworkInfo();

        // A null active network is what the activity sees as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper's queued work lets the broadcast receivers act before the view
        // lookups below.
        shadowOf(Looper.getMainLooper()).idle();
        View banner = main.findViewById(R.id.container_warning_about_network);
        assertNotNull(banner);
        assertEquals(main.getString(R.string.warning_about_network), ((TextView) banner.findViewById(R.id.tv_warning_about_network)).getText().toString());
        View bar = main.findViewById(R.id.bar_layout);
        assertTrue(bar.getBottom() > 0 && banner.getTop() >= bar.getBottom()); // shown below the bar, not under it

        // Restores the saved network, or if there was none builds a connected Wi-Fi NetworkInfo so
        // the activity still sees a live connection.
        shadowOf(network).setActiveNetworkInfo(online != null ? online
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The banner may be removed by posted work, so the test waits up to 5000 ms for the view
        // lookup to return null.
        idleUntil(() -> main.findViewById(R.id.container_warning_about_network) == null, 5000);
    }
}
