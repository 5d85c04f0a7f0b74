/*
 * Builds its whole layout in code: a preview strip, then three 0–255 sliders for red, green and
 * blue, then OK. The sliders alone hold the chosen colour. Each slider move repaints the preview
 * from all three, and OK sends that same value to the listener and dismisses the dialog. The alpha
 * of initialColor is dropped, so the colour returned is opaque.
 */
package com.velvobex.xray.filterphoto.coloradapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.velvobex.xray.filterphoto.R;

/**
 * Lets the user mix any colour with red, green and blue sliders, starting from initialColor, and
 * hands it to the listener on OK.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Index 0 is red, 1 is green and 2 is blue, matching the start array and getColor.
     */
    private final SeekBar[] channels = new SeekBar[3];
    private final View preview;

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        // Splits the start colour into channels. For example, 0xFF336699 gives 51, 102 and 153;
        // its alpha is not kept.
        int[] start = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads all three bars, so it must not fire before every slot of channels is
                // filled.
                preview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            // The progress is set before the listener is attached, so building the bars never
            // calls getColor while later slots are still null.
            channels[i].setProgress(start[i]);
            channels[i].setOnSeekBarChangeListener(update);
            layout.addView(channels[i]);
        }
        // The preview is painted once here, because the initial setProgress calls ran before any
        // listener was attached.
        preview.setBackgroundColor(getColor());
        Button ok = new Button(context);
        ok.setText(R.string.ok);
        ok.setOnClickListener(view -> {
            listener.onColorSelected(getColor());
            dismiss();
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private int getColor() {
        // Color.rgb sets alpha to 255: progress 51, 102, 153 gives 0xFF336699.
        return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }
}
