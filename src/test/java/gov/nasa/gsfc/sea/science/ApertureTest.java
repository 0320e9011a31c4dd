/*
 * Exercises Aperture through the example RectangleAperture, which load() builds from
 * example/aperture.properties with per-test overrides on top. The tests cover how settings become
 * type, group, offsets and flags, how names, titles and labels derive from them, how offset copies
 * shift the reference point in V space, PosTarg conversion between sky positions and aperture
 * offsets, corner positions after rotation, and the VOTable RESOURCE element. Expected numbers
 * come from the shipped settings: reference offset (1.5, -2), group Field, type WFC1.
 */
package gov.nasa.gsfc.sea.science;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.example.RectangleAperture;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.util.resources.DataContainer;

import java.awt.geom.Point2D;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Properties;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

/**
 * The aperture jobs, through the example's RectangleAperture (20 x 10 arcsec).
 */
class ApertureTest
{
	/** The example's shipped settings, then the given lines on top. */
	static RectangleAperture load(String lines) throws Exception
	{
		Properties properties = new Properties();
		try (FileReader reader = new FileReader("example/aperture.properties"))
		{
			properties.load(reader);
		}
		// Loaded second, these lines replace any same-named key read from the file.
		properties.load(new StringReader(lines));
		RectangleAperture aperture = new RectangleAperture();
		aperture.initFromResources(new DataContainer(properties));
		// Each aperture gets its own new FocalPlane parent, so apertures from separate load()
		// calls share no plane.
		aperture.setParentFocalPlane(new FocalPlane());
		return aperture;
	}

	static void assertPoint(double x, double y, Point2D.Double point)
	{
		assertEquals(x, point.x, 1e-9, "x of " + point);
		assertEquals(y, point.y, 1e-9, "y of " + point);
	}

	@Test
	void settingsAreRead() throws Exception
	{
		// Angle and Hidden override the file; every other expected value below comes from the
		// shipped settings.
		RectangleAperture aperture = load("Angle=30\nHidden=true");
		assertEquals("WFC1", aperture.getType());
		assertEquals("Field", aperture.getGroup());
		assertPoint(1.5, -2.0, aperture.getReferenceOffset());
		assertEquals(30.0, aperture.getAngleOffset());
		assertTrue(aperture.isHidden());
		assertEquals("Wide field camera, chip 1", aperture.getDescription());
		assertEquals("JWFC1", aperture.getSiafName());
		assertEquals("Field.WFC1", aperture.getAladinName());
		// Primary true, then DefaultFOV false has the last word on visibility.
		assertFalse(aperture.isVisible());
		assertTrue(aperture.getVTTShortList());
		assertFalse(aperture.getDefaultFOV());

		// Unparsable values fall back instead of failing: DefaultFOV=maybe reads false, Angle=wide
		// gives 0, and a bad YOffset drops the whole reference offset to the origin, losing the
		// file's x of 1.5 as well.
		aperture = load("Primary=false\nVTTShortList=true\nDefaultFOV=maybe\nAngle=wide\nYOffset=north");
		assertTrue(aperture.isVisible());
		assertTrue(aperture.getVTTShortList());
		assertFalse(aperture.getDefaultFOV());
		assertEquals(0.0, aperture.getAngleOffset());
		assertPoint(0.0, 0.0, aperture.getReferenceOffset());
	}

