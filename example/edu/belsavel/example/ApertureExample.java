/*
 * Command-line walk through an aperture. It loads a RectangleAperture from a properties file and
 * attaches a new FocalPlane. It then prints the aperture title, the POS TARG offset between two
 * positions at a position angle, and where that offset leads from the first position. Last it
 * prints an offset copy placed at that offset and the aperture's VOTable XML. Each step uses the
 * aperture built before it, and args must hold four entries or the indexing fails.
 */
package edu.belsavel.example;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.sea.science.ApertureIF;
import gov.nasa.gsfc.sea.science.FocalPlane;
import gov.nasa.gsfc.util.resources.DataContainer;

import java.awt.geom.Point2D;
import java.io.FileReader;
import java.util.Properties;

import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Loads a RectangleAperture from a properties file and shows what an aperture offers.
 * Arguments: the properties file, two positions "RA,Dec" in degrees, a position angle in degrees.
 */
public class ApertureExample
{
	public static void main(String[] args) throws Exception
	{
		Properties properties = new Properties();
		// Try-with-resources closes the reader once the properties are loaded, before the aperture
		// reads them.
		try (FileReader reader = new FileReader(args[0]))
		{
			properties.load(reader);
		}
		RectangleAperture aperture = new RectangleAperture();
		aperture.initFromResources(new DataContainer(properties));
		aperture.setParentFocalPlane(new FocalPlane());
		double posAngle = Double.parseDouble(args[3]);

		System.out.println("Aperture: " + aperture.getFullTitle());
		Point2D.Double posTarg = aperture.computePosTarg(args[1], args[2], posAngle);
		System.out.println("POS TARG from " + args[1] + " to " + args[2] + " at PA " + posAngle + ": x = " + posTarg.x + ", y = " + posTarg.y + " arcsec");
		// Coords.valueOf splits on spaces or commas, so the "RA,Dec" text of args[1] parses here
		// too; the offset computed above is fed back from the first position at the same angle.
		System.out.println("Destination of that POS TARG: " + aperture.computePosTargDestination(posTarg, Coords.valueOf(args[1]), Angle.degrees(posAngle)));

		ApertureIF copy = aperture.createOffsetCopy(aperture.getVTTName() + " offset", posTarg, true);
		System.out.println("Offset copy: " + copy.getName() + ", reference offset " + copy.getReferenceOffset());
		System.out.println(copy.getRelativeVPositionString(aperture, null));
		System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(aperture.getDomElement()));
	}
}
