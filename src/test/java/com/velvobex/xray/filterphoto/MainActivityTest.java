/*
 * Tests the launcher's pick → crop → editor chain and holds fixtures that the other test classes
 * import. Photos are solid blue PNGs made in memory. They are either written to the app cache and
 * passed as a file: URI in a pick result, or handed to the editor as bytes. Each started intent is
 * checked and then run as a real activity, with results delivered through
 * ShadowActivity.receiveResult.
 */
package com.velvobex.xray.filterphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvobex.xray.filterphoto.library.MyLibrary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Runs the main looper until the condition holds, letting Glide's worker threads finish. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about five seconds, then returns without failing,
        // leaving the caller's assertion to report a timeout. Idling runs posted callbacks, and
        // the sleep gives background threads time to post them.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A solid blue PNG of the given size. */
    static byte[] photoBytes(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single solid colour keeps the centre-pixel check valid after any crop or scale.
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the blue survives the round trip exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes photoBytes to the cache folder and returns its file: URI. */
    static Uri writePhoto(int width, int height) throws Exception {
        // The same file name is used each call, so a later photo overwrites the earlier one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(file.toPath(), photoBytes(width, height));
        return Uri.fromFile(file);
    }

    /** The editor as the launcher opens it, on a photo of the given size. */
    static XrayWorkingActivity openEditor(int width, int height) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XrayWorkingActivity.class);
        // Skips the launcher and crop screens: the editor gets bytes in the same extra that
        // MainActivity's crop launcher fills.
        intent.putExtra("BytesImage", photoBytes(width, height));
        return Robolectric.buildActivity(XrayWorkingActivity.class, intent).setup().get();
    }

    @Test
    public void pickedPhotoIsCroppedAndOpensTheEditor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadowMain = shadowOf(main);
        main.findViewById(R.id.pickPhotoBtn).performClick();
        Intent pick = shadowMain.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The launcher reads only the result data, so an intent holding just the photo URI is
        // enough to move on to the crop screen.
        shadowMain.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(writePhoto(400, 200)));
        Intent toCrop = shadowMain.getNextStartedActivityForResult().intent;
        CropRotateActivity crop = CropRotateActivityTest.crop(toCrop, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // Delivering the crop's result against toCrop reaches the crop launcher, which starts the
        // editor without asking for a result.
        shadowMain.receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Intent toEditor = shadowMain.getNextStartedActivity();
        assertEquals(XrayWorkingActivity.class.getName(), toEditor.getComponent().getClassName());
        assertNotNull(toEditor.getByteArrayExtra("BytesImage"));

        XrayWorkingActivity editor = Robolectric.buildActivity(XrayWorkingActivity.class, toEditor).setup().get();
        ImageView background = editor.findViewById(R.id.bgImageView);
        // The editor's background appears asynchronously, so the test waits before reading its
        // drawable.
        idleUntil(() -> background.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The centre pixel stays blue, whatever crop and scale were applied on the way.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        main.findViewById(R.id.myLibraryBtn).performClick();
        assertEquals(MyLibrary.class.getName(), shadowMain.getNextStartedActivity().getComponent().getClassName());
    }
}
