/*
 * Drives DetailedActivity end to end against the guild server that GuildCase provides. An equipage
 * is published and given six replies through the server, then opened to check its card fields, the
 * paged message list and the reply rules. A send goes through validation, the server and a reload
 * of page one, and after logout a send turns into a login prompt. A second activity, opened on a
 * wanted while the address points at a closed port, covers the failure snackbar, a failing pull
 * and the retry; sharing from the first activity ends the run.
 */
package com.calvivio.imc.UI.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivio.imc.Bean.Equipage;
import com.calvivio.imc.Bean.EquipageListBean;
import com.calvivio.imc.Bean.GangUser;
import com.calvivio.imc.Bean.TypeExchange;
import com.calvivio.imc.Bean.Wanted;
import com.calvivio.imc.Bean.WantedListBean;
import com.calvivio.imc.Gang;
import com.calvivio.imc.GuildCase;
import com.calvivio.imc.R;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.Serializable;

/**
 * The card of an equipage or a wanted, its messages paged, replies and their rules, retry, share.
 */
@Config(qualifiers = "h2000dp")
public class DetailedActivityTest extends GuildCase {

    /**
     * The item rides in the "DATA" extra, and setup() runs create, start and resume, so the views
     * exist and the first message load has begun when this returns.
     */
    private static DetailedActivity open(Serializable data) {
        Intent intent = new Intent().putExtra("DATA", data);
        return Robolectric.buildActivity(DetailedActivity.class, intent).setup().get();
    }

    private static String text(DetailedActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The reply is checked only when send is clicked, so each call exercises the activity's
     * validation and, if that passes, the post to the server.
     */
    private static void send(DetailedActivity activity, String reply) {
        ((EditText) activity.findViewById(R.id.msgEditer)).setText(reply);
        activity.findViewById(R.id.send).performClick();
    }

    @Test
    public void cardMessagesPagedReplyRulesRetryAndShare() {
        GangUser owner = signIn("owner1");
        Equipage sent = new Equipage();
        sent.setName("屠龙刀");
        sent.setDescribe("换倚天剑");
        sent.setNeedsCount(12);
        sent.setType(TypeExchange.GIVE);
        net(l -> NetDataEngine.publishEquipageExchange(1, sent, l));
        // Reading the list back gives the stored equipage with the publishId the server assigned,
        // which both the replies and the activity need.
        Equipage equipage = ((EquipageListBean) net(l -> NetDataEngine.loadEquipageList(1, 1, l))).getEquipages().get(0);
        for (int i = 1; i <= 6; i++) call(1, "reply", "publishId", equipage.getPublishId(), "content", "留言" + i);

        DetailedActivity activity = open(equipage);
        assertEquals("屠龙刀", text(activity, R.id.name));
        assertEquals("换倚天剑", text(activity, R.id.describe));
        assertEquals("nick-owner1", text(activity, R.id.ownerName));
        assertEquals(activity.getResources().getStringArray(R.array.type_Distinction)[0], text(activity, R.id.ownerDistinction));
        assertEquals(activity.getResources().getStringArray(R.array.type_Exchange)[1], text(activity, R.id.type));
        assertEquals(activity.getString(R.string.detailed_needCount, 12), text(activity, R.id.replyCount));
        SuperRecyclerView messages = (SuperRecyclerView) activity.findViewById(R.id.recyclerView);
        waitFor(() -> rows(messages) == 6); // page 1 (5) and the more the list asks for
        assertTrue(row(messages, 1).getTop() > row(messages, 0).getTop()); // one under the other

        TextInputLayout input = (TextInputLayout) activity.findViewById(R.id.input);
        // Four characters with the spaces but two once trimmed, so it is refused as too short; the
        // 51 characters below are one over the limit of 50.
        send(activity, " ab ");
        assertEquals("回复不能少于3个字", input.getError().toString());
        send(activity, new String(new char[51]).replace('\0', '长'));
        assertEquals("回复不能超过50个字", input.getError().toString());
        send(activity, "刀我要了");
        // Reloaded from page 1: its cached answer, then the server's. The more that follows may race the latter.
        waitFor(() -> text(activity, R.id.msgEditer).isEmpty()
                && "刀我要了".equals(((TextView) row(messages, 0).findViewById(R.id.content)).getText().toString()));
        // Index 0 of the server's list is the new reply, so the server keeps the newest message
        // first.
        assertEquals("刀我要了", call(1, "ExchangeMessageList", "publishId", equipage.getPublishId())
                .getAsJsonObject("dataObject").getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString());
        Gang.instence.handleLogout();
        send(activity, "刀我要了");
        waitForMessage(activity, "当前未登录，不能回复！是否登录？");

        Gang.instence.handleLogin(owner);
        Wanted sentWanted = new Wanted();
        sentWanted.setGameId("找队友");
        net(l -> NetDataEngine.publishWanted(1, sentWanted, l));
        Wanted wanted = ((WantedListBean) net(l -> NetDataEngine.loadWantedList(1, l))).getWanteds().get(0);
        // Port 1 on the loopback address is expected to refuse connections, so every request fails
        // until the address is restored before the retry.
        NetDataEngine.url = "http://127.0.0.1:1/gang.do"; // the network fails
        DetailedActivity failed = open(wanted);
        assertEquals(activity.getString(R.string.type_Wanted), text(failed, R.id.type));
        assertEquals("找队友", text(failed, R.id.name));
        waitFor(() -> failed.findViewById(R.id.snackbar_action) != null);
        SuperRecyclerView none = (SuperRecyclerView) failed.findViewById(R.id.recyclerView);
        // Marking the list as refreshing before onRefresh mimics a pull; the wait proves the
        // spinner stops even when the load fails.
        none.setRefreshing(true); // a pull that fails too
        failed.onRefresh();
        waitFor(() -> !none.getSwipeToRefresh().isRefreshing());
        NetDataEngine.url = server.url();
        failed.findViewById(R.id.snackbar_action).performClick(); // retry
        // No replies were made to the wanted, so a successful retry leaves the list empty.
        waitFor(() -> rows(none) == 0);

        // Shares from the first activity, whose chooser title is built from the equipage name and
        // the type text shown on its card.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_equipage_title, "屠龙刀", text(activity, R.id.type)),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
    }
}
