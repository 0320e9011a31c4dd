/*
 * Contract shared by apertures. It covers naming, offsets and composite structure, and extent and
 * containment tests for spread and coverage. It also covers V-space outlines relative to a
 * reference aperture or position, and POS TARG conversion between sky positions and offsets.
 * RectangleAperture implements it in this document.
 */
package gov.nasa.gsfc.sea.science;

import edu.belsavel.fov.stc.STCShape;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafManager;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * An instrument aperture: its names, offsets, extent, POS TARG and V-space geometry.
 */
public interface ApertureIF
{
	String getName();

	String getType();

	String getGroup();

	String getSiafName();

	void setSiafName(String siafName);

	String getVTTName();

	String getAladinName();

	Point2D.Double getReferenceOffset();

	double getAngleOffset();

	double getCompositePrimaryAngle();

	ApertureIF getCompositePrimaryAperture();

	ApertureIF createOffsetCopy(String name, Point2D.Double offset, boolean wrapAperture);

	Point2D.Double getVOffsetFromXYOffset(Point2D.Double offsetXY);

	double maxSpread(double dX, double dY, double deltaTheta, ApertureIF apertureB, Aperture.SpreadType posSign);

	/**
	 * In RectangleAperture this is the distance to the farthest corner once the shape is shifted
	 * by dX, dY, while minExtent there is half the shorter side.
	 */
	double maxExtent(double dX, double dY);

	double minExtent(double dX, double dY);

	double guaranteedCoverageRadius(double dX, double dY);

	boolean contains(double x, double y);

	Point2D.Double[] getRelativeVPosition(Point2D.Double referenceOffset, boolean reverseDirection);

	/**
	 * Either a reference aperture or a reference position can anchor the outline; addTableContent
	 * passes a null offset and false for the direction.
	 */
	Point2D.Double[] getRelativeVPosition(ApertureIF referenceAperture, Point2D.Double referencePos, Point2D.Double referenceOffset, boolean reverseDirection);

	Point2D.Double getVReferencePoint(ApertureIF referenceAperture, Point2D.Double referencePos, Point2D.Double referenceOffset);

	String getRelativeVPositionString(ApertureIF referenceAperture, Point2D.Double refpos);

	String toDebugString();

	Point2D.Double rotateCoord(Coords pPos, double posAngle);

	/**
	 * Positions arrive as text, as ApertureExample passes its arguments, with the angle in
	 * degrees; computePosTargDestination takes the same inputs as Coords and Angle.
	 */
	Point2D.Double computePosTarg(String pos1, String pos2, double posAngle);

	Coords computePosTargDestination(Point2D.Double offset, Coords pos1, Angle posAngle);

	List<STCShape> getSTCShapes(List<STCShape> shapeList, ApertureIF referenceAperture, Point2D.Double referencePos, boolean reverseDirection, Coords pos, Angle posAngle);

	SiafManager getSiafManager();
}
