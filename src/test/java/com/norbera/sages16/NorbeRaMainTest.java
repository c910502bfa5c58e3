package com.norbera.sages16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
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
@Config(shadows = { NorbeRaMainTest.RealTabHost.class, NorbeRaMainTest.RealTabSpec.class, NorbeRaMainTest.TabContent.class })
public class NorbeRaMainTest {

	// The tabs as Android draws them, in place of Robolectric's bookkeeping shadow
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// With no methods to replace, the real TabSpec code runs.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// A tab's activity, started as Android's ActivityThread would for the TabHost (Robolectric's can't): created,
	// started and resumed, its window handed back for the tab's content
	@Implements(LocalActivityManager.class)
	public static class TabContent {
		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			// asSubclass throws ClassCastException if the component is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Not added to App.opened, so App.Idle never tears down a tab's activity.
			return Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get().getWindow();
		}
	}

	@Test
	public void theLauncherShowsATabForEachLayoutTabAndMore() throws Exception {
		NorbeRaMain main = App.Start();
		View root = main.getWindow().getDecorView();
		TabHost tabs = (TabHost) App.Find(root, TabHost.class);
		DefinesLayout layout = ApplicationData.GetLayoutXml(main).GetLayout();
		// Capped at 5, e.g. seven layout items give 5 tabs.
		int shown = Math.min(layout.GetNumLayoutItems(), 5);
		assertEquals(shown, tabs.getTabWidget().getTabCount());

		ArrayList<String> texts = App.Texts(main);
		System.out.println("On screen: " + texts);

		// createBitmap throws if the root has no width or height, so the window must be laid out.
		// NATIVE graphics mode is what makes drawing produce real pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// Relative to the working directory; without a target folder the stream throws
		// FileNotFoundException.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 is ignored.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());

		// The title of the last shown tab is not checked.
		for(int i = 0; i < shown - 1; i++) assertTrue(texts.contains(layout.GetLayoutTitle(i)));
		assertTrue(texts.containsAll(Arrays.asList("Plenary", "Hernia", "Bariatric")));	// the first tab's content: the agenda's tracks
		// The cast fails if the banner is not a BitmapDrawable.
		assertNotNull(((BitmapDrawable) main.bannerImgView.getDrawable()).getBitmap());	// the event's banner picture
	}
}
