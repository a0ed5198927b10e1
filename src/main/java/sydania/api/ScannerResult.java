/*
 * Keeps the images element as unparsed JSON, leaving its structure for callers to read.
 */
package sydania.api;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class ScannerResult implements Serializable {
	private static final long serialVersionUID = 1L;
    private JsonElement images;
    public JsonElement getImages() {
        return images;
    }
}
