/*
 * Draws an animated gauge: an optional ring of tick marks, a background arc, a gradient progress
 * arc ending in a dot, and optional value, hint and title texts around the center. readAttributes
 * reads the XML settings once, initPaints builds the paints from them, and onMeasure derives the
 * center, the tick diameter and the arc rectangle from the view size. A value goes through
 * setCurrentValues, which turns it into degrees with degreesPerUnit and starts a ValueAnimator.
 * The animator's listener updates animatedAngle and currentValue, and onDraw renders whatever they
 * hold, invalidating itself after every frame so the animation shows. setMaxValues has to run
 * before setCurrentValues because it sets degreesPerUnit.
 */
package com.galrarel.honeybot.honeybotapplication.View.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.galrarel.honeybot.honeybotapplication.R;

public class ColorArcProgressBar extends View
{

    /**
     * An int, so the division by 40 in onDraw gives exactly 9 degrees per tick step.
     */
    private int FULL_ROTATION = 360;

    private Paint scalePaint;
    private Paint bgArcPaint;
    private Paint progressPaint;
    private Paint valuePaint;
    private Paint dotPaint;
    private Paint hintPaint;
    private Paint titlePaint;


    /**
     * Square that holds both the background arc and the progress arc. It is created and sized in
     * onMeasure, so onDraw relies on a measure having run first.
     */
    private RectF arcRect;

    private PaintFlagsDrawFilter drawFilter;

    private Matrix gradientMatrix; // 渐变矩阵, 使用过程中目标是将其应用到SweepGradient
    private SweepGradient sweepGradient; // 渐变

    private float currentValue;// 当前进度
    private float maxValue = 60;// 最大值
    /**
     * Measured from startAngle. onDraw uses it both as the progress arc's sweep and to place the
     * end dot.
     */
    private float animatedAngle; // 用于动画中表示当前圆弧的角度, 区别于startAngle
    private float animStartAngle; // 动画起始角度
    /**
     * Equal to sweepAngle / maxValue. With the defaults this is 270 / 60 = 4.5, so a value of 20
     * becomes a 90-degree arc.
     */
    private float degreesPerUnit; // 每个单位的大小

    private int diameter = 500; // 内径（这里指刻度的直径）
    /**
     * Used by onMeasure and by the tick drawing, so the ticks and the arc stay the same distance
     * apart.
     */
    private final int padding = dpToPx(8); // 常规padding

    private float scaleLength = dpToPx(13);  // 长刻度长度
    private float shortScaleDelta = dpToPx(5);  // 短刻度与长刻度的差值

    private int animDuration = 1000; // 动画时间

    private float bgArcWidth = dpToPx(2);
    private float progressWidth = dpToPx(10);
    private float valueTextSize = dpToPx(60);
    private float hintTextSize = dpToPx(15);  // 提示文字大小
    private float titleTextSize = dpToPx(13); // 表题字体大小

    private int bgColor = 0x111111;
    private int hintColor;  // 提示文字颜色
    private int titleColor; // 表题字体颜色

    private float startAngle = -90; // 这里的起始角度是标准坐标系, 即北半球水平向右为0度, 顺时针为正
    private float sweepAngle = 270;
    /**
     * The last color is repeated. SweepGradient with null positions spreads four colors evenly at
     * 0, 1/3, 2/3 and 1, so the final third of the sweep is one solid color.
     */
    private int[] gradientColors = {0xFF00FF00, 0xFFFFFF00, 0xFFFF0000, 0xFFFF0000};
    private float centerX;
    private float centerY;
    private ValueAnimator animator;

    private Typeface typeface;
    private boolean showValue;
    private boolean showDial; // 是否需要绘制表盘
    private boolean showUnit; // 是否在表盘中间显示单位
    private boolean showTitle; // 是否在表盘上方显示标题
    private boolean showHint;  // 是否在当前值下方显示提示

    private String unit; // 进度单位
    private String title; // 表盘上方的标题
    private String hint;  // 进度提示文字
    private int valueColor;
    private String mainScaleColor = "#111111";
    private String subScaleColor = "#111111";

    private String defaultColor = "#676767";
    /**
     * Stays empty unless readAttributes had to build a default hint. setMaxValues rebuilds the
     * hint only when this is non-empty.
     */
    private String hintPrefix = "";

    public ColorArcProgressBar(Context context)
    {
        // Without attributes readAttributes is skipped, so degreesPerUnit stays 0 and the field
        // defaults hold until setMaxValues is called.
        super(context, null);
        initPaints();
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        // Runs before initPaints because the paints copy the colors, widths and text settings read
        // from XML at the moment they are created.
        readAttributes(context, attrs);
        initPaints();
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaints();
    }

