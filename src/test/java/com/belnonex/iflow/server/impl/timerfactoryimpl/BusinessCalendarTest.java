package com.belnonex.iflow.server.impl.timerfactoryimpl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

import org.junit.Test;

/**
 * Business timer expressions from Sunday 2004-02-01 08:30 (UTC-8), against the default calendar
 * (Monday to Friday, 08:30 to 18:00, America/Los_Angeles) and a calendar file with a holiday.
 */
public class BusinessCalendarTest
{
	private static long start()
	{
		Calendar cal = new GregorianCalendar(new SimpleTimeZone(-28800000, ""));
		cal.clear();
		cal.set(2004, 1, 1, 8, 30, 0);
		return cal.getTimeInMillis();
	}

	private static long at(String expr, String calendar, String dir) throws Exception
	{
		return BusinessCalendar.computeTimerTime(start(), expr, calendar, dir) / 1000;
	}

	@Test
	public void defaultCalendar() throws Exception
	{
		// six business hours: Monday 14:30
		assertEquals(1075761000L, at("BT(6:0:0);", "none", "/nonexistent"));
		// two business days, two hours before closing: Wednesday 16:00
		assertEquals(1075939200L, at("BD(2);CT(-2);", "none", "/nonexistent"));
		// the third business day of April (the clocks change on Sunday the 4th)
		assertEquals(1081179000L, at("RM(2);BM(3)", "none", "/nonexistent"));
		// the fourth Friday of April at 10:00
		assertEquals(1082739600L, at("RM(2);DM(1);RD(-1);WN(6);RD(21);AT(10);", "none", "/nonexistent"));
	}

	@Test
	public void holidayOfACalendarFile() throws Exception
	{
		File dir = Files.createTempDirectory("calendar").toFile();
		FileWriter w = new FileWriter(new File(dir, "Plant.properties"));
		w.write("timeZone=America/Los_Angeles\nworkDays=2,3,4,5,6\nopenTime=08:30\ncloseTime=18:00\nholidays=2004-02-02\n");
		w.close();
		// Monday is a holiday: six business hours end on Tuesday 14:30
		assertEquals(1075761000L + 86400, at("BT(6:0:0);", "Plant", dir.getPath()));
		// switching calendars within the expression
		assertEquals(1075761000L + 86400, at("UC(Plant);BT(6:0:0);", "none", dir.getPath()));
	}
}
