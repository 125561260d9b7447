package com.elnoto.libraries.tools;

import com.elnoto.utils.InetAddressUtils;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

public class ParseTools {
   
   private static Logger log = Logger.getLogger(ParseTools.class.getName());
   
   private final static String IPADDRESSPATTERN = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
   /**
    * Group 1 is the address, group 2 the port. The port must have 2 to 5 digits and is not
    * range-checked, so 99999 passes and ":8" does not match.
    */
   private final static String IPPORTPATTERN = "((?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)):(\\d{2,5})";
   
   public static String convertIntIPToString(int ipAddrInt) {
      try {
         return InetAddressUtils.forString(ipAddrInt+"").getHostAddress();
      } catch (UnknownHostException ex1) {
         try {
            // ByteBuffer is big-endian, so 0xC0A80001 becomes 192.168.0.1.
            InetAddress address = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(ipAddrInt).array());
            return address.getHostAddress();
         } catch (UnknownHostException ex) {
            return null;
         }
      }
   }
   
   /**
    * These are literal backslash sequences, so "a\,b\Sc" becomes "a:b c".
    */
   public static String FixIssues(String s) {
      if (s != null) {
         s = s.replace("\\,", ":");
         s = s.replace("\\S", " ");
         s = s.replace("\\B", "");
      }

      return s;
   }

   /**
    * This drops up to four leading lines. With no newline left, indexOf gives -1 and substring(0)
    * keeps the rest, so "a\nb" becomes "b".
    */
   public static String removeJunkFromBeginning(String s) {
      if (s != null) {
         s = s.substring(s.indexOf('\n') + 1);
         s = s.substring(s.indexOf('\n') + 1);
         s = s.substring(s.indexOf('\n') + 1);
         s = s.substring(s.indexOf('\n') + 1);
      }

      return s;
   }

   /**
   * Parse label string into hash, uses offsets from labels to split and associated such
   * @param labelLine Headers List
   * @param dataLine Data List
   * @return map of header to data
   */
  @Deprecated
   public static HashMap<String, String> parseToHash(String labelLine, String dataLine) {
      HashMap<String, String> hash = new HashMap<String, String>();

      // Trim both lines
      String line1 = labelLine.trim();
      String line2 = dataLine.trim();

      int start = 0;
      int end = 0;
      // Column bounds come from line1 and are cut from line2 at the same positions. If line2 is
      // shorter, the loop stops early and the last segment takes the rest. Null input fails on
      // trim.
      while (end < (line2.length() - 1)) {
         // Get the length of the Key (ignoring trailing whitespace)
         while (end < (line1.length() - 1) && line1.charAt(end) != ' ') { end++; }

         // Goto the next non-space
         while (end < (line1.length() - 1) && line1.charAt(end) == ' ') { end++; }

         // Error checking
         if (end >= (line1.length() - 1) || end >= (line2.length() - 1)) {
            break;
         }

         // With line1 "Name  Age" and line2 "Bob   42", the first segment spans 0 to 6, giving
         // Name=Bob; the last gives Age=42.
         String lineKey = line1.substring(start, end).trim();
         String lineData = line2.substring(start, end).trim();

         // Put it in the hash already
         hash.put(lineKey, lineData);

         // This segment is done. The next segment starts at the current non-space.
         start = end;
         end++;
      }

      // One last segment to do
      String lineKey = line1.substring(start).trim();
      String lineData = line2.substring(start).trim();

      // Put it in the hash already
      hash.put(lineKey, lineData);

      return hash;
   }
  

   /**
    * Parse rowData using colum offsets from Labels, iterates rows, and returns a list of Maps.
    * Warning: empty values in rowData (tabs instead of spaces) can cause unforseen consequences.
    * Use spaces instead.
    * Can Also be used to split rows as label reflects all columns in rowData
    * @param labels Headers List
    * @param dataRows Data List
    * @return List of maps where keys are data labels
    */
   public static List<Map<String, String>> parseToHash(String labels, List<String> dataRows) {
      CustomLoggerAwareLogger.getLogger("ParseTools.parseToHash");

      List<Map<String, String>> rowResults = new ArrayList<>();
      HashMap<String, Pair<Integer, Integer>> columnOffsets = new HashMap<>();
      // Inside the class, '.' and '*' are literal, so "a.b" splits into labels "a" and "b".
      Pattern p = Pattern.compile("([^\\s.*]+)"); //Nonwhitespace separated string
      Matcher m = p.matcher(labels);
      String previousLabel = null;
      Integer previousLabelStart = null;
      // Find Column offsets from Labels
      while (m.find()) {
         // Left side of Offset
         if (previousLabel != null && previousLabelStart != null) {
            Pair<Integer,Integer> offsets = Pair.of(previousLabelStart, m.start(1));
            // A column spans from its label's start to the next label's start. A repeated label
            // name keeps the later span. For "ID  NAME", ID is 0 to 4 and NAME is 4 to the end.
            columnOffsets.put(previousLabel, offsets);
         }
         // Remember what we found
         previousLabel = m.group(1);
         previousLabelStart = m.start(1);
      }
      // Rightside of final offset
      Pair<Integer, Integer> offsets = Pair.of(previousLabelStart, null);
      columnOffsets.put(previousLabel, offsets);

      // Apply Column Offsets to Data
     for(String row : dataRows) {
         HashMap<String, String> results = new HashMap<>();
         for (String label : columnOffsets.keySet()) {
            Pair<Integer, Integer> offsetPair = columnOffsets.get(label);

            // No labels were found, nothing to split on.
            if (offsetPair.getLeft() == null) {
               continue;
            }

            if (offsetPair.getRight() == null) { //Final Column
               results.put(label, row.substring(offsetPair.getLeft()).trim());
            } else {
               // A row shorter than a column's right offset throws
               // StringIndexOutOfBoundsException.
               results.put(label, row.substring(offsetPair.getLeft(), offsetPair.getRight()).trim());
            }
         }
         if (results.size() > 0) { //Skip rows that produced no columns
            rowResults.add(results);
         }
      }
      return rowResults;
   }

   public static String grabIpAddress(String hiddenIPAddrField) {
      // Returns the first IPv4 address found in the field
      Pattern ipPattern = Pattern.compile(IPADDRESSPATTERN);
      Matcher matcher = ipPattern.matcher(hiddenIPAddrField);

      if (matcher.find()) {
         return matcher.group();
      }

      return null;
   }

   public static Long grabPortAfterIPAddress(String ipAddressWithPort) {
      try {
         // Matches an address followed by a port, e.g.
         // s,203.0.113.11:2000
         final Pattern ipPortPattern = Pattern.compile(IPPORTPATTERN);
         Matcher matcher = ipPortPattern.matcher(ipAddressWithPort);
         if (matcher.find()) {
            // At most five digits always fit a Long; the catch mainly covers null input, which is
            // logged and returns null.
            return Long.parseLong(matcher.group(2));
         }
      } catch (Exception ex) {
         log.error("",ex);
      }

      return null;
   }
}
