/*
 * Looks up a slot by identifier, returning null when there is none.
 */
package make.datamodel.slot;

public interface SlotContainer {
	Slot getSlot(Object identifier);
}
