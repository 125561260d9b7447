package com.elnoto.libraries.utils;

import com.rits.cloning.Cloner;
import com.elnoto.libraries.config.BasicConfig;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.log4j.Logger;

public class GeneralUtils {

	private static Logger log = Logger.getLogger(GeneralUtils.class.getName());
	/**
	 * Binary multiples, each 1024 times the one before, so BYTES_IN_MEBI is 1,048,576 and
	 * BYTES_IN_GIBI is 1,073,741,824.
	 */
	public static final BigDecimal BYTES_IN_KIBI = new BigDecimal("1024");
	public static final BigDecimal BYTES_IN_MEBI = BYTES_IN_KIBI.multiply(BYTES_IN_KIBI);
	public static final BigDecimal BYTES_IN_GIBI = BYTES_IN_MEBI.multiply(BYTES_IN_KIBI);
	public static final BigDecimal BYTES_IN_TEBI = BYTES_IN_GIBI.multiply(BYTES_IN_KIBI);
	public static final BigDecimal BYTES_IN_PEBI = BYTES_IN_TEBI.multiply(BYTES_IN_KIBI);

	/**
	 * Decimal multiples, each 1000 times the one before, so BYTES_IN_MEGA is 1,000,000.
	 */
	public static final BigDecimal BYTES_IN_KILO = new BigDecimal("1000");
	public static final BigDecimal BYTES_IN_MEGA = BYTES_IN_KILO.multiply(BYTES_IN_KILO);
	public static final BigDecimal BYTES_IN_GIGA = BYTES_IN_MEGA.multiply(BYTES_IN_KILO);
	public static final BigDecimal BYTES_IN_TERA = BYTES_IN_GIGA.multiply(BYTES_IN_KILO);
	public static final BigDecimal BYTES_IN_PETA = BYTES_IN_TERA.multiply(BYTES_IN_KILO);

	/**
	 * The init* helpers return the argument itself when it is not null, so callers must use the
	 * return value, not the variable they passed.
	 */
	public static <T> List<T> initList(List<T> list) {
		if (list == null) {
			return new ArrayList<T>();
		}
		return list;
	}

	public static <T> Set<T> initSet(Set<T> set) {
		if (set == null) {
			return new HashSet<T>();
		}
		return set;
	}

	public static <T> SortedSet<T> initSortedSet(SortedSet<T> set) {
		if (set == null) {
			return new ConcurrentSkipListSet<T>();
		}
		return set;
	}

	public static <T, U> Map<T, U> initMap(Map<T, U> map) {
		if (map == null) {
			return new HashMap<T, U>();
		}
		return map;
	}
	
	public static <T> Collection<T> initCollection(Collection<T> list) {
		if (list == null) {
			return new ArrayList<T>();
		}
		return list;
	}

	/**
	 * clazz needs an accessible no-argument constructor. If instantiation throws, the error is
	 * logged and the null input is returned.
	 */
	public static <T> Collection<T> initCollection(Collection<T> list, Class<? extends Collection> clazz) {
		if (list == null) {
			try {
				return clazz.newInstance();
			} catch (Exception e) {
				log.error("Exception instantiating new colletion", e);
			}
		}
		return list;
	}
	
	public static <T> Vector<T> initVector(Vector<T> list) {
		if (list == null) {
			return new Vector<T>();
		}
		return list;
	}

	/**
	 * Always wraps, even a non-null input. Only access through the returned wrapper is
	 * synchronized, not access through the original reference.
	 */
	public static <T> Collection<T> initSynchronizedCollection(Collection<T> list) {
		if (list == null) {
			return Collections.synchronizedCollection(new ArrayList<T>());
		}
		return Collections.synchronizedCollection(list);
	}

	/**
	 * Matching ignores case and uses substrings, and KB and KiB both mean 1024. For example, 2
	 * with "kb" gives 2048. An unrecognised unit returns size unchanged, and a null unit throws on
	 * toUpperCase.
	 */
	public static BigDecimal convertByteUnit(BigDecimal size, String unit) {
		unit = unit.toUpperCase();
		if (unit.equals("B")) {
			// it is already in Bytes, don't need to convert
		} else if (unit.contains("KB") || unit.contains("KIB")) {
			size = BYTES_IN_KIBI.multiply(size);
		} else if (unit.contains("MB") || unit.contains("MIB")) {
			size = BYTES_IN_MEBI.multiply(size);
		} else if (unit.contains("GB") || unit.contains("GIB")) {
			size = BYTES_IN_GIBI.multiply(size);
		} else if (unit.contains("TB") || unit.contains("TIB")) {
			size = BYTES_IN_TEBI.multiply(size);
		} else if (unit.contains("PB") ||  unit.contains("PIB")) {
			size = BYTES_IN_PEBI.multiply(size);
		}
		return size;
	}

	/**
	 * Only the xB forms are matched here. 2 with "KB" gives 2000, but "KIB" contains no "KB" and
	 * is returned unchanged.
	 */
	public static BigDecimal convertByteUnitKilo1000(BigDecimal size, String unit) {
		unit = unit.toUpperCase();
		if (unit.equals("B")) {
			// it is already in Bytes, don't need to convert
		} else if (unit.contains("KB")) {
			size = BYTES_IN_KILO.multiply(size);
		} else if (unit.contains("MB")) {
			size = BYTES_IN_MEGA.multiply(size);
		} else if (unit.contains("GB")) {
			size = BYTES_IN_GIGA.multiply(size);
		} else if (unit.contains("TB")) {
			size = BYTES_IN_TERA.multiply(size);
		} else if (unit.contains("PB")) {
			size = BYTES_IN_PETA.multiply(size);
		}
		return size;
	}

