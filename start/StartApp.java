/*
 * Runs as one Robolectric test with real graphics. It starts the forum and guild stub servers on
 * fixed local ports and points NetDataEngine.url at the guild server. It then shows the forum
 * login screen and the guild main screen in turn. For each screen, show gives background answers
 * time to arrive and prints every visible non-empty text. It then lays the window out at 480x800
 * and saves it as a PNG. Both servers are stopped in a finally block, so they stop even if a
 * screen throws.
 */
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivio.imc.Utils.Net.NetDataEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.forum.ForumServer;
import stubs.guild.GuildServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): does the host's part and no more. It starts the two servers of stubs/,
 * launches the app's two entry screens under Robolectric, prints the texts each shows and writes a
 * screenshot of each to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ForumServer forum = ForumServer.start(8765);
        GuildServer guild = GuildServer.start(8766);
        // The guild screens take their server address from this static field, so it has to be set
        // before MainActivity is built.
        NetDataEngine.url = guild.url();
        try {
            show(Robolectric.buildActivity(com.calvivio.imc.ui.LoginActivity.class).setup().get(), "start-forum-login.png");
            show(Robolectric.buildActivity(com.calvivio.imc.UI.Activity.MainActivity.class).setup().get(), "start-guild-main.png");
        } finally {
            forum.stop();
            guild.stop();
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        // Twenty rounds of idling the main looper with a 100 ms sleep give about two seconds.
        // During that time, network answers posted from other threads can arrive and be handled
        // before anything is printed.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " shows:");
        print(root);
        // The decor view gets no size under Robolectric unless it is measured and laid out, and
        // drawing an unsized view would leave the bitmap blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", png);
        // This creates target/ if it is missing, because FileOutputStream does not create parent
        // folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden container
        // skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // EditText extends TextView, so the text typed into input fields is printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
