package ch.tpg.android.utils.geocoding;

import android.location.Address;

import java.util.Collection;

/**
 * This class will provide static methods to help using Addresses
 */
public class AddressUtils {


    //----------------------------------------------------------------------------------------------
    //
    // Provide method to display address as string
    //
    //----------------------------------------------------------------------------------------------

    /**
     * This method will return the address as a string.
     * If the address is null an empty String will be returned, otherwise the address
     * will be simplified by separating its composite parts with the
     * specified addressSeparator.
     * NOTE: if address is null an empty string will be returned.
     *
     * @param address   The address.
     * @param addressSeparator  A String used to separate each part of the address.
     *
     * @return  The Address as a String.
     */
    public static String getStringFromAddress(Address address, String addressSeparator) {

        // A null address gives "", never null.
        if (address == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Only address lines 0 to 4 are read. Any further lines are ignored.
        for (int i = 0; i < 5; i++) {
            try {
                String addressLine = address.getAddressLine(i);

                // Null lines and the literal text "null" are both skipped.
                if (addressLine != null && !addressLine.equals("null")) {
                    // The separator goes only between kept parts. For example, the lines "Line A"
                    // and "Line B" with ", " give "Line A, Line B".
                    if (sb.length() > 0) {
                        sb.append(addressSeparator);
                    }

                    sb.append(addressLine);
                }
            } catch (Exception e) {
            }
        }
        // trim only removes whitespace at the outer ends, not around the separators.
        return sb.toString().trim();
    }


    /**
     * This method will return the first address of the collection as a string.
     * Refers to {@link AddressUtils#getStringFromAddress(Address, String)}
     * NOTE: if the collection is null an empty string will be returned, if it is empty null is returned.
     *
     * @param addresses The set of addresses.
     * @param addressSeparator  A String used to separate each part of the address.
     *
     * @return  The first Address as a String.
     */
    public static String getStringFromFirstAddress(Collection<Address> addresses, String addressSeparator) {

        // A null collection gives "", but an empty one falls through to null. Callers must handle
        // both.
        if (addresses == null) {
            return "";
        }

        // The loop body returns on the first element, so only the first address is ever used.
        for (Address a : addresses) {
            return getStringFromAddress(a, addressSeparator);
        }

        return null;
    }


    /**
     * This method will return the first wrapped address of the collection as a string.
     * Refers to {@link #getStringFromAddress(Address, String)}
     * NOTE: if the collection is null an empty string will be returned, if it is empty null is returned.
     *
     * @param addresses The set of addresses.
     * @param addressSeparator  A String used to separate each part of the address.
     *
     * @return  The first Address as a String.
     */
    public static String getStringFromFirstAddressWrapper(Collection<AddressWrapper> addresses, String addressSeparator) {

        if (addresses == null) {
            return "";
        }

        for (AddressWrapper aw : addresses) {
            // A wrapper holding a null address gives "".
            return getStringFromAddress(aw.getAddress(), addressSeparator);
        }

        return null;
    }
}