	@Test
	void namesAndTitles() throws Exception
	{
		RectangleAperture aperture = load("");
		// With no name set, the subtitle is group/type and also serves as label and title.
		assertEquals("Field/WFC1", aperture.getSubtitle());
		assertEquals("WFC1 (Field/WFC1)", aperture.getFullTitle());
		assertEquals("Field/WFC1", aperture.getLabel());
		aperture.setName("Primary");
		assertEquals("Primary", aperture.toString());
		assertEquals("Primary (Field/WFC1)", aperture.getFullTitle());
		// An empty name falls back to the subtitle, and the full title then has no bracketed part.
		aperture.setName("");
		assertEquals("Field/WFC1", aperture.getTitle());
		assertEquals("Field/WFC1", aperture.getFullTitle());

		assertEquals("WFC", Aperture.nameFromLabel("Field/WFC"));
		// Only the text up to the first slash is removed; a label with no slash comes back whole.
		assertEquals("b/c", Aperture.nameFromLabel("a/b/c"));
		assertEquals("WFC", Aperture.nameFromLabel("WFC"));

		Aperture[] apertures = { aperture, load("Name=Zeta"), load("Name=Alpha") };
		// The array holds this same object, so renaming it after building the array still affects
		// the sort.
		aperture.setName("Primary");
		Arrays.sort(apertures);
		assertEquals("[Field/Alpha, Field/Zeta, Primary]", Arrays.toString(apertures));
	}

	@Test
	void offsetCopyThroughTheFocalPlane() throws Exception
	{
		RectangleAperture aperture = load("");
		// The copy takes the given name, and its Aladin name swaps the slash for a dot.
		ApertureIF copy = aperture.createOffsetCopy("Field/WFC1 offset", new Point2D.Double(2.0, 3.0), true);
		assertNotSame(aperture, copy);
		assertEquals(RectangleAperture.class, copy.getClass());
		assertEquals("Field/WFC1 offset", copy.getName());
		assertEquals("Field.WFC1 offset", copy.getAladinName());
		assertEquals("JWFC1", copy.getSiafName());
		// The XY offset (2, 3) is (-2, 3) in V, added to the reference offset (1.5, -2).
		assertPoint(-0.5, 1.0, copy.getReferenceOffset());
		// Making the copy leaves the original's offset and name unchanged.
		assertPoint(1.5, -2.0, aperture.getReferenceOffset());
		assertEquals("WFC1", aperture.getName());

		// Without the wrapper the instrument offset is dropped again, but the corners keep it.
		Aperture unwrapped = (Aperture)aperture.createOffsetCopy(null, new Point2D.Double(2.0, 3.0), false);
		assertEquals("WFC1", unwrapped.getName());
		assertPoint(1.5, -2.0, unwrapped.getReferenceOffset());
		// Corner 0 is the rectangle's (-10, -5) plus the reference (1.5, -2) plus the V offset
		// (-2, 3), giving (-10.5, -4).
		assertPoint(-10.5, -4.0, unwrapped.getRelativeVPosition(new Point2D.Double(), false)[0]);

		// A composite aperture with no angle of its own turns by its primary's angle plus the SIAF
		// delta of the primary (UWF2: -90).
		RectangleAperture primary = load("SiafName=UWF2");
		RectangleAperture member = load("");
		member.setComposite(true);
		member.setCompositePrimaryAperture(primary);
		// The member's 10 plus the UWF2 delta of -90 gives -80, so its result must match a plain
		// aperture loaded with Angle=-80.
		member.setCompositePrimaryAngle(10.0);
		RectangleAperture turned = load("Angle=-80");
		Point2D.Double expected = turned.getVOffsetFromXYOffset(new Point2D.Double(2.0, 3.0));
		assertPoint(expected.x, expected.y, member.getVOffsetFromXYOffset(new Point2D.Double(2.0, 3.0)));
		// A zero XY offset gives null instead of a zero point.
		assertNull(member.getVOffsetFromXYOffset(new Point2D.Double(0.0, 0.0)));
	}

