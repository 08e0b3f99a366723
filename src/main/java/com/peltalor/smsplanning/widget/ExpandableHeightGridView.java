/*
 * A GridView that, while expanded is set, measures itself at its full content height instead of a
 * bounded height that scrolls; otherwise it measures as a plain GridView.
 */
package com.peltalor.smsplanning.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(Context context)
    {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Off by default; a value set through setExpanded applies only at the next measure pass.
     */
    boolean expanded = false;

    public boolean isExpanded()
    {
        return expanded;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // MEASURED_SIZE_MASK is the largest size a measure spec can carry. When the grid is not
        // expanded, the parent's height spec is passed on unchanged.
        if (isExpanded())
        {
            // An AT_MOST height this large lets the grid measure every row, so it reports its full
            // content height instead of scrolling.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }
}
