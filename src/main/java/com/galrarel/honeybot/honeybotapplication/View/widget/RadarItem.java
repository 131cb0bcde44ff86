/*
 * A plain holder for one radar axis: its value, the drawable resource id of its icon and its
 * label. RadarView reads these when it draws the labels and the value shape.
 */
package com.galrarel.honeybot.honeybotapplication.View.widget;

public class RadarItem
{
    private double value;
    private int iconRes;
    private String name;

    public String getName()
    {
        return name;
    }

    public void setValue(double value)
    {
        this.value = value;
    }

    public void setIconRes(int iconRes)
    {
        this.iconRes = iconRes;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public double getValue()
    {
        return value;
    }

    public int getIconRes()
    {
        return iconRes;
    }
}
