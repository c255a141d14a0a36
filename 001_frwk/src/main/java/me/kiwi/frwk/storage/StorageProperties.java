/*
 * Binds the storage settings under the config.storage prefix; config.storage.location overrides
 * the default upload folder of /opt/upload.
 */
package me.kiwi.frwk.storage;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("config.storage")
public class StorageProperties {

    /**
     * Folder location for storing files
     */
    private String location = "/opt/upload";

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

}
