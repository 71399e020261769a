package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.net.URL;

/**
 * Open Graph preview of one link; urlString is the link as it was asked for, image the address of
 * the preview picture.
 */
public class OpenGraphDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Plain text rather than a URL, so whatever string was asked for comes back unchanged.
     */
    private String urlString;
    private String title;
    private String description;
    /**
     * A parsed java.net.URL, so only a well-formed address can be set here, never raw text.
     */
    private URL image;

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public URL getImage() {
        return image;
    }

    public void setImage(URL image) {
        this.image = image;
    }
}
