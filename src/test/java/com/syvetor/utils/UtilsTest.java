/*
 * Runs under Robolectric so that Android classes such as Bitmap work on the JVM, and feeds fixed
 * inputs to the URL helpers, the count helpers and the JPEG processor, comparing exact outputs.
 */
package com.syvetor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The URL and count rules that the add-forum form and the parsers rest on, and the image processor. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void normalizeUrlAddsTheSchemeDropsTheQueryAndEndsFoldersWithASlash() {
		assertEquals("http://forum.test/board/", UrlUtils.normalizeUrl("forum.test/board"));
		// The query is cut off before the folder check, so board/?s=1 ends as board/, while
		// index.php in the last case gets no slash.
		assertEquals("http://forum.test/board/", UrlUtils.normalizeUrl("http://forum.test/board/?s=1"));
		assertEquals("https://forum.test/", UrlUtils.normalizeUrl("https://forum.test"));
		assertEquals("http://forum.test/index.php", UrlUtils.normalizeUrl("http://forum.test/index.php?s=1"));
	}

	@Test
	public void getQueryParamMatchesKeysCaseInsensitivelyGivesEmptyValuesAndNullWhenAbsent() {
		assertEquals("15", UrlUtils.getQueryParam("viewtopic.php?f=2&t=15", "t"));
		assertEquals("2", UrlUtils.getQueryParam("viewtopic.php?F=2&t=15", "f"));
		assertNull(UrlUtils.getQueryParam("viewtopic.php?f=2", "t"));
		assertNull(UrlUtils.getQueryParam("chat-f7.html", "f"));
		assertEquals("", UrlUtils.getQueryParam("search.php?do=find&q=", "q"));
		assertEquals("", UrlUtils.getQueryParam("viewtopic.php?t=15&view", "view"));
	}

	@Test
	public void countsAreAbbreviatedAndParsed() {
		assertEquals("999", AppUtils.abbreviate(999));
		assertEquals("1.5k", AppUtils.abbreviate(1500));
		// 25100 gives 25k, not 25.1k, and 12345678 gives 12m, so once the leading part reaches two
		// digits no decimal is shown.
		assertEquals("25k", AppUtils.abbreviate(25100));
		assertEquals("12m", AppUtils.abbreviate(12345678));
		Locale locale = Locale.getDefault();
		// Indonesian writes a comma as the decimal sign, so 1500 must give 1,5k. The finally block
		// restores the old default so that later tests keep their locale.
		Locale.setDefault(new Locale("in", "ID"));
		try {
			assertEquals("25k", AppUtils.abbreviate(25100));
			assertEquals("1,5k", AppUtils.abbreviate(1500));
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(1234, AppUtils.parseCount("Views: 1,234"));
		// The dot in 3.400, like the comma in 1,234, is dropped rather than read as a decimal
		// sign. Text with no digits gives -1.
		assertEquals(3400, AppUtils.parseCount("3.400"));
		assertEquals(-1, AppUtils.parseCount("none"));
	}

	@Test
	public void jpegProcessorGivesBackTheSameBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		assertSame(bitmap, new JpegBitmapProcessor().process(bitmap));
	}
}
