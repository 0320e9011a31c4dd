/*
 * Stand-in for the GSC 3.2 catalog server, which cannot be reached from here: an HTTPS server on
 * localhost that answers ?RA=&DEC=&SR=(degrees)[&MAGRANGE=bright,faint]&FORMAT=VOTABLE&CAT=GSC32
 * with a VOTable of the rows of a small CSV catalog of made-up stars (catalog.csv beside this file)
 * that lie within SR of RA, DEC and, with MAGRANGE, have a magnitude (a column ending in "Mag") in
 * that range. Its certificate is self-signed for localhost, made with the JDK's keytool when
 * missing. Arguments: the port, then optionally the catalog file.
 */
package gsc32;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Gsc32CatalogServer
    {
    public static final String CATALOG = "stubs/gsc32/catalog.csv";
    public static final String KEYSTORE = "stubs/gsc32/localhost.p12";
    public static final String PASSWORD = "changeit";

    public static void main( String[] args ) throws Exception {
        HttpsServer server = start( Integer.parseInt( args[0] ), ( args.length > 1 ) ? args[1] : CATALOG );
        System.out.println( "GSC 3.2 stand-in listening on https://localhost:" + server.getAddress().getPort() + "/" );
        }

    /**
     * Starts the server on the port (0: any free one) of localhost.
     */
    public static HttpsServer start( int port, String catalogFile ) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for ( String line : Files.readAllLines( Path.of( catalogFile ) ) ) {
            rows.add( line.split( ",", -1 ) );
            }
        HttpsServer server = HttpsServer.create( new InetSocketAddress( "localhost", port ), 0 );
        server.setHttpsConfigurator( new HttpsConfigurator( sslContext() ) );
        server.createContext( "/", exchange -> answer( exchange, rows ) );
        server.start();
        return server;
        }

    protected static SSLContext sslContext() throws Exception {
        if ( !new File( KEYSTORE ).exists() ) {
            String keytool = Path.of( System.getProperty( "java.home" ), "bin", "keytool" ).toString();
            new ProcessBuilder( keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                                "-validity", "3650", "-storetype", "PKCS12", "-keystore", KEYSTORE,
                                "-storepass", PASSWORD ).inheritIO().start().waitFor();
            }
        KeyStore keyStore = KeyStore.getInstance( "PKCS12" );
        try ( InputStream in = new FileInputStream( KEYSTORE ) ) {
            keyStore.load( in, PASSWORD.toCharArray() );
            }
        KeyManagerFactory keys = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
        keys.init( keyStore, PASSWORD.toCharArray() );
        SSLContext context = SSLContext.getInstance( "TLS" );
        context.init( keys.getKeyManagers(), null, null );
        return context;
        }

    /**
     * Answers one cone search; the first row of the catalog holds the column names.
     */
    protected static void answer( HttpExchange exchange, List<String[]> rows ) throws IOException {
        Map<String, String> query = new HashMap<>();
        for ( String pair : exchange.getRequestURI().getRawQuery().split( "&" ) ) {
            String[] keyValue = pair.split( "=", 2 );
            query.put( keyValue[0], URLDecoder.decode( keyValue[1], StandardCharsets.UTF_8 ) );
            }
        // Only RA, DEC, SR and MAGRANGE are read, and FORMAT and CAT are ignored, so every answer
        // is a VOTable with all fields typed char, unlike the real GSC service, which also serves
        // other output formats.
        Coords center = new Coords( Angle.degrees( Double.parseDouble( query.get( "RA" ) ) ),
                                    Angle.degrees( Double.parseDouble( query.get( "DEC" ) ) ) );
        double radius = Double.parseDouble( query.get( "SR" ) );
        String[] range = ( query.containsKey( "MAGRANGE" ) ) ? query.get( "MAGRANGE" ).split( "," ) : null;

        String[] columns = rows.get( 0 );
        StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<VOTABLE version=\"1.3\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\">\n<RESOURCE>\n<TABLE>\n" );
        for ( String column : columns ) {
            xml.append( "<FIELD name=\"" ).append( column ).append( "\" datatype=\"char\" arraysize=\"*\"/>\n" );
            }
        xml.append( "<DATA>\n<TABLEDATA>\n" );
        for ( String[] row : rows.subList( 1, rows.size() ) ) {
            Map<String, String> cells = new HashMap<>();
            for ( int i = 0; i < columns.length; ++i ) cells.put( columns[i], row[i] );
            Coords position = new Coords( Angle.degrees( Double.parseDouble( cells.get( "ra" ) ) ),
                                          Angle.degrees( Double.parseDouble( cells.get( "dec" ) ) ) );
            if ( center.distanceTo( position ).inDegrees() > radius
                 || ( range != null && !hasMagnitudeIn( cells, Double.parseDouble( range[0] ), Double.parseDouble( range[1] ) ) ) ) {
                continue;
                }
            xml.append( "<TR>" );
            for ( String cell : row ) xml.append( "<TD>" ).append( cell ).append( "</TD>" );
            xml.append( "</TR>\n" );
            }
        xml.append( "</TABLEDATA>\n</DATA>\n</TABLE>\n</RESOURCE>\n</VOTABLE>\n" );

        byte[] body = xml.toString().getBytes( StandardCharsets.UTF_8 );
        exchange.getResponseHeaders().set( "Content-Type", "text/xml; charset=UTF-8" );
        exchange.sendResponseHeaders( 200, body.length );
        try ( OutputStream out = exchange.getResponseBody() ) {
            out.write( body );
            }
        }

    protected static boolean hasMagnitudeIn( Map<String, String> cells, double bright, double faint ) {
        for ( Map.Entry<String, String> cell : cells.entrySet() ) {
            if ( cell.getKey().endsWith( "Mag" ) && !cell.getValue().isEmpty() ) {
                double magnitude = Double.parseDouble( cell.getValue() );
                if ( magnitude >= bright && magnitude <= faint ) return true;
                }
            }
        return false;
        }
    }
