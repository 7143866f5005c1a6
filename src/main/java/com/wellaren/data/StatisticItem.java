/*
 * A label and its value, both kept as plain strings.
 */
package com.wellaren.data;

public final class StatisticItem {
	public String label;
	public String value;
}
