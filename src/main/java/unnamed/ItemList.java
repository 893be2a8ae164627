/*
 * Holds Asn1Convertible items in insertion order, read back by index and counted.
 */
package unnamed;

import java.util.Vector;

public class ItemList {

	private Vector items = new Vector();

	public final void addItem(Asn1Convertible item) { this.items.addElement(item); }

	public final Asn1Convertible getItem(int index) { return (Asn1Convertible) this.items.elementAt(index); }

	public final int getCount() { return this.items.size(); }

}
