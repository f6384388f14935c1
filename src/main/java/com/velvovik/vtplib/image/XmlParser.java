package com.velvovik.vtplib.image;

import android.graphics.PointF;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML operations
 */
public final class XmlParser {

    /**
     * Finds a specific attribute of the first instance of a tag value in an XML parser
     * @param parser The XML parser
     * @param tagName The name of the host tag
     * @param tagValue The tag value to follow
     * @param attributeName The name of the attribute to return
     * @return The value of the attribute
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static String findAttribute(XmlPullParser parser, String tagName, String tagValue, String attributeName) throws IOException, XmlPullParserException {

        // Stays empty when no matching tag appears before END_DOCUMENT.
        String attribute = "";

        // Scanning starts from the parser's current event, not the document start.
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // A tagName tag is matched on its first attribute, so it needs at least one; an
                // empty tagValue accepts the first such tag.
                if (parser.getName().equals(tagName)) {
                    // See if this is the tag we are looking for.
                    if (parser.getAttributeValue(0).equals(tagValue) || tagValue.length() <= 0) {
                        // Get the attribute value and end parsing document.
                        attribute = parser.getAttributeValue(parser.getAttributeNamespace(0), attributeName);
                        // Parsing stops on the match, leaving the parser on that start tag.
                        break;
                    }
                }
            }
            eventType = parser.next();
        }

        return attribute;
    }

    /**
     * Parses a string of comma-separated x,y pairs into points, after removing every character that is not a digit or a comma
     * @param value The string providing the coordinates in the format x1,y1,x2,y2,...
     * @return An ArrayList of PointF points built from the pairs; a trailing unpaired value is ignored
     */

    public static ArrayList<PointF> parsePoints(String value) {

        ArrayList<PointF> points = new ArrayList<>();

        // For example "(10, 20),(30,40)" becomes "10,20,30,40", giving two points.
        value = value.replaceAll("[^0-9,]", "");
        // Empty input yields one empty element, so the loop never runs and the list is empty.
        String[] pair = value.split(",");

        for (int i = 0; i < pair.length - 1; i += 2) {
            points.add(new PointF(Float.parseFloat(pair[i]), Float.parseFloat(pair[i + 1])));
        }

        return points;
    }
}
