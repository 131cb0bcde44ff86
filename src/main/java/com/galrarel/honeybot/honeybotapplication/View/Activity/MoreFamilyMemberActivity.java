/*
 * Lists every family member held in AppState.userList, with one FamilyMemberItem per UserBean in
 * list order, and a back arrow that closes the screen. The list is filled once in onCreate.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UserBean;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.FamilyMemberItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

public class MoreFamilyMemberActivity  extends BaseActivity {
    /**
     * Only the back arrow uses this listener; it closes the screen.
     */
    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppState.needsEntryScreen is set, the screen closes before the layout is set.
        if(AppState.needsEntryScreen){
            finish();
            return;
        }
        setContentView(R.layout.activity_more_family_member);

        findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SimpleAdapter adapter = new SimpleAdapter();
        recyclerView.setAdapter(adapter);
        // A null or empty user list leaves the list empty and does not fail.
        if(AppState.userList!=null&&AppState.userList.size()>0){
            for(UserBean userBean :AppState.userList){
                adapter.addItem(new FamilyMemberItem(userBean));
            }
        }
    }
}
