/*
 * Shared base for guide-star catalog clients. initFromResources stores the server name and the
 * script location, which the getters return. The helpers percent-encode a query string and turn
 * GSC class codes into type names. The query options panel stays null unless a subclass sets it,
 * and searchNearPosition is left to subclasses.
 */
package gov.nasa.gsfc.sea.database;

import gov.nasa.gsfc.sea.science.Target;
import gov.nasa.gsfc.util.resources.DataContainer;
import gov.nasa.gsfc.util.resources.Resourceable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;

/**
 * Base of the clients of the STScI guide-star catalog servers. The server name (host or
 * host:port) and the script location (path) come from the settings; there is no built-in host.
 */
public abstract class STScIGuidestarClient implements Resourceable
    {
    protected static final String SERVER_NAME_PROPERTY = "ServerName";
    protected static final String SCRIPT_LOCATION_PROPERTY = "ScriptLocation";

    /** Characters that a URL carries as typed: unreserved, delimiters and the percent sign. */
    protected static final String URL_CHARACTERS = "-._~:/?#[]@!$&'()*+,;=%";

    /**
     * Indexed by class code, so the order of this array fixes the mapping in determineObjectType.
     */
    static final String[] OBJECT_TYPES = { "Star", "Galaxy", "Blend", "Non-star", "Unclassified", "Defect" };

    protected JPanel queryPanel = null;
    protected String fServerName = null;
    protected String fScriptLocation = null;

    public JPanel getQueryOptionsPanel() {
        return queryPanel;
        }

    public abstract Target[] searchNearPosition( double ra, double dec, double radiusArcMin )
        throws MalformedURLException, IOException;

    @Override
    public void initFromResources( DataContainer config ) {
        // An absent key stores null over any earlier value, because getDataValueAsString returns
        // null for it.
        fServerName = config.getDataValueAsString( SERVER_NAME_PROPERTY );
        fScriptLocation = config.getDataValueAsString( SCRIPT_LOCATION_PROPERTY );
        }

    public String getServerName() {
        return fServerName;
        }

    public String getScriptLocation() {
        return fScriptLocation;
        }

    /**
     * Percent-encodes (as UTF-8) every character that a URL cannot carry as typed, a space among
     * them, leaving letters, digits and the URL's delimiters alone.
     */
    protected String encodeCgiString( String url ) {
        StringBuilder out = new StringBuilder();
        for ( char c : url.toCharArray() ) {
            // The percent sign is kept, so sequences that are already encoded pass through without
            // a second encoding; letters outside ASCII fail the first test and get encoded.
            if ( ( c < 128 && Character.isLetterOrDigit( c ) ) || URL_CHARACTERS.indexOf( c ) >= 0 ) {
                out.append( c );
                }
            else {
                for ( byte b : String.valueOf( c ).getBytes( StandardCharsets.UTF_8 ) ) {
                    // Each UTF-8 byte is masked to 0-255 and written as two hex digits: a space
                    // becomes %20 and "é" becomes %C3%A9.
                    out.append( String.format( "%%%02X", b & 0xFF ) );
                    }
                }
            }
        return out.toString();
        }

    /**
     * Turns a GSC class code into a type name: 0 Star, 1 Galaxy, 2 Blend, 3 Non-star,
     * 4 Unclassified, 5 Defect. Any other text is returned as it is.
     */
    protected String determineObjectType( String classCode ) {
        for ( int i = 0; i < OBJECT_TYPES.length; ++i ) {
            // Codes are compared as text: "1" gives Galaxy, while "01" and "7" come back
            // unchanged.
            if ( classCode.equals( String.valueOf( i ) ) ) return OBJECT_TYPES[i];
            }
        return classCode;
        }
    }
