/*
 * Layout that fills a rounded rectangle behind its children, from the top-left corner of its
 * str_title child to its own bottom-right corner. The fill uses panelPaint, a gray at alpha 10 of
 * 255, unless setInnerPaint replaces it.
 */
package com.pellatia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatia.ap.lite.R;

public class TransparentRelativePanel extends RelativeLayout {
    private Paint panelPaint;

    public TransparentRelativePanel(Context context)
    {
        super(context);
        initPaint();
    }

    public TransparentRelativePanel(Context context, AttributeSet attr)
    {
        super(context, attr);
        initPaint();
    }

    private void initPaint()
    {
        panelPaint = new Paint();
        panelPaint.setARGB(10, 75, 75, 75);
        panelPaint.setAntiAlias(true);

    }

    public void setBorderPaint(Paint paint)
    {
    }

    public void setInnerPaint(Paint paint)
    {
        this.panelPaint = paint;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // A descendant with id str_title must exist, or titleText is null and getLeft fails.
        TextView titleText = ((TextView)(this.findViewById(R.id.str_title)));
        
        RectF rectF = new RectF();
        rectF.set(titleText.getLeft(), titleText.getTop(), this.getMeasuredWidth(), this.getMeasuredHeight());

        // fill
        canvas.drawRoundRect(rectF, 5, 5, panelPaint);

        // Children are drawn after the fill, so they appear on top of it.
        super.dispatchDraw(canvas);
    }
}
