package com.briteVan.restaurantapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): launches the app under Robolectric, its host here, against the
 * stand-in server, prints what the first screen shows and saves it as target/start-screen.png.
 * Not a test; surefire runs it only when asked with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server: " + host.server.rootpath());
		TandoorofIndiaActivity tabs = host.launch();
		long end = System.currentTimeMillis() + 1000;
		AppHost.waitUntil("the photos", () -> System.currentTimeMillis() > end);
		View screen = tabs.getWindow().getDecorView();
		System.out.println("---- screen ----\n" + AppHost.screenText(screen) + "----------------");
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start-screen.png");
	}
}
