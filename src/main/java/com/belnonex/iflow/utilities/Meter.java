package com.belnonex.iflow.utilities;

import java.awt.Color;

import javax.swing.JApplet;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.ValueDataset;

/**
 * This class is used for to draw the Meter
 * 
 * 
 */
public class Meter extends JApplet
{

	/**
	 * Containts the init method for the drawing the Meter
	 */
	public void init()
	{

		// Getting Meter configuartion from the applet parameters
		String min = getParameter("MinValue");

		// Each parameter must be present and numeric: a missing one makes getDouble throw
		// NullPointerException, and a non-numeric one throws NumberFormatException.
		String max = getParameter("MaxValue");

		String actual = getParameter("ActualValue");

		String warning = getParameter("InitialTHold");

		String critical = getParameter("CriticalValue");

		String units = getParameter("Units");

		// "InitialTHold" is passed as normal and "CriticalValue" as warning.
		createChart (getDouble(actual), getDouble(min), getDouble(max), 
				getDouble(warning), getDouble(critical), units);
	}

	/**
	 * This method for the converting String value to double
	 * 
	 * @param strVal
	 * 
	 * @return double
	 */
	private double getDouble(String strVal)
	{
		return (new Double(strVal)).doubleValue();
	}

	/**
	 * This ,method will draw the meter
	 * 
	 * @param actual the performance evaluation's actual value
	 * @param min the performance evaluation's min value
	 * @param max the performance evaluation's max value
	 * @param normal the performance evaluation's inital threshold value
	 * @param warning the performance evaluation's critical value
	 * @param units the system measuring unit
	 * 
	 * @return JFreeChart This method will return the drawn meter as JFreeChart object
	 */
	private static JFreeChart drawChart(double actual, double min, double max,
			double normal, double warning, String units)
	{
		// Assumes min <= normal <= warning <= max. For example, 0, 60, 80, 100 give the bands
		// normal 0-60, warning 60-80 and critical 80-100.
		ValueDataset dataset = new DefaultValueDataset(new Double(actual));
		MeterPlot plot = new MeterPlot(dataset);
		plot.setRange(new Range(min, max));
		plot.setNormalRange(new Range(min, normal));
		plot.setWarningRange(new Range(normal, warning));
		plot.setCriticalRange(new Range(warning, max));
		plot.setUnits(units);
		
		// A value above max gets a red needle, and the units label is replaced by the overflow
		// notice.
		if ( actual > max ) 
		{
			plot.setNeedlePaint(Color.red);
			plot.setUnits("(Crossed Max Value)");
		}
		
		return new JFreeChart(plot);
	}
	
	/**
	 * This ,method will draw the meter when the warning is less than normal .
	 * 
	 * @param actual the performance evaluation's actual value
	 * @param min the performance evaluation's min value
	 * @param max the performance evaluation's max value
	 * @param normal the performance evaluation's inital threshold value
	 * @param warning the performance evaluation's critical value
	 * @param units the system measuring unit
	 * 
	 * @return JFreeChart This method will return the drawn meter as JFreeChart object
	 */
	private static JFreeChart drawInvertChart(double actual, double min, double max,
			double normal, double warning, String units)
	{
		// Used for lower-is-worse measures. For example, min 0, warning 20, normal 50, max 100
		// give critical 0-20, warning 20-50 and normal 50-100. On overflow only the label changes;
		// the needle colour stays.
		ValueDataset dataset = new DefaultValueDataset(new Double(actual));
		MeterPlot plot = new MeterPlot(dataset);
		plot.setRange(new Range(min, max));
		plot.setNormalRange(new Range( normal, max));
		plot.setWarningRange(new Range(warning, normal));
		plot.setCriticalRange(new Range( min, warning));
		plot.setUnits(units);
		
		if ( actual > max ) 
		{
			plot.setUnits("(Crossed Max Value)");
		}
		
		return new JFreeChart(plot);
	}

	/**
	 * This method will draw the Metere and create the Chart and adding the meter Panel.
	 * 
	 * @param actual the performance evaluation's actual value
	 * @param min the performance evaluation's min value
	 * @param max the performance evaluation's max value
	 * @param normal the performance evaluation's inital threshold value
	 * @param warning the performance evaluation's critical value
	 * @param units the system measuring unit
	 */
	public void createChart(double actual, double min, double max,
			double normal, double warning, String units)
	{
		ChartPanel chartPanel = null;
		// The inverted layout is chosen only when the critical threshold is below the initial one;
		// equal values use the normal layout.
		if ( warning < normal )
		{
			chartPanel = new ChartPanel(drawInvertChart(actual, min, max,
					normal, warning, units));
		}
		else
		{
			chartPanel = new ChartPanel(drawChart(actual, min, max,
					normal, warning, units));
		}
		// Saving from the chart panel then keeps the file name as typed, without adding ".png".
		chartPanel.setEnforceFileExtensions(false);
		getContentPane().add(chartPanel);
		setVisible(true);
	}

}
