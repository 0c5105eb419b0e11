/*
 * Builds its two children in code: a single-line, transparent EditText that takes all free width,
 * and a × label after it. A text watcher keeps the label's visibility in step with the text, and a
 * tap on the label empties the field, which the watcher then hides.
 */
package com.dorvilia.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilia.android.R;

/**
 * An EditText (id et_wyk) with a control beside it that clears it; the control shows only while
 * there is text. Takes android:hint and android:inputType for the EditText.
 */
public class ClearableEditText extends LinearLayout {

    /**
     * Indexes 0 and 1 below follow this array's order, hint then inputType.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        final EditText editText = new EditText(context);
        // Every instance gets the same id, so callers look it up inside this widget, as
        // ValidCouponActivity does.
        editText.setId(R.id.et_wyk);
        editText.setHint(a.getText(0));
        // Without android:inputType the field is plain text.
        editText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setSingleLine(true);
        a.recycle();
        final TextView clear = new TextView(context);
        clear.setText("×");
        clear.setTextSize(20);
        // Padding of 16 is in pixels, not dp; the text size of 20 is in sp.
        clear.setPadding(16, 0, 16, 0);
        clear.setVisibility(GONE);
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
