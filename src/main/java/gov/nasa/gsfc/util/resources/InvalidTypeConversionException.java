/*
 * Unchecked, since it extends IllegalArgumentException, so callers of DataContainer need not
 * declare it.
 */
package gov.nasa.gsfc.util.resources;

/**
 * Thrown when a setting's value does not convert to the type asked for.
 */
public class InvalidTypeConversionException extends IllegalArgumentException
    {
    public InvalidTypeConversionException( String message ) {
        super( message );
        }
    }
