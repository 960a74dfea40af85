/*
 * Describes one PKCS#11 module, located by a file path, a registry key name or both, neither of
 * which is required; only the description must be given.
 */
package com.tordafen.odisia.broker.api.transaction;

import java.io.Serializable;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class Pkcs11Module implements Serializable {

    /**
     * Module path.
     */
    @Size(min = 1, max = 1000)
    private String libraryPath;

    /**
     * Windows registry key name of the module.
     */
    @Size(min = 1, max = 1000)
    private String libraryRegKey;
    /**
     * The only required field: it must be non-null and 1 to 250 characters, whereas the two
     * locators may be null but, when set, must be 1 to 1000 characters.
     */
    @NotNull
    @Size(min = 1, max = 250)
    private String description;

    public String getLibraryPath() {
        return libraryPath;
    }

    public void setLibraryPath(String libraryPath) {
        this.libraryPath = libraryPath;
    }

    public String getLibraryRegKey() {
        return libraryRegKey;
    }

    public void setLibraryRegKey(String libraryRegKey) {
        this.libraryRegKey = libraryRegKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
