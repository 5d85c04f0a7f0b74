/*
 * End-to-end tests of saving from the editor, the library grid and the share screen, with storage
 * permission granted by hand. The save helper presses save, picks a format in the dialog, and
 * waits for the background write to finish and the share screen to start. The stored image is then
 * read back through the content resolver. The library helpers report a missing adapter as -1, so
 * "not loaded yet" differs from an empty list.
 */
package com.velvobex.xray.filterphoto;

import static com.velvobex.xray.filterphoto.MainActivityTest.idleUntil;
import static com.velvobex.xray.filterphoto.MainActivityTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvobex.xray.filterphoto.library.MyLibrary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveShareLibraryTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Saves the editor's canvas with the format dialog's button and returns the share screen's intent. */
    static Intent save(XrayWorkingActivity editor, int formatButtonId) throws Exception {
        editor.findViewById(R.id.saveBtn).performClick();
        // The format choice is taken from the most recent dialog. As paired in the first test,
        // unSaveNo gives PNG and unSaveYes gives JPEG.
        ShadowDialog.getLatestDialog().findViewById(formatButtonId).performClick();
        // The write runs on its own thread and posts back, so the test polls until the editor has
        // started the share screen.
        idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        return shadowOf(editor).getNextStartedActivity();
    }

    static BitmapFactory.Options decodeBounds(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The resolver opens both file: and content: URIs, whichever one the save produced.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    static MyLibrary openLibrary() throws Exception {
        MyLibrary library = Robolectric.buildActivity(MyLibrary.class).setup().get();
        RecyclerView grid = library.findViewById(R.id.recyclerView);
        // The library loads off the main thread and sets its adapter only when done.
        idleUntil(() -> grid.getAdapter() != null);
        return library;
    }

    static int cells(MyLibrary library) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) library.findViewById(R.id.recyclerView)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    static void grantStorage() {
        // The library needs write access to list anything; without it no adapter is set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void pngAndJpegAreSavedAtTheCanvasSizeAndListedInTheLibrary() throws Exception {
        grantStorage();
        XrayWorkingActivity editor = openEditor(400, 200);
        View canvas = editor.findViewById(R.id.saveView);
        String[] formats = {"image/png", "image/jpeg"};
        // Pairs with formats by index: PNG first, then JPEG.
        int[] buttons = {R.id.unSaveNo, R.id.unSaveYes};
        for (int i = 0; i < 2; i++) {
            Intent share = save(editor, buttons[i]);
            assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
            BitmapFactory.Options saved = decodeBounds(Uri.parse(share.getStringExtra("uri")));
            assertEquals(formats[i], saved.outMimeType);
            // The saved image has exactly the canvas's pixel size, with no scaling on the way out.
            assertEquals(canvas.getWidth(), saved.outWidth);
            assertEquals(canvas.getHeight(), saved.outHeight);
        }
        // Both saves appear as separate cells, because each gets its own random name.
        assertEquals(2, cells(openLibrary()));
    }

    @Test
    public void libraryShowsTheEmptyStateAndAsksForThePermission() throws Exception {
        MyLibrary denied = Robolectric.buildActivity(MyLibrary.class).setup().get();
        assertEquals("First Enable Storage Permission.", ShadowToast.getTextOfLatestToast());
        // Without permission no adapter is set at all, hence -1.
        assertEquals(-1, cells(denied));

        grantStorage();
        MyLibrary empty = openLibrary();
        // An empty folder still sets an adapter, with zero cells.
        assertEquals(0, cells(empty));
        assertEquals("Empty List.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void libraryTurnedWhileLoadingLoadsAgain() throws Exception {
        grantStorage();
        List<Runnable> loads = new ArrayList<>();
        // Loads wait in this list, so the screen turns while its first load is still running.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<MyLibrary> controller = Robolectric.buildActivity(MyLibrary.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Recreated while its first load still sits in the list, before it has run.
        controller.recreate();
        // The first instance's loading dialog goes away with that instance.
        assertFalse(loading.isShowing());
        // Runs the held loads, then idles the main looper to deliver their results. The new
        // instance ends up with an adapter.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cells(controller.get()));
    }

    @Test
    public void shareSendsThePictureAndDeleteRemovesItFromTheLibrary() throws Exception {
        grantStorage();
        XrayWorkingActivity editor = openEditor(400, 200);
        save(editor, R.id.unSaveNo);
        save(editor, R.id.unSaveNo);
        MyLibrary library = openLibrary();
        assertEquals(2, cells(library));

        RecyclerView grid = library.findViewById(R.id.recyclerView);
        // Tapping the first cell opens that image on the share screen, started for a result.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(library).getNextStartedActivityForResult().intent;
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, open).setup().get();
        Uri uri = Uri.parse(open.getStringExtra("uri"));

        share.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.deleteBtn).performClick();
        assertTrue(share.isFinishing());
        // Hands the library the cancelled result the share screen leaves, which makes it list the
        // folder again.
        shadowOf(library).receiveResult(open, Activity.RESULT_CANCELED, null);
        idleUntil(() -> grid.getAdapter() != null);
        // Only the undeleted save remains.
        assertEquals(1, cells(library));
    }
}
