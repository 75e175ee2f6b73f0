/*
 * Shows a dialog fragment with a color wheel, a saturation/value bar and an optional opacity bar,
 * and hands the chosen color to a listener when the confirm button is tapped. Callers chain
 * setColor and setOnColorListener before showing it. onCreateView then binds the views, loads the
 * title and starting color into the picker, and wires the events. While the dialog is open, each
 * picker change overwrites the color field, so confirming reports the last color picked, or the
 * starting color if nothing changed.
 */
package com.pribenia.codee.maker.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.pribenia.codee.maker.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class ColorPickerDialog extends DialogFragment {

    /**
     * Called once per confirm tap with the color held at that moment.
     */
    public interface OnColorListener {
        void onEnsure(int color);
    }

    private final String title;
    private final boolean showTransparency;
    private OnColorListener listener;

    /**
     * Starting color when setColor is never called; each picker change overwrites it.
     */
    private int color = Color.BLUE;
    private QMUIAlphaImageButton ibSure;
    private TextView tvTitle;
    private SVBar svBar;
    private OpacityBar opacityBar;
    private ColorPicker colorPicker;

    /**
     * The framework uses this no-argument form when it recreates the fragment, so a recreated
     * dialog has the default title with the opacity bar shown.
     */
    public ColorPickerDialog() {
        this("颜色选择");
    }

    public ColorPickerDialog(boolean showTransparency) {
        this("颜色选择", showTransparency);
    }

    public ColorPickerDialog(String title) {
        this(title, true);
    }

    public ColorPickerDialog(String title, boolean showTransparency) {
        this.title = title;
        this.showTransparency = showTransparency;
    }

    private void onColorChanged(int color) {
        this.color = color;
    }

    private void initData() {
        tvTitle.setText(title);
        // The bars are attached before the color is set, so they are already linked to the picker
        // when it receives the starting color.
        colorPicker.addSVBar(svBar);
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.setColor(color);
    }

    private void initEvent() {
        colorPicker.setOnColorChangedListener(this::onColorChanged);
        ibSure.setOnClickListener(this::onSureClick);
    }

    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        ibSure = view.findViewById(R.id.ibSure);
        colorPicker = view.findViewById(R.id.colorPicker);

        svBar = view.findViewById(R.id.svBar);
        opacityBar = view.findViewById(R.id.opacityBar);
        // Only the bar and its label are hidden; initData still attaches the opacity bar to the
        // picker.
        if (!showTransparency) {
            view.findViewById(R.id.tvAlpha).setVisibility(View.GONE);
            opacityBar.setVisibility(View.GONE);
        }
    }

    private void onSureClick(View view) {
        // A dialog recreated by the system has no listener
        if (listener != null) {
            listener.onEnsure(this.color);
        }
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_color_picker, container, false);

        // initView must run first because initData and initEvent use the fields it fills.
        initView(view);
        initData();
        initEvent();

        return view;
    }

    /**
     * Reaches the picker only if called before the view is created, since initData reads the field
     * once; returns this for chaining.
     */
    public ColorPickerDialog setColor(int color) {
        this.color = color;
        return this;
    }

    public ColorPickerDialog setOnColorListener(OnColorListener listener) {
        this.listener = listener;
        return this;
    }
}
