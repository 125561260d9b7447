package com.elnoto.libraries.types;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.elnoto.utils.ArrayUtils;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;
import org.apache.log4j.Logger;

/**
 * Represents a 6-byte MAC Address.
 *
 */
public final class MacAddress implements Comparable {
	
	private static Logger log = Logger.getLogger(MacAddress.class);
	
	public static final String DEFAULT_SEPARATOR = ":";
	/**
	 * Each match is one or two characters other than ':' or '-', so "a:b:c:d:e:f", mixed
	 * separators and "aabbccddeeff" all give six groups.
	 */
	public static final Pattern MAC_ADDRESS_REGEX = Pattern.compile("[^:-]{1,2}");
	
	private byte[] address;


	/**
	 *	@throws MacAddress.InvalidMacAddressFormat if mac is not exactly 6 bytes long.
	 *
	 * @param mac the mac address array (must be 6 bytes).
	 */
	public MacAddress(byte[] mac) {
		if (mac.length != 6) {
			throw new InvalidMacAddressFormat(mac);
		}
		
		// Copied so later changes to the caller's array do not alter this address.
		this.address = mac.clone();
	}

	/**
	 * @throws MacAddress.InvalidMacAddressFormat if mac is greater than FF:FF:FF:FF:FF:FF
	 *
	 * @param mac the mac address as a number.
	 */
	public MacAddress(Long mac) {
		// Upper bound is 0xffffffffffff, the largest 48-bit value.
		if (mac > 0xffffffffffffL) {
			throw new InvalidMacAddressFormat(mac.longValue());
		}
		
		long l = mac;				
    	// Big-endian: 0x0011223344AA becomes 00:11:22:33:44:AA; each cast keeps the low eight
    	// bits.
    	this.address = new ArrayUtils.ByteArrayBuilder(6)
    			.append((byte) (l >> 40))
    			.append((byte) (l >> 32))
    			.append((byte) (l >> 24))
    			.append((byte) (l >> 16))
    			.append((byte) (l >> 8))
    			.append((byte) (l >> 0))
    			.build();
	}
	
	/**
	 * String constructor for mac-addresses of the form xx:xx:xx:xx:xx:xx.
	 *
	 * @param mac mac (with ':' or '-' separators).
	 * @throws MacAddress.InvalidMacAddressFormat if mac is not in the expected format.
	 */
	public MacAddress(String mac) {
		Matcher m = MAC_ADDRESS_REGEX.matcher(mac);
		
		ArrayUtils.Builder arrayBuilder = new ArrayUtils.ByteArrayBuilder(); 
		while (m.find()) {
			try {
				byte b = 0;
				String s = mac.substring(m.start(), m.end());
				for(int i=0; i<s.length(); i++) {
					// Two hex digits fold into one byte, e.g. "a5" gives 0xA5, held as -91 in a
					// signed byte.
					b <<= 4;
					b |= getByte(s.charAt(i));
				}
				arrayBuilder.append(b);
			} catch (NumberFormatException e) {
				throw new InvalidMacAddressFormat(mac, e);
			}
		}		
		this.address = arrayBuilder.build();
		
		// Group count is checked only after parsing, so five or seven groups both fail here.
		if (this.address.length != 6) {
			throw new InvalidMacAddressFormat(mac);
		}
	}
	
	private byte getByte(char n) throws NumberFormatException {
		switch (n) {
		case '0': return 0;
		case '1': return 1;
		case '2': return 2;
		case '3': return 3;
		case '4': return 4;
		case '5': return 5;
		case '6': return 6;
		case '7': return 7;
		case '8': return 8;
		case '9': return 9;
		case 'a':
		case 'A': return 10;
		case 'b':
		case 'B': return 11;
		case 'c':
		case 'C': return 12;
		case 'd':
		case 'D': return 13;
		case 'e':
		case 'E': return 14;
		case 'f':
		case 'F': return 15;
		default:
			throw new NumberFormatException("'" + n + "' is an invalid hex character");
		}
	}

