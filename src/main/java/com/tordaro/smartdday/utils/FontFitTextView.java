package com.tordaro.smartdday.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class FontFitTextView extends AppCompatTextView {

    private float defaultTextSize;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveDefaultTextSize();
    }

    // 1. 디폴트 사이즈로 되돌리기 위해 최초 텍스트 사이즈 저장
    private void saveDefaultTextSize() {
        // Read once in the constructor, so every fit starts again from the layout size and text
        // can grow back after a shorter string.
        defaultTextSize = getTextSize();
    }

    // 2. 뷰 너비에 맞게 텍스트 크기를 줄이는 함수
    private void fitTextToWidth(String text, int textViewWidth) {
        if (textViewWidth > 0) {
            // Measures on a copy so trial sizes never touch the view's own paint. Only the final
            // size is applied.
            TextPaint textPaint = new TextPaint();
            textPaint.set(getPaint());

            // 텍스트 뷰의 실질적인 너비 (여백 제외)
            int availableWidth = textViewWidth - getPaddingLeft() - getPaddingRight();

            // 디폴트 사이즈에서 시작
            float desiredTextSize = defaultTextSize;
            textPaint.setTextSize(desiredTextSize);

            // 텍스트 너비가 뷰너비보다 크다면 폰트 조절
            while (textPaint.measureText(text) > availableWidth) {
                // Shrinks 1px per try and remeasures each time, so a long title can take many
                // passes.
                desiredTextSize--;
                textPaint.setTextSize(desiredTextSize);
            }

            // 조절된 폰트 사이즈 적용
            setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSize);
        }
    }

    // 3. 텍스트 뷰 크기에 변화가 있을 때 적용
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width affects the fit, so changes to height alone are ignored.
        if (w != oldw) {
            fitTextToWidth(getText().toString(), w);
        }
    }

    // 4. 텍스트가 바뀔 때 적용
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth() is 0 before the first layout, so the fit is skipped here and onSizeChanged
        // does it later.
        fitTextToWidth(text.toString(), getWidth());
    }
}
