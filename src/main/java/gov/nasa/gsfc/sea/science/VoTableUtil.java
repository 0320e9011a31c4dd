/*
 * Factory for VOTable elements in the shared namespace.
 */
package gov.nasa.gsfc.sea.science;

import org.jdom2.Element;

/**
 * Helpers for building VOTable elements.
 */
public class VoTableUtil
{
	/**
	 * Returns a new element of the given name in the VOTable namespace, with each {attribute, value}
	 * pair set on it.
	 */
	public static Element getElement(String name, String[][] attributes)
	{
		Element element = new Element(name, VoTableBinding.VO_TABLE_NAMESPACE);
		// Each row needs at least a name and a value; setting the same name twice keeps the later
		// value.
		for (String[] attribute : attributes)
			element.setAttribute(attribute[0], attribute[1]);
		return element;
	}
}
