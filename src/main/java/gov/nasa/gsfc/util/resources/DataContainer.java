/*
 * Typed view over a Properties object: values are read as strings and converted on demand, and
 * failed conversions raise InvalidTypeConversionException.
 */
package gov.nasa.gsfc.util.resources;

import java.util.Properties;

/**
 * Named settings, read from a Properties object.
 */
public class DataContainer
    {
    protected Properties fProperties;

    public DataContainer( Properties properties ) {
        // The Properties object is kept by reference, so later changes to it show up here.
        fProperties = properties;
        }

    public boolean containsDataKey( String key ) {
        // Checks only the object's own entries, while getProperty below also consults its
        // defaults.
        return fProperties.containsKey( key );
        }

    /**
     * Returns null when the key is absent.
     */
    public String getDataValueAsString( String key ) {
        return fProperties.getProperty( key );
        }

    public double getDataValueAsDouble( String key ) {
        String value = getDataValueAsString( key );
        try {
            return Double.parseDouble( value );
            }
        catch ( NullPointerException | NumberFormatException e ) {
            // A missing key (null) and text such as "abc" or "" both end up here.
            throw new InvalidTypeConversionException( key + " = " + value + " is not a number" );
            }
        }

    public boolean getDataValueAsBoolean( String key ) {
        String value = getDataValueAsString( key );
        // The match ignores case; any other text, a missing key included, throws.
        if ( "true".equalsIgnoreCase( value ) ) return true;
        if ( "false".equalsIgnoreCase( value ) ) return false;
        throw new InvalidTypeConversionException( key + " = " + value + " is not true or false" );
        }
    }
