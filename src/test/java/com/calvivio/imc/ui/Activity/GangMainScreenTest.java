/*
 * Runs the guild MainActivity and its MainFragment against the test server: QQ login, cancel and
 * logout, loading the gang page from a stored gang id, the paged equipage and wanted lists with
 * refresh and tab toggling, the share and exit menu items, and the slide of the operation layer.
 * QQ sign-in is answered by feeding a result to the intent the activity started, and what login
 * leaves behind is read back through a fresh Gang. Each test sets up server data with the
 * GuildCase helpers before starting the activity, then waits on the views for the asynchronous
 * answers.
 */
package com.calvivio.imc.UI.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.imc.Adapter.EquipageAdapter;
import com.calvivio.imc.Adapter.WantedAdapter;
import com.calvivio.imc.Bean.Equipage;
import com.calvivio.imc.Bean.GangUser;
import com.calvivio.imc.Bean.TypeExchange;
import com.calvivio.imc.Bean.Wanted;
import com.calvivio.imc.Gang;
import com.calvivio.imc.GuildCase;
import com.calvivio.imc.R;
import com.calvivio.imc.UI.Fragment.MainFragment;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The guild MainActivity against the guild server.
 */
public class GangMainScreenTest extends GuildCase {

    /**
     * setup() takes the activity through create, start and resume; answers from the server arrive
     * later and are awaited with waitFor.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the QQ sign-in screen that the activity started: cancelled without data. */
    private static void answerQQ(Activity activity, Intent data) {
        // A null data intent is answered as RESULT_CANCELED, any other as RESULT_OK carrying its
        // extras, on the request the activity last started for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    @Test
    public void qqLoginShowsUserAndIsSavedCancelShowsMessageLogoutShowsPrompt() throws Exception {
        // The first attempt is cancelled, which must show the cancel message and leave no user
        // logged in.
        MainActivity activity = start();
        activity.findViewById(R.id.hintButton).performClick();
        answerQQ(activity, null);
        waitForMessage(activity, activity.getString(R.string.main_cancelLogin));
        assertFalse(Gang.instence.isLogin());

        // The portrait address points at an image on the test server, so Glide really loads it
        // into the cover.
        String portrait = server.url().replace("gang.do", "img/owner-purple.png");
        activity.findViewById(R.id.hintButton).performClick();
        Intent qq = new Intent().putExtra("openid", "owner1").putExtra("access_token", "token")
                .putExtra("expires_in", "7776000").putExtra("nickname", "风清扬").putExtra("figureurl_qq_2", portrait);
        answerQQ(activity, qq);
        waitFor(() -> Gang.instence.isLogin());
        ImageView cover = (ImageView) activity.findViewById(R.id.userCover);
        assertEquals(portrait, cover.getTag(R.id.tag_user));
        waitForImage(cover);
        assertEquals(activity.getResources().getStringArray(R.array.type_Distinction)[0], text(activity, R.id.distinction));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());

        // A fresh Gang built on the activity reads the stored user rather than the in-memory
        // singleton, so these checks show that login saved the id, openid, portrait and gang.
        GangUser saved = new Gang(activity).getUser();
        assertEquals(1, saved.getId());
        assertEquals("owner1", saved.getOpenid());
        assertEquals(portrait, saved.getPortrait());
        assertEquals(1, saved.getGangInfo().getId());

        // The action button logs out: the hint returns, the distinction shows the click-to-login
        // text, and the stored user is no longer logged in.
        activity.findViewById(R.id.action_button).performClick();
        assertEquals(activity.getString(R.string.error_notlogin), text(activity, R.id.hintText));
        assertEquals(activity.getString(R.string.hint_action_clickToLogin), text(activity, R.id.distinction));
        assertFalse(new Gang(activity).isLogin());

        activity.findViewById(R.id.hintButton).performClick(); // the same account again
        answerQQ(activity, qq);
        waitFor(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.GONE);
        waitForImage(cover);
        // Glide's recorded model proves the cover was loaded again from the same portrait address
        // after the second login.
        assertEquals(portrait, loaded(cover));
        assertEquals(activity.getResources().getStringArray(R.array.type_Distinction)[0], text(activity, R.id.distinction));
    }