	/**
	 * Generates a MAC address string with the given separator.
	 *
	 * @param separator the separator (e.g. ":", "-").
	 * @return the MAC address.
	 */
	public String getMacAddress(String separator) {
		StringBuilder macAddress = new StringBuilder();
		
		// Gives 12 upper-case hex digits; separators go in from the highest index down so earlier
		// insert positions stay valid.
		macAddress.append(Hex.encodeHex(address, false));
		macAddress.insert(10, separator);
		macAddress.insert(8, separator);
		macAddress.insert(6, separator);
		macAddress.insert(4, separator);
		macAddress.insert(2, separator);
		
		return macAddress.toString();
	}

	/**
	 * Generates a MAC address string with ':' as the separator.
	 *
	 * @return the MAC address
	 */
	public String getMacAddress() {
		return getMacAddress(DEFAULT_SEPARATOR);
	}

	/**
	 * @deprecated use {@link #getMacAddress()} instead.
	 */
	@Deprecated
	public String getMacAddr() {
		return getMacAddress();
	}

	
	/**
	 * @deprecated use {@link #getMacAddress(String)} instead.
	 */
	@Deprecated
	public String getMacAddr(String separator) {
		return getMacAddress(separator);
	}

	/**
	 * Returns the raw-bytes of this MAC address.
	 *
	 * @return the raw bytes, as a <b>copy</b> of this instance's internal bytes.
	 */
	public byte[] getAddress() {
		return address.clone();
	}

	public long getAsLong() {
		long l = 0;
		for(byte b : this.address) {
			l = l << 8;			
			// Masking stops negative bytes from sign-extending, keeping the result within 0 to
			// 0xffffffffffff.
			l |= (b & 0xFF);
		}
		return l;
	}
	
	@Override
	public int hashCode() {
		int hash = 0;

		for (byte b : address) {
			// Depends only on the bytes, which keeps it consistent with equals.
			hash <<= 6;
			hash ^= b;
		}
		
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		final MacAddress mac = (MacAddress) obj;
		// Both arrays always hold six bytes, so indexes line up.
		for(int i=0; i < address.length; i++) {
			if(address[i] != mac.address[i])
				return false;
		}
		
		return true;
	}
	
	@Override
	public int compareTo(Object other) 
	{ 		
		// Throws ClassCastException for anything that is not a MacAddress.
		byte[] addr = ((MacAddress)other).getAddress();
		for(int i=0; i<6; i++)
		{
			// Bytes compare as signed values, so 0x80 to 0xFF sort before 0x00 to 0x7F, an order
			// unlike getAsLong.
			if (this.address[i] != addr[i])
			{
				if (this.address[i] > addr[i])
				{
					return 1; 
				}
				else if (this.address[i] < addr[i])
				{
					return -1; 
				}
			}
		}
		return 0;		
	}
	
	@Override
	public String toString() {
		return this.getMacAddress();
	}

	public static class InvalidMacAddressFormat extends RuntimeException {
		public InvalidMacAddressFormat(String mac) {
			super("'"+mac+"' is an invalid MAC Address");
		}
		
		public InvalidMacAddressFormat(String mac, Throwable throwable) {
			super("'"+mac+"' is an invalid MAC Address", throwable);
		}
		
		public InvalidMacAddressFormat(long mac) {
			// The numeric form is reported with an "L" suffix in the message.
			this(new Long(mac).toString()+"L");
		}
		
		public InvalidMacAddressFormat(long mac, Throwable throwable) {
			this(new Long(mac).toString()+"L", throwable);
		}

		public InvalidMacAddressFormat(byte[] mac) {
			this(new String(Hex.encodeHex(mac, false)));
		}

		public InvalidMacAddressFormat(byte[] mac, Throwable throwable) {
			this(new String(Hex.encodeHex(mac, false)), throwable);
		}
	}
	
	// SERIALIZATION
	public static class Serializer implements JsonSerializer<MacAddress>, JsonDeserializer<MacAddress> {
	  
	    @Override
	    public JsonElement serialize(MacAddress macAddr, Type type, JsonSerializationContext context) {
	    	JsonElement elem = new JsonPrimitive(macAddr.getMacAddress());
	    	return elem;
	    }
	  
	    @Override
	    public MacAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
            String mac = json.getAsString();
            // Accepts ':' or '-' separators, as the String constructor does.
            return new MacAddress(mac);
	    }
	}

}
