package edu.belsavel.apt.multimagcatalogclients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.nasa.gsfc.util.resources.DataContainer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class Gsc2VoTableClientTest
    {
    static DataContainer settings( String... keysAndValues ) {
        Properties properties = new Properties();
        for ( int i = 0; i < keysAndValues.length; i += 2 ) {
            properties.setProperty( keysAndValues[i], keysAndValues[i + 1] );
            }
        return new DataContainer( properties );
        }

    @Test
    void mainPrintsItsStartAndEndLines() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr( new PrintStream( out, true ) );
        try {
            Gsc2VoTableClient.main( new String[0] );
            }
        finally {
            System.setErr( err );
            }
        assertEquals( "Starting Gsc2VoTableClient test.\nEnding Gsc2VoTableClient test.\n", out.toString() );
        }

    @Test
    void settingsAndLimitsGiveTheMagnitudeRange() {
        Gsc2VoTableClient client = new Gsc2VoTableClient();
        client.initFromResources( settings( "ServerName", "localhost:8443", "ScriptLocation", "/gsc32",
                                            "FaintMagnitudeLimit", "21", "BrightMagnitudeLimit", "9" ) );
        assertEquals( "localhost:8443", client.getServerName() );
        assertEquals( "/gsc32", client.getScriptLocation() );
        assertEquals( "&MAGRANGE=9.000000,21.000000", client.getMagRange() );

        // A missing limit leaves the field as it was; a non-number clears it.
        client.initFromResources( settings( "FaintMagnitudeLimit", "faint" ) );
        assertEquals( 9.0, client.getBrightLimit() );
        assertEquals( null, client.getFaintLimit() );
        assertEquals( "", client.getMagRange() );

        client.setFaintLimit( 18.5 );
        client.setBrightLimit( 12.25 );
        assertEquals( "&MAGRANGE=12.250000,18.500000", client.getMagRange() );
        assertTrue( client.getSuffix().endsWith( "&CAT=GSC32" ) );
        }
    }
