/*
 * Stateless helpers shared through a lazily created singleton. They cover string and number checks
 * that turn null, empty or the text "null" into defaults, and emptiness tests for strings,
 * collections, maps and arrays. Others flatten repeated XML records into an indexed map, compute a
 * distance in meters and its display text, chunk lists, check dates strictly, and look up screen
 * size and installed packages. No call keeps state for a later one; distanceBetween feeds LatLng
 * pairs to calculateDistanceMeters, and parseIntOrZero guards Integer.parseInt with isNumeric.
 */
package com.telvimex.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import com.google.android.gms.maps.model.LatLng;
import com.telvimex.gj_bus.Bean.Pair_Bean;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommonUtils {

    private static CommonUtils instance = null;

    public static CommonUtils getInstance() {
        if(instance == null)
            instance = new CommonUtils();
        return instance;
    }

    //Screen Size (Start : width, End : height)
    public Pair_Bean getScreenSize(Activity activity){
        Pair_Bean screenSize = new Pair_Bean();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Display.getSize needs API 13, so older devices use the deprecated getWidth and getHeight
        // instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenSize.setStartIndex(size.x);
            screenSize.setEndIndex(size.y);
        }else{
            screenSize.setStartIndex(display.getWidth());
            screenSize.setEndIndex(display.getHeight());
        }

        return screenSize;
    }

    /**
     * Flattens each element named arrayTag, found at any depth under the root, into keys of the
     * form childName[index]. For <l><item><a>1</a></item><item><a>2</a></item></l> with arrayTag
     * "item", the map holds a[0]=1, a[1]=2 and count=2.
     */
    public HashMap<String, String> parseXmlToMap(String strXml, String charset, String arrayTag){
        HashMap<String, String> map = new HashMap<String, String>();
        // Preset so the count key is always present. On any parse or encoding failure it stays
        // "0", though entries added before the failure remain in the map.
        map.put("count", "0");

        try {
            int idx = 0;
            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
            // DOCTYPE 선언(외부 엔티티) 차단, 지원하지 않는 파서에서는 무시
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {}
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document =
                    builder.parse(new ByteArrayInputStream(strXml.getBytes(charset)));

            Element root = document.getDocumentElement();
            NodeList nodeList = root.getElementsByTagName(arrayTag);
            for (int i = 0; i < nodeList.getLength(); i++) {
                NodeList childNodes = nodeList.item(i).getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node node = childNodes.item(j);
                    // Whitespace text nodes between elements have no first child and are skipped.
                    // A child name repeated inside one record overwrites the earlier value.
                    if(node.getFirstChild() != null){
                        String k = node.getNodeName();
                        // A text-only element stores its text, while an element whose first child
                        // is another element stores null.
                        String v = node.getFirstChild().getNodeValue();
                        map.put(k+"["+i+"]", v);
                    }
                }
                idx++;
            }

            map.put("count", Integer.toString(idx));
        } catch (Exception e) {}

        return map;
    }

    /**
     * The literal text "null" in any letter case counts as empty, along with null and "".
     * Whitespace-only strings count as non-empty.
     */
    public boolean isNullOrEmpty(final String var){
        return (var == null ||
                var.equals("") ||
                var.equalsIgnoreCase("null")) ? true: false;
    }

    public boolean isNotNullOrEmpty(final String var){
        return (var != null &&
                !var.equals("") &&
                !var.equalsIgnoreCase("null")) ? true: false;
    }

    /**
     * Collections and other non-arrays give false. The object must be non-null because getClass is
     * called on it.
     */
    public boolean isNonEmptyArray(Object object){
        boolean result = false;
        if (object.getClass().isArray()) {
            try {
                if (Array.getLength(object) > 0) {
                    result = true;
                }
            } catch (Exception ex) {}
        }
        return result;
    }

    public boolean hasItems(Object object){
        boolean hasItems = false;
        if(object instanceof Collection){
            Collection<?> c = (Collection<?>) object;
            if(c != null && c.size() > 0){
                hasItems = true;
            }
        }
        return hasItems;
    }

    public boolean isCollection(Object object){
        return (object instanceof Collection && (Collection<?>)object != null) ? true : false;
    }

    public boolean isNotEmptyCollection(Object object){
        return (object instanceof Collection && ((Collection<?>) object).size() > 0) ? true : false;
    }

    public boolean isNotEmptyMap(Map<?, ?> map){
        return (map != null && !map.isEmpty()) ? true : false;
    }

    /**
     * Null, "", an empty Collection and a zero-length array are empty. Any other object, such as a
     * number or a Map, is reported as non-empty.
     */
    public boolean isEmptyObject(Object object) {
        boolean result = true;
        if (object != null) {
            result = false;
            if (object instanceof String) {
                if (((String) object).length() == 0) {
                    result = true;
                }
            } else if (object instanceof Collection) {
                if (((Collection<?>) object).size() == 0) {
                    result = true;
                }
            } else if (object.getClass().isArray()) {
                try {
                    if (Array.getLength(object) == 0) {
                        result = true;
                    }
                } catch (Exception ex) {}
            }
        }
        return result;
    }

    /**
     * Only digit strings reach Integer.parseInt, so "-5" and "1.5" give 0. A digit string past the
     * int range, such as ten nines, still throws NumberFormatException.
     */
    public int parseIntOrZero(final String str){
        return isNumeric(str) ? Integer.parseInt(str) : 0;
    }

    public boolean isNumeric(final String str){
        if( str != null && !"".equals(str) ){
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i)))
                    return false;
            }
            return true;
        }

        return false;
    }

    public boolean isDigitChar(final char ch){
        return Character.isDigit(ch);
    }

    /**
     * Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
     */
    public int toInt(double d){
        return new Double(d).intValue();
    }

    /**
     * Null or "" gives 0, but any other non-numeric text makes Double.valueOf throw
     * NumberFormatException.
     */
    public double parseDouble(final String str){
        double result = 0;

        if(str != null && !"".equals(str)){
            result = Double.valueOf(str);
        }

        return result;
    }

    public long parseLong(final String str){
        long result = 0;

        if(str != null && !"".equals(str)){
            result = Long.valueOf(str);
        }

        return result;
    }

    /**
     * Uses the spherical law of cosines with pi taken as 3.1415. The central angle is turned back
     * to degrees, then multiplied by 60 nautical miles per degree, 1.1515 miles per nautical mile
     * and 1609.344 meters per mile, so one degree of latitude gives about 111,189 m. Returns -1
     * when the first point's latitude or longitude is exactly 0.
     */
    public Double calculateDistanceMeters(double mLat1, double mLon1, double mLat2, double mLon2)
    {
        double result = -1;
        if(mLat1 != 0 && mLon1 != 0) {
            double a1, b1, a2, b2;
            a1 = Math.sin(3.1415 * mLat1 / 180) * Math.sin(3.1415 * mLat2 / 180);
            b1 = Math.cos(3.1415 * mLat1 / 180) * Math.cos(3.1415 * mLat2 / 180);
            a2 = Math.acos(a1 + (b1 * Math.cos(3.1415 * (mLon2 - mLon1) / 180)));
            b2 = (180 * a2 / 3.1415) * 60 * 1.1515;
            result = b2 * 1609.344;
        }
        return result;
    }

    // 두 위치간의 거리 m
    public double distanceBetween(LatLng from, LatLng to){
        double result = 0;
        // Either point being null gives 0, which differs from the -1 that calculateDistanceMeters
        // returns for a first point at latitude or longitude 0.
        if(from != null && to != null){
            result = calculateDistanceMeters(from.latitude, from.longitude, to.latitude, to.longitude);
        }
        return result;
    }

    /**
     * Any lookup failure, not only an unknown package name, is reported as not installed.
     */
    public boolean isPackageInstalled(Activity activity, String packagename) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies consecutive runs of at most size items into new lists, so 5 items with size 2 give
     * [a,b], [c,d], [e]. size must be positive.
     */
    public <T> List<ArrayList<T>> partition(List<T> list, final int size){
        final List<ArrayList<T>> parts = new ArrayList<ArrayList<T>>();
        final int listSize = list.size();
        for (int i = 0; i < listSize; i += size) {
            parts.add(new ArrayList<T>(
                    list.subList(i, Math.min(listSize, i + size)))
            );
        }

        return parts;
    }

    /**
     * Parsing is strict, so a month of 13 or a day past the month's end fails instead of rolling
     * over. Any ParseException marks the date invalid.
     */
    public boolean isValidDate(String date, String format) {
        boolean valid = true;

        SimpleDateFormat df = new SimpleDateFormat();
        Date today = new Date();
        df.applyPattern(format);
        df.setLenient(false);

        try {
            Date reportDate = df.parse(date);
        } catch (ParseException e) {
            valid = false;
        }

        return valid;
    }

    /**
     * Values from 1000 up are shown in kilometers with at most one decimal: 1500 gives "1.5 km",
     * 12345 gives "12.3 km" and 999 gives "999 m". Grouping and decimal symbols follow the default
     * locale.
     */
    public String formatDistance(int meters){

        StringBuilder sbStr = new StringBuilder();
        DecimalFormat df;
        DecimalFormat twoDForm = (DecimalFormat) NumberFormat.getInstance();
        df = new DecimalFormat("##,###.#");

        double distance = meters;

        if( distance >= 1000 ){
            distance *= 0.001;
            sbStr.append(df.format(distance)).append(" km");
        }else{
            sbStr.append(df.format(distance)).append(" m");
        }

        return sbStr.toString();
    }

    /**
     * The product is truncated, so 33 percent of 10 gives 3.
     */
    public int percentOf(int value, float percent){
        return (int) (value * (percent / 100f));
    }

    /**
     * Only # followed by exactly six hex digits matches, so "#FFF" and the eight-digit alpha form
     * are rejected.
     */
    public boolean isHexColor(String hex){
        Pattern isHexColor = Pattern.compile("^#([A-Fa-f0-9]{6})$");
        Matcher matcher = isHexColor.matcher(hex);
        return matcher.matches();
    }
}
