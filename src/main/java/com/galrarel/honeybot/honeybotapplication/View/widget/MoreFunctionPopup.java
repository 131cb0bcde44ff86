/*
 * Shows a full-width menu of four actions and forwards each tap to a MoreFunctionListener. The
 * constructor inflates the content, routes all four entries to this object's onClick, and uses the
 * build flavor to decide whether the robot control entry is shown. showAt opens the menu 140 dp
 * above the drop-down position under the anchor, and any tap on an entry closes it.
 */
package com.galrarel.honeybot.honeybotapplication.View.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.raldalix.common.utils.DensityUtils;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.PathConfig;

public class MoreFunctionPopup implements View.OnClickListener
{
    private Context context;
    private PopupWindow popupWindow = null;
    private MoreFunctionListener listener;

    public MoreFunctionPopup(Context context)
    {
        this.context = context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_more_function, null);
        // The last argument makes the popup focusable, so it takes key input such as Back while it
        // is open.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false hands every touch on to the popup's normal handling.
        popupWindow.setTouchInterceptor((v, event) -> false);
        // The drawable is transparent, so only the inflated layout's own background is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        contentView.findViewById(R.id.txt_monitor).setOnClickListener(this);
        contentView.findViewById(R.id.txt_share).setOnClickListener(this);
        contentView.findViewById(R.id.txt_change_voice).setOnClickListener(this);
        contentView.findViewById(R.id.txt_control_robot).setOnClickListener(this);

        // Only these three flavor names are matched. Any other flavor keeps the visibility set in
        // the layout file.
        if(PathConfig.getRobotFlavor().equalsIgnoreCase("HyAndroidHoneyBot"))
        {
            contentView.findViewById(R.id.txt_control_robot).setVisibility(View.VISIBLE);
        }
        else if(PathConfig.getRobotFlavor().equalsIgnoreCase("HyAndroidCommon"))
        {
            contentView.findViewById(R.id.txt_control_robot).setVisibility(View.VISIBLE);
        }
        else if(PathConfig.getRobotFlavor().equalsIgnoreCase("HoneyDeer"))
        {
            contentView.findViewById(R.id.txt_control_robot).setVisibility(View.GONE);
        }
    }

    public void showAt(View view)
    {
        if (popupWindow != null)
        {
            // The negative y offset moves the popup up from below the anchor. At density 2 that is
            // -280 px.
            popupWindow.showAsDropDown(view,0,-1* DensityUtils.dp2px(context,140));
        }
    }

    public void setListener(MoreFunctionListener listener)
    {
        // May stay null. Taps then do nothing except close the popup.
        this.listener = listener;
    }

    public interface MoreFunctionListener
    {
        void onMonitor();

        void onShare();

        void onChangeVoice();

        void onControlRobot();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.txt_monitor:
                if (listener != null)
                {
                    listener.onMonitor();
                }
                break;
            case R.id.txt_share:
                if (listener != null)
                {
                    listener.onShare();
                }
                break;
            case R.id.txt_change_voice:
                if (listener != null)
                {
                    listener.onChangeVoice();
                }
                break;
            case R.id.txt_control_robot:
                if (listener != null)
                {
                    listener.onControlRobot();
                }
                break;
        }
        // Runs after every tap that reaches onClick, so the menu closes whether or not a listener
        // handled the action.
        popupWindow.dismiss();
    }
}
