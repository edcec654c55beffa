// Stands in for the maker's XML type: the application version the web service reports.
package org.sciplore.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An application's current version as the version check answers it, e.g.
 * {@code <application><name>..</name><version>0.7</version><releaseNote>..</releaseNote><versionStatus>stable</versionStatus></application>}
 */
@XmlRootElement(name = "application")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlApplication {
    private String name;
    private String version;
    private String releaseNote;
    private String versionStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public String getVersionStatusAsString() {
        return versionStatus;
    }

    public void setVersionStatusAsString(String versionStatus) {
        this.versionStatus = versionStatus;
    }
}
