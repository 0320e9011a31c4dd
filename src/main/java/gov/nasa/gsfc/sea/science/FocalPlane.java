/*
 * Focal plane of an instrument; here it only clones apertures by reflection and keeps the concrete
 * subclass.
 */
package gov.nasa.gsfc.sea.science;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The focal plane holding the set of apertures of an instrument.
 */
public class FocalPlane
{
	/**
	 * Returns a new instance of the aperture's own class (through its no-argument constructor) with
	 * every field of its class chain copied from the original.
	 */
	public Aperture cloneAperture(Aperture aperture)
	{
		try
		{
			// Needs an accessible no-argument constructor; without one, the reflective failure is
			// rethrown as IllegalStateException.
			Aperture clone = aperture.getClass().getDeclaredConstructor().newInstance();
			for (Class<?> c = aperture.getClass(); c != Object.class; c = c.getSuperclass())
			{
				for (Field field : c.getDeclaredFields())
				{
					if (Modifier.isStatic(field.getModifiers()))
						continue;
					field.setAccessible(true);
					// The copy is shallow: mutable values such as Point2D offsets or vertex arrays
					// end up shared by the original and the clone.
					field.set(clone, field.get(aperture));
				}
			}
			return clone;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot clone aperture " + aperture, e);
		}
	}
}
