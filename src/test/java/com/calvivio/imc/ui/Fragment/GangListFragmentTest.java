/*
 * Signs in a user with no gang, follows the join prompt to the gang list tab, and opens gang 1's
 * members in GangActivity, checking that both lists fill across pages and that a failing pull
 * stops the spinner. Applying to the second gang then joins it, both on the server and in the
 * stored user.
 */
package com.calvivio.imc.UI.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvivio.imc.Bean.GangInfo;
import com.calvivio.imc.Bean.GangUser;
import com.calvivio.imc.Gang;
import com.calvivio.imc.GuildCase;
import com.calvivio.imc.R;
import com.calvivio.imc.UI.Activity.GangActivity;
import com.calvivio.imc.UI.Activity.MainActivity;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The gang list tab pages the gangs, a gang opens its members (paged), apply joins a gang.
 */
public class GangListFragmentTest extends GuildCase {

    @Test
    public void gangsPagedOpenMembersPagedAndApplyJoinsAndIsSaved() {
        for (int i = 0; i < 5; i++) member("m" + i, 1); // gang 1: its owner and 5 members, 2 pages
        signIn("newbie");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hintButton = (TextView) activity.findViewById(R.id.hintButton);
        assertEquals(activity.getString(R.string.hint_action_join), hintButton.getText().toString());
        // The join button switches MainActivity to the gang list, the second fragment the fragment
        // manager holds.
        hintButton.performClick();

        GangListFragment fragment = (GangListFragment) activity.getSupportFragmentManager().getFragments().get(1);
        SuperRecyclerView gangs = (SuperRecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(gangs) == 6);
        row(gangs, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GangActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, ((GangInfo) started.getSerializableExtra("DATA")).getId());
        GangActivity members = Robolectric.buildActivity(GangActivity.class, started).setup().get();
        SuperRecyclerView memberList = (SuperRecyclerView) members.findViewById(R.id.recyclerView);
        // Six rows, the owner and five members, need both member pages.
        waitFor(() -> rows(memberList) == 6);
        NetDataEngine.url = "http://127.0.0.1:1/gang.do"; // a pull that fails
        memberList.setRefreshing(true);
        members.onRefresh();
        waitFor(() -> !memberList.getSwipeToRefresh().isRefreshing());
        NetDataEngine.url = server.url();

        // Apply on the second row joins gang 2, bringing its member count to two.
        row(gangs, 1).findViewById(R.id.apply).performClick();
        waitForMessage(activity, "成功加入帮派");
        assertEquals(2, call(0, "gangInfo", "gangId", 2).getAsJsonObject("dataObject").get("memberCount").getAsInt());
        GangUser saved = new Gang(activity).getUser();
        assertEquals(2, saved.getGangInfo().getId());
        assertEquals(2, saved.getGangId());
    }
}
