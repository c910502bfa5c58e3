/*
 * Checks EPLocal lookups after loading the localization file from the Robolectric application with
 * language 0 selected: known ids give English text, an unknown language falls back to English, and
 * out-of-range ids give an empty string.
 */
package com.norbera.common.Util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtivLocalTest
{
	@Test
	public void stringsFromLocalizationFile()
	{
		EPLocal.SetLanguage(0);
		EPLocal.init(RuntimeEnvironment.getApplication());

		assertEquals("About NorbeRa", EPLocal.GetString(EPLocal.LOC_ABOUT_NORBERA));
		assertEquals("Cancel", EPLocal.GetString(EPLocal.LOC_CANCEL));
		// The last valid id is one below the count.
		assertEquals("Network", EPLocal.GetString(EPLocal.NUM_LOC_MACROS - 1));
		// a language the file lacks falls back to English
		assertEquals("Cancel", EPLocal.GetString(EPLocal.LOC_CANCEL, 3));
		// ids out of range
		assertEquals("", EPLocal.GetString(EPLocal.NUM_LOC_MACROS));
		assertEquals("", EPLocal.GetString(-1));
	}
}
