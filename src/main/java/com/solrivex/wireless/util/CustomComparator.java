/*
 * Orders strings by natural lexicographic order; LibSk.urlSk uses it to sort query parameters.
 */
package com.solrivex.wireless.util;

import java.util.Comparator;

class CustomComparator implements Comparator<String> {

	@Override
	public int compare(String str1, String str2) {
		return str1.compareTo(str2);
	}

}
