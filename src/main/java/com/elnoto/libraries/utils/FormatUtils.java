/*
 * Static helpers that normalise drive letters and backslash-prefixed paths, render throwables as
 * stack-trace text, and parse or cast strings leniently, returning null instead of throwing. The
 * numeric parsers trim their input through attemptTrim first. The methods keep no state between
 * calls.
 */
package com.elnoto.libraries.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elnoto.libraries.types.FilePath;
import com.elnoto.v2.libraries.utils.GsonUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class FormatUtils
{

	private static Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().disableHtmlEscaping().create();
	
	public static String formatPathToDriveLetter(String randomPath)
	{
		// Null and empty input return null here and never reach validateDriveLetter, which throws
		// for input it cannot normalise.
		if(randomPath != null && !randomPath.isEmpty())
		{
			return validateDriveLetter(randomPath);
		}
		return null;
	}
	
	/**
	 * A leading letter wins and everything after it is dropped, so "c:\data" gives "C:". A leading
	 * backslash keeps the path but strips one trailing backslash, so "\\srv\share\" gives
	 * "\\srv\share". Any other input throws.
	 */
	public static String validateDriveLetter(String driveLetter) throws FilePath.PathFormatException
	{
		//this shouldn't let in super weird characters but don't say i didn't warn you
		if(driveLetter != null && driveLetter.length() > 0 && Character.isAlphabetic(driveLetter.charAt(0)))
		{
			return Character.toUpperCase(driveLetter.charAt(0)) + ":";
		}
		else if(driveLetter.startsWith("\\"))
		{
			if(driveLetter.endsWith("\\")) return driveLetter.substring(0, driveLetter.length() - 1);
			else return driveLetter;
		}
		else throw new FilePath.PathFormatException("DriveLetter: '" + driveLetter + "' invalid");
	}
	
	public static String formatExceptionToString(Throwable ex)
	{
		if(ex != null)
		{
			return ExceptionUtils.getStackTrace(ex);
		}
		else
		{
			// With no exception given, the trace of a fresh RuntimeException still shows where
			// this was called from.
			return "Exception was Null: "  + ExceptionUtils.getStackTrace(new RuntimeException()); 
		}
	}
	
	public static String attemptTrim(String s)
	{
		if(s != null)
		{
			return s.trim();
		}else
		{
			return s;
		}
	}
	
	public static Integer parseInteger(String s)
	{
		return parseInteger(s,10);
	}
	
	public static Integer parseInteger(String s, int radix)
	{
		Integer retVal = null;
		s = attemptTrim(s);
		// Unparsable or null input yields null, for example " 42 " gives 42, "ff" with radix 16
		// gives 255, and "4.2" gives null.
		try {retVal = Integer.parseInt(s,radix);}catch(NumberFormatException|NullPointerException e){}
		return retVal;
	}
	
	public static Long parseLong(String s)
	{
		return parseLong(s,10);
	}
	
	public static Long parseLong(String s, int radix)
	{
		Long retVal = null;
		s = attemptTrim(s);
		try {retVal = Long.parseLong(s,radix);}catch(NumberFormatException|NullPointerException e){}
		return retVal;
	}
	
	public static Double parseDouble(String s)
	{
		Double retVal = null;
		s = attemptTrim(s);
		try {retVal = Double.parseDouble(s);}catch(NumberFormatException|NullPointerException e){}
		return retVal;
	}
	
	public static String castToString(Object o)
	{
		String result = null;
		if(o != null)
		{
			// A non-String object raises ClassCastException, which is swallowed, so the result
			// stays null.
			try{result = (String)o;}catch(Exception e){}
		}
		return result;
	}
	
	@Deprecated
	public static String toJson(Object o)
	{
		return GsonUtils.getBasicGson().toJson(o);
	}
	
	@Deprecated
	public static Gson getGson()
	{
		return GsonUtils.getBasicGson();
	}
}
