package com.elnoto.libraries.utils;

import com.google.common.collect.HashMultimap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

public class MathUtils {
	private static Logger log = Logger.getLogger(MathUtils.class.getName());

	public static HashMap<String, Double> averageOfAttributes(Collection<HashMap<String, Double>> individualItems) {
		HashMap<String, Double> valueTotals = new HashMap<String, Double>();

		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		for (HashMap<String, Double> item: individualItems) {
			for (String attribute: item.keySet()) {
				Double itemValue = item.get(attribute);
				Double current = valueTotals.get(attribute);
				if (current == null) current = new Double(0);
				Integer count = counts.get(attribute);
				if (count == null) count = 0;
				// A null or NaN value is replaced by the running mean so far. For example, a:2,
				// a:4, a:NaN adds 6/2 = 3, giving 9/3 = 3.
				if (itemValue == null || itemValue.isNaN()) {
					itemValue = current;
					if (count != 0) itemValue = itemValue / count;
				}
				valueTotals.put(attribute, current + itemValue);
				// Each attribute is counted only in the items that hold it, so one missing from some
				// items is divided by the count of the items that have it.
				counts.put(attribute, count + 1);
			}
		}

		for(String attribute: valueTotals.keySet()) {
			Double value = valueTotals.get(attribute);

			if (!(value == null) && !value.isNaN()) {
				valueTotals.put(attribute, (value/counts.get(attribute)));
			}
		}

		return valueTotals;
	}

	/**
	 * Calculates the average value per key of the objects in the multimap.
	 *
	 */
	 public static HashMap<String, Double> averageOfMultimap(HashMultimap<String, Double> multimap) {
		HashMap<String, Double> valueTotals = new HashMap<String, Double>();

		for (String key : multimap.keySet()) {
			Double sum = 0.0d;
			Set<Double> values = multimap.get(key);

			for (Double value : values) {
				sum = sum + value;
			}

			// Values per key form a Set, so duplicates collapse. For example, 5, 5, 7 is stored as
			// 5, 7 and averages 6.
			valueTotals.put(key, (sum / values.size()));
		}

		return valueTotals;
	}

	 /**
	  *
	  * returns the rate of change per second given two samples of values and the time difference between them.
	  *
	  * @param sample1 - oldest value of statistic being examined.
	  * @param sample2 - most recent value of statistic being examined.
	  * @param timeDiffMillisecond - time difference in milliseconds
	  *
	  * @return rate of change per second.
	  */
	public static double changePerSecond(double sample1, double sample2, double timeDiffMillisecond) {
		// For example, 100 to 400 over 1500 ms gives 200 per second. A zero time difference yields
		// Infinity or NaN, not an exception.
		return ((sample2 - sample1) / (timeDiffMillisecond / 1000));
	}

 }
