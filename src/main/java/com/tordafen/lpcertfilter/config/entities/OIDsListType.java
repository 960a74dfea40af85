package com.tordafen.lpcertfilter.config.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.ElementList;

/**
 * Plain OID strings as repeated OID elements with no wrapper. The list is required by default, so
 * at least one OID must be present to deserialize.
 */
@Default
public class OIDsListType {

    @ElementList(entry = "OID", inline = true)
    protected List<String> oid;

    /**
     * Gets the value of the oid property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore
     * any modification you make to the returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the oid property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOID().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getOID() {
        if (oid == null) {
            oid = new ArrayList<String>();
        }
        return this.oid;
    }

}
