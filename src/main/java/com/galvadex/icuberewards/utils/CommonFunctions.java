package com.galvadex.icuberewards.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Small static helpers shared by the screens and the database classes.
 */
public class CommonFunctions {

	/**
	 * Returns the entries of the array that are not null, in their order; the array given is left
	 * as it is.
	 */
	public static String[] clean_stringArray(String[] array) {
		List<String> list = new ArrayList<String>();
		for (String value : array) {
			if (value != null)
				list.add(value);
		}
		return list.toArray(new String[list.size()]);
	}
}
