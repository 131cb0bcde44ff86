/*
 * Lists one robot with its nickname, a switch that makes it the selected robot, and an unbind link
 * that replaces the switch in edit mode. The checked flag passed in sets the switch's start state.
 * The switch listener lets the switch be turned on once but not off, and calls onSelect only on
 * that off-to-on change. setEditMode and setChecked only change stored fields, which the row shows
 * on its next bind.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.raldalix.common.ui.recyclerView.BaseItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.RobotBean;
import com.galrarel.honeybot.honeybotapplication.R;

public class ChangeRobotItem extends BaseItem<RobotBean> {
    private RobotBean robot;                // 机器人的数据结构
    private boolean editMode = false;       // 编辑按钮的状态
    private boolean checked = false;        // 开关默认为关闭状态

    private OnRobotActionListener listener;

    public ChangeRobotItem(RobotBean robotBean, boolean checked) {
        super(robotBean);
        this.robot = robotBean;
        this.checked = checked;
    }

    @Override
    public int getViewType() {
        return -3;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_change_robot, null));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {
        final Switch sw_select = holder.getView(R.id.sw_select);
        final TextView txt_unbind = holder.getView(R.id.txt_unbind);
        TextView txt_name = holder.getView(R.id.txt_robot_name);

        txt_name.setText(robot.nickName);

        // 控制超长时是否显示省略号的属性强制设置（这里强制跑马灯，超长时不显示省略号）
        txt_name.setSingleLine();
        txt_name.setSelected(true);

        // The position is stored in the view's tag at bind time and read back at tap time, so the
        // callback gets the position this row was last bound at.
        txt_unbind.setTag(position);
        txt_unbind.setOnClickListener(v -> {
            if (listener != null)
                listener.onUnbind(robot, v, (int) v.getTag());
        });

        // 此处先设置监听为null再修改开关的状态是防止其重用带了旧的事件
        sw_select.setOnCheckedChangeListener(null);
        sw_select.setChecked(checked);
        sw_select.setTag(position);
        // A row that is already checked is forced back on, which re-enters this listener with
        // isChecked true and does nothing more. An unchecked row turned on calls onSelect once and
        // then marks itself checked, so a second toggle does not call it again. If no listener is
        // set, the switch shows on but checked stays false.
        sw_select.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 如果当前项已经是打开状态则保持打开
            if (checked) {
                buttonView.setChecked(true);
            }

            // 当前项未打开且有监听时才回调用户自定义事件
            if (isChecked && !checked && listener != null) {
                listener.onSelect(robot, buttonView, (int) buttonView.getTag());
                checked = true;
            }
        });

        if (editMode) {
            sw_select.setVisibility(View.GONE);
            txt_unbind.setVisibility(View.VISIBLE);
        } else {
            sw_select.setVisibility(View.VISIBLE);
            txt_unbind.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {

    }

    public void setListener(OnRobotActionListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public interface OnRobotActionListener {
        void onSelect(RobotBean robot, View v, int position);
        void onUnbind(RobotBean robot, View v, int position);
    }
}
