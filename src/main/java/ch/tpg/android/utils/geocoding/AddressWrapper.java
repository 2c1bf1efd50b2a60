package ch.tpg.android.utils.geocoding;

import android.location.Address;

import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will provide an object wrapper for the
 * Class {@link android.location.Address}, this added class i.e. AddressWrapper will provide
 * the usage of the setters and getters like {@link DataOrMessage} do and also let note that this
 * could be a special message with a specific formatting i.e. a search button (like when guessing
 * an address from a search query...)
 */
public class AddressWrapper extends DataOrMessage {


    //----------------------------------------------------------------------------------------------
    //
    // Attributes
    //
    //----------------------------------------------------------------------------------------------

    /**
     * The real content of this wrapper and the one we want to display...
     */
    private Address address;


    //----------------------------------------------------------------------------------------------
    //
    // Constructor
    //
    //----------------------------------------------------------------------------------------------

    /**
     * The default constructor, you must pass an address in order to build an AddressWrapper object.
     *
     * @param address ths Address you want to be wrapped.
     */
    public AddressWrapper(Address address) {
        this.address = address;
    }


    //----------------------------------------------------------------------------------------------
    //
    // Setters/getters
    //
    //----------------------------------------------------------------------------------------------

    public Address getAddress() {
        return address;
    }

    //----------------------------------------------------------------------------------------------
    //
    // Override Methods
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass is never equal to a plain
        // AddressWrapper.
        if (o == null || getClass() != o.getClass()) return false;

        AddressWrapper that = (AddressWrapper) o;

        // Equality depends only on the wrapped address. super.equals is never consulted, so any
        // state inherited from DataOrMessage is ignored.
        if (address != null ? !address.equals(that.address) : that.address != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: the hash comes from the address alone, and a null address
        // hashes to 0.
        return address != null ? address.hashCode() : 0;
    }


    //----------------------------------------------------------------------------------------------
    //
    // Static methods
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Wrap a list of addresses into a list of AddressWrapper objects, this static method doesn't
     * permit the use of "special" messages, if you want to provide such messages you'll have to
     * do it manually, otherwise, you will always get a list for which each element represent the address
     * which has the same index in the address list you've provided.
     * Note: If the provided addresses list is null, a null object is returned (everything else wouldn't
     * have sense...)
     *
     * @param addresses The addresses.
     * @return  The list of addresses wrapped from the provided one, can be empty or null.
     */
    public static List<AddressWrapper> wrap(List<Address> addresses) {

        // Return null list if null
        if (addresses == null) {
            // A null list gives null rather than an empty list, so callers must check for both.
            return null;
        }

        // The output has the same size and order as the input. For example, three addresses give
        // three wrappers at the same indices.
        List<AddressWrapper> aw = new ArrayList<>(addresses.size());

        // Add wrapped element in a new array
        for (Address a : addresses) {
            // Null elements are still wrapped, giving wrappers with a null address. The
            // single-address overload instead returns null for a null address.
            aw.add(new AddressWrapper(a));
        }
        return aw;
    }


    /**
     * Wrap an address into an address wrapper, it will just create a new instance of address
     * wrapper containing the provided address.
     *
     * @param address   The address.
     * @return  The address wrapper.
     */
    public static AddressWrapper wrap(Address address) {
        if (address == null) {
            // Unlike the list overload, a null address gives no wrapper at all.
            return null;
        }
        return new AddressWrapper(address);
    }
}
