/*
 * Renders charts from two four-point series with Charts.saveAsFile and checks that each JPEG
 * written has the requested width and height. Files go to a TemporaryFolder that is removed after
 * every test. saveAsFile is expected to return 0 on success, and -1 without creating a file for a
 * type it does not know.
 */
package com.obdenix.sab.utils;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChartsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Charts twoSeries() {
		// Parallel lists: entry i of times, values, colors and labels describes series i, and both
		// series share the same four days.
		ArrayList times = new ArrayList(), values = new ArrayList(), colors = new ArrayList(), labels = new ArrayList();
		Object[] days = { "2006-01-02", "2006-01-03", "2006-01-04", "2006-01-05" };
		times.add(days);
		times.add(days);
		values.add(new Object[] { 10.0, 12.5, 11.0, 13.2 });
		// The second series holds Integer values on a much larger scale, while the first holds
		// Double values.
		values.add(new Object[] { 1200, 1180, 1210, 1250 });
		colors.add(Color.RED);
		colors.add(Color.BLUE);
		labels.add("000001");
		labels.add("上证指数");
		Charts charts = new Charts();
		charts.setChart(1, Color.LIGHT_GRAY, "走势", times, values, colors, labels);
		return charts;
	}

	private void assertJpeg(File file, int width, int height) throws Exception {
		BufferedImage image = ImageIO.read(file);
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	@Test
	public void eachChartTypeWritesJpegOfAskedSize() throws Exception {
		int[] types = { Charts.QUOTE_TREND_CHART, Charts.PERCENT_CHANGE_COMPARE_CHART };
		for (int type : types) {
			File file = new File(tmp.getRoot(), type + ".jpg");
			assertEquals(0, twoSeries().saveAsFile(file.getPath(), 320, 200, type));
			assertJpeg(file, 320, 200);
		}
	}

	@Test
	public void investChartWithMarkerImages() throws Exception {
		String[] paths = new String[4];
		// Four 8x8 PNG files serve as the marker images that setImgPath takes.
		for (int i = 0; i < 4; i++) {
			paths[i] = new File(tmp.getRoot(), "m" + i + ".png").getPath();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(paths[i]));
		}
		Charts charts = twoSeries();
		charts.setImgPath(paths[0], paths[1], paths[2], paths[3]);
		// Four date lists for the markers. The third is empty, 2006-01-03 appears in two lists,
		// and every date is one of the series' days.
		charts.setInvImage(new ArrayList(Arrays.asList("2006-01-03")), new ArrayList(Arrays.asList("2006-01-05")),
				new ArrayList(), new ArrayList(Arrays.asList("2006-01-03", "2006-01-04")));
		File file = new File(tmp.getRoot(), "inv.jpg");
		assertEquals(0, charts.saveAsFile(file.getPath(), 400, 240, Charts.INVEST_QUOTE_CHART));
		assertJpeg(file, 400, 240);
	}

	@Test
	public void unknownTypeGivesMinusOne() {
		File file = new File(tmp.getRoot(), "none.jpg");
		// Type 2 matches none of the chart types used here.
		assertEquals(-1, twoSeries().saveAsFile(file.getPath(), 100, 100, 2));
		assertEquals(false, file.exists());
	}
}
