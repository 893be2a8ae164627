/*
 * Holds one contact's display name, address, two phone strings and a PIM Contact. A new instance
 * starts with empty strings, two empty phone slots and no Contact. The getters hand back the
 * stored references themselves, so a caller that changes the array from getPhones changes this
 * object's phones.
 */
package unnamed;

import javax.microedition.pim.Contact;

public final class ContactInfo
{
    private String displayName;
    private String address;
    private String phones[];
    private Contact contact;

    public ContactInfo()
    {
        displayName = "";
        address = "";
        // The array length of two is the whole phone capacity, because setPhones never grows it.
        phones = (new String[] {
            "", ""
        });
        contact = null;
    }

    public final String[] getPhones()
    {
        return phones;
    }

    public final String getDisplayName()
    {
        return displayName;
    }

    public final String getAddress()
    {
        return address;
    }

    public final Contact getContact()
    {
        return contact;
    }

    /**
     * Copies into the fixed two-slot array. Values past the second are left out, and fewer leave
     * the remaining slots unchanged.
     */
    public final void setPhones(String phoneStr[])
    {
        int strCount = Math.min(phoneStr.length, phones.length);
        for(int i = 0; i < strCount; i++)
        {
            phones[i] = phoneStr[i];
        }

    }

    public final void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public final void setAddress(String address)
    {
        this.address = address;
    }

    public final void setContact(Contact contact)
    {
        this.contact = contact;
    }
}
