package com.jalnoria.eber.driver.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MyApplication does not compile yet
public class LocationStorageTest {

    @Test
    public void keepsUnsentPointsPerBatchAcrossInstances() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A second LocationStorage over the same context sees the points, so they are not held in
        // the instance.
        LocationStorage storage = new LocationStorage(app);
        // Coordinates go in as strings and come back as [lat, lng] pairs that getDouble can read.
        // The last argument is the batch id.
        storage.save("10.5", "20.25", 1);
        storage.save("10.6", "20.35", 1);
        storage.save("10.7", "20.45", 2);

        // A new instance, as after a restart of the service, still holds every point in order.
        LocationStorage restarted = new LocationStorage(app);
        JSONArray all = restarted.getLocation();
        assertEquals(3, all.length());
        assertEquals(10.5, all.getJSONArray(0).getDouble(0), 0);
        assertEquals(20.45, all.getJSONArray(2).getDouble(1), 0);
        // Without an argument every batch is returned; with an id only that batch.
        assertEquals(2, restarted.getLocation(1).length());

        // The acknowledged batch goes; the other waits for its own acknowledgement.
        restarted.clear(1);
        assertEquals(1, restarted.getLocation().length());
        assertEquals(10.7, restarted.getLocation(2).getJSONArray(0).getDouble(0), 0);
    }
}
