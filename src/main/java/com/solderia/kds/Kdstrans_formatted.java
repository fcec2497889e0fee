package com.solderia.kds;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A Kdstrans with its times as the text stored in the POSTRANS table.
 */
public class Kdstrans_formatted {
	public Kdstrans trans;

	public String tmorderToStr() {
		return toStr(trans.tmorder);
	}

	public String tmstoreorderToStr() {
		return toStr(trans.tmstoreorder);
	}

	// an unset time gives an empty text
	private static String toStr(Timestamp time) {
		if (time == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
	}
}
