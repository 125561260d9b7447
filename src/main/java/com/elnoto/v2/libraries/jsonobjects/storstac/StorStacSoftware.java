/*
 * Holds one controller's software record, with current and install-file versions plus status, all
 * as nullable Strings.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

public class StorStacSoftware {
	public String Controller;
	public String CurrentOS;
	public String CurrentSW;
	public String CurrentBuild;
	public String InstallFileSW;
	public String InstallFileBuild;
	public String Status;
	public String Compatibility;
}
