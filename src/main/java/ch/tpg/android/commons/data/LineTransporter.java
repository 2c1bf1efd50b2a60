/*
 * Holds a transit line's display name, technical id and transporter, and converts them to and from
 * a JSON object under the keys "line", "lineTech" and "transporter". Identity uses only the line
 * and the transporter: equals and hashCode ignore the technical id. compareTo delegates to the
 * shared static comparator, which also reads only those two fields, so sorting with either gives
 * the same order.
 */
package ch.tpg.android.commons.data;

import ch.tpg.android.utils.AlphanumComparator;
import ch.tpg.android.utils.JSONHelper;
import ch.tpg.android.utils.JSONSerializable;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class LineTransporter implements Comparable<LineTransporter>, Serializable, JSONSerializable
{
    //Keys
    public static final String JSON_SERIALIZATION_KEY_LINE = "line";
    public static final String JSON_SERIALIZATION_KEY_LINETECH = "lineTech";
    public static final String JSON_SERIALIZATION_KEY_TRANSPORTER = "transporter";

    ////////////////////
    // Comparator
    ////////////////////
    public static Comparator<LineTransporter> ALPHANUM_COMPARATOR = new Comparator<LineTransporter>()
    {
        public int compare(LineTransporter lhs, LineTransporter rhs)
        {
            // Line names go through the shared alphanumeric comparator first; only when it reports
            // them equal does the transporter decide, by plain String order.
            int lineComparison = AlphanumComparator.getInstance().compare(lhs.line, rhs.line);
            if (lineComparison != 0) {
                return lineComparison;
            } else {
                return lhs.transporter.compareTo(rhs.transporter);
            }
        }
    };

    ////////////////////
    // Members
    ////////////////////

    private String transporter;
    /**
     * Carried through construction, JSON and toString, but read by none of equals, hashCode or the
     * comparator.
     */
    private String lineTech;
    private String line;
	
    public LineTransporter(String aLine, String aLineTech, String aTransporter)
    {
    	line = aLine;
    	lineTech = aLineTech;
    	transporter = aTransporter;
    }

    public LineTransporter(JSONObject aJsonObject)
    {
        // When the object is null, every field stays null.
        this.JSONDeserialize(aJsonObject);
    }

    ////////////////////
    // JSON
    ////////////////////
    public void JSONDeserialize(JSONObject aJsonObject)
    {
        if(aJsonObject != null)
        {
            line = JSONHelper.getStringFromJSON(aJsonObject, JSON_SERIALIZATION_KEY_LINE);
            lineTech = JSONHelper.getStringFromJSON(aJsonObject, JSON_SERIALIZATION_KEY_LINETECH);
            transporter = JSONHelper.getStringFromJSON(aJsonObject, JSON_SERIALIZATION_KEY_TRANSPORTER);
        }
    }

    public JSONObject JSONSerialize()
    {
        JSONObject lJsonObject = new JSONObject();
        // A JSONException from put is swallowed here, so the returned object may lack the keys
        // after the one that failed.
        try
        {
            lJsonObject.put(JSON_SERIALIZATION_KEY_LINE, line);
            lJsonObject.put(JSON_SERIALIZATION_KEY_LINETECH, lineTech);
            lJsonObject.put(JSON_SERIALIZATION_KEY_TRANSPORTER, transporter);
        }
        catch (JSONException aE)
        {
            //Nothing to do
        }
        return lJsonObject;
    }

	
// Getters

    public String getLine() 
    {
        return line;
    }

    public String getLineTech() 
    {
        return lineTech;
    }

    public String getTransporter()
    {
        return transporter;
    }

    @Override
    public boolean equals(Object aO)
    {
        if (this == aO)
        {
            return true;
        }

        if (aO == null || getClass() != aO.getClass())
        {
            return false;
        }

        LineTransporter that = (LineTransporter) aO;

        // Two instances with the same line and transporter but different technical ids are equal.
        if(!line.equals(that.line))
        {
            return false;
        }

        return transporter.equals(that.transporter);

    }

    @Override
    public int hashCode() {
        int result;
        // Uses the same two fields equals compares, e.g. a line hash h1 and a transporter hash h2
        // give 31*h1 + h2, so equal objects get equal hashes.
        result = line.hashCode();
        result = 31 * result + transporter.hashCode();
        return result;
    }

    @Override
    public int compareTo(LineTransporter aLineTransporter)
    {
        // Natural order is exactly ALPHANUM_COMPARATOR, so sorting with either gives the same
        // result.
        return ALPHANUM_COMPARATOR.compare(this, aLineTransporter);
    }

    @Override
    public String toString()
    {
        return "Line (" + line + "," + lineTech + "," + transporter + ")";
    }

}
