/*
 * Immutable holder pairing a donator's name and DonatorsClass with a whole-number amount stored as
 * a long.
 */
package donation;

import com.chat.chinadating.Donators.DonatorsClass;

public final class DonatorEntry {
    public final String name;
    public final DonatorsClass donatorClass;
    public final long amount;

    public DonatorEntry(String name, DonatorsClass donatorClass, long amount) {
        this.name = name;
        this.donatorClass = donatorClass;
        this.amount = amount;
    }
}
