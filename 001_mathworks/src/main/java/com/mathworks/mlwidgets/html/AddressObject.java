package com.mathworks.mlwidgets.html;

/**
 * Class that represents an object in the AddressBox.
 */
public class AddressObject {
    protected String fTitle;
    protected String fUrl;

    /**
     * Create a new address object with given title and url.
     *
     * @param title Title of the address object.
     * @param url   Url of the address object.
     */
    public AddressObject(final String title, final String url) {
        // A "text:" address whose title is just its url gets a localized "untitled" title instead.
        if (url.equals(title) && title.startsWith("text:")) {
            fTitle = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
        } else {
            fTitle = title;
        }
        fUrl = url;
    }

    /**
     * Get the title.
     *
     * @return  The title.
     */
    public String getTitle() {
        return fTitle;
    }

    /**
     * Get the URL.
     *
     * @return  The URL.
     */
    public String getUrl() {
        return fUrl;
    }

    /**
     * Represent this address object as a string.
     *
     * @return  Representation of this address object as a string.
     */
    @Override
    public String toString() {
        // For "text:" urls the title is the display and identity value, and it also drives equals
        // and hashCode.
        return fUrl.startsWith("text:") ? fTitle : fUrl;
    }

    /**
     * Compare address object. Return true if o is an AddressObject, and same as this object.
     *
     * @param o Address object to compare to this object.
     * @return  True if o is an AddressObject, and same as this object.
     */
    @Override
    public boolean equals(final Object o) {
        // Equality follows toString, so two "text:" objects with the same title are equal even if
        // their urls differ.
        return o instanceof AddressObject && o.toString().equals(toString());
    }


    /**
     * The hash code of the object. Based on the string representation.
     *
     * @return  The hash code of the object.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
