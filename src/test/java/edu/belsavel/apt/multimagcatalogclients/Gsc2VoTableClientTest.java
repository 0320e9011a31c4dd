/*
 * JUnit tests for Gsc2VoTableClient against Gsc32CatalogServer, an HTTPS catalog server started
 * once for the whole class. They cover settings parsing and the MAGRANGE text, cone searches
 * turned into MultiMagTarget values, and radius, magnitude and connection failures. They also
 * cover the panel's radius override and the VOTable dump. Most clients come from client(port) with
 * empty magnitude limits. The trust-store properties set at startup let their HTTPS connections
 * accept the server's certificate.
 */
package edu.belsavel.apt.multimagcatalogclients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import com.sun.net.httpserver.HttpsServer;

import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.util.resources.DataContainer;

import gsc32.Gsc32CatalogServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The catalog client jobs; the searches go to the GSC 3.2 stand-in in stubs/, started here.
 */
class Gsc2VoTableClientTest
    {
    /**
     * Shared by every test: started before the first one and stopped after the last.
     */
    static HttpsServer sServer;

    @BeforeAll
    static void startTheStandIn() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort().
        sServer = Gsc32CatalogServer.start( 0, Gsc32CatalogServer.CATALOG );
        // Set before any test connects, because the default SSL context reads the trust-store
        // properties when it is first created.
        System.setProperty( "javax.net.ssl.trustStore", Gsc32CatalogServer.KEYSTORE );
        System.setProperty( "javax.net.ssl.trustStorePassword", Gsc32CatalogServer.PASSWORD );
        }

    @AfterAll
    static void stopTheStandIn() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        sServer.stop( 0 );
        }

    static Gsc2VoTableClient client( int port ) {
        Gsc2VoTableClient client = new Gsc2VoTableClient();
        // The empty limits are not numbers, so both are cleared and no magnitude range narrows the
        // search; only the port changes between tests.
        client.initFromResources( settings( "ServerName", "localhost:" + port, "ScriptLocation", "/gsc32/search",
                                            "FaintMagnitudeLimit", "", "BrightMagnitudeLimit", "" ) );
        return client;
        }

    /**
     * The centre of every cone search, in degrees, parsed from space-separated text.
     */
    static final Coords CENTER = Coords.valueOf( "150.0 30.0" );

    static DataContainer settings( String... keysAndValues ) {
        Properties properties = new Properties();
        // Arguments alternate key and value; an odd count fails on the missing value.
        for ( int i = 0; i < keysAndValues.length; i += 2 ) {
            properties.setProperty( keysAndValues[i], keysAndValues[i + 1] );
            }
        return new DataContainer( properties );
        }

    @Test
    void mainPrintsItsStartAndEndLines() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An autoflushing stream into a buffer captures what main writes; the finally block
        // restores the original stream even if main throws.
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
        // The bright limit comes first, then the faint one, each with six decimals.
        assertEquals( "&MAGRANGE=9.000000,21.000000", client.getMagRange() );

        // A missing limit leaves the field as it was; a non-number clears it.
        client.initFromResources( settings( "FaintMagnitudeLimit", "faint" ) );
        // The bright limit keeps 9 from the first call, because the second settings have no
        // BrightMagnitudeLimit.
        assertEquals( 9.0, client.getBrightLimit() );
        assertEquals( null, client.getFaintLimit() );
        // With one limit gone, the range text is empty rather than half filled.
        assertEquals( "", client.getMagRange() );

        client.setFaintLimit( 18.5 );
        client.setBrightLimit( 12.25 );
        assertEquals( "&MAGRANGE=12.250000,18.500000", client.getMagRange() );
        Locale locale = Locale.getDefault();
        Locale.setDefault( Locale.GERMANY );
        try {
            // A locale with a decimal comma still gives points, so the formatting does not follow
            // the default locale.
            assertEquals( "&MAGRANGE=12.250000,18.500000", client.getMagRange() );
            }
        finally {
            Locale.setDefault( locale );
            }
        assertTrue( client.getSuffix().endsWith( "&CAT=GSC32" ) );
        }

    @Test
    void coneSearchTurnsTheServedRowsIntoTargets() throws Exception {
        // A 5 arcmin radius around CENTER returns four rows, in the order checked below.
        MultiMagTarget[] targets = client( sServer.getAddress().getPort() ).getCatalogEntries( CENTER, 5.0 );
        assertEquals( 4, targets.length );

        // Status 99999900 with B and V: B-V = 0.85 (12.0 - 11.0) and V = 11.0 - 0.09 = 10.91.
        MultiMagTarget star = targets[0];
        assertEquals( "TEST000001", star.getModel().getName() );
        assertEquals( "150.001 30.001", star.getPosition().getCoords().toString() );
        // This row has no error ellipse, so the position keeps NaN.
        assertTrue( Double.isNaN( star.getPosition().getMajor() ) );
        assertEquals( "11.6+/-0.3(Fpg), 12.4+/-0.3(Jpg), 10.91+/-0.04(V), 0.85+/-NaN(B-V), 12+/-0.05(B)",
                      star.getModel().getMagnitudeString() );
        assertEquals( 0.85, star.getMagnitudes().get( "BV" ), 1e-9 );
        assertEquals( 10.91, star.getMagnitudes().get( "V" ), 1e-9 );
        assertEquals( 10.91, star.getModel().getMagnitude(), 1e-9 );
        assertEquals( "Star", star.getModel().getType() );
        // The epoch is kept as text, not as a number.
        assertEquals( "2000.0", star.getEpoch() );
        assertNull( star.getProperMotion() );

        // Codes of 99: the first six bands are NaN, the later ones left out.
        MultiMagTarget galaxy = targets[1];
        assertEquals( "", galaxy.getModel().getMagnitudeString() );
        assertTrue( Double.isNaN( galaxy.getMagnitudes().get( "V" ) ) );
        assertFalse( galaxy.getMagnitudes().containsKey( "B" ) );
        assertEquals( "Galaxy", galaxy.getModel().getType() );

        MultiMagTarget empty = targets[2];
        // Twelve magnitude entries even without data, unlike the galaxy row, which leaves the
        // later bands out.
        assertEquals( 12, empty.getMagnitudes().size() );
        assertTrue( Double.isNaN( empty.getModel().getMagnitude() ) );
        // With nothing known, the headline magnitude stays NaN and the type stays null.
        assertNull( empty.getModel().getType() );
        // A missing epoch becomes an empty string, not null.
        assertEquals( "", empty.getEpoch() );

        // Errors 0.3 (RA) and 0.1 (Dec) arcsec give a doubled ellipse at 90 degrees.
        MultiMagTarget moving = targets[3];
        assertEquals( 0.6, moving.getPosition().getMajor(), 1e-9 );
        assertEquals( 0.2, moving.getPosition().getMinor(), 1e-9 );
        assertEquals( 90.0, moving.getPosition().getAngle() );
        assertEquals( "0.0125 +/- 0.0015, -0.008 +/- 0.001 arcsec", moving.getProperMotion().toString() );
        assertEquals( 15.5, moving.getModel().getMagnitude() );
        // KMag sits beside keys such as BV and V: band keys are used exactly as the client names
        // them.
        assertEquals( 12.6, moving.getMagnitudes().get( "KMag" ) );
        assertEquals( "2016.0", moving.getEpoch() );
        }

    @Test
    void coneSearchLimitsAndErrors() throws Exception {
        Gsc2VoTableClient client = client( sServer.getAddress().getPort() );
        // A 61 arcmin radius is refused with MalformedURLException, while 60 is accepted further
        // down.
        assertThrows( MalformedURLException.class, () -> client.getCatalogEntries( CENTER, 61.0 ) );
        // A centre with no rows near it gives an empty array, not null.
        assertEquals( 0, client.getCatalogEntries( Coords.valueOf( "10.0 -40.0" ), 5.0 ).length );

        client.setBrightLimit( 13.0 );
        client.setFaintLimit( 16.0 );
        // With bright 13 and faint 16, only one row of the 60 arcmin search passes.
        MultiMagTarget[] targets = client.getCatalogEntries( CENTER, 60.0 );
        assertEquals( 1, targets.length );
        assertEquals( "TEST000004", targets[0].getModel().getName() );

        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the connection is refused.
        try ( ServerSocket socket = new ServerSocket( 0 ) ) {
            closedPort = socket.getLocalPort();
            }
        // The ConnectException reaches the caller as it is, not wrapped.
        assertThrows( ConnectException.class, () -> client( closedPort ).getCatalogEntries( CENTER, 5.0 ) );
        }

    @Test
    void aNumberInThePanelsRadiusFieldOverridesTheRadius() throws Exception {
        Gsc2VoTableClient client = client( sServer.getAddress().getPort() );
        // The radius field is the fourth component of the panel's first child, so this test
        // depends on that layout.
        JTextField radius = (JTextField)((JPanel)client.getQueryOptionsPanel().getComponent( 0 )).getComponent( 3 );
        radius.setText( "1" );
        // A number in the field replaces the 5.0 argument and leaves one row; "wide" is not a
        // number, so the argument applies again and all four rows come back.
        assertEquals( 1, client.getCatalogEntries( CENTER, 5.0 ).length );
        radius.setText( "wide" );
        assertEquals( 4, client.getCatalogEntries( CENTER, 5.0 ).length );
        }

    @Test
    void dumpVoTablePrintsTheServedFieldsAndCells() throws Exception {
        // Queries the server directly, without the client, with a search radius small enough to
        // return one row.
        URL url = new URL( "https://localhost:" + sServer.getAddress().getPort() + "/?RA=150&DEC=30&SR=0.002" );
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut( new PrintStream( out, true ) );
        try {
            Gsc2VoTableClient.dumpVoTable( new SavotPullParser( url, SavotPullEngine.FULL, null, false ).getVOTable() );
            }
        finally {
            System.setOut( stdout );
            }
        String dump = out.toString();
        // Fields are numbered from 0, so 48 fields end with Field 47, which here is SourceStatus.
        assertTrue( dump.contains( "Field Count = 48\n" ), dump );
        assertTrue( dump.contains( "Field 47 = SourceStatus\n" ), dump );
        // The row's first value is TEST000001, the same identifier the cone search returned first.
        assertTrue( dump.contains( "Row Count = 1\n   Row 0, num items = 48\n      Value 0 = TEST000001\n" ), dump );
        }
    }
