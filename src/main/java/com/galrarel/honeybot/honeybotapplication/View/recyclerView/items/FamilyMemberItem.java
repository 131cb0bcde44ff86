/*
 * Row for one family member, with view type -1, a circular avatar over a default head placeholder,
 * the nickname and the relation. The constructor stores the bean in user as well as in the base
 * item, and bind reads only from user.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalix.common.player.ImageTransforms;
import com.raldalix.common.ui.recyclerView.RecyclerItem;
import com.raldalix.common.ui.recyclerView.XHolder;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UserBean;
import com.galrarel.honeybot.honeybotapplication.R;

public class FamilyMemberItem extends RecyclerItem<UserBean> {

    /**
     * Same reference as passed to super.
     */
    private UserBean user;

    public FamilyMemberItem(UserBean data) {
        super(data);
        user = data;
    }

    @Override
    public int getViewType() {
        return -1;
    }

    @Override
    public XHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_ attributes on the inflated root are not resolved against a
        // parent.
        return new XHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_more_family_member, null));
    }

    @Override
    public void onBindViewHolder(XHolder holder, int position) {

        ImageView imgHead = holder.getView(R.id.img_head);

        TextView txtNickName = holder.getView(R.id.txt_nick_name);
        TextView txtRelation = holder.getView(R.id.txt_relation);

        // The placeholder replaces the recycled row's old image while the avatar loads.
        Glide.with(holder.getItemView().getContext())
                .load(user.avatar)
                .placeholder(R.drawable.svg_default_head)
                .transform(new ImageTransforms.CircleCropTransform(holder.getItemView().getContext()))
                .into(imgHead);

        // nickName and relation must be non-null. An empty value clears the text, so a recycled
        // row keeps none of the previous member's.
        if (user.nickName.length() != 0) {
            txtNickName.setText(user.nickName);
        } else {
            txtNickName.setText("");
        }

        if (user.relation.length() != 0) {
            txtRelation.setText(user.relation);
        } else {
            txtRelation.setText("");
        }
    }

    /**
     * Nothing is held that needs freeing.
     */
    @Override
    public void release() {

    }
}
