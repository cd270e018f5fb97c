/*
 * Publishes from the operation layer of MainActivity: the sell and wanted buttons start the two
 * publish activities, which are then built from those same intents. The equipage form picks a
 * cover through a registered content URI, and the server must store the same PNG bytes; the wanted
 * form stores no cover. Last, a user the server has already removed from gang 1 publishes a
 * wanted, and the refusal is shown with the form left open.
 */
package com.calvivio.imc.UI.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.calvivio.imc.Bean.GangUser;
import com.calvivio.imc.Gang;
import com.calvivio.imc.GuildCase;
import com.calvivio.imc.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Publish equipage (with a cover picture) and publish wanted (without) from the operation layer;
 * the server's refusal is shown.
 */
public class PublishActivityTest extends GuildCase {

    /**
     * Fields and values pair by index, so values needs at least as many entries as ids.
     */
    private static void fill(Activity activity, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) ((EditText) activity.findViewById(ids[i])).setText(values[i]);
    }

    /** The newest item of the list act (EquipageList of gang 1, WantedList of the caller's gang). */
    private JsonObject newest(long id, String act, String items) {
        // Index 0 is the newest, since the server lists items newest first.
        return call(id, act, "gangId", 1).getAsJsonObject("dataObject").getAsJsonArray(items).get(0).getAsJsonObject();
    }

    @Test
    public void publishEquipageWithCoverAndWantedWithoutAndShowRefusal() throws Exception {
        signIn("owner1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.sell).performClick();
        Intent toEquipage = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishEquipageActivity.class.getName(), toEquipage.getComponent().getClassName());
        main.findViewById(R.id.wanted).performClick();
        Intent toWanted = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishWantedActivity.class.getName(), toWanted.getComponent().getClassName());

        PublishEquipageActivity equipage = Robolectric.buildActivity(PublishEquipageActivity.class, toEquipage).setup().get();
        fill(equipage, new int[]{R.id.name, R.id.describe, R.id.count}, "倚天剑", "九成新", "2");
        equipage.findViewById(R.id.type_give).performClick();
        byte[] png;
        // The picture bytes come from the test server, so the upload can be compared byte for byte
        // later.
        try (InputStream in = new URL(server.url().replace("gang.do", "img/gang-green.png")).openStream()) {
            png = in.readAllBytes();
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver answers the picked URI with those bytes; clicking the cover starts
        // the picker, and the result hands that URI back.
        shadowOf(equipage.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        equipage.findViewById(R.id.cover).performClick();
        shadowOf(equipage).receiveResult(shadowOf(equipage).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        equipage.findViewById(R.id.publish).performClick();
        // A successful publish finishes the activity and toasts success.
        waitFor(equipage::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = newest(1, "EquipageList", "equipages");
        assertEquals("倚天剑", stored.get("name").getAsString());
        assertEquals("GIVE", stored.get("type").getAsString());
        // The stored cover address serves exactly the uploaded bytes.
        try (InputStream in = new URL(stored.get("cover").getAsString()).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }

        PublishWantedActivity wanted = Robolectric.buildActivity(PublishWantedActivity.class, toWanted).setup().get();
        fill(wanted, new int[]{R.id.gameId, R.id.describe, R.id.count}, "找队友", "晚上刷本", "3");
        wanted.findViewById(R.id.publish).performClick();
        waitFor(wanted::isFinishing);
        stored = newest(1, "WantedList", "wanteds");
        assertEquals("找队友", stored.get("gameId").getAsString());
        assertFalse(stored.has("cover"));

        GangUser gone = new GangUser(); // the app still holds a gang the server has let the user leave
        gone.setId(member("m1", 1));
        gone.setGangId(1);
        // The server removes the member from gang 1 while the app keeps the old gang id.
        call(gone.getId(), "exit", "gangId", 1);
        Gang.instence.setUser(gone);
        PublishWantedActivity refused = Robolectric.buildActivity(PublishWantedActivity.class, toWanted).setup().get();
        fill(refused, new int[]{R.id.gameId, R.id.describe, R.id.count}, "找队友", "晚上刷本", "3");
        refused.findViewById(R.id.publish).performClick();
        waitForMessage(refused, "未加入该帮派");
        // After the refusal the button is enabled again and the form stays open for another try.
        assertTrue(refused.findViewById(R.id.publish).isEnabled());
        assertFalse(refused.isFinishing());
    }
}
