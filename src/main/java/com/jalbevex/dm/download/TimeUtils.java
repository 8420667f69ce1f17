package com.jalbevex.dm.download;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the list rows. toRelativeTime gives a day label, so two times of the same day
 * give the same text.
 */
public class TimeUtils {

	public final static Date toDate(Long time) {
		return new Date(time);
	}

	/**
	 * "今天" or "昨天" for those days, otherwise the date as yyyy-MM-dd.
	 */
	public final static String toRelativeTime(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		if (isSameDay(day, today)) {
			return "今天";
		}
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(day, today)) {
			return "昨天";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
