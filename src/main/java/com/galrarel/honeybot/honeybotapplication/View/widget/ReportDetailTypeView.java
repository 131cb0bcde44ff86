/*
 * A report section for one type. It inflates its layout into itself, shows an icon and a name, and
 * appends MatrixItemView rows to an inner list container.
 */
package com.galrarel.honeybot.honeybotapplication.View.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;

public class ReportDetailTypeView extends LinearLayout
{
    private ImageView typeIcon = null;
    private TextView typeName = null;
    private LinearLayout matrixList;

    public ReportDetailTypeView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.report_detail_type_layout, this, true);

        typeIcon = (ImageView) findViewById(R.id.img_type);
        typeName = (TextView) findViewById(R.id.tv_type);
        matrixList = (LinearLayout) findViewById(R.id.matrix_list);
    }

    public void addMatrix(MatrixItemView matrix)
    {
        // Skips the row if the layout has no container with that id. Rows appear in the order they
        // are added.
        if (matrixList != null)
        {
            matrixList.addView(matrix);
        }
    }

    public void setTypeIcon(int id)
    {
        typeIcon.setImageResource(id);
    }

    public void setTypeName(String type)
    {
        typeName.setText(type);
    }
}
