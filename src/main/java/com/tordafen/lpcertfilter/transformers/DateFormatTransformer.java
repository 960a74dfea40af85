package com.tordafen.lpcertfilter.transformers;

import java.text.DateFormat;
import java.util.Date;

import org.simpleframework.xml.transform.Transform;

/**
 * Reads and writes dates with the given format. DateFormat is not thread-safe, hence the
 * synchronized methods.
 */
public class DateFormatTransformer implements Transform<Date> {

	private final DateFormat dateFormat;

	public DateFormatTransformer(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	@Override
	public synchronized Date read(String value) throws Exception {
		return dateFormat.parse(value);
	}

	@Override
	public synchronized String write(Date value) throws Exception {
		return dateFormat.format(value);
	}
}
