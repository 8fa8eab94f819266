package com.belmeza.blademap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the phone's part of a launch. It binds SocketService as Android would
 * (BoundApp), grants the permissions, takes the settings (blademap.server,
 * http.proxyHost/Port from the POM; amap.location at 深圳市民中心), launches the launcher activity, runs
 * the main looper, and prints each screen (activity and visible texts) and saves it as a PNG
 * under target/screens. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends JobTest {

    @Test
    public void start() throws Exception {
        System.setProperty("amap.location", SHENZHEN);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, "1-welcome");
        advance(2500);
        show(follow(LoginActivity.class), "2-login");
    }

    static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts(decor)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (saved " + file + ")");
    }
}
