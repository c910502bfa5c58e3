package com.norbera.sages16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import com.norbera.common.ApplicationData;
import com.norbera.common.Defines.DefinesLayout;

/**
 * Starts the app as Android would: the launcher, past splash and sponsor logo
 * to the tab screen; prints the texts on screen and saves target/start.png.
 * The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { NorbeRaMainTest.RealTabHost.class, NorbeRaMainTest.RealTabSpec.class })
public class NorbeRaMainTest {

	// The tabs as Android draws them, in place of Robolectric's bookkeeping shadow
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Test
	public void theLauncherShowsATabForEachLayoutTabAndMore() throws Exception {
		NorbeRaMain main = App.Start();
		View root = main.getWindow().getDecorView();
		TabHost tabs = (TabHost) App.Find(root, TabHost.class);
		DefinesLayout layout = ApplicationData.GetLayoutXml(main).GetLayout();
		int shown = Math.min(layout.GetNumLayoutItems(), 5);
		assertEquals(shown, tabs.getTabWidget().getTabCount());

		ArrayList<String> texts = App.Texts(main);
		System.out.println("On screen: " + texts);
		for(int i = 0; i < shown - 1; i++) assertTrue(texts.contains(layout.GetLayoutTitle(i)));

		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