    /** The model (address or resource) of Glide's last load into the view. */
    private static Object loaded(ImageView view) throws Exception {
        // The view's tag is the request object; its private model field is read by reflection, and
        // the lookup throws NoSuchFieldException if the tag's class has no such field.
        Field model = view.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    @Test
    public void gangIdLoadsTheGangPageAndLabelsOwnerAndMember() {
        // m1 joins gang 1, whose owner is user 1; the member's id is the first one the loop tries.
        long memberId = member("m1", 1);
        String[] labels = {null, null};
        MainActivity activity = null;
        // Each pass stores a user with only an id and gang id and starts a new activity, which
        // must fetch the gang info itself; labels[0] takes the owner's distinction and labels[1]
        // the member's.
        for (long id : new long[]{memberId, 1}) {
            GangUser user = new GangUser();
            user.setId(id);
            user.setGangId(1);
            Gang.instence.setUser(user);
            activity = start();
            assertEquals(activity.getString(R.string.hint_message_loadGangInfo), text(activity, R.id.hintText));
            MainActivity shown = activity;
            waitFor(() -> shown.findViewById(R.id.emptyView).getVisibility() == View.GONE);
            labels[id == 1 ? 0 : 1] = new Gang(activity).getUser().getDistinction();
        }
        assertEquals(activity.getResources().getStringArray(R.array.type_Distinction)[0], labels[0]);
        assertEquals(activity.getResources().getStringArray(R.array.type_Distinction)[1], labels[1]);
        assertEquals("华山派", text(activity, R.id.name));
        assertEquals("电信一区", text(activity, R.id.serverName));
        // Two members: the owner and m1.
        assertEquals("2", text(activity, R.id.memberCount));
        assertEquals("1", text(activity, R.id.applyCount));
        assertEquals("剑气长存", text(activity, R.id.slogan));
        waitForImage((ImageView) activity.findViewById(R.id.cover));
        waitForImage((ImageView) activity.findViewById(R.id.owner));
        // recreate() rebuilds the activity as a rotation would, and the content view must not gain
        // the gang page a second time.
        ViewGroup content = Robolectric.buildActivity(MainActivity.class).setup().recreate().get().findViewById(R.id.content);
        assertEquals(3, content.getChildCount());                    // after a rotation: the prompt and one pair
    }

    /**
     * Publishes an EXCHANGE equipage needing one, as user 1, through the same network layer the
     * app uses.
     */
    private static void publishEquipage(String name) {
        Equipage equipage = new Equipage();
        equipage.setName(name);
        equipage.setDescribe("描述" + name);
        equipage.setNeedsCount(1);
        equipage.setType(TypeExchange.EXCHANGE);
        net(l -> NetDataEngine.publishEquipageExchange(1, equipage, l));
    }

    @Test
    public void gangPageListsEquipagesAndWantedsPagedRefreshedToggledAndOpensAnItem() {
        signIn("owner1");
        // Six equipages are one more than the first page of five, so the list must ask for page 2
        // to reach six rows.
        for (int i = 1; i <= 6; i++) publishEquipage("装备" + i);
        Wanted wanted = new Wanted();
        wanted.setGameId("悬赏1");
        net(l -> NetDataEngine.publishWanted(1, wanted, l));

        MainActivity activity = start();
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        SuperRecyclerView list = (SuperRecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 6); // page 1 (5) and the more the list asks for
        // A wanted list delivered while the equipage tab is shown must not swap the adapter.
        fragment.onSuccess(NetDataEngine.ActionTag.WANTEDLIST, net(l -> NetDataEngine.loadWantedList(1, l))); // a late answer
        assertTrue(list.getAdapter() instanceof EquipageAdapter);
        publishEquipage("装备7");
        // A refresh reloads page 1 only: five rows, with the newest, 装备7, on top.
        fragment.onRefresh(); // as the pull does
        waitFor(() -> rows(list) == 5 && "装备7".equals(((TextView) row(list, 0).findViewById(R.id.name)).getText().toString()));
        fragment.getView().findViewById(R.id.type_wanted).performClick();
        // Likewise an equipage answer arriving on the wanted tab is ignored.
        fragment.onSuccess(NetDataEngine.ActionTag.EQUIPAGELIST, net(l -> NetDataEngine.loadEquipageList(1, 1, l))); // a late answer
        assertTrue(list.getAdapter() instanceof WantedAdapter);
        fragment.getView().findViewById(R.id.type_equipage).performClick(); // back, page 2 still to come
        // Scrolling to the fifth row reaches the end and loads page 2: five plus the remaining two
        // of seven equipages give seven rows.
        list.getRecyclerView().scrollToPosition(4); // to the end: the list asks for more
        waitFor(() -> rows(list) == 7);

        fragment.getView().findViewById(R.id.type_wanted).performClick();
        waitFor(() -> list.getAdapter() instanceof WantedAdapter && rows(list) == 1);
        // Switching back shows the seven equipages already loaded, with no wait for the server.
        fragment.getView().findViewById(R.id.type_equipage).performClick();
        assertTrue(list.getAdapter() instanceof EquipageAdapter);
        assertEquals(7, rows(list));

        // The top row opens DetailedActivity with its equipage in the DATA extra.
        row(list, 0).performClick();
        Intent detailed = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailedActivity.class.getName(), detailed.getComponent().getClassName());
        assertEquals("装备7", ((Equipage) detailed.getSerializableExtra("DATA")).getName());

        NetDataEngine.url = "http://127.0.0.1:1/gang.do"; // a pull that fails
        // A pull against the closed port must still stop the spinner.
        list.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> !list.getSwipeToRefresh().isRefreshing());
    }

    @Test
    public void wantedTabLoadsBeforeTheGangInfo() {
        GangUser user = new GangUser();
        user.setId(1);
        user.setGangId(1);
        Gang.instence.setUser(user);
        // With the gang info failing the snackbar appears; the address is then restored before the
        // tabs are touched.
        NetDataEngine.url = "http://127.0.0.1:1/gang.do"; // the gang info fails
        MainActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        NetDataEngine.url = server.url();
        // Leaving and re-entering the main tab, then picking the wanted tab, must load the wanted
        // list even though the gang info never arrived.
        activity.findViewById(R.id.search).performClick();
        activity.findViewById(R.id.main).performClick();
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.getView().findViewById(R.id.type_wanted).performClick();
        waitFor(() -> ((SuperRecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter() instanceof WantedAdapter);
    }

    @Test
    public void menuSharesTheGangOrRefusesAndExitLeadsToTheJoinPrompt() {
        MainActivity activity = start();
        // Share is refused with no user, then for a user in no gang; a member of gang 1 gets a
        // chooser titled with the gang name.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        waitForMessage(activity, activity.getString(R.string.error_notlogin));
        signIn("loner");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        waitForMessage(activity, activity.getString(R.string.error_notJoin_share));

        member("m1", 1);
        signIn("m1");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_gang_title, "华山派"), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));

        // Sign out leaves the gang: the join prompt appears, the server's member count drops back
        // to the owner alone, and the stored user has no gang id or gang info.
        shadowOf(activity).clickMenuItem(R.id.action_signout);
        waitForMessage(activity, activity.getString(R.string.main_exitgang));
        assertEquals(activity.getString(R.string.error_notJoin), text(activity, R.id.hintText));
        assertEquals(activity.getString(R.string.hint_action_join), text(activity, R.id.hintButton));
        assertEquals(1, call(0, "gangInfo", "gangId", 1).getAsJsonObject("dataObject").get("memberCount").getAsInt());
        GangUser saved = new Gang(activity).getUser();
        assertEquals(0, saved.getGangId());
        assertNull(saved.getGangInfo());
    }

    @Test
    public void plusSlidesTheOperationLayerInAndOutAndFirstBackHints() {
        MainActivity activity = start();
        View layer = activity.findViewById(R.id.operationLayer);
        View plus = activity.findViewById(R.id.show);
        // One second of idle lets the layout and any start-up animation settle before positions
        // are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float screen = activity.getResources().getDisplayMetrics().heightPixels;
        // The expected open offset is the screen height less the layer height and the status bar
        // height.
        float shown = screen - activity.getResources().getDimensionPixelOffset(R.dimen.main_operationLayerHeight)
                - activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));

        plus.performClick();
        assertEquals(View.VISIBLE, layer.getVisibility());
        // After the 500 ms slide the layer has moved up to that offset and the plus has turned 135
        // degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(shown, layer.getTranslationY(), 0.5f);
        assertEquals(135f, plus.getRotation(), 0.5f);

        plus.performClick();
        // The layer stays visible while it slides out and is hidden only when the animation ends,
        // back at the screen height with the plus at 0 degrees.
        assertEquals(View.VISIBLE, layer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(screen, layer.getTranslationY(), 0.5f);
        assertEquals(0f, plus.getRotation(), 0.5f);

        // The first back press only shows the logout hint; the activity keeps running.
        activity.onBackPressed();
        waitForMessage(activity, activity.getString(R.string.hint_message_logout));
        assertFalse(activity.isFinishing());
    }
}
