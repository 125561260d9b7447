/*
 * Plain holder for one alert record: public String fields and no methods, so any field never set
 * stays null.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

public class StorStacAlert {
	public String Name;
	public String SourceType;
	public String SourceName;
	public String Type;
	public String Severity;
	public String SetAt;
	public String AckAt;
	public String autoClear;
	public String emailSent;
	public String Description;
	public String Details;
}
