package com.raldevik.util.xmlaccess.intrinsics;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The parts of xs:dateTime values, taken as written in the value's own zone, and conversions
 * between such values and milliseconds since 1970.
 */
public final class DateTime {

	private static final DatatypeFactory factory;
	static {
		try {
			factory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private DateTime() {
	}

	/** The time as an xs:dateTime in UTC with milliseconds. */
	public static String getDateTime(long millis) {
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(millis);
		return factory.newXMLGregorianCalendar(calendar).toXMLFormat();
	}

	/** The milliseconds since 1970 of an xs:dateTime; one without a zone is in the local zone. */
	public static long getSystemTime(String dateTime) throws ParseException {
		return parse(dateTime).toGregorianCalendar().getTimeInMillis();
	}

	public static int getCentury(String dateTime) throws ParseException {
		return parse(dateTime).getYear() / 100;
	}

	public static int getYear(String dateTime) throws ParseException {
		return parse(dateTime).getYear();
	}

	public static int getMonth(String dateTime) throws ParseException {
		return parse(dateTime).getMonth();
	}

	public static int getDay(String dateTime) throws ParseException {
		return parse(dateTime).getDay();
	}

	public static int getHour(String dateTime) throws ParseException {
		return parse(dateTime).getHour();
	}

	public static int getMinutes(String dateTime) throws ParseException {
		return parse(dateTime).getMinute();
	}

	/** The seconds with their fraction. */
	public static double getSeconds(String dateTime) throws ParseException {
		XMLGregorianCalendar value = parse(dateTime);
		return value.getSecond() + ((value.getFractionalSecond() == null) ? 0 : value.getFractionalSecond().doubleValue());
	}

	/** 1 for Sunday to 7 for Saturday. */
	public static int getDayOfWeek(String dateTime) throws ParseException {
		return parse(dateTime).toGregorianCalendar().get(Calendar.DAY_OF_WEEK);
	}

	private static XMLGregorianCalendar parse(String dateTime) throws ParseException {
		try {
			XMLGregorianCalendar value = factory.newXMLGregorianCalendar(dateTime.trim());
			if (value.getXMLSchemaType() == DatatypeConstants.DATETIME)
				return value;
		} catch (RuntimeException e) {
			// not a dateTime
		}
		throw new ParseException("Not an xs:dateTime: " + dateTime, 0);
	}
}
