package com.belnonex.iflow.server.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Computes when a business timer expires. The expression is a list of steps "OP(arg);", applied
 * in order to a time that starts at the given start time:
 * <ul>
 * <li>RD(n), RM(n): n calendar days, months later (n may be negative);</li>
 * <li>DY(n), DM(n): day n of the year, of the month;</li>
 * <li>WD(n): day of week n (1 = Sunday) of the same week; WN(n): the next day of week n after
 * the current day;</li>
 * <li>BD(n): n business days later (from the next business time);</li>
 * <li>BM(n): the n-th business day of the month (negative: counted from its end);</li>
 * <li>BT(h[:m[:s]]): that much business time later (0: the next business time);</li>
 * <li>AT(h[:m[:s]]): at that time of the day; OT(h), CT(h): h hours after the opening, before
 * (negative h) the closing of the business day (the next one when the day is not one);</li>
 * <li>UC(name): use the calendar of that name from here on.</li>
 * </ul>
 * A calendar (&lt;dir&gt;/&lt;name&gt;.properties, dir by default &lt;TWFServerRoot&gt;/calendar) gives the
 * time zone, the work days, the business hours and the holidays; without the file the default
 * calendar (DefaultBusinessCalendar.properties) applies.
 */
public class BusinessCalendar
{
	private static DebugLog dLog = new DebugLog("BusinessCalendar");

	private TimeZone zone;
	private Set workDays = new HashSet();
	private int openMinutes;
	private int closeMinutes;
	private Set holidays = new HashSet();

