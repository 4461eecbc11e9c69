/*
 * Renders time-series line charts with an external TimeLineChart component and writes them as JPEG
 * files. Callers fill the series state through setChart (and, for the investment chart, setImgPath
 * and setInvImage), then call saveAsFile, which picks one of three save methods by a type code.
 * Each save method builds a fresh chart and turns every series into "time|value" strings. It then
 * sets the value axis from the series' extremes, renders at the requested size and encodes the
 * image. The save methods return 0 on success and 1 when rendering or writing throws; saveAsFile
 * returns -1 for an unknown type.
 */
package com.obdenix.sab.utils;

import chart.ext.TimeLineChart;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Charts {
	private static final Logger LOGGER = Logger.getLogger(Charts.class);
    public int legend = 1;
    public Color backGroundColor = new Color(14548957);
    public String title = "";
    public int width;
    public int height;
    /**
     * One entry per series: an Object[] of time values whose toString must give yyyy-MM-dd text,
     * the input format every save method sets on the chart.
     */
    public ArrayList arrayTimes;
    /**
     * Parallel to arrayTimes: an Object[] of Numbers per series, each no longer than its time
     * array, because the plot strings are sized by the times.
     */
    public ArrayList arrayValues;
    /**
     * Colors and legend text indexed like arrayTimes; saveCompChart and saveQuoteChart read one
     * entry per time series, so these lists need at least that many entries.
     */
    public ArrayList arrayColors;
    public ArrayList arrayLegendLabels;
    /**
     * Marker date strings for saveInvChart. They are compared as text against sample times, so
     * they need the yyyy-MM-dd form and ascending order.
     */
    public ArrayList arrayUp;
    public ArrayList arrayDown;
    public ArrayList arrayPin;
    /**
     * Assigned only by setInvImage, since the constructor leaves it unset, so setInvImage must run
     * before saveInvChart.
     */
    public ArrayList arrayReport;
    /**
     * Paths of the marker images that saveInvChart loads and registers under the keys up, down,
     * pin and report.
     */
    public String imgPathUp;
    public String imgPathDown;
    public String imgPathPin;
    public String imgPathReport;
    /**
     * Type codes for saveAsFile; no code maps to 2.
     */
    public static int QUOTE_TREND_CHART = 0;
    public static int PERCENT_CHANGE_COMPARE_CHART = 1;
    public static int INVEST_QUOTE_CHART = 3;

    public Charts()
    {
        arrayTimes = new ArrayList();
        arrayValues = new ArrayList();
        arrayColors = new ArrayList();
        arrayLegendLabels = new ArrayList();
        arrayUp = new ArrayList();
        arrayDown = new ArrayList();
        arrayPin = new ArrayList();
        imgPathUp = "";
        imgPathDown = "";
        imgPathPin = "";
        imgPathReport = "";
        // height stays 0 here; every save method overwrites both width and height with its
        // arguments before drawing.
        width = 200;
    }

    /**
     * Replaces the drawing state for the percent-change and quote charts. ArrayList.clone is
     * shallow: later adds or removals on the caller's lists do not reach this object, but the
     * arrays inside them are shared.
     */
    public void setChart(int legend_in, Color backGroundColor_in, String title_in, ArrayList arrayTimes_in, ArrayList arrayValues_in, ArrayList arrayColors_in, ArrayList arrayLegendLabels_in)
    {
        legend = legend_in;
        title = title_in;
        backGroundColor = backGroundColor_in;
        arrayTimes = (ArrayList)arrayTimes_in.clone();
        arrayValues = (ArrayList)arrayValues_in.clone();
        arrayColors = (ArrayList)arrayColors_in.clone();
        arrayLegendLabels = (ArrayList)arrayLegendLabels_in.clone();
    }

    public void setImgPath(String up_in, String down_in, String pin_in, String report_in)
    {
        imgPathUp = up_in;
        imgPathDown = down_in;
        imgPathPin = pin_in;
        imgPathReport = report_in;
    }

    /**
     * Shallow-copies the four marker date lists for saveInvChart. Each list should be sorted
     * ascending, because matching walks it with a single cursor.
     */
    public void setInvImage(ArrayList up_in, ArrayList down_in, ArrayList pin_in, ArrayList report_in)
    {
        arrayUp = (ArrayList)up_in.clone();
        arrayDown = (ArrayList)down_in.clone();
        arrayPin = (ArrayList)pin_in.clone();
        arrayReport = (ArrayList)report_in.clone();
    }

    /**
     * Plots each series as the percentage change from its own first value, so series at very
     * different price levels share one axis.
     */
    public int saveCompChart(String filename, int width_in, int height_in)
    {
        int duration = 0;
        TimeLineChart chart1 = new TimeLineChart();
        width = width_in;
        height = height_in;
        chart1.setSeriesCount(arrayTimes.size());
        chart1.setAutoTimeLabelsOn(true);
        chart1.setTimeFormatInput("yyyy-MM-dd");
        chart1.setTimeFormatOut("yyyy-MM-dd");
        // Axis labels get a % suffix because the plotted values are percentages.
        chart1.setLabel("rangeLabelPostfix", "%");
        chart1.setAutoLabelSpacingOn(true);
        chart1.setValueLinesOn(true);
        chart1.setValueLabelStyle(5);
        chart1.setValueLinesColor(Color.gray);
        chart1.setDefaultGridLinesOn(false);
        chart1.setLineWidth(-1, 2);
        chart1.setConnectedLinesOn(-1, true);
        chart1.setChartBackground(backGroundColor);
        chart1.setTitleOn(true);
        chart1.setTitle(title);
        Font font = new Font("Courier", Font.PLAIN, 12);
        chart1.setFont("titleFont", font);
        chart1.setFont("legendFont", font);
        chart1.setLegendOn(true);
        chart1.setLegendPosition(3);
        double rangeUpper = 0.0D;
        double rangeLower = 0.0D;
        // The arrays are sized from the color and label lists, while the loop runs over
        // arrayTimes, so those lists must hold at least one entry per series.
        Color colors[] = new Color[arrayColors.size()];
        String legendLabels[] = new String[arrayLegendLabels.size()];
        for(int i = 0; i < arrayTimes.size(); i++)
        {
            colors[i] = (Color)arrayColors.get(i);
            legendLabels[i] = (String)arrayLegendLabels.get(i);
            // value and time are parallel arrays of one series; time_plots takes its length from
            // the times.
            Object value[] = (Object[])arrayValues.get(i);
            Object time[] = (Object[])arrayTimes.get(i);
            String time_plots[] = new String[time.length];
            double value_temp = 0.0D;
            double startValue = 0.0D;
            double maxValue = 0.0D;
            double minValue = 0.0D;
            int j = 0;
            for(; j < value.length; j++)
            {
                value_temp = ((Number)value[j]).doubleValue();
                String time_tmp = time[j].toString();
                // The first sample seeds start, max and min, so the later comparisons have a base.
                if(j == 0)
                {
                    startValue = value_temp;
                    maxValue = value_temp;
                    minValue = value_temp;
                }
                if(maxValue < value_temp)
                    maxValue = value_temp;
                if(minValue > value_temp)
                    minValue = value_temp;
                // Each point is "time|percent", with percent = (value - start) / start * 100; for
                // a start of 20 and a value of 25 that gives 25.0.
                time_plots[j] = (time[j] + "|").concat(String.valueOf((value_temp - startValue) / startValue * 100D));
            }

            // The time window is set once, from the first and last time of series 0; the other
            // series are drawn against that window.
            if(i == 0)
            {
            	LOGGER.debug("LowerTime:"+ time[0].toString() +";UpperTime:"+ time[time.length - 1].toString());
                chart1.setLowerTime(time[0].toString());
                chart1.setUpperTime(time[time.length - 1].toString());
                duration = 86400;
                chart1.setTimeScale(duration);
                chart1.setLabelAngle("OBDENIX", 270);
            }
            chart1.setTimePlots(i, time_plots);
            // Series 0 seeds the overall range, and later series can only widen it.
            if(i == 0)
            {
                // The range ends use the same percent formula, applied to the series max and min.
                rangeUpper = (maxValue - startValue) / startValue * 100D;
                rangeLower = (minValue - startValue) / startValue * 100D;
            }
            if(rangeUpper < (maxValue - startValue) / startValue * 100D)
                rangeUpper = (maxValue - startValue) / startValue * 100D;
            if(rangeLower > (minValue - startValue) / startValue * 100D)
                rangeLower = (minValue - startValue) / startValue * 100D;
        }

        // The upper end is clamped to at least 0 and the lower end to at most 0, so zero always
        // lies on the axis. Changes from +12% down to -3% give 12 and -3; a series whose lowest
        // change is 0 or above gives a lower end of 0.
        if(rangeUpper > 0.0D)
            chart1.setRange(0, rangeUpper);
        else
            chart1.setRange(0, 0.0D);
        if(rangeLower < 0.0D)
            chart1.setLowerRange(0, rangeLower);
        else
            chart1.setLowerRange(0, 0.0D);
        // Colors and labels are applied once, after every series is in place.
        chart1.setSampleColors(colors);
        chart1.setLegendLabels(legendLabels);
        chart1.setAutoLabelSpacingOn(true);
        try
        {
            // Renders at the requested size, then writes a JPEG. Any exception, including one from
            // opening the file, is printed and reported as 1.
            Image image = chart1.getImage(width, height);
            FileOutputStream out = new FileOutputStream(filename);
            try
            {
                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
                // The chart image is redrawn onto an RGB image because the JPEG encoder takes a
                // BufferedImage.
                BufferedImage tag = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                tag.getGraphics().drawImage(image, 0, 0, width, height, null);
                encoder.encode(tag);
                image.flush();
                out.flush();
            }
            finally
            {
                // Closing in finally releases the file even when encoding throws.
                out.close();
            }
            return 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Same flow as saveCompChart, but it plots the raw values and pads the axis around them
     * instead of anchoring it at zero.
     */
    public int saveQuoteChart(String filename, int width_in, int height_in)
    {
        int duration = 0;
        TimeLineChart chart1 = new TimeLineChart();
        width = width_in;
        height = height_in;
        chart1.setSeriesCount(arrayTimes.size());
        chart1.setAutoTimeLabelsOn(true);
        chart1.setTimeFormatInput("yyyy-MM-dd");
        chart1.setTimeFormatOut("yyyy-MM-dd");
        chart1.setAutoLabelSpacingOn(true);
        chart1.setValueLinesOn(true);
        chart1.setValueLabelStyle(5);
        chart1.setValueLinesColor(Color.gray);
        chart1.setDefaultGridLinesOn(false);
        chart1.setLineWidth(-1, 2);
        chart1.setConnectedLinesOn(-1, true);
        chart1.setChartBackground(backGroundColor);
        chart1.setTitleOn(true);
        chart1.setTitle(title);
        Font font = new Font("Courier", Font.PLAIN, 12);
        chart1.setFont("titleFont", font);
        chart1.setFont("legendFont", font);
        chart1.setLegendOn(true);
        chart1.setLegendPosition(3);
        double rangeUpper = 0.0D;
        double rangeLower = 0.0D;
        Color colors[] = new Color[arrayColors.size()];
        String legendLabels[] = new String[arrayLegendLabels.size()];
        for(int i = 0; i < arrayTimes.size(); i++)
        {
            colors[i] = (Color)arrayColors.get(i);
            legendLabels[i] = (String)arrayLegendLabels.get(i);
            Object value[] = (Object[])arrayValues.get(i);
            Object time[] = (Object[])arrayTimes.get(i);
            String time_plots[] = new String[time.length];
            double value_temp = 0.0D;
            double startValue = 0.0D;
            double maxValue = 0.0D;
            double minValue = 0.0D;
            int j = 0;
            for(; j < value.length; j++)
            {
                value_temp = ((Number)value[j]).doubleValue();
                String time_tmp = time[j].toString();
                if(j == 0)
                {
                    startValue = value_temp;
                    maxValue = value_temp;
                    minValue = value_temp;
                }
                if(maxValue < value_temp)
                    maxValue = value_temp;
                if(minValue > value_temp)
                    minValue = value_temp;
                // Each point is "time|value" with the raw number, so the axis is in the data's own
                // units.
                time_plots[j] = (time[j] + "|").concat(String.valueOf(value_temp));
            }

            if(i == 0)
            {
                chart1.setLowerTime(time[0].toString());
                chart1.setUpperTime(time[time.length - 1].toString());
                duration = 86400;
                chart1.setTimeScale(duration);
                chart1.setLabelAngle("OBDENIX", 270);
            }
            chart1.setTimePlots(i, time_plots);
            if(i == 0)
            {
                // Series 0 seeds the range with its raw max and min; later series widen it.
                rangeUpper = maxValue;
                rangeLower = minValue;
            }
            if(rangeUpper < maxValue)
                rangeUpper = maxValue;
            if(rangeLower > minValue)
                rangeLower = minValue;
        }

        // This local height is the value span and hides the height field, which is why the image
        // size below uses this.height.
        double height = rangeUpper - rangeLower;
        // Pads the axis by 10% of the span on each side: values from 8 to 12 give a span of 4 and
        // an axis from 7.6 to 12.4. Equal max and min give a span of 0 and no padding.
        chart1.setRange(0, rangeUpper+ height * 0.1D);
        chart1.setLowerRange(0, rangeLower-height * 0.1D);
        chart1.setSampleColors(colors);
        chart1.setLegendLabels(legendLabels);
        chart1.setAutoLabelSpacingOn(true);
        try
        {
            Image image = chart1.getImage(width, this.height);
            FileOutputStream out = new FileOutputStream(filename);
            try
            {
                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
                BufferedImage tag = new BufferedImage(width, this.height, BufferedImage.TYPE_INT_RGB);
                tag.getGraphics().drawImage(image, 0, 0, width, this.height, null);
                encoder.encode(tag);
                image.flush();
                out.flush();
            }
            finally
            {
                out.close();
            }
            return 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Picks the save method by type code; 2 or any other unknown code returns -1 without drawing
     * anything.
     */
    public int saveAsFile(String filename, int width_in, int height_in, int type)
    {
        if(type == PERCENT_CHANGE_COMPARE_CHART)
            return saveCompChart(filename, width_in, height_in);
        if(type == QUOTE_TREND_CHART)
            return saveQuoteChart(filename, width_in, height_in);
        if(type == INVEST_QUOTE_CHART)
            return saveInvChart(filename, width_in, height_in);
        else
            return -1;
    }

    /**
     * Series 0 to 3 are the up, down, pin and report markers, drawn as images without lines. Price
     * series start at index 4, and so do their colors.
     */
    public int saveInvChart(String filename, int width_in, int height_in)
    {
        TimeLineChart chart1 = new TimeLineChart();
        width = width_in;
        height = height_in;
        chart1.setSeriesCount(4 + arrayTimes.size());
        chart1.setAutoTimeLabelsOn(true);
        chart1.setTimeFormatInput("yyyy-MM-dd");
        // Output labels use a two-digit year, unlike the other charts, while the input must still
        // be four-digit yyyy-MM-dd.
        chart1.setTimeFormatOut("yy-MM-dd");
        chart1.setAutoLabelSpacingOn(true);
        chart1.setValueLinesOn(true);
        chart1.setValueLabelStyle(5);
        chart1.setRangeDecimalCount(0, 2);
        chart1.setValueLinesColor(new Color(108, 108, 108));
        chart1.setDefaultGridLinesOn(false);
        chart1.setLineWidth(-1, 2);
        chart1.setConnectedLinesOn(-1, true);
        chart1.setChartBackground(backGroundColor);
        chart1.setBackground(Color.WHITE);
        chart1.setTitleOn(true);
        chart1.setTitle(title);
        Font font = new Font("Courier", Font.PLAIN, 12);
        chart1.setFont("titleFont", font);
        chart1.setFont("legendFont", font);
        chart1.setLegendOn(true);
        chart1.setLegendPosition(3);
        double rangeUpper = 0.0D;
        double rangeLower = 0.0D;
        // Slots 0 to 3 are left null; only the price series, from index 4, get colors.
        Color colors[] = new Color[4 + arrayTimes.size()];
        // Only the four marker series get legend labels, so the price series have none in the
        // legend.
        String legendLabels[] = new String[4];
        // Each marker image is loaded from its configured path and registered under a key that the
        // highlight and legend calls below refer to.
        Image img = chart1.loadImage(imgPathUp);
        chart1.addImage("up", img);
        legendLabels[0] = "\u63A8\u8350\u4E70\u5165";
        img = chart1.loadImage(imgPathDown);
        chart1.addImage("down", img);
        legendLabels[1] = "\u63A8\u8350\u5356\u51FA";
        img = chart1.loadImage(imgPathPin);
        chart1.addImage("pin", img);
        legendLabels[2] = "\u63A8\u8350\u6301\u6709";
        img = chart1.loadImage(imgPathReport);
        chart1.addImage("report", img);
        legendLabels[3] = "\u76F8\u5173\u62A5\u544A";
        chart1.setLegendLabels(legendLabels);
        // Each of series 0 to 3 shows its registered image at its samples and in the legend, with
        // connecting lines turned off.
        chart1.setSampleHighlightOn(0, true);
        chart1.setSampleHighlightImage(0, -1, "up");
        chart1.setSeriesLineOn(0, false);
        chart1.setLegendImage(0, "up");
        chart1.setSampleHighlightOn(1, true);
        chart1.setSampleHighlightImage(1, -1, "down");
        chart1.setSeriesLineOn(1, false);
        chart1.setLegendImage(1, "down");
        chart1.setSampleHighlightOn(2, true);
        chart1.setSampleHighlightImage(2, -1, "pin");
        chart1.setSeriesLineOn(2, false);
        chart1.setLegendImage(2, "pin");
        chart1.setSampleHighlightOn(3, true);
        chart1.setSampleHighlightImage(3, -1, "report");
        chart1.setSeriesLineOn(3, false);
        chart1.setLegendImage(3, "report");
        chart1.setLegendPosition(3);
        // Marker positions are recomputed for every price series, and series 0 to 3 are replaced
        // on each pass. With several price series, the markers therefore end up on the values of
        // the last one.
        for(int i = 0; i < arrayTimes.size(); i++)
        {
            colors[4 + i] = (Color)arrayColors.get(i);
            Object value[] = (Object[])arrayValues.get(i);
            Object time[] = (Object[])arrayTimes.get(i);
            String time_plots[] = new String[time.length];
            // Marker arrays are sized by their date lists; dates with no sample on or after them
            // leave null entries.
            String time_plots_up[] = new String[arrayUp.size()];
            String time_plots_down[] = new String[arrayDown.size()];
            String time_plots_pin[] = new String[arrayPin.size()];
            String time_plots_report[] = new String[arrayReport.size()];
            double value_temp = 0.0D;
            double startValue = 0.0D;
            double maxValue = 0.0D;
            double minValue = 0.0D;
            // Each marker list is walked with a cursor (the pos variable) and the date it is
            // waiting for. The date is set to "" once the list is used up, which stops further
            // matching.
            String time_up = "";
            String time_down = "";
            String time_pin = "";
            String time_report = "";
            int time_up_pos = 0;
            int time_down_pos = 0;
            int time_pin_pos = 0;
            int time_report_pos = 0;
            // Seeds each pending date with the first entry of its list, if the list has one.
            if(arrayUp.size() > 0)
                time_up = (String)arrayUp.get(0);
            if(arrayDown.size() > 0)
                time_down = (String)arrayDown.get(0);
            if(arrayPin.size() > 0)
                time_pin = (String)arrayPin.get(0);
            if(arrayReport.size() > 0)
                time_report = (String)arrayReport.get(0);
            for(int j = 0; j < value.length; j++)
            {
                value_temp = ((Number)value[j]).doubleValue();
                String time_tmp = time[j].toString();
                if(j == 0)
                {
                    startValue = value_temp;
                    maxValue = value_temp;
                    minValue = value_temp;
                }
                if(maxValue < value_temp)
                    maxValue = value_temp;
                if(minValue > value_temp)
                    minValue = value_temp;
                time_plots[j] = (time[j] + "|").concat(String.valueOf(value_temp));
                // A marker lands on the first sample whose time is on or after its date and takes
                // that sample's value. Text order works as date order because both sides are
                // yyyy-MM-dd. Only one marker per list is placed per sample: dates on day 3 and
                // day 4, with samples on days 2, 5 and 6, land on days 5 and 6.
                if(time_up != "" && time_up.compareTo(time_tmp) <= 0)
                {
                    time_plots_up[time_up_pos] = (time[j] + "|").concat(String.valueOf(value_temp));
                    time_up_pos++;
                    if(time_up_pos >= arrayUp.size())
                    {
                        time_up = "";
                    } else
                    {
                        time_up = (String)arrayUp.get(time_up_pos);
                    }
                }
                if(time_down != "" && time_down.compareTo(time_tmp) <= 0)
                {
                    time_plots_down[time_down_pos] = (time[j] + "|").concat(String.valueOf(value_temp));
                    time_down_pos++;
                    if(time_down_pos >= arrayDown.size())
                    {
                        time_down = "";
                    } else
                    {
                        time_down = (String)arrayDown.get(time_down_pos);
                    }
                }
                if(time_pin != "" && time_pin.compareTo(time_tmp) <= 0)
                {
                    time_plots_pin[time_pin_pos] = (time[j] + "|").concat(String.valueOf(value_temp));
                    time_pin_pos++;
                    if(time_pin_pos >= arrayPin.size())
                    {
                        time_pin = "";
                    } else
                    {
                        time_pin = (String)arrayPin.get(time_pin_pos);
                    }
                }
                if(time_report != "" && time_report.compareTo(time_tmp) <= 0)
                {
                    // s is normally the pending date itself, read again by cursor for the
                    // duplicate check.
                    String s = (String)arrayReport.get(time_report_pos);
                    if(IsReportExist(arrayUp, s) || IsReportExist(arrayDown, s) || IsReportExist(arrayPin, s))
                        time_plots_report[time_report_pos] = (time[j] + "|").concat(String.valueOf(Double.NaN));
                    else
                        time_plots_report[time_report_pos] = (time[j] + "|").concat(String.valueOf(value_temp));
                    // reports already marked as up/down/pin are hidden with NaN
                    for(time_report_pos++; time_report_pos < arrayReport.size();)
                    {
                        // Later reports that duplicate another marker are consumed at once with
                        // this same sample time, whatever their own dates, so the cursor moves on
                        // to the next report that needs a real position.
                        s = (String)arrayReport.get(time_report_pos);
                        if(IsReportExist(arrayUp, s) || IsReportExist(arrayDown, s) || IsReportExist(arrayPin, s))
                        {
                            time_plots_report[time_report_pos] = (time[j] + "|").concat(String.valueOf(Double.NaN));
                            time_report_pos++;
                        } else
                        {
                            // This report becomes the pending date and is matched from the next
                            // sample onward.
                            time_report = (String)arrayReport.get(time_report_pos);
                            break;
                        }
                    }

                    // Once every report is used, clearing the pending date stops further report
                    // placement.
                    if(time_report_pos >= arrayReport.size())
                        time_report = "";
                }
            }

            // As in the other charts, the time window comes only from the first price series.
            if(i == 0)
            {
                chart1.setLowerTime(time[0].toString());
                chart1.setUpperTime(time[time.length - 1].toString());
                int duration = 86400;
                chart1.setTimeScale(duration);
                chart1.setLabelAngle("OBDENIX", 270);
            }
            // Price series i goes to chart series 4 + i, after the four marker series.
            chart1.setTimePlots(4 + i, time_plots);
            chart1.setTimePlots(0, time_plots_up);
            chart1.setTimePlots(1, time_plots_down);
            chart1.setTimePlots(2, time_plots_pin);
            chart1.setTimePlots(3, time_plots_report);
            if(i == 0)
            {
                rangeUpper = maxValue;
                rangeLower = minValue;
            }
            if(rangeUpper < maxValue)
                rangeUpper = maxValue;
            if(rangeLower > minValue)
                rangeLower = minValue;
        }

        // Value span; as in saveQuoteChart, the local hides the height field.
        double height = rangeUpper - rangeLower;
        chart1.setLowerRelativeRange(1.0D);
        // Same 10% padding as saveQuoteChart, rounded outward to whole numbers: 8 to 12 gives 7.6
        // and 12.4, then 7 and 13.
        chart1.setRange(0, Math.ceil(rangeUpper + height * 0.1D));
        chart1.setLowerRange(0, Math.floor(rangeLower - height * 0.1D));
        chart1.setSampleColors(colors);
        chart1.setAutoLabelSpacingOn(true);
        try
        {
            Image image = chart1.getImage(width, this.height);
            FileOutputStream out = new FileOutputStream(filename);
            try
            {
                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
                BufferedImage tag = new BufferedImage(width, this.height, BufferedImage.TYPE_INT_RGB);
                tag.getGraphics().drawImage(image, 0, 0, width, this.height, null);
                encoder.encode(tag);
                image.flush();
                out.flush();
            }
            finally
            {
                out.close();
            }
            return 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Linear search of list for time. It matches the same reference, which includes both being
     * null, or equal text.
     */
    private boolean IsReportExist(ArrayList list, String time)
    {
        for(int i = 0; i < list.size(); i++)
        {
            String s = (String)list.get(i);
            if(s == time || (s != null && s.equals(time)))
                return true;
        }

        return false;
    }

}
