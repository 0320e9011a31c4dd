/*
 * Command-line cone search. It loads client settings from a properties file and builds the centre
 * from two numbers in degrees. It then asks Gsc2VoTableClient for the targets within the radius
 * and prints each one's name, position, magnitude text, type, proper motion and epoch. The
 * settings must reach the client through initFromResources before getCatalogEntries is called.
 */
package edu.belsavel.example;

import edu.belsavel.apt.multimagcatalogclients.Gsc2VoTableClient;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.util.resources.DataContainer;

import java.io.FileReader;
import java.util.Properties;

/**
 * Searches the GSC 3.2 catalog around a position and prints the targets found.
 * Arguments: the properties file, RA and Dec in degrees, the radius in arcmin.
 */
public class CatalogExample
    {
    public static void main( String[] args ) throws Exception {
        Properties properties = new Properties();
        try ( FileReader reader = new FileReader( args[0] ) ) {
            properties.load( reader );
            }
        Gsc2VoTableClient client = new Gsc2VoTableClient();
        client.initFromResources( new DataContainer( properties ) );

        Coords center = new Coords( Angle.degrees( Double.parseDouble( args[1] ) ), Angle.degrees( Double.parseDouble( args[2] ) ) );
        // The radius goes in as arcmin, as the line below prints it; a target with no proper
        // motion prints it as null.
        MultiMagTarget[] targets = client.getCatalogEntries( center, Double.parseDouble( args[3] ) );
        System.out.println( targets.length + " targets within " + args[3] + " arcmin of " + center + ":" );
        for ( MultiMagTarget target : targets ) {
            AstroModel model = target.getModel();
            System.out.println( model.getName() + " at " + target.getPosition().getCoords()
                                + "\n   magnitudes: " + model.getMagnitudeString()
                                + "\n   type: " + model.getType()
                                + ", proper motion: " + target.getProperMotion()
                                + ", epoch: " + target.getEpoch() );
            }
        }
    }
