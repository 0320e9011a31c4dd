/*
 * Contract for objects that write themselves out as VOTable elements.
 */
package gov.nasa.gsfc.sea.science;

import java.awt.geom.Point2D;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * An object that describes itself as a VOTable element.
 */
public interface VoTableBinding
{
	/**
	 * One shared namespace constant, so elements built by VoTableUtil and by apertures match when
	 * they are combined.
	 */
	Namespace VO_TABLE_NAMESPACE = Namespace.getNamespace("http://www.ivoa.net/xml/VOTable/v1.3");

	Element getDomElementVOffset(ApertureIF referenceAperture, Point2D.Double referencePos);

	void addSimpleTableContent(Element element, ApertureIF referenceAperture, Point2D.Double referencePos);
}