	/**
	 * Emits fixed-size groups from the end backwards. "abcdef" with 2 gives "efcdab", and "abcde"
	 * with 2 gives "debc", because a leading partial group is dropped. lengthOfLetterGroup must be
	 * positive.
	 */
	public static String reverseString(String input, int lengthOfLetterGroup) {
		StringBuilder flippedStr = new StringBuilder();
		int end   = input.length();
		int begin = end - lengthOfLetterGroup;
		while (begin >= 0) {
			flippedStr.append(input, begin, end);
			begin -= lengthOfLetterGroup;
			end   -= lengthOfLetterGroup;
		}
		return flippedStr.toString();
	}
	/**
	 *
	 * Searches the array of passed Strings, starting at the given index, for a
	 * non-blank line containing the supplied keyword.
	 *
	 * @return index of the line the keyword was found on, or -1 if not found
	 */
	public static int isInNextLine(String[] lines, int index, String keyword) {
		// A null array yields -1. Blank or whitespace-only lines never match, even if the keyword
		// is whitespace.
		if (lines != null) {
			for (; index < lines.length; index++) {
				String line = lines[index];
				if ((line.trim().length() > 0) && line.contains(keyword)) {
					return index;
				}
			}
		}
		return -1;
	}


    static Random rand = new Random(System.currentTimeMillis());
    static Cloner cloner = new Cloner();

    // Returns a random integer value from min to max.
	public static int getRandomInt(int min, int max) {
		// Both bounds are inclusive, so (3, 5) returns 3, 4 or 5. max must not be below min.
		int randomNum = rand.nextInt((max - min) + 1) + min;
		return randomNum;
	}
	
	public static long getRandomLong(long min, long max) {
		// nextDouble is below 1, so the result runs from min up to, but normally not including,
		// max.
		long randomNum = min + (long)(rand.nextDouble()*(max - min));
		return randomNum;
	}
	
	/**
	 * Copies the whole object graph, so changes to the clone do not reach the original.
	 */
	public static<T> T getDeepClone(T object) {
		return cloner.deepClone(object);
	}

	/**
	 * An interrupt ends the wait early and is only logged. Callers get no exception.
	 */
	public static void msWait(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			log.error("", ex);
		}
	}

	/**
	 * Some Objects may have equals method overriden but still need to compare to null
	 * This method can be used to compare single Objects against null safetly
	 */
	public static boolean nullSafeEquals(Object object1, Object object2) {
		// Two nulls count as equal. With one null, the non-null object's equals is asked about
		// null.
		if (object1 != null) {
			return object1.equals(object2);
		} else if (object2 != null) {
			return object2.equals(object1);
		} else {
			return true;
		}
	}
	
	/**
	 * will return the passed integers num1 or num2 is returned based on if it has a bigger value ( if 
	 * values are equal num2 is returned). If one of the objects are not null that object will be returned. 
	 */
	public static Integer nullSafeReturnBiggerInt(Integer num1, Integer num2) {
		if (num1 == null && num2 == null) {
			return null;
		} else if (num1 == null && num2 != null) {
			return  num2;
		} else if (num2 == null && num1 != null) {
			return num1;
		} else if (num1 > num2){
			return num1;
		} else {
			return num2;
		}
	}
	
	/**
	* This method is used to trigger a OOM Exception in RA or CA .
	* Some times we need to test the behavior of product with OOM 
	* Memory is only used if a Memfile  exists within C:\
	*/
	 public static void triggerOOM() {
	        String path = null;
	        if (BasicConfig.isCA()) {
	            path = "C:\\CAkillmem.txt";
	        } else {
	            path = "C:\\RAkillmem.txt";
	        }
	        log.debug("Does kill mem exist? " + path + FileSystemUtils.FileExists(path));
	        // The test runs only when the marker file for this role (CA or RA) exists on C:.
	        if (FileSystemUtils.FileExists(path)) {
	            File f = new File(path);
	            // The marker is deleted before allocating, so each marker file triggers one run.
	            f.delete();
	            // Array size starts at 20 and grows fivefold on each of 19 passes, with a
	            // one-second pause between passes.
	            int iteratorValue = 20;
	            int outerIterator = 1;
	            log.debug("\n=================> OOM test started..\n");
	            for (; outerIterator < 20; outerIterator++){
	                log.debug("Iteration " + outerIterator + " Free Mem: " + Runtime.getRuntime().freeMemory());
	                int loop1 = 2, memoryFillIntVar[] = new int[iteratorValue];
	                do {
	                    memoryFillIntVar[loop1] = 0;
	                } while( --loop1 > 0 );
	                iteratorValue *= 5;
	                log.debug("\nRequired Memory for next loop: " + iteratorValue);
	                try {
	                    Thread.sleep(1000);
	                }
	                catch (InterruptedException e) {
	                }
	            }
	        }
	  }
}