	private BusinessCalendar(Properties p) throws ServerOperationFailed
	{
		try
		{
			zone = TimeZone.getTimeZone(p.getProperty("timeZone", TimeZone.getDefault().getID()).trim());
			StringTokenizer st = new StringTokenizer(p.getProperty("workDays", "2,3,4,5,6"), ", ");
			while (st.hasMoreTokens())
				workDays.add(Integer.valueOf(st.nextToken()));
			openMinutes = minutes(p.getProperty("openTime", "08:30"));
			closeMinutes = minutes(p.getProperty("closeTime", "18:00"));
			st = new StringTokenizer(p.getProperty("holidays", ""), ", ");
			while (st.hasMoreTokens())
				holidays.add(st.nextToken());
		}
		catch (RuntimeException e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e, "business calendar");
		}
	}

	private static int minutes(String hhmm)
	{
		int[] t = parseTime(hhmm);
		return t[0] * 60 + t[1];
	}

	/**
	 * The calendar of the name from the directory (null: the server's calendar directory), or
	 * the default calendar.
	 */
	public static BusinessCalendar getCalendar(String name, String dir) throws ServerOperationFailed
	{
		Properties p = new Properties();
		try
		{
			if (dir == null)
				dir = SystemEnvironment.calendarDir;
			File f = name == null || dir == null ? null : new File(dir, name + ".properties");
			InputStream in = f != null && f.isFile() ? new FileInputStream(f)
					: BusinessCalendar.class.getResourceAsStream("DefaultBusinessCalendar.properties");
			if (in != null)
			{
				try
				{
					p.load(in);
				}
				finally
				{
					in.close();
				}
			}
		}
		catch (Exception e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e, "business calendar " + name);
		}
		return new BusinessCalendar(p);
	}

	public static long computeTimerTime(long startTime, String expression, String calendarName) throws ServerOperationFailed
	{
		return computeTimerTime(startTime, expression, calendarName, null);
	}

	public static long computeTimerTime(long startTime, String expression, String calendarName, String calendarDir)
			throws ServerOperationFailed
	{
		BusinessCalendar bc = getCalendar(calendarName, calendarDir);
		Calendar c = new GregorianCalendar(bc.zone);
		c.setTimeInMillis(startTime);
		StringTokenizer st = new StringTokenizer(expression == null ? "" : expression, ";");
		while (st.hasMoreTokens())
		{
			String step = st.nextToken().trim();
			if (step.length() == 0)
				continue;
			int open = step.indexOf('(');
			int close = step.lastIndexOf(')');
			if (open < 2 || close < open)
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "business timer step " + step);
			String op = step.substring(0, open).trim().toUpperCase();
			String arg = step.substring(open + 1, close).trim();
			if (op.equals("UC"))
			{
				bc = getCalendar(arg, calendarDir);
				long t = c.getTimeInMillis();
				c = new GregorianCalendar(bc.zone);
				c.setTimeInMillis(t);
				continue;
			}
			bc.apply(c, op, arg);
		}
		if (DebugLog.TRACE_INF) dLog.prn("computeTimerTime(" + startTime + ", " + expression + ") = " + c.getTimeInMillis());
		return c.getTimeInMillis();
	}

	private void apply(Calendar c, String op, String arg) throws ServerOperationFailed
	{
		try
		{
			if (op.equals("RD"))
				c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(arg));
			else if (op.equals("RM"))
				c.add(Calendar.MONTH, Integer.parseInt(arg));
			else if (op.equals("DY"))
				c.set(Calendar.DAY_OF_YEAR, Integer.parseInt(arg));
			else if (op.equals("DM"))
				c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arg));
			else if (op.equals("WD"))
				c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(arg) - c.get(Calendar.DAY_OF_WEEK));
			else if (op.equals("WN"))
			{
				int wd = Integer.parseInt(arg);
				if (wd < Calendar.SUNDAY || wd > Calendar.SATURDAY)
					throw new NumberFormatException(arg);
				do
					c.add(Calendar.DAY_OF_MONTH, 1);
				while (c.get(Calendar.DAY_OF_WEEK) != wd);
			}
			else if (op.equals("BD"))
			{
				toBusinessTime(c);
				for (int n = Integer.parseInt(arg); n > 0; n--)
				{
					do
						c.add(Calendar.DAY_OF_MONTH, 1);
					while (!isBusinessDay(c));
				}
			}
			else if (op.equals("BM"))
				businessDayOfMonth(c, Integer.parseInt(arg));
			else if (op.equals("BT"))
				addBusinessTime(c, seconds(arg));
			else if (op.equals("AT"))
			{
				int[] t = parseTime(arg);
				setTime(c, t[0], t[1], t[2]);
			}
			else if (op.equals("OT") || op.equals("CT"))
			{
				while (!isBusinessDay(c))
					c.add(Calendar.DAY_OF_MONTH, 1);
				int base = op.equals("OT") ? openMinutes : closeMinutes;
				setTime(c, 0, 0, 0);
				c.add(Calendar.SECOND, base * 60 + (int) (Double.parseDouble(arg) * 3600));
			}
			else
				throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "business timer step " + op + "(" + arg + ")");
		}
		catch (NumberFormatException e)
		{
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e, "business timer step " + op + "(" + arg + ")");
		}
	}

	private boolean isBusinessDay(Calendar c)
	{
		String day = c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH));
		return workDays.contains(Integer.valueOf(c.get(Calendar.DAY_OF_WEEK))) && !holidays.contains(day);
	}

	private static String two(int n)
	{
		return n < 10 ? "0" + n : Integer.toString(n);
	}

	private static int minuteOfDay(Calendar c)
	{
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	private static void setTime(Calendar c, int h, int m, int s)
	{
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, s);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Moves the time into business hours: unchanged within them, else the next opening.
	 */
	private void toBusinessTime(Calendar c)
	{
		if (isBusinessDay(c) && minuteOfDay(c) >= openMinutes && minuteOfDay(c) < closeMinutes)
			return;
		if (isBusinessDay(c) && minuteOfDay(c) < openMinutes)
		{
			setTime(c, openMinutes / 60, openMinutes % 60, 0);
			return;
		}
		do
			c.add(Calendar.DAY_OF_MONTH, 1);
		while (!isBusinessDay(c));
		setTime(c, openMinutes / 60, openMinutes % 60, 0);
	}

	private void addBusinessTime(Calendar c, long seconds)
	{
		toBusinessTime(c);
		while (seconds > 0)
		{
			Calendar end = (Calendar) c.clone();
			setTime(end, closeMinutes / 60, closeMinutes % 60, 0);
			long left = (end.getTimeInMillis() - c.getTimeInMillis()) / 1000;
			if (seconds < left)
			{
				c.add(Calendar.SECOND, (int) seconds);
				return;
			}
			seconds -= left;
			c.setTimeInMillis(end.getTimeInMillis());
			toBusinessTime(c);
		}
	}

	private void businessDayOfMonth(Calendar c, int n)
	{
		int month = c.get(Calendar.MONTH);
		if (n > 0)
		{
			c.set(Calendar.DAY_OF_MONTH, 1);
			int count = isBusinessDay(c) ? 1 : 0;
			while (count < n && c.get(Calendar.MONTH) == month)
			{
				c.add(Calendar.DAY_OF_MONTH, 1);
				if (isBusinessDay(c))
					count++;
			}
		}
		else if (n < 0)
		{
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			int count = isBusinessDay(c) ? -1 : 0;
			while (count > n && c.get(Calendar.MONTH) == month)
			{
				c.add(Calendar.DAY_OF_MONTH, -1);
				if (isBusinessDay(c))
					count--;
			}
		}
	}

	private static long seconds(String hms)
	{
		String s = hms.trim();
		boolean neg = s.startsWith("-");
		int[] t = parseTime(neg ? s.substring(1) : s);
		long v = t[0] * 3600L + t[1] * 60L + t[2];
		return neg ? -v : v;
	}

	private static int[] parseTime(String hms)
	{
		int[] t = new int[3];
		StringTokenizer st = new StringTokenizer(hms.trim(), ":");
		for (int i = 0; i < 3 && st.hasMoreTokens(); i++)
			t[i] = Integer.parseInt(st.nextToken().trim());
		return t;
	}
}
