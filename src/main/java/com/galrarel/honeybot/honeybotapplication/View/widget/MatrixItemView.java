/*
 * A report row that inflates its layout directly into itself and offers setters for the two text
 * views it finds there, plus an integer id. ReportDetailTypeView collects these rows into its
 * list.
 */
package com.galrarel.honeybot.honeybotapplication.View.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;

public class MatrixItemView extends RelativeLayout
{
    private TextView nameView;
    private TextView usedTimeView;
    /**
     * Held only for callers through getMatrixId and setMatrixId. Nothing in this class displays or
     * reads it.
     */
    private int matrixId;

    public MatrixItemView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.report_matrix_layout, this, true);

        nameView = (TextView) findViewById(R.id.tv_matrix);
        usedTimeView = (TextView) findViewById(R.id.tv_usedtime);
    }

    public int getMatrixId()
    {
        return matrixId;
    }

    public void setMatrixId(int matrixId)
    {
        this.matrixId = matrixId;
    }

    public void setName(String name)
    {
        nameView.setText(name);
    }

    public void setUsedTime(String time)
    {
        usedTimeView.setText(time);
    }
}