    private int dpToPx(float dp)
    {
        // Adds 0.5 away from zero before the cast truncates, so the result rounds to the nearest
        // pixel. For example, 1.4 dp at density 1.5 gives 2.1 + 0.5 = 2.6, which becomes 2.
        return (int) ((dp >= 0 ? 1 : -1) * 0.5f + dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Builds each paint from the current field values. A later change to one of those fields
     * reaches a paint only where onDraw sets it again: the tick stroke and color, and the progress
     * shader.
     */
    private void initPaints()
    {
        // 刻度画笔
        scalePaint = new Paint();
        scalePaint.setColor(Color.parseColor(mainScaleColor));
        scalePaint.setTypeface(typeface);

        // 底部弧画笔
        bgArcPaint = new Paint();
        bgArcPaint.setAntiAlias(true);
        bgArcPaint.setStyle(Paint.Style.STROKE);
        bgArcPaint.setStrokeWidth(bgArcWidth);
        bgArcPaint.setColor(bgColor);
        bgArcPaint.setStrokeCap(Paint.Cap.ROUND);

        // 画进度画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressWidth);

        // The shader set in onDraw supplies the stroke's colors, so this color only matters until
        // that shader is attached.
        progressPaint.setColor(0xFF00FF00);

        // 用于画当前进度点
        dotPaint = new Paint();
        dotPaint.setColor(gradientColors[0]);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        // 画数值画笔
        valuePaint = new Paint();
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(valueColor);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTypeface(typeface);

        // 画提示画笔
        hintPaint = new Paint();
        hintPaint.setTextSize(hintTextSize);
        hintPaint.setColor(hintColor);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTypeface(typeface);

        // 画标题画笔
        titlePaint = new Paint();
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(titleColor);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(typeface);


        // Turns on anti-aliasing and bitmap filtering for everything drawn on the canvas,
        // including the tick lines, whose own paint does not enable anti-aliasing.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        sweepGradient = new SweepGradient(centerX, centerY, gradientColors, null);

        gradientMatrix = new Matrix();
    }

    /**
     * Animates the arc angle from `from` to `to` degrees over `duration` milliseconds. Each update
     * converts the angle back into a value, so the number on screen counts along with the arc
     * instead of jumping straight to the target.
     */
    private void animateTo(float from, float to, int duration)
    {

        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setTarget(animatedAngle);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                animatedAngle = (Float) animator.getAnimatedValue();
                // Overwrites the target that setCurrentValues stored. For example, at 45 degrees
                // with 4.5 degrees per unit the text reads 10. A NaN or negative result is shown
                // as 0.
                currentValue = animatedAngle / degreesPerUnit;
                if (Float.isNaN(currentValue) || currentValue < 0.0f)
                {
                    currentValue = 0.0f;
                }
            }
        });
        animator.start();

    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ColorArcProgressBar);
        int firstColor = arr.getColor(R.styleable.ColorArcProgressBar_arc03_frontColor1, 0xFF00FF00);
        int secondColor = arr.getColor(R.styleable.ColorArcProgressBar_arc04_frontColor2, firstColor);
        int thirdColor = arr.getColor(R.styleable.ColorArcProgressBar_arc05_frontColor3, firstColor);
        // Missing second and third colors fall back to the first, so an arc with only one color
        // attribute has a single color.
        gradientColors = new int[]{firstColor, secondColor, thirdColor, thirdColor};
        sweepAngle = arr.getInteger(R.styleable.ColorArcProgressBar_arc19_sweepAngle, 270);
        bgArcWidth = arr.getDimension(R.styleable.ColorArcProgressBar_arc01_bgArcWidth, dpToPx(2));
        progressWidth = arr.getDimension(R.styleable.ColorArcProgressBar_arc06_progressWidth, dpToPx(10));

        showTitle = arr.getBoolean(R.styleable.ColorArcProgressBar_arc10_showTitle, false);
        showValue = arr.getBoolean(R.styleable.ColorArcProgressBar_arc07_showValue, false);
        showUnit = arr.getBoolean(R.styleable.ColorArcProgressBar_arc11_showUnit, false);
        showDial = arr.getBoolean(R.styleable.ColorArcProgressBar_arc08_showDial, false);

        unit = arr.getString(R.styleable.ColorArcProgressBar_arc16_unit);
        title = arr.getString(R.styleable.ColorArcProgressBar_arc15_title);
        currentValue = arr.getFloat(R.styleable.ColorArcProgressBar_arc02_currentValue, 0);
        maxValue = arr.getFloat(R.styleable.ColorArcProgressBar_arc12_maxValue, 60);

        titleColor = arr.getColor(R.styleable.ColorArcProgressBar_arc18_titleColor, Color.parseColor(defaultColor));
        valueColor = arr.getColor(R.styleable.ColorArcProgressBar_arc20_valueColor, Color.BLACK);

        hintColor = arr.getColor(R.styleable.ColorArcProgressBar_arc17_hintColor, Color.parseColor(defaultColor));
        showHint = arr.getBoolean(R.styleable.ColorArcProgressBar_arc09_showHint, false);
        hint = arr.getString(R.styleable.ColorArcProgressBar_arc14_hint);

        // The generated hint is the prefix, then maxValue, then unit. A maxValue of 60 shows as
        // "60.0", because String.valueOf on a float keeps one decimal place.
        if(hint == null || hint.isEmpty())
        {
            // Setting the prefix marks the hint as generated, which is what lets setMaxValues
            // rebuild it later.
            hintPrefix=context.getText(R.string.color_acc_progress_all_storage).toString();
            hint = hintPrefix + String.valueOf(maxValue) + unit;
        }

        bgColor = arr.getColor(R.styleable.ColorArcProgressBar_arc00_bgColor, 0x111111);
        startAngle = arr.getFloat(R.styleable.ColorArcProgressBar_arc13_startAngle, -90);
        // setCurrentValues clamps against the current maxValue and scales by degreesPerUnit, both
        // of which setMaxValues sets first.
        setMaxValues(maxValue);
        setCurrentValues(currentValue);
        arr.recycle();
    }

    private int getScreenWidth()
    {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void setIsNeedDial(boolean isNeed)
    {
        showDial = isNeed;
    }

    private void setIsNeedTitle(boolean isNeed)
    {
        showTitle = isNeed;
    }

    private void setIsNeedUnit(boolean isNeed)
    {
        showUnit = isNeed;
    }

    private void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The order below (ticks, background arc, progress arc, dot, then texts) decides what is
        // drawn on top.
        canvas.setDrawFilter(drawFilter);
        // 画表盘
        if (showDial)
        {
            // Forty steps of 9 degrees make one full turn, so the canvas ends where it started.
            // Steps 16 to 24 (144 to 216 degrees clockwise from the top, around the bottom) only
            // rotate, which leaves a gap of nine ticks.
            for (int i = 0; i < 40; i++)
            {
                if (i > 15 && i < 25)                   // 环缺口处不画刻度, 只旋转
                {
                    canvas.rotate(FULL_ROTATION / 40, centerX, centerY);
                }
                else
                {
                    // Steps 0, 5, 10, 15, 25, 30 and 35 draw long ticks. Step 20 falls inside the
                    // gap.
                    if (i % 5 == 0) // 长刻度
                    {
                        scalePaint.setStrokeWidth(dpToPx(2));
                        scalePaint.setColor(Color.parseColor(mainScaleColor));

                        // The long tick is drawn straight up from the center, starting at
                        // diameter/2 + progressWidth/2 + padding and running out by scaleLength.
                        // At density 2 in a 600 px square this is 274 to 300 px, so it ends at the
                        // edge of the smaller side.
                        canvas.drawLine(centerX, centerY - diameter / 2 - progressWidth / 2 - padding, centerX, centerY - diameter / 2 - progressWidth / 2 - padding - scaleLength, scalePaint);
                    }
                    else // 短刻度
                    {
                        scalePaint.setStrokeWidth(dpToPx(1.4f));
                        scalePaint.setColor(Color.parseColor(subScaleColor));

                        // The short tick starts (scaleLength - shortScaleDelta)/2 further out and
                        // is shortScaleDelta long. In the same example it runs from 282 to 292 px,
                        // inside the long tick's span.
                        canvas.drawLine(centerX, centerY - diameter / 2 - progressWidth / 2 - padding - (scaleLength - shortScaleDelta) / 2, centerX, centerY - diameter / 2 - progressWidth / 2 - padding - (scaleLength - shortScaleDelta) / 2 - shortScaleDelta, scalePaint);
                    }
                    canvas.rotate(FULL_ROTATION / 40, centerX, centerY);
                }
            }
        }



        // 画底部弧度
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, bgArcPaint);
        // 旋转渐变
        gradientMatrix.setRotate(130, centerX, centerY);
        // Rotating the matrix 130 degrees around the center moves where the gradient's first color
        // begins. setRotate replaces the previous rotation each frame rather than adding to it.
        sweepGradient.setLocalMatrix(gradientMatrix);
        progressPaint.setShader(sweepGradient);

        // 当前进度小圆点坐标
        float dotX = (float) (arcRect.left + (arcRect.width()) / 2 + (arcRect.width() / 2) * Math.cos(Math.toRadians(startAngle + animatedAngle)));
        float dotY = (float) (arcRect.top + (arcRect.height()) / 2 + (arcRect.height() / 2) * Math.sin(Math.toRadians(startAngle + animatedAngle)));
        // 画当前进度的弧度
        canvas.drawArc(arcRect, startAngle, animatedAngle, false, progressPaint);
        // 当前进度小圆点
        canvas.drawCircle(dotX, dotY, progressWidth * 3 / 2, dotPaint);

        // 显示当前进度的值
        if (showValue)
        {
            // Rounds to a whole number using the default locale, so 12.6 shows as 13.
            String showText = String.format("%.0f", currentValue);
            if (showUnit)
            {
                showText = showText + unit;
            }
            // Putting the baseline a third of the text size below the center roughly centers the
            // digits vertically.
            canvas.drawText(showText, centerX, centerY + valueTextSize / 3, valuePaint);
        }

        if (showHint)
        {
            canvas.drawText(hint, centerX, centerY + valueTextSize * 2 / 3, hintPaint);
        }

        if (showTitle)
        {
            canvas.drawText(title, centerX, centerY - valueTextSize * 2 / 3, titlePaint);
        }
        // The animator's listener never invalidates the view, so this request for another frame is
        // what puts each animated angle on screen.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Leaves room on both sides for the ticks, the stroke and the padding. At density 2 with a
        // 600 px smaller side this is 600 - 52 - 20 - 32 = 496.
        diameter = (int) (Math.min(width, height) - 2 * scaleLength - progressWidth - padding * 2);

        centerX = (width / 2);
        centerY = (height / 2);
        // The gradient made before the first measure is centered at 0,0; it follows the center.
        sweepGradient = new SweepGradient(centerX, centerY, gradientColors, null);
        if (arcRect == null)
        {
            arcRect = new RectF();
        }

        // 进度圆弧的外接矩形
        arcRect.top = centerY - diameter / 2 - progressWidth - padding;
        arcRect.left = centerX - diameter / 2 - progressWidth - padding;
        arcRect.right = centerX + diameter / 2 + progressWidth + padding;
        arcRect.bottom = centerY + diameter / 2 + progressWidth + padding;

        // Keeps the parent's offered sizes whatever the measure modes are.
        setMeasuredDimension(width, height);
    }

    public void setBgArcWidth(int bgArcWidth)
    {
        // Only the field changes. bgArcPaint keeps the stroke width it was given in initPaints.
        this.bgArcWidth = bgArcWidth;
    }

    /**
     * Clamps the value to the range 0 to maxValue, stores it and animates the arc to match. With
     * maxValue 60 and a 270-degree sweep, 80 is clamped to 60 and the arc animates to 270 degrees.
     */
    public void setCurrentValues(float currentValues)
    {
        if (currentValues > maxValue)
        {
            currentValues = maxValue;
        }

        if (currentValues < 0)
        {
            currentValues = 0;
        }
        this.currentValue = currentValues;

        // Starts from the angle currently on screen, so a call made during an animation continues
        // from mid-way instead of from zero.
        animStartAngle = animatedAngle;
        float newSweepAngle = currentValues * degreesPerUnit;

        animateTo(animStartAngle, newSweepAngle, animDuration);
    }

    public void setDiameter(int diameter)
    {
        // Takes dp. onMeasure recomputes diameter on every measure, so this value lasts only until
        // the next layout pass.
        this.diameter = dpToPx(diameter);
    }

    public void setHintSize(int hintSize)
    {
        // Only the field changes. hintPaint keeps the text size it was given in initPaints.
        this.hintTextSize = hintSize;
    }

    public void setMaxValues(float maxValues)
    {
        this.maxValue = maxValues;
        // Changing maxValue rescales later setCurrentValues calls. The arc already on screen keeps
        // its angle until the next value is set.
        this.degreesPerUnit = sweepAngle / maxValue;

        if(!hintPrefix.isEmpty())
        {
            // Rebuilds only a hint that readAttributes generated. A hint supplied through XML is
            // left as written.
            hint = hintPrefix + String.valueOf(maxValue) + unit;
        }
    }

    public void setProgressWidth(int progressWidth)
    {
        // progressPaint keeps the stroke width set in initPaints, but the geometry in onMeasure
        // and onDraw uses the new value.
        this.progressWidth = progressWidth;
    }

    public void setTextSize(int textSize)
    {
        // Only the field changes. valuePaint keeps its text size, while the text positions in
        // onDraw use the new value.
        this.valueTextSize = textSize;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
        // The value text picks up the new unit on the next draw. A generated hint keeps the old
        // unit until setMaxValues rebuilds it.
        invalidate();
    }
}
