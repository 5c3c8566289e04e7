/*
 * Checks the storage and sensor helpers under Robolectric. FileUntil names files by a numeric
 * type, BaseAction deletes files, exports them to MediaStore and serves saved images through
 * MyProvider, and Shake reacts to accelerometer events. Every test creates its own file through
 * the file helper, so no test depends on another. MediaStoreProvider.install is used where a test
 * needs to read back inserted MediaStore rows.
 */
package com.dordario.screenrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.model.recoder.Shake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes text into a new file at the path FileUntil picks for the type and returns it; the
     * content only needs to exist or be compared, not be a real image or video.
     */
    private File file(int type, String text) throws IOException {
        File file = new File(FileUntil.getFileName(context, type));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    /**
     * In the numbers used here, type 160 gives a .png name and types 161 and 162 give .mp4 names.
     * A second name for the same type differs from the file already written and is placed in the
     * same folder.
     */
    @Test
    public void fileNamesAreNewAndTyped() throws IOException {
        File capture = file(160, "png");
        String second = FileUntil.getFileName(context, 160);
        assertTrue(capture.getName().endsWith(".png"));
        assertNotEquals(capture.getAbsolutePath(), second);
        assertEquals(capture.getParentFile(), new File(second).getParentFile());
        assertTrue(FileUntil.getFileName(context, 161).endsWith(".mp4"));
        assertTrue(FileUntil.getFileName(context, 162).endsWith(".mp4"));
    }

    @Test
    public void deleteReportsOnlyTheFilesItRemoved() throws IOException {
        File present = file(161, "video");
        String missing = new File(present.getParent(), "missing.mp4").getAbsolutePath();
        // A one-element array, so the callback lambda can assign to it.
        boolean[] allDeleted = {true};
        List<String> deleted = new ArrayList<>();
        // The callback receives a success flag and the list of removed paths. With one existing
        // path and one missing path, the flag is false and the list holds only the existing one.
        BaseAction.deleteBA(context, (ok, count, paths) -> {
            allDeleted[0] = ok;
            deleted.addAll(paths);
        }, Arrays.asList(present.getAbsolutePath(), missing));
        assertFalse(present.exists());
        assertFalse(allDeleted[0]);
        assertEquals(Arrays.asList(present.getAbsolutePath()), deleted);
    }

    @Test
    public void exportCopiesTheBytesIntoMediaStore() throws IOException {
        // Installed before the copy so the export inserts into it; its names map, read below, goes
        // from each inserted row to its display name.
        MediaStoreProvider media = MediaStoreProvider.install();
        File video = file(161, "recorded bytes");
        BaseAction.copyPrivateToPublic(context, video.getAbsolutePath(), Environment.DIRECTORY_MOVIES, "video/*", false);
        // The first key is taken as the one row this copy inserted.
        Uri row = media.names.keySet().iterator().next();
        assertTrue(media.names.get(row).startsWith("video_"));
        // Reading through the content resolver checks that the copied bytes, not only the row,
        // reached the provider.
        try (InputStream in = context.getContentResolver().openInputStream(row)) {
            assertArrayEquals("recorded bytes".getBytes(), in.readAllBytes());
        }
    }

    @Test
    public void savedScreenshotIsServedByItsContentUri() throws IOException {
        File capture = file(160, "screenshot");
        // The image is registered first; the lookup then yields a content URI string whose
        // authority is MyProvider's.
        BaseAction.getInstance().insertImage(context, capture.getAbsolutePath());
        Uri uri = Uri.parse(BaseAction.getInstance().getUriFromImageFilepath(context, capture.getAbsolutePath()));
        assertEquals(MyProvider.AUTHORITY, uri.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(capture.toPath()), in.readAllBytes());
        }
        // A path that was never inserted yields an empty string, not null.
        assertEquals("", BaseAction.getInstance().getUriFromImageFilepath(context, "/nowhere.png"));
    }

    @Test
    public void shakeIsHeardOnStrongMovementOnly() {
        // The accelerometer is added to the shadow manager before start, so start can find a
        // sensor and return true.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        int[] heard = {0};
        Shake shake = new Shake(() -> heard[0]++);
        assertTrue(shake.start(sensorManager));
        long now = SystemClock.elapsedRealtimeNanos();
        // Eight samples 20 ms apart, in nanoseconds, with only gravity on z, a magnitude of 9.81;
        // a device at rest must not count as a shake.
        for (int i = 0; i < 8; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(now + i * 20_000_000L)
                    .setValues(new float[]{0f, 0f, 9.81f}).build());
        }
        assertEquals(0, heard[0]);
        // A second burst one second later, at (18, -12, 9.81), has a magnitude of about 23.75,
        // since 324 + 144 + 96.24 = 564.24. It must trigger the callback at least once.
        for (int i = 0; i < 8; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(now + 1_000_000_000L + i * 20_000_000L)
                    .setValues(new float[]{18f, -12f, 9.81f}).build());
        }
        assertTrue(heard[0] > 0);
    }
}
