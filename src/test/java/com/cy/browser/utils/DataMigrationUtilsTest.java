/*
 * Checks that data migration at browser start-up leaves a file in place when the target path in
 * shared storage already holds another file, and reports this to the app server. Both files keep
 * their contents, "mine" and "other". A request whose path starts with /transferdataerror?type=2
 * must reach the server.
 */
package com.cy.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.cy.browser.Host;
import com.cy.browser.ServerJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DataMigrationUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.resetGlide();
    }

    @Test
    public void aFileThatCannotBeMovedStaysAndIsReported() throws Exception {
        // The server answers config with an empty object and records each request path for the
        // final check.
        AppServer stats = Host.appServer("== config\n{}\n");
        // Host.prepareStorage runs before the files are written under external storage.
        Host.prepareStorage();
        File old = new File(app.getExternalFilesDir(""), "CyBrowser/photo.jpg");
        File taken = new File(Environment.getExternalStorageDirectory(), "CyBrowser/photo.jpg");
        ServerJobsTest.write(old, "mine");
        ServerJobsTest.write(taken, "other");

        // Starting the browser is what runs the migration. The asserts follow right after it.
        new Host().startBrowser();
        assertEquals("mine", ServerJobsTest.read(old));
        assertEquals("other", ServerJobsTest.read(taken));
        assertTrue(stats.requests().stream().anyMatch(r -> r.startsWith("/transferdataerror?type=2")));
    }
}
