/*
 * Draws a radar chart: five concentric rings, one spoke per item starting straight up and going
 * clockwise, an icon-and-text label beyond each spoke, and a shape whose corner on each spoke sits
 * at value / maxValue of the radius. onMeasure derives the height from the width, and
 * onSizeChanged sets the center and radius. onDraw recounts the items and the angle between
 * spokes, then runs the grid, axes, labels and values steps in that order. Data comes in through
 * setItems, and the color and maximum setters take effect on the next draw.
 */
package com.galrarel.honeybot.honeybotapplication.View.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View
{

    private Paint labelPaint;
    private Paint valuePaint;
    private int valueColor = Color.parseColor("#f39c12");
    private PaintFlagsDrawFilter drawFilter;
    private Paint gridPaint;
    private Paint iconPaint;

    private float angleStep;// 中心角角度
    private float radius;// 半径

    /**
     * Minus 90 degrees in radians points straight up, because screen y grows downward. Increasing
     * angles then go clockwise.
     */
    private float startAngle = (float) Math.toRadians(-90);// 起始角度

    private float maxValue = 10;
    /**
     * Used for the spokes while no items are set. onDraw replaces it with the item count once
     * items exist.
     */
    private int itemCount = 5;

    private int centerX;
    private int centerY;
    private RadarItem[] items;

    public RadarView(Context context)
    {
        super(context);
        initPaints();
    }

    public RadarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private int dpToPx(float dp)
    {
        return (int) ((dp >= 0 ? 1 : -1) * 0.5f + dp * getContext().getResources().getDisplayMetrics().density);
    }

    private void initPaints()
    {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.parseColor("#c3cfd4"));
        gridPaint.setStyle(Paint.Style.STROKE);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(Color.parseColor("#00BF33"));
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        labelPaint = new Paint();
        labelPaint.setTextSize(dpToPx(16));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.parseColor("#c3cfd4"));

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setDither(true);
        iconPaint.setStyle(Paint.Style.FILL);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    // 绘制雷达网格
    private void drawGrid(Canvas canvas)
    {
        // Five rings evenly spaced out to the full radius. With a radius of 350 they sit at 70,
        // 140, 210, 280 and 350, so the outer ring meets the spoke ends.
        float level = radius / 5;
        for (int i = 1; i < 6; i ++)
        {
            canvas.drawCircle(centerX, centerY, i * level, gridPaint);
        }
    }

    private void drawAxes(Canvas canvas)
    {
        Path axesPath = new Path();

        for (int i = 0; i < itemCount; i++)
        {
            axesPath.reset();
            axesPath.moveTo(centerX, centerY);
            // Each spoke ends exactly on the outer ring, at radius along angle startAngle + i ×
            // angleStep.
            axesPath.lineTo((float) (centerX + radius * Math.cos(startAngle + angleStep * i)), (float) (centerY + radius * Math.sin(startAngle + angleStep * i)));
            canvas.drawPath(axesPath, gridPaint);
        }
    }

    // 绘制雷达条目和描述
    private void drawLabels(Canvas canvas)
    {
        // 文本高度
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float fontHeight = metrics.descent - metrics.ascent;

        if (items != null)
        {
            for (int i = 0; i < items.length; i++)
            {
                // 获取到icon的资源
                Bitmap icon = BitmapFactory.decodeResource(this.getResources(), items[i].getIconRes());

                // The width covers the icon and the text together. It is used to center the whole
                // label block.
                float textWidth = labelPaint.measureText(items[i].getName()) + icon.getWidth();
                // icon位置x坐标
                float iconx = (float) (centerX + (radius + (textWidth/2) + dpToPx(5)) * Math.cos(startAngle + angleStep * i) - (textWidth / 2));
                // icon位置y坐标
                float icony = (float) ((centerY + (radius + (fontHeight)) * Math.sin(startAngle + angleStep * i)) + (fontHeight / 2));


                // The text starts right after the icon's width.
                canvas.drawText(items[i].getName(), icon.getWidth() + iconx, icony, labelPaint);

                // Raises the icon by half its height plus a quarter of the font height, so it
                // lines up beside the text rather than hanging below the baseline.
                canvas.drawBitmap(icon, iconx, icony - icon.getHeight() / 2 - fontHeight / 4, iconPaint);
                icon.recycle();
            }
        }
    }

    private void drawValues(Canvas canvas)
    {
        Path valuePath = new Path();
        if (items != null)
        {
            for (int i = 0; i < itemCount; i++)
            {
                // The fraction of the radius for this item. Value 5 with maxValue 10 puts the
                // corner halfway along its spoke, and values above maxValue fall outside the outer
                // ring.
                double percent = items[i].getValue() / maxValue;

                float x = (float) (centerX + radius * Math.cos(startAngle + angleStep * i) * percent);
                float y = (float) (centerY + radius * Math.sin(startAngle + angleStep * i) * percent);

                if (i == 0)
                {
                    valuePath.moveTo(centerX, y);
                }
                else
                {
                    valuePath.lineTo(x, y);
                }
            }

            // setColor also resets the alpha, undoing the 191 left from the previous frame. The
            // outline is therefore drawn with the color's own alpha.
            valuePaint.setColor(valueColor);
            valuePaint.setStyle(Paint.Style.STROKE);

            canvas.drawPath(valuePath, valuePaint);

            // 191 out of 255 is about 75 percent opacity, so the grid stays partly visible through
            // the fill.
            valuePaint.setAlpha(191);
            valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(valuePath, valuePaint);
        }
    }

    public float getMaxValue()
    {
        return maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(items != null)
        {
            itemCount = items.length;
        }
        // Five items give 2π/5, which is 72 degrees between spokes.
        angleStep = (float) (Math.PI * 2 / itemCount);

        canvas.setDrawFilter(drawFilter);
        drawGrid(canvas);
        drawAxes(canvas);
        drawLabels(canvas);
        drawValues(canvas);
    }

    // 测量自定义view
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The view is as wide as the space offered minus the horizontal padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // The height follows from the width. At density 2, a width of 1000 gives 700 + 120 = 820.
        int height = (int) (width * 0.7 + dpToPx(60));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // 雷达图的半径
        radius = (w / 2) * 0.7f;
        // 雷达图的中点x坐标
        centerX = (w / 2);
        // 雷达图的中点y坐标
        centerY = (h / 2);

        // Center and radius have changed, so the chart has to be drawn again.
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setItems(RadarItem[] items)
    {
        // Keeps the caller's array itself and requests a redraw. onDraw takes the item count from
        // it.
        this.items = items;
        postInvalidate();
    }

    public void setMainPaintColor(int color)
    {
        gridPaint.setColor(color);
    }

    public void setMaxValue(float value)
    {
        // Nothing is redrawn here. The new maximum applies the next time the view draws.
        maxValue = value;
    }

    public void setTextPaintColor(int color)
    {
        labelPaint.setColor(color);
    }

    public void setValuePaintColor(int color)
    {
        valueColor = color;
        // Stores the color in the field as well, because drawValues sets the paint's color from
        // that field on every draw.
        valuePaint.setColor(color);
    }
}
