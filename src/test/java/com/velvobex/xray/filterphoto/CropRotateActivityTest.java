/*
 * Robolectric tests for the crop screen alone and for the editor's two ways of bringing in a
 * picture through it. The helpers drive the real result flow. The editor's button starts a
 * chooser, a result carrying a cached PNG's file URI is fed back, and the editor's next intent is
 * run as a real CropRotateActivity. That screen's result intent is then delivered back to the
 * editor. Photo and editor fixtures come from MainActivityTest.
 */
package com.velvobex.xray.filterphoto;

import static com.velvobex.xray.filterphoto.MainActivityTest.openEditor;
import static com.velvobex.xray.filterphoto.MainActivityTest.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvobex.xray.filterphoto.photocrop.CWRotater;
import com.velvobex.xray.filterphoto.stickerlib.StickerImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropRotateActivityTest {

    @After
    public void tearDown() {
        // Glide keeps a process-wide singleton, so it is reset after each test to keep loads from
        // one test out of the next.
        Glide.tearDown();
    }

    /** Runs the crop screen on the intent, presses rotate the given number of times, then done. */
    static CropRotateActivity crop(Intent intent, int turns) {
        // setup() takes the screen through create, start and resume, so the image is decoded and
        // the buttons are wired.
        CropRotateActivity crop = Robolectric.buildActivity(CropRotateActivity.class, intent).setup().get();
        for (int i = 0; i < turns; i++) {
            crop.findViewById(R.id.rotateBtn).performClick();
        }
        // Runs any work queued on the main thread before done reads the crop.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.doneBtn).performClick();
        return crop;
    }

    /** Picks a photo of the given size through the editor's button and runs it through the crop screen. */
    static void pickThroughEditor(XrayWorkingActivity editor, int buttonId, int width, int height) throws Exception {
        // The editor asks for read permission before opening its picker. Granting it first lets
        // the click go straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity shadowEditor = shadowOf(editor);
        editor.findViewById(buttonId).performClick();
        // The editor wraps its pick in a chooser, unlike MainActivity's direct ACTION_PICK.
        Intent chooser = shadowEditor.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowEditor.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(writePhoto(width, height)));
        // After the pick result, the editor starts the crop screen for a result. It runs here with
        // no turns.
        Intent toCrop = shadowEditor.getNextStartedActivityForResult().intent;
        shadowEditor.receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop(toCrop, 0)).getResultIntent());
    }

    @Test
    public void clockwiseRotaterTurnsTheBitmapAQuarterRight() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // One red corner pixel marks the orientation.
        bitmap.setPixel(0, 0, Color.RED);
        Bitmap turned = new CWRotater().rotate(bitmap);
        assertEquals(200, turned.getWidth());
        assertEquals(300, turned.getHeight());
        // A quarter turn to the right moves the top-left corner to the top-right corner: x 199 of
        // a 200-wide result, y 0.
        assertEquals(Color.RED, turned.getPixel(199, 0));
    }

    @Test
    public void rotateThenDoneReturnsTheTurnedCropAsPng() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropRotateActivity.class).setData(writePhoto(400, 200));
        CropRotateActivity crop = crop(intent, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        byte[] bytes = shadowOf(crop).getResultIntent().getByteArrayExtra("BytesImage");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the header is read, filling in the type and size
        // without decoding pixels.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        assertEquals("image/png", options.outMimeType);
        // 400x200 turned is 200x400; the crop frame starts a tenth inside each edge.
        assertEquals(160, options.outWidth);
        assertEquals(320, options.outHeight);
    }

    @Test
    public void unreadableImageClosesWithNoResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropRotateActivity.class)
                .setData(Uri.parse("file:///no/such/photo.png"));
        CropRotateActivity crop = Robolectric.buildActivity(CropRotateActivity.class, intent).setup().get();
        assertTrue(crop.isFinishing());
        // The screen finishes without calling setResult, so the code stays cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals("Image not loaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryButtonAddsTheCropAsASticker() throws Exception {
        XrayWorkingActivity editor = openEditor(400, 200);
        ViewGroup canvas = editor.findViewById(R.id.saveView);
        pickThroughEditor(editor, R.id.logoGalleryBtn, 100, 100);
        // The picked square is added as the second child of the canvas.
        assertEquals(2, canvas.getChildCount());
        StickerImageView sticker = (StickerImageView) canvas.getChildAt(1);
        // A freshly added sticker shows its delete control.
        assertEquals(View.VISIBLE, sticker.findViewWithTag("iv_delete").getVisibility());
    }

    @Test
    public void addImageButtonReplacesTheBackgroundFitted() throws Exception {
        XrayWorkingActivity editor = openEditor(400, 200);
        ImageView background = editor.findViewById(R.id.bgImageView);
        // Waits for the first background to finish loading, so the later check sees the
        // replacement rather than a late initial load.
        MainActivityTest.idleUntil(() -> background.getDrawable() != null);
        // With no turns, the 200x400 photo crops to 160x320. Fitting that into 320x235 gives scale
        // min(320/160, 235/320) = 0.734, or about 118x235.
        pickThroughEditor(editor, R.id.addImageBtn, 200, 400);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // A portrait crop fits the 320x235 box by its height.
        assertEquals(235, shown.getHeight());
        assertTrue(shown.getWidth() < shown.getHeight());
    }

    @Test
    public void deniedPermissionIsReported() {
        XrayWorkingActivity editor = openEditor(400, 200);
        editor.findViewById(R.id.addImageBtn).performClick();
        // Permissions start out ungranted, so the click asks for read access instead of opening a
        // picker.
        String[] asked = shadowOf(editor).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        editor.onRequestPermissionsResult(6, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is reported with a toast rather than by starting anything.
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
    }
}
