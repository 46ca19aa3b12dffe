/*
 * Builds reflection slots for an object's bean-style properties by looking up matching public get
 * and set methods. The property names, when given, limit which names are served. The
 * propertyClasses map, when given, sets each setter's parameter type. Otherwise
 * defaultPropertyClass is used, which is Object unless a constructor sets it.
 */
package make.datamodel.slot;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class ReflectionSlotContainer implements SlotContainer {
	protected Object object;
	protected Set propertyNames;
	protected Class defaultPropertyClass = Object.class;
	protected Map propertyClasses;

	public ReflectionSlotContainer(Object object) {
		this.object = object;
	}

	public ReflectionSlotContainer(Object object, Class defaultPropertyClass) {
		this(object);
		this.defaultPropertyClass = defaultPropertyClass;
	}

	public ReflectionSlotContainer(Object object, Set propertyNames) {
		this(object);
		this.propertyNames = propertyNames;
	}

	public ReflectionSlotContainer(Object object, Set propertyNames, Class defaultPropertyClass) {
		this(object, propertyNames);
		this.defaultPropertyClass = defaultPropertyClass;
	}

	public ReflectionSlotContainer(Object object, Set propertyNames, Map propertyClasses) {
		this(object, propertyNames);
		this.propertyClasses = propertyClasses;
	}

	public ReflectionSlotContainer(Object object, Map propertyClasses) {
		// The map's keys become the set of allowed property names.
		this(object, propertyClasses.keySet(), propertyClasses);
	}

	public Slot getSlot(Object identifier) {
		// Returns null for non-String and empty identifiers, and for names outside propertyNames
		// when that set is present.
		if (identifier instanceof String == false) return null;
		String name = (String)identifier;
		if (name.equals("")) return null;
		// check if we know anything about this property
		boolean noNames = propertyNames == null;
		if (!noNames && !propertyNames.contains(name)) return null;

		// Only the first letter is capitalized: "name" gives getName and setName.
		String mname = name.substring(0, 1).toUpperCase() + name.substring(1);
		Class clazz = object.getClass();
		Method getMethod;
		try {
			getMethod = clazz.getMethod("get" + mname, null);
		} catch (NoSuchMethodException ex) {
			getMethod = null;
		}
		Method setMethod;
		try {
			Class type = (propertyClasses == null) ? null : (Class)propertyClasses.get(identifier);
			if (type == null) type = defaultPropertyClass;
			// getMethod matches the parameter type exactly, so a setName(String) is not found
			// while the default type is still Object.
			setMethod = clazz.getMethod("set" + mname, new Class[]{type});
		} catch (NoSuchMethodException ex) {
			setMethod = null;
		}
		// A slot is created when at least one accessor exists, which makes read-only and
		// write-only properties possible.
		if (getMethod == null && setMethod == null) return null;
		return new ReflectionSlot(object, getMethod, setMethod);
	}

}