	@Test
	void posTarg() throws Exception
	{
		RectangleAperture aperture = load("");
		Coords start = Coords.valueOf("150.0 30.0");
		// Points 3.6 arcseconds north and east of start, made with Coords.add at position angles 0
		// and 90.
		Coords north = start.add(new Angle(3.6, AngleUnits.ARCSECS), Angle.degrees(0.0));
		Coords east = start.add(new Angle(3.6, AngleUnits.ARCSECS), Angle.degrees(90.0));
		// At orientation 0, a move north is +y and a move east is -x, except for OTA1, where x has
		// the opposite sign.
		assertPoint(0.0, 3.6, aperture.computePosTarg(start.toString(), north.toString(), 0.0));
		assertPoint(-3.6, 0.0, aperture.computePosTarg(start.toString(), east.toString(), 0.0));
		assertPoint(3.6, 0.0, load("Name=OTA1").computePosTarg(start.toString(), east.toString(), 0.0));

		Point2D.Double offset = aperture.computePosTarg("150.0,30.0", "150.001,30.002", 45.0);
		// computePosTargDestination undoes computePosTarg at the same 45-degree orientation,
		// recovering the destination to within 1e-9 degrees.
		Coords back = aperture.computePosTargDestination(offset, start, Angle.degrees(45.0));
		assertEquals(150.001, back.ra().inDegrees(), 1e-9);
		assertEquals(30.002, back.dec().inDegrees(), 1e-9);
		Point2D.Double rotated = aperture.rotateCoord(Coords.valueOf("0.001 0.002"), 45.0);
		// A move from a point to 0 0 equals rotateCoord of that point by the same angle.
		assertPoint(rotated.x, rotated.y, aperture.computePosTarg("0.001 0.002", "0 0", 45.0));

		// Text that does not parse as coordinates, or a destination equal to the start, gives a
		// zero offset instead of an exception.
		assertPoint(0.0, 0.0, aperture.computePosTarg("150.0 30.0", "somewhere", 0.0));
		assertPoint(0.0, 0.0, aperture.computePosTarg("150.0 30.0", "150.0,30.0", 0.0));
	}

	@Test
	void vSpacePositions() throws Exception
	{
		// At angle 90, the corner (10, 5) turns to (5, -10) about the centre (1.5, -2).
		RectangleAperture aperture = load("Angle=90");
		Point2D.Double[] corners = aperture.getRelativeVPosition(null, new Point2D.Double(1.5, -2.0), null, false);
		assertPoint(5.0, -10.0, corners[2]);
		// With the last argument true and these other inputs, the same corner comes out negated,
		// (-5, 10).
		Point2D.Double[] reversed = aperture.getRelativeVPosition(load("XOffset=0.5\nYOffset=1"), null, new Point2D.Double(1.0, -3.0), true);
		assertPoint(-5.0, 10.0, reversed[2]);
		// The text names the aperture by its Aladin name and the origin point it was given.
		assertTrue(aperture.getRelativeVPositionString(null, new Point2D.Double()).contains("Field.WFC1 relative to V-Origin centered at Point2D.Double[0.0, 0.0]"));
		assertTrue(aperture.toDebugString().contains("Angle Offset = 90.0"));
	}

	@Test
	void voTableResource() throws Exception
	{
		Element resource = load("").getDomElement();
		assertEquals("RESOURCE", resource.getName());
		assertEquals(VoTableBinding.VO_TABLE_NAMESPACE, resource.getNamespace());
		assertEquals("Field.WFC1", resource.getAttributeValue("ID"));
		assertEquals("Field.WFC1", resource.getAttributeValue("name"));
		assertEquals("Wide field camera, chip 1", resource.getChildText("DESCRIPTION", VoTableBinding.VO_TABLE_NAMESPACE));
		assertEquals("Field/WFC1", resource.getChild("PARAM", VoTableBinding.VO_TABLE_NAMESPACE).getAttributeValue("ShortDescription"));
		Element table = resource.getChild("TABLE", VoTableBinding.VO_TABLE_NAMESPACE);
		// The table data of the example rectangle holds four row elements.
		assertEquals(4, table.getChild("DATA", VoTableBinding.VO_TABLE_NAMESPACE)
			.getChild("TABLEDATA", VoTableBinding.VO_TABLE_NAMESPACE).getChildren().size());
	}
}
