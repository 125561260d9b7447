/*
 * Maps the os.arch value from commons-lang SystemUtils onto the Architecture enum and derives
 * 64-bit status; unrecognised values give null.
 */
package com.elnoto.libraries.utils;

import org.apache.commons.lang3.SystemUtils;

public class PlatformUtils {
	static public enum Architecture {

		PPC("ppc"),
		ARM("arm"),
		X86("x86"),
		X64("amd64");

		private String name;

		private Architecture(String name) { this.name = name; }

		public String getName() {
			return name;
		}
	}

	private String os;
	private String arch;

	public static Architecture getArchitecture() {
		// Names match exactly, case included, so "aarch64" or "ppc64" fall to default.
		switch (SystemUtils.OS_ARCH) {
			case "ppc":
				return Architecture.PPC;
			case "arm":
				return Architecture.ARM;
			case "x86":
			case "i386":
			case "i486":
			case "i586":
			case "i686":
				return Architecture.X86;
			case "x86_64":
			case "amd64":
				return Architecture.X64;
			default:
				return null;
		}
	}

	public static Boolean is64Bit() {
		Architecture architecture = getArchitecture();
		// unknown architecture
		if (architecture == null) {
			return null;
		}
		switch (architecture) {
			case X64:
				return true;
			case X86:
				return false;
			default:
				return null;
		}
	}
 }
