/*
 * Eagerly created singleton logger; both levels go through write, which prints one line per
 * message.
 */
package gov.nasa.gsfc.util;

/**
 * Writes debug and warning messages to standard error, each with its level and the class of its
 * source.
 */
public class MessageLogger
    {
    private static final MessageLogger sInstance = new MessageLogger();

    public static MessageLogger getInstance() {
        return sInstance;
        }

    public void writeDebug( Object source, String message ) {
        write( "DEBUG", source, message );
        }

    public void writeWarning( Object source, String message ) {
        write( "WARNING", source, message );
        }

    protected void write( String level, Object source, String message ) {
        // source must not be null; System.err is read on each call, so a stream swapped in with
        // System.setErr gets later messages, as in "WARNING [java.lang.String] text".
        System.err.println( level + " [" + source.getClass().getName() + "] " + message );
        }
    }
