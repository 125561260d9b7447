/*
 * Normalizes a raw manufacturer string to one entry of a fixed list of canonical names. clean
 * first passes the text through scrub, which either swaps a known alias for a preferred name or
 * strips a corporate suffix word. It then picks the closest list entry by fuzzy string matching.
 * The alias table and the list are static and filled once when the class loads. The alias lookup
 * and the suffix checks compare text case-sensitively.
 */
package com.elnoto.v2.libraries.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.enterprise.inject.Default;

import me.xdrop.fuzzywuzzy.FuzzySearch;

@Default
public class ManufacturerUtils {
    
    /**
     * Returns a fresh copy on each call, so a caller's changes never reach the list that clean
     * matches against.
     */
    public static List<String> getMANUFACTURERS() {
        return new ArrayList<>(MANUFACTURERS); 
    }
    
    private static final List<String> MANUFACTURERS = Arrays.asList(
            "2N",
            "ACTi",
            "3xLOGIC",
            "Advidia",
            "Aiphone",
            "American Dynamics",
            "Apple",
            "Arecont",
            "Avigilon",
            "Axis",
            "Basler",
            "Bosch",
            "Canon",
            "Cap",
            "Cisco",
            "ComNet",
            "D-Link",
            "Dahua",
            "DVTel",
            "DynaColor",
            "EagleEye",
            "EverFocus",
            "FLIR",
            "Fujitsu",
            "Ganz",
            "GeoVision",
            "GrandEye",
            "GrandStream",
            "G4Tec",
            "Hanwha Techwin Security",
            "Hikvision",
            "Honeywell",
            "HP",
            "Indigo Vision",
            "Interlogix",
            "IoImage",
            "IQInVision",
            "Janteq",
            "JVC",
            "Lenel",
            "Logitech",
            "March",
            "Mercury Security",
            "Mobotix",
            "N-A",
            "NETGEAR",
            "Nice",
            "Onvif",
            "Panasonic",
            "Pelco",
            "Philips",
            "Samsung",
            "Sanyo",
            "Sightlogix",
            "SMC",
            "Sony",
            "StarDot",
            "Sunell",
            "Thrive",
            "Ubiquiti",
            "UDP Technology",
            "Verint",
            "VideoIQ",
            "Vicon",
            "Vivotek",
            "Weldex");
    
    /**
     * Keys are exact raw strings and values are preferred names. A value need not appear in the
     * list, because clean fuzzy-matches it afterwards.
     */
    private static final Map<String,String> map = new HashMap<String,String>();
    
    static {
        map.put("2N TELEKOMUNIKACE a.s.", "2N");
        map.put("Communication Networks", "ComNet"); 
        map.put("DVTel", "FLIR Systems Inc");
        map.put("DVTEL", "FLIR Systems Inc");
        map.put("FAST media integrations AG", "Nice");
        map.put("Group 4 Technology Ltd", "G4Tec");
        map.put("Hewlett Packard", "HP");
        map.put("IQeye1080p", "Vicon");
        map.put("IQeye3Series480p", "Vicon");
        map.put("IQeye3Series720p", "Vicon");
        map.put("IQeye480p", "Vicon");
        map.put("IQeye4xMP", "Vicon");
        map.put("IQeye4xVGA", "Vicon");
        map.put("IQeye510", "Vicon");
        map.put("IQeye511", "Vicon");
        map.put("IQeye603", "Vicon");
        map.put("IQeye700800series1MP", "Vicon");
        map.put("IQeye700800series2MP", "Vicon");
        map.put("IQeye700800series3MP", "Vicon");
        map.put("IQeye700800series5MP", "Vicon");
        map.put("IQeye720p", "Vicon");
        map.put("IQeyeA1xx", "Vicon");
        map.put("IQeyeA3xx", "Vicon");
        map.put("MATSUSHITA ELECTRIC IND. CO", "Panasonic");
        map.put("SamsungTechwin", "Samsung");
        map.put("Sensormatic", "American Dynamics");
        map.put("VCS Video Communication Systems AG", "Bosch");
        map.put("VCS", "Bosch");
        map.put("VICTOR COMPANY OF JAPAN", "JVC");
        map.put("VideoIQ", "Avigilon");
        map.put("VIQ", "Avigilon");
        map.put("VIQ-HD-CRD2xx-3-8-yy-High", "Avigilon");
        map.put("WiLife","Logitech");
        map.put("CBC Co.","Ganz");
    }
    
    /**
     * Applies at most one rule. An exact alias hit wins even when the raw name is itself a list
     * entry. Next comes the prefix rule. Last, the first of Ltd, Corporation or Inc found is
     * removed wherever it occurs. For "Acme Corporation Inc" the Corporation branch fires and
     * gives "Acme  Inc", keeping the double space and Inc. A null raw passes the map check and
     * then throws in Pattern.matches.
     */
    private static String scrub(String raw) {
        if(map.containsKey(raw)) {
            return map.get(raw);
        }
        // Any name that starts with this word followed by a space collapses to that single list
        // entry.
        if(Pattern.matches("^Sony .*", raw)) {
            return "Sony";
        } else if(raw.contains("Ltd")) {
            return raw.replace("Ltd","");
        } else if(raw.contains("Corporation")) { 
            return raw.replace("Corporation","");
        } else if(raw.contains("Inc")) {
            return raw.replace("Inc", "");
        }
        
        
        return raw;        
    }
    
    /**
     * extractOne scores scrub's output against every list entry and returns the best one. clean
     * therefore always yields a list entry, however weak the match, and returns the raw text only
     * when it equals an entry.
     */
    public static String clean(String raw) {
      
        return FuzzySearch.extractOne(scrub(raw), MANUFACTURERS ).getString();
    }
}
