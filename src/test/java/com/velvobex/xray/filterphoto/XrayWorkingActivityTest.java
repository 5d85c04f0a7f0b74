/*
 * Robolectric tests that drive the sticker editor through its real views. Each test opens it on a
 * 400x200 photo through the shared openEditor helper, adds stickers by tapping the collection
 * grid, and moves them with synthetic touches. The tests then check layout params, visibility,
 * slider progress, colour filters, dialogs and toasts. The helpers idle the main looper before
 * acting so that posted layout and binding have run, and Glide is torn down after each test.
 */
package com.velvobex.xray.filterphoto;

import static com.velvobex.xray.filterphoto.MainActivityTest.idleUntil;
import static com.velvobex.xray.filterphoto.MainActivityTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvobex.xray.filterphoto.stickerlib.StickerImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XrayWorkingActivityTest {

    @After
    public void tearDown() {
        // Clears Glide's process-wide singleton so the next test's fresh application context
        // starts a new instance instead of reusing one bound to the previous activity.
        Glide.tearDown();
    }

    static void tapCell(XrayWorkingActivity editor, int gridId, int position) {
        // RecyclerView binds holders during layout; without idling,
        // findViewHolderForAdapterPosition returns null for the cell and the click throws.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = editor.findViewById(gridId);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the first sticker of the collection and returns the sticker it adds. */
    static StickerImageView addSticker(XrayWorkingActivity editor) {
        ViewGroup canvas = editor.findViewById(R.id.saveView);
        tapCell(editor, R.id.logoCollectionRecyclerView, 0);
        // Relies on each new sticker being appended as the canvas's last child.
        return (StickerImageView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /** A press at (x0, y0) on the screen, dragged to (x1, y1). */
    static void touch(View view, int x0, int y0, int x1, int y1) {
        shadowOf(Looper.getMainLooper()).idle();
        // A down and one move, with no up, so the drag stays open; the tests read state right
        // after the move.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
    }

    static boolean controlsShown(StickerImageView sticker) {
        // Selection is judged by the delete handle, found by tag, being visible.
        return sticker.findViewWithTag("iv_delete").getVisibility() == View.VISIBLE;
    }

    static int iconColor(XrayWorkingActivity editor, int iconId) {
        Bitmap icon = ((BitmapDrawable) ((ImageView) editor.findViewById(iconId)).getDrawable()).getBitmap();
        // Samples the centre pixel of the icon bitmap to compare highlighted and plain tints,
        // which assumes the icon drawable is a BitmapDrawable.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void backgroundIsFittedAndTheEditorClosesWithoutAPhoto() throws Exception {
        ImageView background = openEditor(400, 200).findViewById(R.id.bgImageView);
        idleUntil(() -> background.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The default screen is 320x470: the photo fits within 320x235.
        assertEquals(320, shown.getWidth());
        // Scale is 320/400 = 0.8, so 200 becomes 160, under the 235 limit, which makes width the
        // binding side.
        assertEquals(160, shown.getHeight());

        // Built with no photo handed to it, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(XrayWorkingActivity.class).setup().get().isFinishing());
    }

    @Test
    public void collectionTapAddsASelectedStickerAndOnlyTheSelectedOneShowsControls() {
        XrayWorkingActivity editor = openEditor(400, 200);
        StickerImageView first = addSticker(editor);
        assertTrue(controlsShown(first));

        StickerImageView second = addSticker(editor);
        assertTrue(controlsShown(second));
        // Adding a sticker moves the selection to it.
        assertFalse(controlsShown(first));

        // A tap on the empty canvas deselects every sticker.
        editor.findViewById(R.id.saveView).performClick();
        assertFalse(controlsShown(second));

        // Locking drops the listener, and an unlocked sticker still moves and resizes.
        first.lock();
        first.unlock();
        // From (65,65), inside the 130-pixel sticker, a drag 10 pixels right shifts leftMargin
        // from 0 to 10.
        touch(first, 65, 65, 75, 65);
        assertEquals(10, ((RelativeLayout.LayoutParams) first.getLayoutParams()).leftMargin);
        touch(first.findViewWithTag("iv_scale"), 200, 200, 210, 200);
        // The scale handle is expected to widen the sticker by twice the drag, so 10 pixels turn
        // the 130 default into 150.
        assertEquals(130 + 2 * 10, first.getLayoutParams().width);
    }

    @Test
    public void panelsOpenOneAtATimeAndSlidersChangeTheSticker() {
        XrayWorkingActivity editor = openEditor(400, 200);
        StickerImageView sticker = addSticker(editor);
        // Settings opens the menu and hides the collection, with the colour panel as its first
        // panel.
        editor.findViewById(R.id.logoSettingBtn).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.logoMenuView).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.logoCollectionView).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.logoColorPanel).getVisibility());
        // Records the plain icon tint before any other panel is chosen.
        int plain = iconColor(editor, R.id.seekBarLogoXImageView);

        editor.findViewById(R.id.seekBarLogoXImageView).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.logoFooterX).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.logoColorPanel).getVisibility());
        // Choosing the X slider clears the colour icon's highlight and highlights the X icon
        // instead.
        assertEquals(plain, iconColor(editor, R.id.logoColorImageView));
        assertTrue(plain != iconColor(editor, R.id.seekBarLogoXImageView));
        ((SeekBar) editor.findViewById(R.id.seekBarLogoX)).setProgress(90);
        // X slider progress maps one to one onto the sticker's Y rotation.
        assertEquals(90, sticker.getYRotate());

        editor.findViewById(R.id.seekBarLogoAlphaImageView).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.logoFooterX).getVisibility());
        ((SeekBar) editor.findViewById(R.id.seekBarLogoOpacity)).setProgress(40);
        assertEquals(0.4f, sticker.getMainView().getAlpha(), 0.001f);

        // The scale handle widens the sticker; the resize slider, opened first now, then shows that
        // width above its default max of 100.
        touch(sticker.findViewWithTag("iv_scale"), 100, 100, 160, 100);
        // A 60-pixel drag gives 130 + 120 = 250.
        assertEquals(130 + 2 * 60, sticker.getLayoutParams().width);
        editor.findViewById(R.id.seekBarLogoSizeImageView).performClick();
        SeekBar resize = editor.findViewById(R.id.seekBarLogoResize1);
        // Progress is width less a quarter of the 320 screen width: 250 - 80 = 170, above 100, so
        // the max must have been raised.
        assertEquals(250 - 320 / 4, resize.getProgress());
        resize.setProgress(100);
        // The reverse mapping: progress 100 plus 80 gives width 180.
        assertEquals(100 + 320 / 4, sticker.getLayoutParams().width);
    }

    @Test
    public void sliderShowsTheStickerSelectedAfterTheCanvasIsTapped() {
        XrayWorkingActivity editor = openEditor(400, 200);
        StickerImageView first = addSticker(editor);
        addSticker(editor);
        editor.findViewById(R.id.logoSettingBtn).performClick();
        editor.findViewById(R.id.seekBarLogoAlphaImageView).performClick();
        SeekBar opacity = editor.findViewById(R.id.seekBarLogoOpacity);
        // The opacity change goes to the second sticker, which is selected.
        opacity.setProgress(40);

        editor.findViewById(R.id.saveView).performClick();
        // A touch with no movement selects the first sticker without moving it.
        touch(first, 65, 65, 65, 65);
        // The slider now shows the first sticker's untouched full opacity.
        assertEquals(100, opacity.getProgress());
    }

    @Test
    public void swatchTintsClearRemovesAndTheSameSwatchTintsAgain() {
        XrayWorkingActivity editor = openEditor(400, 200);
        StickerImageView sticker = addSticker(editor);
        ImageView image = (ImageView) sticker.getMainView();
        editor.findViewById(R.id.logoSettingBtn).performClick();

        tapCell(editor, R.id.logoColorPanelRecyclerView, 2);
        // The sticker's colour comes from the swatch's entry in colorCode at the same index.
        assertEquals(Color.parseColor(XrayWorkingActivity.colorCode[2]), sticker.getStickerColor());
        assertNotNull(image.getColorFilter());
        tapCell(editor, R.id.logoColorPanelRecyclerView, 1);
        // Swatch 1 removes the tint rather than applying a colour.
        assertNull(image.getColorFilter());
        tapCell(editor, R.id.logoColorPanelRecyclerView, 2);
        // Picking the same swatch again tints anew, so a repeated choice is not ignored.
        assertNotNull(image.getColorFilter());
    }

    @Test
    public void pickerColourReachesTheSticker() {
        XrayWorkingActivity editor = openEditor(400, 200);
        StickerImageView sticker = addSticker(editor);
        editor.findViewById(R.id.logoSettingBtn).performClick();
        // Swatch 0 opens a colour picker dialog instead of tinting directly.
        tapCell(editor, R.id.logoColorPanelRecyclerView, 0);

        // The picker's root is the dialog content's first child; children 1 to 3 are the red,
        // green and blue bars and child 4 confirms.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((SeekBar) picker.getChildAt(1)).setProgress(10);
        ((SeekBar) picker.getChildAt(2)).setProgress(20);
        ((SeekBar) picker.getChildAt(3)).setProgress(30);
        picker.getChildAt(4).performClick();
        assertEquals(Color.rgb(10, 20, 30), sticker.getStickerColor());
    }

    @Test
    public void stickerIsDraggedTurnedFlippedAndDeleted() {
        XrayWorkingActivity editor = openEditor(400, 200);
        StickerImageView sticker = addSticker(editor);
        touch(sticker, 50, 50, 80, 90);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
        // The drag of (30,40) lands as margins because the sticker starts at the canvas origin.
        assertEquals(30, params.leftMargin);
        assertEquals(40, params.topMargin);

        // From right of the sticker's centre to straight below it is a quarter turn clockwise.
        int[] canvas = new int[2];
        editor.findViewById(R.id.saveView).getLocationOnScreen(canvas);
        // Centre is canvas origin plus margins plus half the 130-pixel sticker.
        int centreX = canvas[0] + 30 + 65, centreY = canvas[1] + 40 + 65;
        touch(sticker.findViewWithTag("tv_switch"), centreX + 100, centreY, centreX, centreY + 100);
        assertEquals(90f, sticker.getRotation(), 0.001f);
        // Turned a quarter, the sticker's height lies across the screen.
        touch(sticker.findViewWithTag("iv_scale"), 200, 200, 140, 200);
        // After a clockwise quarter turn, a leftward drag runs along the sticker's own y axis, so
        // 60 pixels grow the height to 130 + 120.
        assertEquals(130 + 2 * 60, sticker.getLayoutParams().height);

        sticker.findViewWithTag("iv_flip").performClick();
        // Flipping mirrors the inner view around its Y axis rather than the whole sticker.
        assertEquals(-180f, sticker.getMainView().getRotationY(), 0.001f);

        sticker.findViewWithTag("iv_delete").performClick();
        // Delete detaches the sticker from the canvas.
        assertNull(sticker.getParent());
        editor.findViewById(R.id.logoSettingBtn).performClick();
        tapCell(editor, R.id.logoColorPanelRecyclerView, 2);
        // With no sticker left, a swatch tap only shows this toast.
        assertEquals("No Sticker Found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeaving() {
        XrayWorkingActivity editor = openEditor(400, 200);
        // Back opens a confirmation dialog instead of leaving at once.
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.unSaveNo).performClick();
        // Declining keeps the editor open.
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.unSaveYes).performClick();
        // Confirming finishes the activity.
        assertTrue(editor.isFinishing());
    }
}
