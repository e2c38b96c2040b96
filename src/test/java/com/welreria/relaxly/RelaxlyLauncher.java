package com.welreria.relaxly;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part, not the app's: Robolectric stands for the phone and ShadowMediaPlayer for its
 * decoder. Starts the app on its launcher activity and draws its window into target/relaxly.png.
 * Run it with: mvn -q test -Dtest=RelaxlyLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelaxlyLauncher {

    /**
     * Opens the launcher activity, with every sound file decodable and an hour long, longer than
     * a session.
     */
    static MainActivity start() {
        // Every source lasts 3,600,000 ms, which is one hour. Preparation takes 0 ms, so prepare
        // completes at once. This must be set before setup, since pages make their players while
        // their views are created.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60 * 60 * 1000, 0));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launch() throws IOException {
        View window = start().getWindow().getDecorView();
        // The window has a size only after setup has laid it out. NATIVE mode makes draw paint
        // real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory.
        File file = new File("target/relaxly.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app's window is drawn in " + file.getAbsolutePath());
    }
}
