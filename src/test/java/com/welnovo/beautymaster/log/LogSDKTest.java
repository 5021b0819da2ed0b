/*
 * Checks LogSDK under Robolectric, with external storage reported as mounted. init creates log and
 * crash folders in a package-named directory on external storage and installs CrashHandler as the
 * default uncaught-exception handler. LogToFile then appends lines, for known levels only and only
 * with write permission, to the file named by DataHelper.buildFileName. tearDown restores the
 * previous handler after every test, and the crash test calls CrashHandler's private
 * handleException by reflection.
 */
package com.welnovo.beautymaster.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Must match the folder LogSDK writes under: the package name inside the external storage
     * root.
     */
    private final File appDir = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Set before every test so that init and logging find external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // CrashHandler ends the process on an uncaught exception: never leave it installed.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /**
     * Gives an empty string rather than an error when the file was never created, which the
     * no-permission test relies on.
     */
    private String todaysLog() throws Exception {
        File file = new File(appDir, DataHelper.buildFileName(LogPath.LOG_DIR, LogPath.LOG_SUFFIX));
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void initMakesTheFoldersAndCatchesCrashes() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogSDK.init(app);

        assertTrue(new File(appDir, LogPath.LOG_DIR).isDirectory());
        assertTrue(new File(appDir, LogPath.CRASH_DIR).isDirectory());
        // assertSame proves init installed the CrashHandler singleton itself, not a wrapper around
        // it.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void logAppendsALineForKnownLevelsOnly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogSDK.init(app);

        LogToFile.log(LogSDKTest.class, LogToFile.INFO, "tag", "first");
        // "x" is no level LogToFile knows, so it must leave no line, and the file should hold two
        // lines, not three.
        LogToFile.log(LogSDKTest.class, "x", "tag", "unknown");
        LogToFile.log(LogSDKTest.class, LogToFile.ERROR, "tag", "second");

        String[] lines = todaysLog().split("\n");
        assertEquals(2, lines.length);
        // INFO appears as "i/" after the package name, and the line ends with the tag and the
        // message joined by one space.
        assertTrue(lines[0].contains("com.welnovo.beautymaster.log i/") && lines[0].endsWith("tag first"));
        // The line names the class and method that logged.
        assertTrue(lines[0].contains("/ " + LogSDKTest.class.getName() + ".logAppendsALineForKnownLevelsOnly tag"));
        assertTrue(lines[1].endsWith("tag second"));
    }

    @Test
    public void logWritesNothingWithoutStoragePermission() throws Exception {
        // WRITE_EXTERNAL_STORAGE is not granted here, so logging must leave no readable log file.
        LogSDK.init(app);

        LogToFile.log(LogSDKTest.class, LogToFile.INFO, "tag", "first");

        assertEquals("", todaysLog());
    }

    @Test
    public void crashFileHoldsDeviceFieldsAndStackTrace() throws Exception {
        // The crash report is still expected on disk here, even though no storage permission is
        // granted.
        LogSDK.init(app);
        CrashHandler handler = CrashHandler.getInstance();
        // init made the handler the default; it is taken out again at once, before anything can
        // throw into it.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        // uncaughtException would end the test JVM after this step, so the step is called directly.
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        // handleException returns true once it has written the report, and the cause chain must
        // appear as a "Caused by" line.
        assertTrue((Boolean) handle.invoke(handler,
                new RuntimeException("boom", new IllegalStateException("root cause"))));

        File[] files = new File(appDir, LogPath.CRASH_DIR).listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        // Exactly one crash file, named by the same helper but with the crash prefix.
        assertEquals(DataHelper.buildFileName(LogPath.CRASH_PREFIX, LogPath.LOG_SUFFIX), files[0].getName());
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Fields are written one per line as key=value, and versionName must come from the package
        // info rather than print as null.
        assertTrue(text.contains("versionName=1.0\n"));
        assertTrue(text.contains("MODEL=" + Build.MODEL + "\n"));
        assertTrue(text.contains("java.lang.RuntimeException: boom"));
        assertTrue(text.contains("Caused by: java.lang.IllegalStateException: root cause"));
        assertFalse(text.contains("versionName=null"));
    }
}
