/*
 * Fixed-size rectangular aperture built on Aperture. Its extent and containment tests are
 * closed-form results from half the width and half the height. Its V-space outline is the four
 * corners that computeVSpacePostion stores in fVSpaceVerteces. addTableContent writes the relative
 * outline as a VOTable TABLE, and getSTCShapes adds nothing to the caller's list.
 */
package edu.belsavel.example;

import edu.belsavel.fov.stc.STCShape;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.sea.science.Aperture;
import gov.nasa.gsfc.sea.science.ApertureIF;
import gov.nasa.gsfc.sea.science.VoTableUtil;

import java.awt.geom.Point2D;
import java.util.List;

import org.jdom2.Element;

/**
 * The smallest subclass of Aperture that a caller writes: a rectangle of fixed width and height
 * (arcsec), centred on its reference offset.
 */
public class RectangleAperture extends Aperture
{
	/**
	 * Width and height in arcsec; every extent and the contains test use their halves, 10 and 5 by
	 * default.
	 */
	protected double fWidth = 20.0;
	protected double fHeight = 10.0;

	/**
	 * Adds a TABLE of the corners in V space, relative to the reference aperture or position, or to
	 * (0,0) when both are null.
	 */
	@Override public void addTableContent(Element element, ApertureIF referenceAperture, Point2D.Double referencePos)
	{
		// With neither reference given, the corners come out relative to (0,0) rather than to
		// another aperture or position.
		if (referenceAperture == null && referencePos == null)
			referencePos = ORIGIN;
		Element table = VoTableUtil.getElement("TABLE", new String[][] { {"name", getAladinName()} });
		table.addContent(VoTableUtil.getElement("FIELD", new String[][] { {"name", "U"}, {"datatype", "double"}, {"unit", "arcsec"} }));
		table.addContent(VoTableUtil.getElement("FIELD", new String[][] { {"name", "V"}, {"datatype", "double"}, {"unit", "arcsec"} }));
		Element rows = new Element("TABLEDATA", VO_TABLE_NAMESPACE);
		// Each corner becomes one TR whose two TD cells follow the FIELD order, U then V.
		for (Point2D.Double corner : getRelativeVPosition(referenceAperture, referencePos, null, false))
		{
			Element row = new Element("TR", VO_TABLE_NAMESPACE);
			row.addContent(new Element("TD", VO_TABLE_NAMESPACE).setText(String.valueOf(corner.x)));
			row.addContent(new Element("TD", VO_TABLE_NAMESPACE).setText(String.valueOf(corner.y)));
			rows.addContent(row);
		}
		table.addContent(new Element("DATA", VO_TABLE_NAMESPACE).addContent(rows));
		element.addContent(table);
	}

	/**
	 * A rectangle adds no STC shape of its own.
	 */
	@Override public List<STCShape> getSTCShapes(List<STCShape> shapeList, ApertureIF referenceAperture, Point2D.Double referencePos, boolean reverseDirection, Coords pos, Angle posAngle)
	{
		// The list comes back as passed and unchanged, so a null list stays null.
		return shapeList;
	}

	/**
	 * Returns maxExtent for the offset alone; deltaTheta, apertureB and posSign do not change the
	 * result.
	 */
	@Override public double maxSpread(double dX, double dY, double deltaTheta, ApertureIF apertureB, SpreadType posSign)
	{
		return maxExtent(dX, dY);
	}

	/**
	 * The distance to the farthest corner of the rectangle moved by dX, dY.
	 */
	@Override public double maxExtent(double dX, double dY)
	{
		// Example with the default 20 by 10: dX = 3, dY = -4 gives hypot(13, 9), about 15.81
		// arcsec; with no offset it is hypot(10, 5), about 11.18.
		return Math.hypot(Math.abs(dX) + fWidth / 2, Math.abs(dY) + fHeight / 2);
	}

	@Override public double minExtent(double dX, double dY)
	{
		// Half the shorter side, 5 arcsec by default, whatever dX and dY are.
		return Math.min(fWidth, fHeight) / 2;
	}

	@Override public double guaranteedCoverageRadius(double dX, double dY)
	{
		return maxExtent(dX, dY);
	}

	@Override public boolean contains(double x, double y)
	{
		// Edges count as inside, and the test is about (0,0), not the reference offset: with the
		// defaults, (10, 5) is inside and (10.1, 0) is not.
		return Math.abs(x) <= fWidth / 2 && Math.abs(y) <= fHeight / 2;
	}

	/**
	 * The four corners, turned into V space about the centre, then moved to the reference offset.
	 */
	@Override protected void computeVSpacePostion(Point2D.Double xy_origin, Point2D.Double vPos,
			double U_scale, double V_scale, double thetaU, double thetaV)
	{
		Point2D.Double center = getReferenceOffset();
		// Unit corners in the order (-,-), (+,-), (+,+), (-,+), so neighbouring entries share an
		// edge; scaled by the half sizes, the first corner is (-10, -5).
		double[][] corners = { {-1, -1}, {1, -1}, {1, 1}, {-1, 1} };
		// A new array is made on every call, so arrays taken from an earlier call keep their old
		// vertices.
		fVSpaceVerteces = new Point2D.Double[corners.length];
		for (int i = 0; i < corners.length; i++)
		{
			Point2D.Double xy = new Point2D.Double(corners[i][0] * fWidth / 2, corners[i][1] * fHeight / 2);
			Point2D.Double v = convertXYToV(xy, (xy_origin == null) ? ORIGIN : xy_origin, vPos, U_scale, V_scale, thetaU, thetaV);
			// Each converted corner is shifted by the reference offset read once above, which
			// centres the rectangle on that offset.
			fVSpaceVerteces[i] = new Point2D.Double(center.x + v.x, center.y + v.y);
		}
	}
}
