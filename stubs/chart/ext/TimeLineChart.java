/*
 * Stand-in for chart.ext.TimeLineChart, a commercial chart renderer that cannot be had.
 * It has only the members Charts calls: it keeps what it is told, and getImage draws the
 * background, the title and each series' "time|value" plots as lines scaled into the time span
 * and value range it was given, with a series' highlight image at each point where one is set;
 * a NaN value is a hidden point.
 */
package chart.ext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class TimeLineChart {
    private final Map<String, Object> settings = new HashMap<String, Object>();
    private final Map<String, Image> images = new HashMap<String, Image>();
    private final Map<Integer, String[]> plots = new HashMap<Integer, String[]>();
    private final Map<Integer, String> highlightImages = new HashMap<Integer, String>();
    private final Map<Integer, Boolean> seriesLineOn = new HashMap<Integer, Boolean>();
    private Color[] sampleColors = new Color[0];
    private Color background = Color.WHITE;
    private Color chartBackground = Color.WHITE;
    private String title = "";
    private String timeFormatInput = "yyyy-MM-dd";
    private String lowerTime;
    private String upperTime;
    private double upperRange;
    private double lowerRange;
    private int seriesCount;

    public void setSeriesCount(int count) { seriesCount = count; }
    public void setTimeFormatInput(String format) { timeFormatInput = format; }
    public void setTimeFormatOut(String format) { settings.put("timeFormatOut", format); }
    public void setAutoTimeLabelsOn(boolean on) { settings.put("autoTimeLabelsOn", on); }
    public void setAutoLabelSpacingOn(boolean on) { settings.put("autoLabelSpacingOn", on); }
    public void setLabel(String name, String value) { settings.put("label." + name, value); }
    public void setLabelAngle(String name, int angle) { settings.put("labelAngle." + name, angle); }
    public void setValueLinesOn(boolean on) { settings.put("valueLinesOn", on); }
    public void setValueLabelStyle(int style) { settings.put("valueLabelStyle", style); }
    public void setValueLinesColor(Color color) { settings.put("valueLinesColor", color); }
    public void setDefaultGridLinesOn(boolean on) { settings.put("defaultGridLinesOn", on); }
    public void setLineWidth(int series, int width) { settings.put("lineWidth." + series, width); }
    public void setConnectedLinesOn(int series, boolean on) { settings.put("connectedLinesOn." + series, on); }
    public void setRangeDecimalCount(int index, int count) { settings.put("rangeDecimalCount." + index, count); }
    public void setChartBackground(Color color) { chartBackground = color; }
    public void setBackground(Color color) { background = color; }
    public void setTitleOn(boolean on) { settings.put("titleOn", on); }
    public void setTitle(String title) { this.title = title; }
    public void setFont(String name, Font font) { settings.put("font." + name, font); }
    public void setLegendOn(boolean on) { settings.put("legendOn", on); }
    public void setLegendPosition(int position) { settings.put("legendPosition", position); }
    public void setLegendLabels(String[] labels) { settings.put("legendLabels", labels); }
    public void setLegendImage(int index, String name) { settings.put("legendImage." + index, name); }
    public void setLowerTime(String time) { lowerTime = time; }
    public void setUpperTime(String time) { upperTime = time; }
    public void setTimeScale(int seconds) { settings.put("timeScale", seconds); }
    public void setTimePlots(int series, String[] timePlots) { plots.put(series, timePlots); }
    public void setRange(int index, double value) { upperRange = value; }
    public void setLowerRange(int index, double value) { lowerRange = value; }
    public void setLowerRelativeRange(double value) { settings.put("lowerRelativeRange", value); }
    public void setSampleColors(Color[] colors) { sampleColors = colors; }
    public void setSampleHighlightOn(int series, boolean on) { settings.put("sampleHighlightOn." + series, on); }
    public void setSampleHighlightImage(int series, int sample, String name) { highlightImages.put(series, name); }
    public void setSeriesLineOn(int series, boolean on) { seriesLineOn.put(series, on); }
    public void addImage(String name, Image image) { images.put(name, image); }

    public Image loadImage(String path) {
        try {
            return ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    public Image getImage(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        int top = 30, left = 40, plotWidth = width - 2 * left, plotHeight = height - 2 * top;
        g.setColor(chartBackground);
        g.fillRect(left, top, plotWidth, plotHeight);
        g.setColor(Color.BLACK);
        g.drawString(title == null ? "" : title, left, top - 10);
        SimpleDateFormat format = new SimpleDateFormat(timeFormatInput);
        double start = toMillis(format, lowerTime), span = toMillis(format, upperTime) - start;
        double valueSpan = upperRange - lowerRange;
        for (int s = 0; s < seriesCount; s++) {
            String[] timePlots = plots.get(s);
            if (timePlots == null) {
                continue;
            }
            g.setColor(s < sampleColors.length && sampleColors[s] != null ? sampleColors[s] : Color.BLACK);
            g.setStroke(new BasicStroke(2));
            Image marker = images.get(highlightImages.get(s));
            int lastX = -1, lastY = -1;
            for (String plot : timePlots) {
                if (plot == null || plot.indexOf('|') < 0) {
                    continue;
                }
                String[] parts = plot.split("\\|");
                double value = parts.length > 1 ? Double.parseDouble(parts[1]) : 0.0D;
                if (Double.isNaN(value)) {
                    continue;
                }
                int x = left + (int) (span > 0 ? (toMillis(format, parts[0]) - start) / span * plotWidth : 0);
                int y = top + plotHeight - (int) (valueSpan > 0 ? (value - lowerRange) / valueSpan * plotHeight : 0);
                if (lastX >= 0 && !Boolean.FALSE.equals(seriesLineOn.get(s))) {
                    g.drawLine(lastX, lastY, x, y);
                }
                if (marker != null) {
                    g.drawImage(marker, x - marker.getWidth(null) / 2, y - marker.getHeight(null) / 2, null);
                }
                lastX = x;
                lastY = y;
            }
        }
        g.dispose();
        return image;
    }

    private static double toMillis(SimpleDateFormat format, String time) {
        try {
            return time == null ? 0 : format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
