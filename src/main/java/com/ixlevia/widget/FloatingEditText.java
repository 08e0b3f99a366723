/*
 * An EditText that hides the platform hint and paints the hint itself, floating it above the text
 * once the field holds text, and draws its own underline as the background. The constructor reads
 * the colours, underline heights and hint scale from styled attributes, then installs an inline
 * Drawable that paints the underline (or an error line with errorText under it) using the shared
 * paint and bounds fields. onTextChanged watches for the text switching between empty and
 * non-empty, records the time and sets animationState. onDraw then interpolates the hint's size
 * and position over 120 ms from that time, calling postInvalidate each frame until the motion
 * ends.
 */
package com.ixlevia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class FloatingEditText extends EditText {
    /**
     * State 1 grows the hint from its small raised position back down to the baseline after the
     * text is cleared. State 2 moves it up and shrinks it after text appears. State 0 draws it at
     * full size on the baseline.
     */
    private int animationState = 0; // 0 - idle, 1 - expanding or expanded, 2 - shrinking or shrinked
    /**
     * Fraction of the text size that the raised hint uses; it defaults to 0.5, so 40px text gives
     * a 20px hint.
     */
    private float hintScale;
    /**
     * When false, the background draws in the error colour and shows errorText; every text change
     * sets it back to true.
     */
    private boolean valid = true;
    private int normalColor;
    private int highlightedColor;
    private int errorColor;
    /**
     * Pixel height of the underline when the field is unfocused; highlightedUnderlineHeight is
     * used when it is focused or in error.
     */
    private int underlineHeight;
    private int highlightedUnderlineHeight;
    private String errorText;

    public FloatingEditText(Context context) {
        this(context, null);
    }

    public FloatingEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FloatingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingEditText);
        hintScale = a.getFloat(R.styleable.FloatingEditText_floating_edit_text_hint_scale, 0.5f);
        normalColor = a.getColor(R.styleable.FloatingEditText_floating_edit_text_color, getResources().getColor(R.color.floating_edit_text_color));
        highlightedColor = a.getColor(R.styleable.FloatingEditText_floating_edit_text_highlighted_color, getResources().getColor(R.color.floating_edit_text_highlighted_color));
        errorColor = a.getColor(R.styleable.FloatingEditText_floating_edit_text_error_color, getResources().getColor(R.color.floating_edit_text_error_color));
        underlineHeight = a.getDimensionPixelSize(R.styleable.FloatingEditText_floating_edit_text_underline_height, getResources().getDimensionPixelSize(R.dimen.floating_edit_text_underline_height));
        highlightedUnderlineHeight = a.getDimensionPixelSize(R.styleable.FloatingEditText_floating_edit_text_underline_highlighted_height, getResources().getDimensionPixelSize(R.dimen.floating_edit_text_underline_highlighted_height));
        a.recycle();
        // Makes the built-in hint invisible, so only the hint painted in onDraw shows.
        setHintTextColor(Color.TRANSPARENT);
        // empty holds the last emptiness seen, and onTextChanged compares against it to detect a
        // switch. lastStateChangeTime is still 0 here, so a starting state of 2 is far past the
        // 120 ms window and the hint is drawn already raised.
        empty = TextUtils.isEmpty(getText());
        // Text given in the layout starts with the hint raised above it.
        animationState = empty ? 0 : 2;
        paint = new Paint();
        paint.setAntiAlias(true);
        // This background paints only the underline and error text. It shares paint and bounds
        // with the rest of the view, so each draw sets the colour it needs.
        Drawable drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // A valid focused field gets the thicker line in highlightedColor, and an
                // unfocused one gets the thin line in normalColor.
                if (valid) {
                    if (isFocused()) {
                        Rect rect = getHighlightedUnderlineBounds(canvas);
                        paint.setColor(highlightedColor);
                        canvas.drawRect(rect, paint);
                    } else {
                        Rect rect = getNormalUnderlineBounds(canvas);
                        paint.setColor(normalColor);
                        canvas.drawRect(rect, paint);
                    }
                } else {
                    Rect rect = getHighlightedUnderlineBounds(canvas);
                    paint.setColor(errorColor);
                    canvas.drawRect(rect, paint);
                    paint.setColor(errorColor);
                    // Error text is 60% of the field's text size. fontMetrics top is negative, so
                    // y is rect.bottom plus half of 16dp plus half the font's ascent, which
                    // roughly centres the text in the 16dp gap under the line.
                    paint.setTextSize(getTextSize() * 0.6f);
                    float x = getCompoundPaddingLeft();
                    float y = rect.bottom + (dpToPx(16) - paint.getFontMetricsInt().top) / 2;
                    canvas.drawText(errorText, x, y, paint);
                }
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
        // Replaces any padding set in the layout. The 12dp top leaves room for the raised hint,
        // and the 20dp bottom covers the 16dp band where the underline and error text sit.
        setPadding(0, dpToPx(12), 0, dpToPx(20));
    }

    /**
     * Converts using the system display density and truncates the result; at density 2.75, 16dp
     * gives 44px and 12dp gives 33px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Reused by both bounds methods, so the Rect one returns is overwritten by the next call to
     * either.
     */
    private Rect bounds = new Rect();

    /**
     * Shared by the background drawable and onDraw; onDraw copies the text paint into it on each
     * frame.
     */
    private Paint paint;

    /**
     * Spans from the left padding to the full width and ends 16dp above the canvas bottom, with a
     * height of underlineHeight pixels.
     */
    private Rect getNormalUnderlineBounds(Canvas canvas) {
        bounds.left = this.getPaddingLeft();
        bounds.top = canvas.getHeight() - underlineHeight - dpToPx(16);
        bounds.right = this.getWidth();
        bounds.bottom = canvas.getHeight() - dpToPx(16);
        return bounds;
    }

    /**
     * Same as the normal bounds but highlightedUnderlineHeight tall; it is used when the field is
     * focused and for errors.
     */
    private Rect getHighlightedUnderlineBounds(Canvas canvas) {
        bounds.left = this.getPaddingLeft();
        bounds.top = canvas.getHeight() - highlightedUnderlineHeight - dpToPx(16);
        bounds.right = this.getWidth();
        bounds.bottom = canvas.getHeight() - dpToPx(16);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The hint is drawn after the text, so it is painted over it.
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(getHint())) {
            paint.set(getPaint());
            float textSize = getTextSize();
            float textSizeSmall = getTextSize() * hintScale;
            float baselineY = this.getBaseline();
            // fontMetrics top is negative, so raisedY sits one ascent above the baseline, shifted
            // by scrollY and raised a further 4dp.
            float raisedY = this.getBaseline() + getPaint().getFontMetricsInt().top + this.getScrollY() - dpToPx(4);
            float x = this.getCompoundPaddingLeft() + this.getScrollX();
            // Milliseconds since the last switch between empty and non-empty; each animation lasts
            // 120 ms.
            long time = System.currentTimeMillis() - lastStateChangeTime;
            switch (animationState) {
                case 0:
                    paint.setColor(normalColor);
                    paint.setTextSize(textSize);
                    canvas.drawText(getHint().toString(), x, baselineY, paint);
                    break;
                // Moves the hint from raisedY down to baselineY while it grows. With 40px text and
                // scale 0.5, at 60 ms it is 30px and halfway down. After 120 ms it rests at full
                // size on the baseline.
                case 1:
                    if (time < 120L) {
                        paint.setColor(highlightedColor);
                        paint.setTextSize(((textSize - textSizeSmall) * time / 120.0f) + textSizeSmall);
                        canvas.drawText(getHint().toString(), x, (((baselineY - raisedY) * time / 120.0f) + raisedY), paint);
                        // Keeps the view redrawing until the 120 ms window ends.
                        postInvalidate();
                    } else {
                        paint.setColor(normalColor);
                        paint.setTextSize(textSize);
                        canvas.drawText(getHint().toString(), x, baselineY, paint);
                    }
                    break;
                case 2:
                    if (time < 120L) {
                        paint.setColor(highlightedColor);
                        // Shrinks from full size toward textSize * hintScale while moving from
                        // baselineY up to raisedY.
                        paint.setTextSize(textSize - ((textSize - textSizeSmall) * time / 120.0f));
                        canvas.drawText(getHint().toString(), x, baselineY - ((baselineY - raisedY) * time / 120.0f), paint);
                        postInvalidate();
                    } else {
                        // Once raised, the hint follows focus: highlightedColor when focused,
                        // normalColor otherwise.
                        if (isFocused()) {
                            paint.setColor(highlightedColor);
                        } else {
                            paint.setColor(normalColor);
                        }
                        paint.setTextSize(textSizeSmall);
                        canvas.drawText(getHint().toString(), x, raisedY, paint);
                    }
                    break;
            }

        }
    }

    private boolean empty;
    private long lastStateChangeTime;

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Any edit clears the error state, whether or not the emptiness changed.
        valid = true;
        errorText = null;
        boolean empty = TextUtils.isEmpty(getText());
        // Only a switch between empty and non-empty restarts an animation; other edits leave the
        // state and the time alone.
        if (this.empty != empty) {
            this.empty = empty;
            // Clearing a visible field animates the hint back down through state 1.
            if (empty && isShown()) {
                lastStateChangeTime = System.currentTimeMillis();
                animationState = 1;
            } else {
                // Becoming non-empty shrinks the hint. Becoming empty while hidden puts it straight
                // back on the baseline.
                lastStateChangeTime = System.currentTimeMillis();
                animationState = empty ? 0 : 2;
            }
        }
    }

    /**
     * Used for the focused underline and for the hint while it animates or sits raised in a
     * focused field.
     */
    public void setHighlightedColor(int highlightedColor) {
        this.highlightedColor = highlightedColor;
        invalidate();
    }

    /**
     * Used for the unfocused underline and for the hint at rest.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }
}
